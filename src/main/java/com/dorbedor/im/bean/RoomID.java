/*
 * A plain holder for one room id string, with a getter and setter.
 */
package com.dorbedor.im.bean;

/**
 * 推送消息中的房间id
 */
public class RoomID {

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    private String roomId;
}
