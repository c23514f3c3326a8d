/*
 * Keeps a stack of full-size FloatLayerView children and tracks at most one selected child through
 * its index in mSelectedIndex, where -1 means none. Adding, removing and clearing all keep that
 * index in step with the child order, and removal shifts it down when an earlier child goes. When
 * onChildClick is called, it selects the child and then reports the old and new indices to the
 * listener. setChildEnabled stores its flag so that later layers match.
 */
package com.dorbedor.pai.component.floatlayer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dorbedor.pai.component.bean.TCSubtitleInfo;
import com.dorbedor.pai.component.bubbleview.BubbleView;

/**
 * 预览上方的字幕浮层：管理图层的添加、删除和选中(同一时间最多一个)，把图层的点击告诉监听者。
 * 后加入的图层在上面，新加入的图层被选中。
 */
public class FloatLayerViewGroup extends FrameLayout {

    /**
     * Callback target for layer clicks, set through setOnItemClickListener and called only from
     * onChildClick.
     */
    public interface OnItemClickListener {
        /**
         * @param lastSelectedViewIndex    点击前选中图层的下标，没有为 -1
         * @param currentSelectedViewIndex 被点击(现在选中)图层的下标
         */
        void onLayerOperationViewItemClick(FloatLayerView layerView, int lastSelectedViewIndex, int currentSelectedViewIndex);
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * This holds only a position in the child order, so each add or remove must adjust it.
     */
    private int mSelectedIndex = -1;
    private boolean mChildEnabled = true;
    /**
     * When false, onChildClick ignores clicks entirely: the selection does not change and no
     * callback is made.
     */
    private boolean mEnableSingleClick = true;

    public FloatLayerViewGroup(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void enableChildSingleClick(boolean enable) {
        mEnableSingleClick = enable;
    }

    /**
     * 本浮层不识别双击(两次点击按两次单击处理)，开关不起作用
     */
    public void enableDoubleChildClick(boolean enable) {
    }

    /**
     * 图层是否响应触摸，之后加入的图层也按此设置
     */
    public void setChildEnabled(boolean enable) {
        mChildEnabled = enable;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enable);
        }
    }

    public void addOperationView(FloatLayerView view) {
        // MATCH_PARENT in both directions makes each layer cover the whole group, and addView
        // appends, so the new layer has the highest index.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setEnabled(mChildEnabled);
        // Selecting must come after addView, because indexOfChild inside selectOperationView
        // returns -1 for a view that is not yet attached.
        selectOperationView(view);
    }

    public void removeOperationView(FloatLayerView view) {
        // The index is read before removeView, because afterwards the view is no longer found.
        int index = indexOfChild(view);
        if (index < 0) {
            return;
        }
        removeView(view);
        // Example: children A, B, C with C selected at 2. Removing A moves C to 1, so the index
        // drops by one. Removing C clears the selection, and removing a later child leaves the
        // index unchanged.
        if (index == mSelectedIndex) {
            mSelectedIndex = -1;
        } else if (index < mSelectedIndex) {
            mSelectedIndex--;
        }
    }

    public void removeAllSubtitleView() {
        removeAllViews();
        mSelectedIndex = -1;
    }

    public FloatLayerView getOperationView(int index) {
        // getChildAt returns null for an index outside 0..getChildCount()-1.
        return (FloatLayerView) getChildAt(index);
    }

    public int getSelectedViewIndex() {
        return mSelectedIndex;
    }

    public FloatLayerView getSelectedLayerOperationView() {
        return mSelectedIndex < 0 ? null : getOperationView(mSelectedIndex);
    }

    public void selectOperationView(FloatLayerView view) {
        // A view that is not a child deselects every layer and sets mSelectedIndex to -1, the same
        // as clearSelectStatus.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == view);
        }
        mSelectedIndex = indexOfChild(view);
    }

    /**
     * Keeps all layers but leaves none selected, unlike removeAllSubtitleView, which drops them.
     */
    public void clearSelectStatus() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
        mSelectedIndex = -1;
    }

    /**
     * 按气泡字幕 id 查找，没有返回 null
     */
    public BubbleView findBubbleViewForId(String id) {
        // Scans from the bottom layer up and returns the first match. A null id throws once a
        // child whose bubble info is present is reached.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BubbleView) {
                TCSubtitleInfo info = ((BubbleView) child).getBubbleParams().wordParamsInfo;
                if (info != null && info.getBubbleInfo() != null && id.equals(info.getBubbleInfo().getId())) {
                    return (BubbleView) child;
                }
            }
        }
        return null;
    }

    /**
     * 图层被点击：选中它并告诉监听者之前和现在选中的下标
     */
    void onChildClick(FloatLayerView view) {
        if (!mEnableSingleClick) {
            return;
        }
        // Captured before selectOperationView overwrites it; clicking the layer that is already
        // selected reports the same index twice.
        int lastSelectedIndex = mSelectedIndex;
        selectOperationView(view);
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onLayerOperationViewItemClick(view, lastSelectedIndex, mSelectedIndex);
        }
    }
}
