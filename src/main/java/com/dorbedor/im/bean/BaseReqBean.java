/*
 * Abstract base for request beans that adds a device id, filled from the IMClient singleton.
 */
package com.dorbedor.im.bean;

import com.dorbedor.im.IMClient;

/**
 * 请求的bean类要继承这个基类
 */
public abstract class BaseReqBean extends BaseMsg {

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String deviceId;

    {
        // Instance initializer: runs on every construction, before any subclass constructor body.
        deviceId = IMClient.getInstance().getDeviceId();
    }
}
