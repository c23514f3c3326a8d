/*
 * Recording events from the recorder: elapsed and maximum time in milliseconds, the completion
 * result, pause points and a bare event.
 */
package com.dorbedor.pai.interfaces;

import com.dorbedor.pai.bean.CommonResult;
import com.tencent.ugc.TXRecordCommon;

public interface OnVideoRecordListener {
	void onRecordProgress(long milliSecond,long maxLimitMilliSecond);
	void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult);
	void onRecordPausePoints(CommonResult commonResult);
	void onRecordEvent();
}
