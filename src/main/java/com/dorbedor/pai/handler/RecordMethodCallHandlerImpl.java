/*
 * Connects a Flutter method channel, named by the view id, to a VideoRecordSdk recording session.
 * Each incoming call is matched by name, ignoring case. Its arguments are unpacked, and the call
 * goes to the SDK together with the channel Result, so the SDK sends the reply itself. In the
 * other direction, this object is the SDK's OnVideoRecordListener. Record progress and pause
 * points are pushed back to Dart through invokeMethod on the same channel.
 */
package com.dorbedor.pai.handler;

import android.content.Context;

import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.interfaces.OnVideoRecordListener;
import com.dorbedor.pai.record.VideoRecordSdk;
import com.dorbedor.pai.record.param.RecordParams;
import com.dorbedor.pai.util.ConvertUtils;
import com.dorbedor.pai.util.TLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class RecordMethodCallHandlerImpl implements MethodChannel.MethodCallHandler, OnVideoRecordListener{
	private static final String TAG = "RecordMethodCallImpl";
	private final MethodChannel methodChannel;
	private final VideoRecordSdk recordSdk;

	public RecordMethodCallHandlerImpl(Context context, BinaryMessenger messenger, String viewId, TXCloudVideoView previewView, Map<String, Object> params) {
		// The channel name is the view id, so each preview view gets its own channel and handler.
		this.methodChannel = new MethodChannel(messenger,viewId);
		methodChannel.setMethodCallHandler(this);
		// Passing this as the listener routes the SDK's record callbacks to the methods below.
		this.recordSdk = new VideoRecordSdk(context,previewView,this);
	}

	@Override
	public void onMethodCall(MethodCall call, MethodChannel.Result result) {
		// Matching uses equalsIgnoreCase, so "InitConfig" and "initconfig" reach the same branch.
		if(call.method.equalsIgnoreCase("initConfig")){
			// The record configuration comes in as a single string argument and is parsed into
			// RecordParams.
			RecordParams recordParams = ConvertUtils.parseToRecordConfig((String) call.argument("params"));
			boolean isAutoPreview = ConvertUtils.toBoolValue((Boolean) call.argument("isAutoPreview"));
			recordSdk.initConfig(recordParams,isAutoPreview,result);
		}else if (call.method.equalsIgnoreCase("startCameraPreview")){
			recordSdk.startCameraPreview(result);
		}else if (call.method.equalsIgnoreCase("stopCameraPreview")){
			recordSdk.stopCameraPreview(result);
		}else if (call.method.equalsIgnoreCase("startRecord")){
			recordSdk.startRecord(result);
		}else if (call.method.equalsIgnoreCase("pauseRecord")){
			// The stopPreview flag tells pauseRecord whether to stop the camera preview as well.
			boolean isStopPreview = ConvertUtils.toBoolValue((Boolean) call.argument("stopPreview"));
			recordSdk.pauseRecord(isStopPreview,result);
		}else if (call.method.equalsIgnoreCase("stopRecord")){
			recordSdk.stopRecord(result);
		}else if (call.method.equalsIgnoreCase("setRecordMusicPath")){
			String musicPath = (String) call.argument("bgmPath");
			recordSdk.setRecordMusicPath(musicPath,result);
		}else if (call.method.equalsIgnoreCase("setStaticFilter")){
			int filterType = ConvertUtils.numberToIntValue((Integer) call.argument("filterType"));
			recordSdk.setStaticFilter(filterType,result);
		}else if (call.method.equalsIgnoreCase("setBeautyLevel")){
			int beautyLevel = ConvertUtils.numberToIntValue((Integer) call.argument("beautyLevel"));
			recordSdk.setBeautyLevel(beautyLevel,result);
		}else if (call.method.equalsIgnoreCase("switchCamera")){
			recordSdk.switchCamera(result);
		}else if (call.method.equalsIgnoreCase("deleteLastPart")){
			recordSdk.deleteLastPart(result);
		}else if (call.method.equalsIgnoreCase("clearBeautyEffect")){
			int beautyLevel = ConvertUtils.numberToIntValue((Integer) call.argument("beautyLevel"));
			recordSdk.clearBeautyEffect(beautyLevel,result);
		}else if (call.method.equalsIgnoreCase("setFocusPosition")){
			// x and y are cast to Integer, so Dart must send them as ints; a double value fails
			// the cast with ClassCastException.
			float x = ConvertUtils.numberToFloatValue((Integer) call.argument("x"));
			float y = ConvertUtils.numberToFloatValue((Integer) call.argument("y"));
			recordSdk.setFocusPosition(x,y,result);
		}else if (call.method.equalsIgnoreCase("advanceBeautyEffects")){
			int effectsType = ConvertUtils.numberToIntValue((Integer) call.argument("type"));
			int level = ConvertUtils.numberToIntValue((Integer) call.argument("level"));
			recordSdk.advanceBeautyEffects(effectsType,level,result);
		}else if (call.method.equalsIgnoreCase("setRecordStagePath")){
			String propPath = (String) call.argument("propPath");
			recordSdk.setRecordStagePath(propPath,result);
		}else if (call.method.equalsIgnoreCase("xxx")){
			// "xxx" is ignored and gets no reply
		}else {
			// Only "dispose" releases the recorder; any other unrecognised method name still gets
			// a generic success reply.
			if (call.method.equalsIgnoreCase("dispose")){
				recordSdk.releaseRecord(result);
			}else {
				result.success(CommonResult.success());
			}
		}

	}

	@Override
	public void onRecordProgress(long milliSecond,long maxLimitMilliSecond) {
		if (methodChannel != null) {
			// The payload holds two keys, milliSecond and maxLimitMilliSecond, built by chaining
			// CommonResult data calls.
			methodChannel.invokeMethod("onRecordProgress", CommonResult.obtain("milliSecond",milliSecond).data("maxLimitMilliSecond",maxLimitMilliSecond));
		}
	}

	@Override
	public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
	}

	@Override
	public void onRecordPausePoints(CommonResult commonResult) {
		// The pause points are logged, then forwarded unchanged to Dart.
		TLog.i(TAG, "onRecordPausePoints:"+commonResult.toString());
		if (methodChannel != null) {
			methodChannel.invokeMethod("onRecordPausePoints", commonResult);
		}
	}

	@Override
	public void onRecordEvent() {

	}
}
