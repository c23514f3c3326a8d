/*
 * Holds the room id and reconnect flag sent when entering a room; each instance gets a new message
 * id from MsgUtils.getUUID in its constructor.
 */
package com.dorbedor.im.bean;

import com.dorbedor.im.util.MsgUtils;

/**
 * 进入房间的参数bean
 */
public class EnterRoomBean extends BaseReqBean {
    public EnterRoomBean() {
        setMsgId(MsgUtils.getUUID());
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getReconnect() {
        return reconnect;
    }

    public void setReconnect(int reconnect) {
        this.reconnect = reconnect;
    }

    private String roomId;
    private int reconnect;//是否重连 1是 0否
}
