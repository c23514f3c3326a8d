package com.dorbedor.im.constant;

/**
 * 对应的响应接口，失败的回调接口
 */
public interface RespFailCmdID {
    /**
     * 登录回调登录失败
     */
    int CMDID_LOGIN_FAIL_RESP = 2103;

    /**
     * 进入房间
     */
    int CMDID_ENTER_ROOM_FAIL_RESP = 700500;


    /**
     * 注销房间
     */
    int CMDID_LOGOUT_ROOM_FAIL_RESP = 700502;

    /**
     * 切换房间
     */
    int CMDID_CHANGE_ROOM_FAIL_RESP = 700501;

    /**
     * 房间消息
     */
    int CMDID_ROOM_SEND_MSG_FAIL_RESP = 301500;


    /**
     * 一键上麦
     */
    int CMDID_ONEKEY_LOCK_FAIL_RESP = 411031;
    /**
     * 一键下麦
     */
    int CMDID_ONEKEY_UNLOCK_FAIL_RESP = 411033;


    /**
     * 点击上麦
     */
    int CMDID_UP_SEAT_FAIL_RESP = 411027;


    /**
     * 点击下麦
     */
    int CMDID_DOWN_SEAT_FAIL_RESP = 411029;


    /**
     * 切换麦序模式
     */
    int CMDID_SWITCH_MIC_FAIL_RESP = 411035;


    /**
     * 踢出座位
     */
    int CMDID_KICKOUT_SUER_FAIL_RESP = 411037;


    /**
     * 房间内邀麦操作
     */
    int CMDID_INVERT_FAIL_RESP = 411039;


    /**
     * 同意上麦
     */
    int CMDID_USER_ACCEPT_FAIL_RESP = 411041;


    /**
     * 拒绝上麦
     */
    int CMDID_USER_REJECT_FAIL_RESP = 411043;


    /**
     * 切换房间座位数量
     */
    int CMDID_SWITCH_SEAT_COUNT_FAIL_RESP = 411046;


    /**
     * 切换房间麦序模式
     */
    int CMDID_SWITCH_SEAT_MODE_FAIL_RESP = 411048;


    /**
     * 房间内取消上麦队列操作
     */
    int CMDID_CANCEL_QUEUE_FAIL_RESP = 411052;


    /**
     * 锁麦
     */
    int CMDID_LOCK_SEAT_FAIL_RESP = 411054;

    /**
     * 解锁麦
     */
    int CMDID_UNLOCK_SEAT_FAIL_RESP = 411056;


    /**
     * 强制邀麦
     */
    int CMDID_FORCE_INVERT_FAIL_RESP = 411058;


    /**
     * 清屏
     */
    int CMDID_CLEAR_MSG_FAIL_RESP = 511020;


    /**
     * 开启直播
     */
    int CMDID_START_LIVE_FAIL_RESP = 511026;

    /**
     * 停止直播
     */
    int CMDID_STOP_LIVE_FAIL_RESP = 511028;


    /**
     * 开启回放
     */
    int CMDID_START_PLAY_RECORD_FAIL_RESP = 511030;


    /**
     * 停止回放
     */
    int CMDID_STOP_PLAY_RECORD_FAIL_RESP = 511032;


    /**
     * 踢出主播
     */
    int CMDID_KICKOUT_ANCHOR_FAIL_RESP = 511018;

    /**
     * 对指定用户进行禁言
     */
    int CMDID_ONE_FORBID_FAIL_RESP = 511014;

    /**
     * 全体禁言
     */
    int CMDID_ALL_FORBID_FAIL_RESP = 510016;
}
