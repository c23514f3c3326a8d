/*
 * Shared constants: default client type, device id, app version and system strings, plus four
 * timeouts of 4000 for room login, room logout, actions and messages.
 */
package com.dorbedor.im.constant;

/**
 * 一些常用的常量
 */
public interface Const {

    String CLIENT_TYPE = "app";
    String DEFAULT_DEVICE_ID = "unKnowDeviceId";
    String DEFAULT_APP_VERSION ="1.1.0";
    String DEFAULT_SYSTEM = "Android";
    int LOGIN_ROOM_TIMEOUT = 4000;
    int LOGOUT_ROOM_TIMEOUT = 4000;
    int SEND_ACTION_TIMEOUT = 4000;
    int SEND_MSG_TIMEOUT = 4000;
}
