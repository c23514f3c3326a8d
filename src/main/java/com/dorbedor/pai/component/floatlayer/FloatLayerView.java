package com.dorbedor.pai.component.floatlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

/**
 * 浮层上的一个图层：以中心点定位绘制自己的图片，可拖动；选中时画边框和删除/编辑按钮。
 * 点击(未拖动)交给所在的 FloatLayerViewGroup 处理选中。
 */
public class FloatLayerView extends View {
    private Bitmap mImageBitmap;
    private float mCenterX;
    private float mCenterY;
    private long mStartTime;
    private long mEndTime;
    private boolean mShowDelete;
    private boolean mShowEdit;
    private IFloatLayerView.IOperationViewClickListener mListener;
    private final Paint mFramePaint = new Paint();
    private final float mButtonSize;
    private final int mTouchSlop;
    private float mLastX;
    private float mLastY;
    private boolean mMoved;

    public FloatLayerView(Context context) {
        super(context);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mButtonSize = 24 * context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageBitmap = bitmap;
        invalidate();
    }

    /** 图层图片(没有旋转操作，即未旋转的原图) */
    public Bitmap getRotateBitmap() {
        return mImageBitmap;
    }

    public float getImageWidth() {
        return mImageBitmap == null ? 0 : mImageBitmap.getWidth();
    }

    public float getImageHeight() {
        return mImageBitmap == null ? 0 : mImageBitmap.getHeight();
    }

    /** 图片左上角 x */
    public float getImageX() {
        return mCenterX - getImageWidth() / 2;
    }

    /** 图片左上角 y */
    public float getImageY() {
        return mCenterY - getImageHeight() / 2;
    }

    public void setCenterX(float centerX) {
        mCenterX = centerX;
        invalidate();
    }

    public void setCenterY(float centerY) {
        mCenterY = centerY;
        invalidate();
    }

    public void setStartToEndTime(long startTime, long endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void showDelete(boolean show) {
        mShowDelete = show;
    }

    public void showEdit(boolean show) {
        mShowEdit = show;
    }

    public void setIOperationViewClickListener(IFloatLayerView.IOperationViewClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mImageBitmap == null) {
            return;
        }
        float x = getImageX();
        float y = getImageY();
        canvas.drawBitmap(mImageBitmap, x, y, null);
        if (isSelected()) {
            canvas.drawRect(x, y, x + getImageWidth(), y + getImageHeight(), mFramePaint);
            if (mShowDelete) {//右上角删除
                canvas.drawRect(x + getImageWidth() - mButtonSize, y, x + getImageWidth(), y + mButtonSize, mFramePaint);
            }
            if (mShowEdit) {//左上角编辑
                canvas.drawRect(x, y, x + mButtonSize, y + mButtonSize, mFramePaint);
            }
        }
    }

    private boolean inRect(float px, float py, float left, float top, float width, float height) {
        return px >= left && px <= left + width && py >= top && py <= top + height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isSelected() && mShowDelete && inRect(x, y, getImageX() + getImageWidth() - mButtonSize, getImageY(), mButtonSize, mButtonSize)) {
                    // 按钮按下不算点击，也不再传给下面的图层
                    mMoved = true;
                    if (mListener != null) mListener.onDeleteClick();
                    return true;
                }
                if (isSelected() && mShowEdit && inRect(x, y, getImageX(), getImageY(), mButtonSize, mButtonSize)) {
                    mMoved = true;
                    if (mListener != null) mListener.onEditClick();
                    return true;
                }
                // 点不在图片上，交给下面的图层
                if (!inRect(x, y, getImageX(), getImageY(), getImageWidth(), getImageHeight())) {
                    return false;
                }
                mLastX = x;
                mLastY = y;
                mMoved = false;
                if (mListener != null) mListener.onDownEvent();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMoved || Math.abs(x - mLastX) + Math.abs(y - mLastY) > mTouchSlop) {
                    mMoved = true;
                    mCenterX += x - mLastX;
                    mCenterY += y - mLastY;
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) mListener.onUpEvent();
                if (!mMoved && event.getActionMasked() == MotionEvent.ACTION_UP && getParent() instanceof FloatLayerViewGroup) {
                    ((FloatLayerViewGroup) getParent()).onChildClick(this);
                }
                return true;
            default:
                return true;
        }
    }
}
