package com.taltario.apteam.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue wheel: a ring of the fully saturated hues, 0 to 359 degrees clockwise from the right, with
 * a marker on the chosen one. A touch picks the hue under it; lifting the finger reports it.
 */
public class ColorPicker extends View {

    public interface OnColorSelectedListener {
        /** color is the picked hue at full saturation and value, as an ARGB int. */
        void onColorSelected(int color);
    }

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int hue;
    private OnColorSelectedListener listener;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ring.setStyle(Paint.Style.STROKE);
        marker.setStyle(Paint.Style.STROKE);
        marker.setColor(Color.WHITE);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** The chosen hue in degrees, 0 to 359. */
    public int getHSVColor() {
        return hue;
    }

    public void setHSVColor(int hue) {
        this.hue = ((hue % 360) + 360) % 360;
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[] {i * 60 % 360, 1f, 1f});
        }
        ring.setShader(new SweepGradient(w / 2f, h / 2f, colors, null));
        ring.setStrokeWidth(radius() / 3);
        marker.setStrokeWidth(radius() / 20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius() * 5 / 6;
        canvas.drawCircle(cx, cy, r, ring);
        double a = Math.toRadians(hue);
        canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), radius() / 6, marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double a = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        setHSVColor((int) Math.round(a));
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorSelected(Color.HSVToColor(new float[] {hue, 1f, 1f}));
        }
        return true;
    }
}
