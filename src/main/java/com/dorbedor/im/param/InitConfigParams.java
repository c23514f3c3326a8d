/*
 * Holds the login credentials sent in the identify packet, read from a plain map.
 */
package com.dorbedor.im.param;

import android.text.TextUtils;

import java.util.Map;

public class InitConfigParams {
    public String token;    //登录token
    public String userId;    //用户标识id

    public String username;
    /**
     * A null map gives null, and missing keys leave fields null; a value that is not a String
     * throws ClassCastException.
     */
    public static InitConfigParams fromJsonMap(Map<String, Object> map){
        if (map == null) {
            return null;
        }
        InitConfigParams infoModel = new InitConfigParams();
        infoModel.token = (String) map.get("token");
        infoModel.userId = (String) map.get("userId");
        infoModel.username = (String) map.get("username");

        return infoModel;
    }

    /**
     * Only token and userId must be non-empty; username is optional.
     */
    public boolean checkData() {
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId);
    }

    @Override
    public String toString() {
        return "InitConfigInfo{" +
                "token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
