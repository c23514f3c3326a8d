/*
 * Request bean for a room message, holding content, room id and user id as plain fields with
 * getters and setters. Its constructor sets the message id from MsgUtils.getUUID, so each new bean
 * starts with a generated id.
 */
package com.dorbedor.im.bean;

import com.dorbedor.im.util.MsgUtils;

/**
 * 发送房间消息的参数bean
 */
public class SendMsgBean extends BaseReqBean {
    public SendMsgBean() {
        setMsgId(MsgUtils.getUUID());
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String content;
    private String roomId;
    private String userId;
}
