// Stand-in for the Hyphenate video surface. No camera or RTC stream can be had here: a plain View
// (usable from XML) that shows a dark area saying so, and keeps the scale mode and z-order flags.
package com.hyphenate.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.superrtc.sdk.VideoView;

public class EMCallSurfaceView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private VideoView.EMCallViewScaleMode scaleMode = VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill;
    private boolean zOrderOnTop;
    private boolean zOrderMediaOverlay;

    public EMCallSurfaceView(Context context) {
        this(context, null);
    }

    public EMCallSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setScaleMode(VideoView.EMCallViewScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setZOrderOnTop(boolean onTop) {
        zOrderOnTop = onTop;
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        zOrderMediaOverlay = isMediaOverlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText("camera stand-in: no video", getWidth() / 2f, getHeight() / 2f, textPaint);
    }
}
