/*
 * Carries the server address and client details, read from a map and checked before use.
 */
package com.dorbedor.im.param;

import android.text.TextUtils;

import java.util.Map;

/**
 * 系统配置
 */
public class SysConfig {
    public String ip;
    public int port;
    public String appVersion;
    public String system;
    public String deviceId;
    public boolean isConsoleLogOpen;

    /**
     * Requires a non-empty ip, appVersion and system, and any positive port; deviceId and
     * isConsoleLogOpen are not checked.
     */
    public boolean checkData() {
        return !TextUtils.isEmpty(ip) && port > 0 && !TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(system);
    }

    @Override
    public String toString() {
        return "SysConfig{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                ", version='" + appVersion + '\'' +
                ", system='" + system + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", isConsoleLogOpen=" + isConsoleLogOpen +
                '}';
    }

    public static SysConfig fromJsonMap(Map<String, Object> map){
        if (map == null) {
            return null;
        }
        SysConfig infoModel = new SysConfig();
        infoModel.ip = (String) map.get("ip");
        // port and isConsoleLogOpen are unboxed, so a missing entry throws NullPointerException
        // and a value of another boxed type, such as a Long port, throws ClassCastException.
        infoModel.port = (int) map.get("port");
        infoModel.appVersion = (String) map.get("appVersion");
        infoModel.system = (String) map.get("system");
        infoModel.deviceId = (String) map.get("deviceId");
        infoModel.isConsoleLogOpen = (boolean) map.get("isConsoleLogOpen");

        return infoModel;
    }
}
