// Stand-in for Tencent Mars (not served): app events; a network change makes sure the long link is up.
package com.tencent.mars;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mars.stn.StnLogic;

public class BaseEvent {

    public static void onForeground(boolean forground) {
    }

    public static class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Mars.isCreated()) {
                StnLogic.makesureLongLinkConnected();
            }
        }
    }
}
