package com.dorbedor.im.constant;

/**
 * 返回值的编码
 */
public interface ResultCode {

    /**
     * 成功
     */
    int SUCCESS = 0;

    /**
     * 失败
     */
    int FAIL = 1;

    /**
     * 时间超时
     */
    int TIME_OUT = 2;

    /**
     * 没有初始化
     */
    int NO_INIT = 3;

    /**
     * 参数错误
     */
    int PARAMS_ERROR = 4;


}
