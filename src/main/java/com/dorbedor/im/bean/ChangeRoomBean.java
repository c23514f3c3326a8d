/*
 * Request bean carrying a target room id; each new instance gets its message id from
 * MsgUtils.getUUID in the constructor.
 */
package com.dorbedor.im.bean;

import com.dorbedor.im.util.MsgUtils;

/**
 * 切换房间的参数bean
 */
public class ChangeRoomBean extends BaseReqBean {
    public ChangeRoomBean(){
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
