package com.dorbedor.im.constant;

/**
 * 请求的命令id
 */
public interface ReqCmdID {
    /**
     * 登录接口cmd
     */
    int CMDID_LOGIN_REQ = 101;


    /**
     * 进入房间
     */
    int CMDID_ENTER_ROOM_REQ = 700000;


    /**
     * 注销房间
     * 请求消息实体 LogoutRoomBean.class
     */
    int CMDID_LOGOUT_ROOM_REQ = 700002;

    /**
     * 切换房间
     * 请求消息实体 ChangeRoomBean.class
     */
    int CMDID_CHANGE_ROOM_REQ = 700001;

    /**
     * 房间消息
     */
    int CMDID_ROOM_SEND_MSG_REQ = 301001;

    /**
     * 重连成功后,通知服务端内网登录成功
     */
    int CMDID_RECONNECT_SUCC_REQ = 411015;
}
