/*
 * Request bean carrying the room id to log out of; each new instance gets its message id from
 * MsgUtils.getUUID.
 */
package com.dorbedor.im.bean;

import com.dorbedor.im.util.MsgUtils;

/**
 * 注销房间的参数bean
 */
public class LogoutRoomBean extends BaseReqBean {
    public LogoutRoomBean(){
        setMsgId(MsgUtils.getUUID());
    }
    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    private String roomId;
}
