/*
 * Receives WeChat SDK callbacks in an activity: each incoming intent goes to handleIntent, which
 * calls onReq or onResp, and the activity finishes after either. Only auth responses are
 * forwarded, to WechatWrapper.setAuthResult.
 */
package com.qw.dorbedor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qw.dorbedor.plugin.FlutterBizPlugins;
import com.qw.dorbedor.utils.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页：把授权登录的结果交给 WechatWrapper.setAuthResult。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, FlutterBizPlugins.SAPPID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback when the running activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d(TAG, "onResp errCode = " + resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            boolean isSuccess = resp.errCode == BaseResp.ErrCode.ERR_OK;
            // For any errCode other than ERR_OK the auth code passed on is null; errStr is passed
            // in both cases.
            WechatWrapper.setAuthResult(isSuccess, isSuccess ? ((SendAuth.Resp) resp).code : null, resp.errStr);
        }
        finish();
    }
}
