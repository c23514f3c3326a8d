/*
 * Decides whether a numeric command id is a server response and whether that response succeeded.
 * When the class loads, reflection copies the value of every declared field of RespSuccCmdID and
 * RespFailCmdID into two lists, and the query methods only read them after that. isServerResp
 * accepts an id found in either list and isSuccessResp only one in the success list.
 * isNeedDisConnect ignores the lists and matches three fail constants.
 */
package com.dorbedor.im.util;

import com.dorbedor.im.constant.RespFailCmdID;
import com.dorbedor.im.constant.RespSuccCmdID;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CommandUtils {

    /**
     * A plain list, so contains scans every entry and a value declared by two fields is stored
     * twice.
     */
    private static final List<Integer> SERVER_RESP_SUCCESS_CODE_MAP = new ArrayList<>();
    private static final List<Integer> SERVER_RESP_FAIL_CODE_MAP = new ArrayList<>();

    static {
        initMap();
    }

    private static synchronized void initMap() {
        long time = System.currentTimeMillis();
        // Because of the emptiness checks, a second call to initMap adds nothing.
        if (SERVER_RESP_SUCCESS_CODE_MAP.isEmpty()) {
            for (Field field : RespSuccCmdID.class.getDeclaredFields()) {
                int cdid;
                try {
                    // Unboxing to int needs each declared field to hold an Integer. Only
                    // IllegalAccessException is caught, and it skips just that field.
                    cdid = (int) field.get(field.getName());
                    SERVER_RESP_SUCCESS_CODE_MAP.add(cdid);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
        if (SERVER_RESP_FAIL_CODE_MAP.isEmpty()) {
            for (Field field : RespFailCmdID.class.getDeclaredFields()) {
                int cdid;
                try {
                    cdid = (int) field.get(field.getName());
                    SERVER_RESP_FAIL_CODE_MAP.add(cdid);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        IMLog.i("CommandUtils.initMap", "耗时:"+(System.currentTimeMillis() - time) + " ms successMapSize:"+ SERVER_RESP_SUCCESS_CODE_MAP.size()
                +"  failMapSize:"+ SERVER_RESP_FAIL_CODE_MAP.size());
    }


    public static boolean isServerResp(int cdid) {
        return SERVER_RESP_SUCCESS_CODE_MAP.contains(cdid) || SERVER_RESP_FAIL_CODE_MAP.contains(cdid);
    }

    public static boolean isSuccessResp(int cdid) {
        return SERVER_RESP_SUCCESS_CODE_MAP.contains(cdid);
    }

    /**
     * These codes are compared one by one, not looked up in either list.
     */
    public static boolean isNeedDisConnect(int cdid) {
        return cdid == RespFailCmdID.CMDID_LOGOUT_ROOM_FAIL_RESP || cdid == RespFailCmdID.CMDID_CHANGE_ROOM_FAIL_RESP
                || cdid == RespFailCmdID.CMDID_LOGIN_FAIL_RESP;
    }
}
