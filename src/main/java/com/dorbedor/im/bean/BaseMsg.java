/*
 * Abstract base giving every message bean a public, settable message id.
 */
package com.dorbedor.im.bean;

public abstract class BaseMsg {

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String msgId;
}
