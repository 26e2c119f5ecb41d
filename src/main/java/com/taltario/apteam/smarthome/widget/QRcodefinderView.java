package com.taltario.apteam.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay over the camera preview: it dims all but the scan window, a centred square, and
 * gives that window in the preview's own coordinates so that only it is decoded.
 */
public class QRcodefinderView extends View {
    private final Paint mask = new Paint();
    private final Paint frame = new Paint();

    public QRcodefinderView(Context context) {
        this(context, null);
    }

    public QRcodefinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(0x60000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4);
    }

    /** The scan window for a preview (or view) of the given size: a centred square, 5/8 of the shorter side. */
    public Rect getFramingRect(int width, int height) {
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Rect window = getFramingRect(width, height);
        canvas.drawRect(0, 0, width, window.top, mask);
        canvas.drawRect(0, window.top, window.left, window.bottom, mask);
        canvas.drawRect(window.right, window.top, width, window.bottom, mask);
        canvas.drawRect(0, window.bottom, width, height, mask);
        canvas.drawRect(window, frame);
    }
}
