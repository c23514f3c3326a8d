// Stand-in for the iFlytek speech SDK (a speech service, not served): an error code and its text.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** 无有效的网络连接 */
    public static final int ERROR_NO_NETWORK = 20001;
    /** 录音失败 */
    public static final int ERROR_AUDIO_RECORD = 20006;
    /** 引擎未初始化 */
    public static final int ERROR_ENGINE_INIT_FAIL = 21001;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return getMessage() + "(错误码:" + errorCode + ")";
    }
}
