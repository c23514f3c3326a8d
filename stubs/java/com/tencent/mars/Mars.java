// Stand-in for Tencent Mars (not served): start and end of the stack; onDestroy closes the long link
// and, while not created, a dropped link is not connected again.
package com.tencent.mars;

import android.content.Context;
import android.os.Handler;

import com.tencent.mars.stn.StnLogic;

public class Mars {
    private static volatile boolean created;

    public static void init(Context context, Handler handler) {
    }

    public static void onCreate(boolean isFirstStartup) {
        created = true;
    }

    public static void onDestroy() {
        created = false;
        StnLogic.reset();
    }

    public static boolean isCreated() {
        return created;
    }
}
