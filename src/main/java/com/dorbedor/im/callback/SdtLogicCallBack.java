/*
 * Receives Mars signal-detection results as a JSON string and only writes them to the debug log.
 */
package com.dorbedor.im.callback;

import com.dorbedor.im.util.IMLog;
import com.tencent.mars.sdt.SdtLogic;

public class SdtLogicCallBack implements SdtLogic.ICallBack {

    private final String TAG = getClass().getSimpleName();
    @Override
    public void reportSignalDetectResults(String resultsJson) {
        IMLog.d(TAG, "reportSignalDetectResults:" + resultsJson);
    }
}
