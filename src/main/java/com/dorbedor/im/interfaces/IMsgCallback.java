/*
 * Receives server pushes with room and command id, and reconnects.
 */
package com.dorbedor.im.interfaces;

public interface IMsgCallback {
    void onReceivedMsg(String roomId,int cmdid,String data);
    void onReconnected();
}
