// Stand-in for Tencent Mars AppLogic (not served): holds the app's callback and its account/device info types.
package com.tencent.mars.app;

public class AppLogic {

    public interface ICallBack {
        String getAppFilePath();

        AccountInfo getAccountInfo();

        int getClientVersion();

        DeviceInfo getDeviceType();
    }

    public static class AccountInfo {
        public long uin;
        public String userName;

        public AccountInfo(long uin, String userName) {
            this.uin = uin;
            this.userName = userName;
        }
    }

    public static class DeviceInfo {
        public String devicename;
        public String devicetype;

        public DeviceInfo(String devicename, String devicetype) {
            this.devicename = devicename;
            this.devicetype = devicetype;
        }
    }

    private static ICallBack callBack;

    /**
     * The callback is only held here, and nothing calls it, whereas Mars asks it for the account,
     * device and file path.
     */
    public static void setCallBack(ICallBack cb) {
        callBack = cb;
    }
}
