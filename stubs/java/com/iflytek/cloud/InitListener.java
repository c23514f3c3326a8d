// Stand-in for the iFlytek speech SDK (a speech service, not served).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
