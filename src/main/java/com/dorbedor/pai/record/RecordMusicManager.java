/*
 * Wraps the background-music calls of a TXUGCRecord around a shared MusicInfo whose path decides
 * whether music is in use. Whenever the path is set or changed, motion-template sound is muted
 * exactly when a path is present. setRecordMusicPath replaces the path and stops any playing
 * music, startMusic loads the file and plays it from startTime to its full length, and pause and
 * resume act only while a path exists.
 */
package com.dorbedor.pai.record;

import android.text.TextUtils;

import com.dorbedor.pai.record.param.MusicInfo;
import com.dorbedor.pai.util.TLog;
import com.tencent.ugc.TXUGCRecord;

/**
 * 背景音乐的管理器
 */
public class RecordMusicManager {

    private static final String TAG = "RecordMusicManager";

    /**
     * 背景音乐 信息
     */
    private final MusicInfo mMusicInfo;

    private final TXUGCRecord txugcRecord;

    /**
     * @param txugcRecord 录制SDK的管理器
     * @param musicInfo   背景音乐信息
     */
    public RecordMusicManager(TXUGCRecord txugcRecord, MusicInfo musicInfo) {
        mMusicInfo = musicInfo;
        this.txugcRecord = txugcRecord;
        // Applied in the constructor so the mute state matches the initial path before any
        // recording starts.
        setMotionMute();
    }

    private void setMotionMute() {
        //是否禁音 动效当中带有的音效，true: 静音 false: 不静音
        final boolean motionMute = !TextUtils.isEmpty(mMusicInfo.path);
        TLog.i(TAG, "setMotionMute isMute:" + motionMute);
        txugcRecord.getBeautyManager().setMotionMute(motionMute);
    }

    public void setRecordMusicPath(String musicFilePathOrNull) {
        // Clearing an already empty path is skipped, so BGM is not stopped again.
        if (TextUtils.isEmpty(mMusicInfo.path) && TextUtils.isEmpty(musicFilePathOrNull)) {
            TLog.w(TAG, "setRecordMusicPath 已经清除了录制BGM,不用重复了清除");
        } else {
            mMusicInfo.path = musicFilePathOrNull;
            setMotionMute();
            txugcRecord.stopBGM();
        }
    }

    public void startMusic() {
        TLog.d(TAG, "startMusic:" + mMusicInfo.path);
        if (!TextUtils.isEmpty(mMusicInfo.path)) {
            // The value returned by setBGM is stored as both duration and endTime, so playback
            // always runs to the end of the track.
            mMusicInfo.duration = txugcRecord.setBGM(mMusicInfo.path);
            mMusicInfo.endTime = mMusicInfo.duration;
            TLog.d(TAG, "背景音乐时长:" + mMusicInfo.duration);

            txugcRecord.playBGMFromTime((int) mMusicInfo.startTime, (int) mMusicInfo.endTime);
        }
    }

    public void resumeMusic() {
        TLog.d(TAG, "resumeMusic:" + mMusicInfo.path);
        if (!TextUtils.isEmpty(mMusicInfo.path)) {
            txugcRecord.resumeBGM();
        }
    }

    public void pauseMusic() {
        TLog.d(TAG, "pauseMusic:" + mMusicInfo.path);
        if (!TextUtils.isEmpty(mMusicInfo.path)) {
            txugcRecord.pauseBGM();
        }
    }

}
