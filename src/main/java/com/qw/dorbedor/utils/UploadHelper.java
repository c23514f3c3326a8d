/*
 * Uploads a local file to Qiniu storage through one lazily built UploadManager. upLoadImageToQN
 * checks its arguments, builds the object key and starts the put; completion reaches the caller
 * only through its handler.
 */
package com.qw.dorbedor.utils;

import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

/**
 * 七牛上传。默认用七牛自己的区域；系统属性 qiniu.upload.host（如 127.0.0.1:8080）指定上传地址时，经 http 传到那里。
 */
public class UploadHelper {
    private static final String TAG = "UploadHelper";
    private static UploadManager sUploadManager;

    /**
     * synchronized so that concurrent first calls build a single manager; the system property is
     * read only on that first call, so setting it afterwards has no effect.
     */
    private static synchronized UploadManager getUploadManager() {
        if (sUploadManager == null) {
            Configuration.Builder builder = new Configuration.Builder();
            String host = System.getProperty("qiniu.upload.host");
            if (!TextUtils.isEmpty(host)) {
                builder.zone(new FixedZone(new String[]{host})).useHttps(false);
            }
            sUploadManager = new UploadManager(builder.build());
        }
        return sUploadManager;
    }

    /**
     * 上传文件到 dirPath/fileName。参数不全或文件不存在时返回 false 且不上传；结果经 handler 回调。
     */
    public static boolean upLoadImageToQN(String uid, String upToken, String filePath, String dirPath, String fileName,
                                          UpCompletionHandler handler, UploadOptions options) {
        if (TextUtils.isEmpty(upToken) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            LogUtils.w(TAG, "upLoadImageToQN params error, uid = " + uid);
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtils.w(TAG, "upLoadImageToQN file not exists, path = " + filePath);
            return false;
        }
        // An empty dirPath uploads at the bucket root: dirPath "img" with fileName "a.jpg" gives
        // key "img/a.jpg", while a null dirPath gives "a.jpg". A return of true only means the put
        // was started.
        String key = TextUtils.isEmpty(dirPath) ? fileName : dirPath + "/" + fileName;
        getUploadManager().put(file, key, upToken, handler, options);
        return true;
    }
}
