/*
 * Adds a server response's message text to the fields BaseMsg supplies.
 */
package com.dorbedor.im.bean;

/**
 * 服务器响应的bean，msgId 对应请求的 msgId
 */
public class RespBean extends BaseMsg {

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private String message;
}
