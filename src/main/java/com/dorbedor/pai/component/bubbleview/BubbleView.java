/*
 * Renders subtitle text into a bitmap and hands it to FloatLayerView, which positions, moves and
 * rotates that bitmap. setBubbleParams stores the params and rebuilds the bitmap on every call,
 * sizing it to the padded text and stretching any bubble image to that size.
 */
package com.dorbedor.pai.component.bubbleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorbedor.pai.component.floatlayer.FloatLayerView;

/**
 * 气泡字幕：把文字画在气泡图片上作为图层图片，没有气泡图片时只画文字
 */
public class BubbleView extends FloatLayerView {
    private BubbleViewParams mParams;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mPadding;

    public BubbleView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(16 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Padding of 8 dp on every side of the text.
        mPadding = (int) (8 * density);
    }

    public BubbleViewParams getBubbleParams() {
        return mParams;
    }

    public void setBubbleParams(BubbleViewParams params) {
        mParams = params;
        setImageBitmap(createBubbleBitmap(params));
    }

    private Bitmap createBubbleBitmap(BubbleViewParams params) {
        String text = params.text == null ? "" : params.text;
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Width is the text width plus padding on both sides. A bubble image only enlarges the
        // bitmap, never shrinks it: with density 2 and 100 px of text the width is 132, and a
        // bubble 200 wide makes it 200.
        int width = (int) mTextPaint.measureText(text) + 2 * mPadding;
        int height = (int) (metrics.descent - metrics.ascent) + 2 * mPadding;
        if (params.bubbleBitmap != null) {
            width = Math.max(width, params.bubbleBitmap.getWidth());
            height = Math.max(height, params.bubbleBitmap.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (params.bubbleBitmap != null) {
            canvas.drawBitmap(params.bubbleBitmap, null, new Rect(0, 0, width, height), null);
        }
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically; with ascent -30 and descent 8 the baseline sits 11 px below the middle.
        canvas.drawText(text, width / 2f, height / 2f - (metrics.ascent + metrics.descent) / 2, mTextPaint);
        return bitmap;
    }
}
