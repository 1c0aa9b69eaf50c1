package com.lorvatix.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * 表盘：刻度、数字和时、分、秒针，指向 setCurrentTime 给出的时间（未设置时为 0 点整）。
 */
public class AlarmClockView extends View {

    private static final int COLOR_DIAL = Color.WHITE;
    private static final int COLOR_RIM = Color.parseColor("#1683FF");
    private static final int COLOR_TICK = Color.parseColor("#999999");
    private static final int COLOR_HAND = Color.parseColor("#333333");
    private static final int COLOR_SECOND_HAND = Color.parseColor("#FF4D4D");

    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int hour;
    private int minute;
    private int second;

    public AlarmClockView(Context context) {
        this(context, null);
    }

    public AlarmClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlarmClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        dialPaint.setColor(COLOR_DIAL);
        rimPaint.setColor(COLOR_RIM);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(3 * density);
        tickPaint.setColor(COLOR_TICK);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        numberPaint.setColor(COLOR_HAND);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        handPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Only the hour of day, minute and second fields are read.
     */
    public void setCurrentTime(Calendar calendar) {
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (200 * density);
        int width = resolveSize(size, widthMeasureSpec);
        int height = resolveSize(size, heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float radius = Math.min(w, h) / 2f - rimPaint.getStrokeWidth();
        if (radius <= 0) return;

        canvas.drawCircle(cx, cy, radius, dialPaint);
        canvas.drawCircle(cx, cy, radius, rimPaint);

        // 60 minute marks, longer and thicker every five minutes.
        for (int i = 0; i < 60; i++) {
            boolean hourMark = i % 5 == 0;
            float outer = radius - 4 * density;
            float inner = outer - (hourMark ? radius * 0.1f : radius * 0.05f);
            tickPaint.setStrokeWidth((hourMark ? 2.5f : 1f) * density);
            double angle = Math.toRadians(i * 6);
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            canvas.drawLine(cx + inner * sin, cy - inner * cos, cx + outer * sin, cy - outer * cos, tickPaint);
        }

        numberPaint.setTextSize(radius * 0.16f);
        Paint.FontMetrics fm = numberPaint.getFontMetrics();
        float numberRadius = radius * 0.72f;
        for (int i = 1; i <= 12; i++) {
            double angle = Math.toRadians(i * 30);
            float x = cx + numberRadius * (float) Math.sin(angle);
            float y = cy - numberRadius * (float) Math.cos(angle) - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(String.valueOf(i), x, y, numberPaint);
        }

        float hourAngle = (hour % 12 + minute / 60f + second / 3600f) * 30f;
        float minuteAngle = (minute + second / 60f) * 6f;
        float secondAngle = second * 6f;
        drawHand(canvas, cx, cy, hourAngle, radius * 0.5f, 5 * density, COLOR_HAND);
        drawHand(canvas, cx, cy, minuteAngle, radius * 0.62f, 3.5f * density, COLOR_HAND);
        drawHand(canvas, cx, cy, secondAngle, radius * 0.8f, 1.5f * density, COLOR_SECOND_HAND);

        handPaint.setColor(COLOR_SECOND_HAND);
        canvas.drawCircle(cx, cy, 4 * density, handPaint);
    }

    /** A hand from slightly behind the centre to length, at angle degrees clockwise from 12. */
    private void drawHand(Canvas canvas, float cx, float cy, float angle, float length, float width, int color) {
        handPaint.setColor(color);
        handPaint.setStrokeWidth(width);
        double rad = Math.toRadians(angle);
        float sin = (float) Math.sin(rad);
        float cos = (float) Math.cos(rad);
        float tail = length * 0.15f;
        canvas.drawLine(cx - tail * sin, cy + tail * cos, cx + length * sin, cy - length * cos, handPaint);
    }
}
