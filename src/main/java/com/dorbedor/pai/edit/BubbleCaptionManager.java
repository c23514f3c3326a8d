/*
 * Keeps a group of draggable caption views in step with the video editor's subtitle list and with
 * Flutter through the method-call handler. Touch callbacks from the group and from each caption
 * view drive the flow. A press clears the editor's subtitles. Release, rotate, delete, add, text
 * change and clear-all each rebuild the whole editor list from the group's children. Flutter calls
 * add, select, enable or rewrite captions, and this manager tells Flutter about selection changes
 * and asks it to show the text dialog. The group, the editor and the handler are set once in the
 * constructor and shared by every method.
 */
package com.dorbedor.pai.edit;

import android.content.Context;
import android.text.TextUtils;

import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.component.bean.TCBubbleInfo;
import com.dorbedor.pai.component.bean.TCSubtitleInfo;
import com.dorbedor.pai.component.bubbleview.BubbleView;
import com.dorbedor.pai.component.bubbleview.BubbleViewFactory;
import com.dorbedor.pai.component.bubbleview.BubbleViewParams;
import com.dorbedor.pai.component.floatlayer.FloatLayerView;
import com.dorbedor.pai.component.floatlayer.FloatLayerViewGroup;
import com.dorbedor.pai.component.floatlayer.IFloatLayerView;
import com.dorbedor.pai.handler.EditMethodCallHandlerImpl;
import com.dorbedor.pai.util.BitmapUtils;
import com.dorbedor.pai.util.TLog;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：动画字幕控制管理类
 */

public class BubbleCaptionManager implements FloatLayerViewGroup.OnItemClickListener,
        IFloatLayerView.IOperationViewClickListener {
    private final String TAG = "BubbleCaptionManager";
    private final BaseEditSdk videoEditSdk;
    protected final EditMethodCallHandlerImpl methodCallHandler;
    private final TXVideoEditer mTXVideoEditer;
    private final Context context;
    private final FloatLayerViewGroup mTCBubbleViewGroup;

    /**
     * Takes the editor from the SDK instance, so this manager and the SDK drive the same editor.
     * It registers itself as the group's item listener, allows single taps on children and turns
     * off double-tap handling for them.
     */
    public BubbleCaptionManager(Context context, BaseEditSdk videoEditSdk, EditMethodCallHandlerImpl methodCallHandler, FloatLayerViewGroup mTCBubbleViewGroup) {
        this.videoEditSdk = videoEditSdk;
        this.methodCallHandler = methodCallHandler;
        this.mTXVideoEditer = videoEditSdk.mTXVideoEditer;
        this.context = context;
        this.mTCBubbleViewGroup = mTCBubbleViewGroup;
        this.mTCBubbleViewGroup.setOnItemClickListener(this);
        this.mTCBubbleViewGroup.enableChildSingleClick(true);
        this.mTCBubbleViewGroup.enableDoubleChildClick(false);
        TLog.i(TAG, "BubbleCaptionManager 构造");
    }


    /**
     * 选中部分的View 被点击
     *
     * @param layerView
     * @param lastSelectedViewIndex    之前选中的layerview 的下标
     * @param currentSelectedViewIndex 当前选中的layerview 的下标
     */
    @Override
    public void onLayerOperationViewItemClick(FloatLayerView layerView, int lastSelectedViewIndex, int currentSelectedViewIndex) {
        TLog.i(TAG, "onLayerOperationViewItemClick  lastSelectedPos:" + lastSelectedViewIndex + " currentSelectedPos:" + currentSelectedViewIndex);
        // A tap on the caption that is already selected (the same index before and after) asks
        // Flutter to open the text dialog filled with its current text. A tap that changes the
        // selection, for example from 0 to 2, instead reports the newly selected caption's bubble
        // id.
        if (lastSelectedViewIndex == currentSelectedViewIndex) { //显示修改文本框
            BubbleView bubbleView = ((BubbleView) layerView);
            String text = bubbleView.getBubbleParams().text;
            TLog.i(TAG, "onLayerOperationViewItemClick 显示编辑框:" + text);
            methodCallHandler.onShowBubbleTextDialog(text);
        } else {//非精选中选中当前的view
            BubbleView bubbleView = ((BubbleView) layerView);
            TCSubtitleInfo subtitleInfo = bubbleView.getBubbleParams().wordParamsInfo;
            // Relies on the view carrying subtitle info with a bubble info, which
            // addOrSelectBubbleCaption sets on each view it creates.
            String bubbleId = subtitleInfo.getBubbleInfo().getId();
            TLog.i(TAG, "onLayerOperationViewItemClick 选中当前点击的字幕在容器中的pos:" + currentSelectedViewIndex + "    字幕ID:" + bubbleId);
            //给flutter通讯
            methodCallHandler.onBubbleCaptionChangePosition(bubbleId);
        }
    }


    /**
     * Passing null empties the editor's subtitle list; addSubtitlesIntoVideo fills it again from
     * the views.
     */
    private void clearSubtitlesFromVideo() {
        TLog.i(TAG, "clearSubtitlesFromVideo 清除SDK字幕");
        mTXVideoEditer.setSubtitleList(null);
    }

    /**
     * 将可滑动容器中的字幕View，添加到腾讯sDK中
     */
    private void addSubtitlesIntoVideo() {

        // Rebuilds the full list on each call, so the editor follows the group's children in child
        // order. With no children, an empty list is set.
        List<TXVideoEditConstants.TXSubtitle> subtitleList = new ArrayList<>();
        for (int i = 0; i < mTCBubbleViewGroup.getChildCount(); i++) {
            BubbleView bubbleView = (BubbleView) mTCBubbleViewGroup.getOperationView(i);
            TXVideoEditConstants.TXSubtitle subTitle = new TXVideoEditConstants.TXSubtitle();
            // The subtitle image is the view's bitmap after rotation, so a rotated caption only
            // shows in the video after this rebuild.
            subTitle.titleImage = bubbleView.getRotateBitmap();
            TXVideoEditConstants.TXRect rect = new TXVideoEditConstants.TXRect();
            rect.x = bubbleView.getImageX();
            rect.y = bubbleView.getImageY();
            TLog.i(TAG, "addSubtitlesIntoVideo, subTitle x y = " + rect.x + "," + rect.y);
            rect.width = bubbleView.getImageWidth();
            subTitle.frame = rect;
            // Each subtitle keeps the time range stored on its view, which createDefaultBubbleView
            // takes from the current cut range.
            subTitle.startTime = bubbleView.getStartTime();
            subTitle.endTime = bubbleView.getEndTime();
            subtitleList.add(subTitle);
        }
        mTXVideoEditer.setSubtitleList(subtitleList);
        TLog.i(TAG, "addSubtitlesIntoVideo, 将字幕添加到SDK中去:" + subtitleList.size());
    }

    /**
     * 删除当前点击正在操作的字幕
     */
    private void deleteBubble() {
        // A negative selected index means nothing is selected, so nothing is removed and the
        // editor list stays as it is.
        if (this.mTCBubbleViewGroup.getSelectedViewIndex() < 0) {
            return;
        }
        BubbleView bubbleView = (BubbleView) this.mTCBubbleViewGroup.getSelectedLayerOperationView();
        if (bubbleView != null) {
            this.mTCBubbleViewGroup.removeOperationView(bubbleView);
        }
        // Rebuilds after the removal so the deleted caption also leaves the video.
        addSubtitlesIntoVideo();
    }

    @Override
    public void onDeleteClick() {
        deleteBubble();
        // Null tells Flutter that no caption is selected after the deletion.
        methodCallHandler.onBubbleCaptionChangePosition(null);
    }

    @Override
    public void onEditClick() {

    }

    @Override
    public void onRotateClick() {
        //更新SDK的字幕数据
        this.addSubtitlesIntoVideo();
    }

    @Override
    public void onDownEvent() {
        //SDK的字幕全部清除，不要在Preview上显示字幕
        this.clearSubtitlesFromVideo();
    }

    /**
     * Pairs with onDownEvent: the list cleared on press is restored on release and picks up the
     * view's new position.
     */
    @Override
    public void onUpEvent() {
        //更新SDK的字幕数据
        this.addSubtitlesIntoVideo();
    }

    /**
     * 设置字幕选中状态，并且设置可以点击
     */
    public void setBubbleCaptionSelectStatusAndEnable(boolean clearSelectStatus, boolean isEnable, String bubbleId, MethodChannel.Result result) {
        // Order matters here: the selection is cleared first, then the enabled state is set, then
        // the caption with bubbleId is selected. A call with clear set and an id therefore ends
        // with that caption selected.
        TLog.i(TAG, "setBubbleCaptionSelectStatusAndEnable  isEnable:" + isEnable + " isClearSelectStatus:" + clearSelectStatus);
        if (clearSelectStatus) {//清除所有的选中状态
            mTCBubbleViewGroup.clearSelectStatus();
        }
        //设置是否可以点击
        this.mTCBubbleViewGroup.setChildEnabled(isEnable);
        // A null or empty id skips the selection step, and an id with no matching view is ignored.
        // In both cases Flutter still gets success.
        if (!TextUtils.isEmpty(bubbleId)) {
            BubbleView bubbleView = this.mTCBubbleViewGroup.findBubbleViewForId(bubbleId);
            if (bubbleView != null) {
                //1、选中当前字幕，
                this.mTCBubbleViewGroup.selectOperationView(bubbleView);
            }
        }
        result.success(CommonResult.success());
    }


    /***************************
     * flutter 中 开始添加字幕，通过返回动画字幕文件的路径，添加到字幕里面
     ************************************/

    /**
     * 添加一个字幕，或者直接 选中之际存在的字幕选中
     */
    public void addOrSelectBubbleCaption(TCBubbleInfo bubbleInfo, MethodChannel.Result result) {
        TLog.i(TAG, "addOrSelectBubbleCaption");
        // Null or invalid bubble info is rejected with failure code -8 before any view is touched.
        if (bubbleInfo == null || !bubbleInfo.checkData()) {
            result.success(CommonResult.fail(-8, "字幕参数错误"));
            return;
        }

        //设置是否可以点击
        this.mTCBubbleViewGroup.setChildEnabled(true);
        // The bubble id is the key: if a caption with this id already exists, it is selected and
        // no duplicate is added.
        BubbleView bubbleView = this.mTCBubbleViewGroup.findBubbleViewForId(bubbleInfo.getId());
        if (bubbleView == null) {
            TLog.i(TAG, "addBubbleCaption  添加字幕");
            TCSubtitleInfo subtitleInfo = new TCSubtitleInfo();
            subtitleInfo.setBubbleInfo(bubbleInfo);
            //创建默认参数
            BubbleViewParams params = BubbleViewParams.createDefaultParams("点击修改文字");
            //2.根据默认参数创建View
            BubbleView operationView = createDefaultBubbleView(params);
            //3.添加到容器中
            this.mTCBubbleViewGroup.addOperationView(operationView);
            //4.设置下载好的字幕
            params.wordParamsInfo = subtitleInfo;
            // The bubble background is decoded from the downloaded file path. The params object is
            // filled in after the view is added and then set again, so the view picks up the
            // subtitle info and the bitmap.
            params.bubbleBitmap = BitmapUtils.decodeFileToBitmap(bubbleInfo.getBubblePath());
            operationView.setBubbleParams(params);
        } else {
            //1、选中当前字幕，
            TLog.i(TAG, "addBubbleCaption  选中字幕");
            this.mTCBubbleViewGroup.selectOperationView(bubbleView);
        }
        //更新SDK的字幕信息
        this.addSubtitlesIntoVideo();
        // Success is reported on both the add path and the select path, after the editor list is
        // rebuilt.
        result.success(CommonResult.success());
    }

    /**
     * 创建一个 文字字幕View
     */
    private BubbleView createDefaultBubbleView(BubbleViewParams bubbleViewParams) {
        // New views show the delete button and hide the edit button. Their centre is the group's
        // centre by integer division; for example, a 1080 by 1920 group gives 540, 960.
        BubbleView operationView = BubbleViewFactory.newOperationView(context);
        operationView.setBubbleParams(bubbleViewParams);
        operationView.showDelete(true);
        operationView.showEdit(false);
        //设置中心点
        operationView.setCenterX(this.mTCBubbleViewGroup.getWidth() / 2);
        operationView.setCenterY(this.mTCBubbleViewGroup.getHeight() / 2);
        //将字幕的参数默认为 当前SDK播放的 过渡字幕的长度
        operationView.setStartToEndTime(videoEditSdk.getCutterStartTime(), videoEditSdk.getCutterEndTime());
        // Registers this manager for the view's delete, rotate, press and release callbacks.
        operationView.setIOperationViewClickListener(this);
        return operationView;
    }

    /**
     * 当用户点击字幕文本框，完成后在回调修改string
     */
    public void onChangeBubbleInputText(String inputText, MethodChannel.Result result) {
        TLog.i(TAG, "onChangeBubbleInputText:" + inputText);
        // Works only on the selected caption; with no selection the method returns early.
        BubbleView bubbleView = (BubbleView) this.mTCBubbleViewGroup.getSelectedLayerOperationView();
        this.mTCBubbleViewGroup.getSelectedViewIndex();
        if (bubbleView == null) {
            return;
        }
        BubbleViewParams bubbleViewParams = bubbleView.getBubbleParams();
        bubbleViewParams.text = inputText;
        //当输入框的内容被修改时，需要重新绘制字幕
        bubbleViewParams.bubbleBitmap = BitmapUtils.decodeFileToBitmap(bubbleViewParams.wordParamsInfo.getBubbleInfo().getBubblePath());
        bubbleView.setBubbleParams(bubbleViewParams);
        //更新SDK的字幕信息
        this.addSubtitlesIntoVideo();
    }

    public void clearAllSubtitle(MethodChannel.Result result) {
        TLog.w(TAG, "clearAllSubtitle");
        // Removes every caption view, so the rebuild that follows sets an empty list and the
        // editor's subtitles are cleared too.
        this.mTCBubbleViewGroup.removeAllSubtitleView();
        //更新SDK的字幕信息
        this.addSubtitlesIntoVideo();
    }


}
