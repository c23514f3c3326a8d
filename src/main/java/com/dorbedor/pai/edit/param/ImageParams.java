/*
 * Composition parameters for a picture slideshow: the selected images plus a transition type, on
 * top of the shared music, effect and volume settings. checkParams requires at least three images.
 * getPaths turns the image list into the source strings for the running Android version.
 */
package com.dorbedor.pai.edit.param;

import android.os.Build;

import com.dorbedor.pai.bean.ImageBean;
import com.dorbedor.pai.util.PictureTransitionKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 合成参数
 */
public class ImageParams extends BaseParams {

    public List<ImageBean> imageList;

    /**
     * 转场类型
     */
    public int transitionType = PictureTransitionKit.TRANSITION_DEFAULT;

    @Override
    public boolean checkParams() {
        // A null list fails, and so does a short one. For example, two images gives size 2 < 3 and
        // the check returns false.
        return imageList != null && imageList.size() >= 3;
    }

    public List<ImageBean> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageBean> imageList) {
        this.imageList = imageList;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }

    @Override
    public String toString() {
        // Unlike the base version, this output leaves out filterType.
        return "ImageParams{" +
                "imageList=" + imageList +
                ", transitionType=" + transitionType +
                ", bgmPath='" + bgmPath + '\'' +
                ", effectType=" + effectType +
                ", volume=" + volume +
                ", micVolume=" + micVolume +
                '}';
    }

    /**
     * Returns one entry per image, in list order. On Android 10 (Q) and later each entry is the
     * image's uri string, and on older versions it is the file path. The loop reads imageList
     * directly, so it expects the non-null list that checkParams requires.
     */
    public List<String> getPaths() {
        List<String> result = new ArrayList<>();
        for (ImageBean imageBean : imageList) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result.add(imageBean.uri);
            }else {
                result.add(imageBean.path);
            }
        }
        return result;
    }
}
