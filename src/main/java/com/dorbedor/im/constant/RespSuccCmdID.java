package com.dorbedor.im.constant;

/**
 * 对应的成功回调接口
 */
public interface RespSuccCmdID {

    /**
     * 登录成功
     */
    int CMDID_LOGIN_SUCC_RESP = 2104;

    /**
     * 进入房间
     */
    int CMDID_ENTER_ROOM_SUCC_RESP = 700200;


    /**
     * 注销房间
     */
    int CMDID_LOGOUT_ROOM_SUCC_RESP = 700202;

    /**
     * 切换房间
     */
    int CMDID_CHANGE_ROOM_SUCC_RESP = 700201;

    /**
     * 房间消息
     */
    int CMDID_ROOM_SEND_MSG_SUCC_RESP = 301200;


    /**
     * 一键上麦
     */
    int CMDID_ONEKEY_LOCK_SUCC_RESP = 411030;

    /**
     * 一键下麦
     */
    int CMDID_ONEKEY_UNLOCK_SUCC_RESP = 411032;

    /**
     * 点击上麦
     */
    int CMDID_UP_SEAT_SUCC_RESP = 411026;

    /**
     * 点击下麦
     */
    int CMDID_DOWN_SEAT_SUCC_RESP = 411028;


    /**
     * 切换麦序模式
     */
    int CMDID_SWITCH_MIC_SUCC_RESP = 411034;

    /**
     * 踢出座位
     */
    int CMDID_KICKOUT_SUER_SUCC_RESP = 411036;

    /**
     * 房间内邀麦操作
     */
    int CMDID_INVERT_SUCC_RESP = 411038;

    /**
     * 同意上麦
     */
    int CMDID_USER_ACCEPT_SUCC_RESP = 411040;


    /**
     * 拒绝上麦
     */
    int CMDID_USER_REJECT_SUCC_RESP = 411042;


    /**
     * 切换房间座位数量
     */
    int CMDID_SWITCH_SEAT_COUNT_SUCC_RESP = 411045;


    /**
     * 切换房间麦序模式
     */
    int CMDID_SWITCH_SEAT_MODE_SUCC_RESP = 411047;


    /**
     * 房间内取消上麦队列操作
     */
    int CMDID_CANCEL_QUEUE_SUCC_RESP = 411051;


    /**
     * 锁麦
     */
    int CMDID_LOCK_SEAT_SUCC_RESP = 411053;

    /**
     * 解锁麦
     */
    int CMDID_UNLOCK_SEAT_SUCC_RESP = 411055;


    /**
     * 强制邀麦
     */
    int CMDID_FORCE_INVERT_SUCC_RESP = 411057;


    /**
     * 清屏
     */
    int CMDID_CLEAR_MSG_SUCC_RESP = 511019;

    /**
     * 开启直播
     */
    int CMDID_START_LIVE_SUCC_RESP = 511025;


    /**
     * 停止直播
     */
    int CMDID_STOP_LIVE_SUCC_RESP = 511027;


    /**
     * 开启回放
     */
    int CMDID_START_PLAY_RECORD_SUCC_RESP = 511029;


    /**
     * 停止回放
     */
    int CMDID_STOP_PLAY_RECORD_SUCC_RESP = 511031;


    /**
     * 踢出主播
     */
    int CMDID_KICKOUT_ANCHOR_SUCC_RESP = 511017;

    /**
     * 对指定用户进行禁言
     */
    int CMDID_ONE_FORBID_SUCC_RESP = 511013;

    /**
     * 全体禁言
     */
    int CMDID_ALL_FORBID_SUCC_RESP = 510015;

}
