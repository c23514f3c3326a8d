/*
 * Wraps the TCBubbleInfo chosen for one subtitle; the reference stays null until it is set.
 */
package com.dorbedor.pai.component.bean;

/**
 * 一条字幕所用的气泡素材
 */
public class TCSubtitleInfo {
    private TCBubbleInfo bubbleInfo;

    public TCBubbleInfo getBubbleInfo() {
        return bubbleInfo;
    }

    public void setBubbleInfo(TCBubbleInfo bubbleInfo) {
        this.bubbleInfo = bubbleInfo;
    }
}
