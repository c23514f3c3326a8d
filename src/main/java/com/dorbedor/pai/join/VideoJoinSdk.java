/*
 * Joins a list of recorded clips into one video with TXVideoJoiner and answers one pending Flutter
 * Result when the join ends. startGenerateVideo checks the list and cancels any earlier job
 * through dispose. It then stores the new Result and total duration, and either takes a shortcut
 * for a single clip or starts the joiner. The joiner calls onJoinProgress and onJoinComplete,
 * which pass progress to the handler and answer the stored Result, clearing it afterwards.
 * saveVideoToDCIM copies a finished video to the album on its own.
 */
package com.dorbedor.pai.join;

import android.content.Context;
import android.text.TextUtils;

import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.bean.VideoBean;
import com.dorbedor.pai.bean.VideoInfo;
import com.dorbedor.pai.handler.JoinMethodCallHandlerImpl;
import com.dorbedor.pai.interfaces.OnSaveDCIMListener;
import com.dorbedor.pai.util.AlbumSaver;
import com.dorbedor.pai.util.CoverUtils;
import com.dorbedor.pai.util.TLog;
import com.dorbedor.pai.util.UGCKit;
import com.dorbedor.pai.util.VideoChecker;
import com.dorbedor.pai.util.VideoPathUtil;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoJoiner;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public class VideoJoinSdk implements TXVideoJoiner.TXVideoJoinerListener {
	private final String TAG = "VideoJoinSdk";
	private final TXVideoJoiner mTXVideoJoiner;
	private final JoinMethodCallHandlerImpl methodCallHandler;
	/**
	 * The pending reply for the current join; each path sets it to null after replying, so no
	 * later path answers the same Result again.
	 */
	private MethodChannel.Result generateVideoResult;
	/**
	 * The duration supplied by the caller; it is reported when the output file's info cannot be
	 * read.
	 */
	private long totalDuration;
	/**
	 * For a single clip this is the input path itself; otherwise it is a newly generated output
	 * path.
	 */
	private String mVideoOutputPath;

	public VideoJoinSdk(Context context, JoinMethodCallHandlerImpl methodCallHandler) {
		this.methodCallHandler = methodCallHandler;
		// The joiner gets the application context, not the caller's Context.
		mTXVideoJoiner = new TXVideoJoiner(context.getApplicationContext());
	}

	public void startGenerateVideo(List<VideoBean> videoBeanList, long totalDuration, int videoResolution, MethodChannel.Result result) {
		// A null or empty list is answered with -5 before any state is touched.
		if (videoBeanList == null || videoBeanList.size() == 0) {
			result.success(CommonResult.fail(-5, "视频合成传递参数错误"));
			return;
		}
		if (VideoChecker.isVideoDamaged(UGCKit.getAppContext(), videoBeanList)) {
			result.success(CommonResult.fail(-10, "包含已经损坏的视频文件"));
			return;
		}
		TLog.i(TAG, "startGenerateVideo:" + videoBeanList.toString() + " totalDuration:" + totalDuration);
		//重置全局变量
		dispose();
		this.generateVideoResult = result;
		this.totalDuration = totalDuration;
		// The listener is set again because dispose just cleared it.
		mTXVideoJoiner.setVideoJoinerListener(this);
		videoResolution = VideoChecker.checkVideoResolution(videoResolution);
		// With one clip nothing is joined. Progress 1 becomes 100 in onJoinProgress, and a made-up
		// retCode 0 result goes through the normal success path.
		if (videoBeanList.size() == 1) {
			mVideoOutputPath = videoBeanList.get(0).path;
			onJoinProgress(1);
			TXVideoEditConstants.TXJoinerResult txJoinerResult = new TXVideoEditConstants.TXJoinerResult();
			txJoinerResult.retCode = 0;
			onJoinComplete(txJoinerResult);
		} else {
			// The return code is checked before joinVideo; only -1001 and -1004 stop the request
			// here, and any other code goes on to the join.
			int mRet = mTXVideoJoiner.setVideoPathList(VideoPathUtil.getPathsForVideoBeans(videoBeanList));
			TLog.i(TAG, "startGenerateVideo setVideoPathList mRet:" + mRet);
			// -1001: unsupported media format, -1004: audio is neither mono nor stereo
			if (mRet == -1001) {
				// Both rejections are sent through onJoinComplete with retCode -1, so the caller
				// gets a -6 failure that carries this message.
				TXVideoEditConstants.TXJoinerResult txJoinerResult = new TXVideoEditConstants.TXJoinerResult();
				txJoinerResult.retCode = -1;
				txJoinerResult.descMsg = "本机型暂不支持此视频格式";
				onJoinComplete(txJoinerResult);
				return;
			} else if (mRet == -1004) {
				TXVideoEditConstants.TXJoinerResult txJoinerResult = new TXVideoEditConstants.TXJoinerResult();
				txJoinerResult.retCode = -1;
				txJoinerResult.descMsg = "暂不支持非单双声道的视频格式";
				onJoinComplete(txJoinerResult);
				return;
			}
			mVideoOutputPath = VideoPathUtil.generateVideoPath();
			TLog.i(TAG, "视频输出地址:" + mVideoOutputPath);
			// Progress and the final outcome come back through this object's listener callbacks.
			mTXVideoJoiner.joinVideo(videoResolution, mVideoOutputPath);
		}
	}

	public void saveVideoToDCIM(String videoPath, String coverPath, long duration,
								boolean showSuccessToast, final MethodChannel.Result result) {
		TLog.i(TAG, "saveVideoToDCIM:" + videoPath + " coverPath:" + coverPath
				+ "    duration:" + duration);
		// The Result is answered in the save callback: success, or -20 on failure. A null Result
		// gets no reply.
		AlbumSaver.getInstance(UGCKit.getAppContext()).saveVideoToDCIM(videoPath, duration, coverPath,
				showSuccessToast, new OnSaveDCIMListener() {
					@Override
					public void onSaveFinish(boolean isSuccess) {
						TLog.i(TAG, "保存到相册完成:" + isSuccess);
						if (result != null) {
							CommonResult commonResult = isSuccess?CommonResult.success():
									CommonResult.fail(-20 ,"添加到相册失败");
							result.success(commonResult);
						}
					}
				});
	}

	public void dispose() {
		TLog.i(TAG, "dispose");
		if (mTXVideoJoiner != null) {
			mTXVideoJoiner.stopPlay();
			mTXVideoJoiner.cancel();
			mTXVideoJoiner.setVideoJoinerListener(null);
		}
		// A request that is still pending is answered with -7 before it is dropped.
		if (generateVideoResult != null) {
			generateVideoResult.success(CommonResult.fail(-7, "视频取消合成"));
			generateVideoResult = null;
		}
	}

	@Override
	public void onJoinProgress(float progress) {
		// The 0–1 fraction is scaled to a percentage and truncated; for example 0.456 becomes 45.
		final int currentProgress = (int) (progress * 100);
		TLog.i(TAG, "onJoinProgress progress = " + currentProgress);
		if (methodCallHandler != null) {
			methodCallHandler.onJoinProgress(currentProgress);
		}
	}

	@Override
	public void onJoinComplete(TXVideoEditConstants.TXJoinerResult txJoinerResult) {
		TLog.i(TAG, "onJoinComplete:" + txJoinerResult.retCode + "    " + txJoinerResult.descMsg);
		if (txJoinerResult.retCode == 0) {//合成成功
			// On success the output file is inspected; the handler is not notified on this path,
			// only the stored Result.
			CoverUtils.getVideoDetailInfo(mVideoOutputPath, false, new CoverUtils.IVideoInfoListener() {
				@Override
				public void onVideoInfoPath(VideoInfo info) {
					long videoDuration = 0;
					// If the info read fails, the totalDuration passed to startGenerateVideo is
					// reported instead.
					if (info.isSuccess) {
						videoDuration = info.duration;
					}else {
						videoDuration = totalDuration;
					}
					if (generateVideoResult != null) {
						generateVideoResult.success(CommonResult.success()
								.data("path",mVideoOutputPath)
								.data("duration",videoDuration));
						generateVideoResult = null;
					}
				}
			});
		}else {
			final String message;
			// An empty descMsg is replaced by a default failure message.
			if (TextUtils.isEmpty(txJoinerResult.descMsg)) {
				message = "视频合成失败";
			}else {
				message = txJoinerResult.descMsg;
			}
			if (methodCallHandler != null) {
				// The handler is told of the failure before the pending Result gets -6.
				methodCallHandler.onJoinComplete(false, message, null,0L);
			}
			if (generateVideoResult != null) {
				generateVideoResult.success(CommonResult.fail(-6, message));
				generateVideoResult = null;
			}
		}
	}
}
