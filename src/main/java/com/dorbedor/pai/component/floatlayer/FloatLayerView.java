/*
 * Draws one bitmap layer centred on a point and rotated about it, and turns touches into moving
 * the layer, rotating it with the bottom-right handle or pressing the top-right delete box. Each
 * touch is mapped back into the unrotated bitmap before hit-testing, so the hit areas turn with
 * the drawing. Drawing and hit-testing use the unrotated size, while the image size and corner
 * reported to callers describe the rotated bounding box. The listener hears down, up, delete and
 * the end of a rotation; a tap without movement goes to a parent FloatLayerViewGroup.
 */
package com.dorbedor.pai.component.floatlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

/**
 * 浮层上的一个图层：以中心点定位绘制自己的图片，可拖动；选中时画边框、删除按钮和旋转手柄，
 * 拖动旋转手柄使图层绕中心转动，松手后通知 onRotateClick。
 * 点击(未拖动)交给所在的 FloatLayerViewGroup 处理选中。
 */
public class FloatLayerView extends View {
    private Bitmap mImageBitmap;
    private float mCenterX;
    private float mCenterY;
    /**
     * Start and end times are only stored and returned here.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Gates both the drawing and the hit-testing of the delete box.
     */
    private boolean mShowDelete;
    /** 顺时针旋转的角度(度) */
    private float mRotation;
    private boolean mRotating;
    private IFloatLayerView.IOperationViewClickListener mListener;
    private final Paint mFramePaint = new Paint();
    /**
     * Side of the delete box and of the rotate handle's square, 24 dp.
     */
    private final float mButtonSize;
    private final int mTouchSlop;
    /**
     * Last touch point in view coordinates, not in the unrotated frame.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Set once a drag passes the touch slop or the delete box is pressed; while set, the release
     * does not count as a click.
     */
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

    /** 图层图片按旋转手柄转过的角度旋转后的图 */
    public Bitmap getRotateBitmap() {
        if (mRotation == 0) {
            return mImageBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(mRotation);
        // A nonzero angle builds a new filtered bitmap through a rotation matrix; at zero the
        // stored bitmap itself is returned.
        return Bitmap.createBitmap(mImageBitmap, 0, 0, mImageBitmap.getWidth(), mImageBitmap.getHeight(), matrix, true);
    }

    /** 未旋转的图片宽 */
    private float bitmapWidth() {
        return mImageBitmap == null ? 0 : mImageBitmap.getWidth();
    }

    private float bitmapHeight() {
        return mImageBitmap == null ? 0 : mImageBitmap.getHeight();
    }

    /** 旋转后图片(getRotateBitmap)的宽 */
    public float getImageWidth() {
        double r = Math.toRadians(mRotation);
        // Width of the bounding box of a w by h rectangle turned by r: a 200x100 image gives 100
        // at 90 degrees and about 212.1 at 45.
        return (float) (Math.abs(bitmapWidth() * Math.cos(r)) + Math.abs(bitmapHeight() * Math.sin(r)));
    }

    public float getImageHeight() {
        double r = Math.toRadians(mRotation);
        return (float) (Math.abs(bitmapWidth() * Math.sin(r)) + Math.abs(bitmapHeight() * Math.cos(r)));
    }

    /** 旋转后图片左上角 x */
    public float getImageX() {
        // The rotated bounding box shares the layer's centre, so its left edge lies half its width
        // to the left of that centre.
        return mCenterX - getImageWidth() / 2;
    }

    /** 旋转后图片左上角 y */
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

    /**
     * 本图层没有编辑按钮，开关不起作用
     */
    public void showEdit(boolean show) {
    }

    public void setIOperationViewClickListener(IFloatLayerView.IOperationViewClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mImageBitmap == null) {
            return;
        }
        float w = bitmapWidth();
        float h = bitmapHeight();
        float x = mCenterX - w / 2;
        float y = mCenterY - h / 2;
        canvas.save();
        // Rotating the canvas about the centre turns the bitmap, frame and buttons together; the
        // restore below undoes this for later drawing.
        canvas.rotate(mRotation, mCenterX, mCenterY);
        canvas.drawBitmap(mImageBitmap, x, y, null);
        if (isSelected()) {
            canvas.drawRect(x, y, x + w, y + h, mFramePaint);
            if (mShowDelete) {//右上角删除
                canvas.drawRect(x + w - mButtonSize, y, x + w, y + mButtonSize, mFramePaint);
            }
            //右下角旋转手柄
            canvas.drawCircle(x + w - mButtonSize / 2, y + h - mButtonSize / 2, mButtonSize / 2, mFramePaint);
        }
        canvas.restore();
    }

    private boolean inRect(float px, float py, float left, float top, float width, float height) {
        return px >= left && px <= left + width && py >= top && py <= top + height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled layer returns false, so the touch stays free for views below it.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 触点转回未旋转图片上的位置
                float[] p = {x, y};
                Matrix matrix = new Matrix();
                // Inverse rotation about the same centre, so the hit boxes below can be tested as
                // plain unrotated rectangles.
                matrix.setRotate(-mRotation, mCenterX, mCenterY);
                matrix.mapPoints(p);
                float left = mCenterX - bitmapWidth() / 2;
                float top = mCenterY - bitmapHeight() / 2;
                // The delete box is tested first, so on an image shorter than two button sizes,
                // where it overlaps the handle, delete wins.
                if (isSelected() && mShowDelete && inRect(p[0], p[1], left + bitmapWidth() - mButtonSize, top, mButtonSize, mButtonSize)) {
                    // 按钮按下不算点击，也不再传给下面的图层
                    mMoved = true;
                    if (mListener != null) mListener.onDeleteClick();
                    return true;
                }
                // The handle is the bottom-right square of button size; it is active only while
                // the layer is selected.
                if (isSelected() && inRect(p[0], p[1], left + bitmapWidth() - mButtonSize, top + bitmapHeight() - mButtonSize, mButtonSize, mButtonSize)) {
                    // 旋转手柄：拖动时转动，松手后通知
                    mRotating = true;
                    mLastX = x;
                    mLastY = y;
                    if (mListener != null) mListener.onDownEvent();
                    return true;
                }
                // 点不在图片上，交给下面的图层
                if (!inRect(p[0], p[1], left, top, bitmapWidth(), bitmapHeight())) {
                    return false;
                }
                // A press on the image body may start a drag; clearing mMoved makes the coming
                // release a click unless the touch moves past the slop.
                mLastX = x;
                mLastY = y;
                mMoved = false;
                if (mListener != null) mListener.onDownEvent();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mRotating) {
                    // 转过触点绕中心转过的角度
                    mRotation += (float) Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX) - Math.atan2(mLastY - mCenterY, mLastX - mCenterX));
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                } else if (mMoved || Math.abs(x - mLastX) + Math.abs(y - mLastY) > mTouchSlop) {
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
                // Ending a rotation reports only onRotateClick; onUpEvent and click handling are
                // skipped.
                if (mRotating) {
                    mRotating = false;
                    if (mListener != null) mListener.onRotateClick();
                    return true;
                }
                if (mListener != null) mListener.onUpEvent();
                // Only a real ACTION_UP without movement counts as a click; a cancel never does.
                if (!mMoved && event.getActionMasked() == MotionEvent.ACTION_UP && getParent() instanceof FloatLayerViewGroup) {
                    ((FloatLayerViewGroup) getParent()).onChildClick(this);
                }
                return true;
            default:
                // Other actions are consumed without effect.
                return true;
        }
    }
}
