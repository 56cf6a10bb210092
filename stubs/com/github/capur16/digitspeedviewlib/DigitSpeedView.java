// Stand-in for DigitSpeedView (com.github.capur16:digitspeedviewlib), which no reachable registry
// serves: a digital speed readout (speed and unit on a dark panel). The app only places it in a
// layout and never sets a speed, so it shows 0.
package com.github.capur16.digitspeedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class DigitSpeedView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int speed = 0;
    private final String unit = "km/h";

    public DigitSpeedView(Context context) {
        super(context);
    }

    public DigitSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(120 * density), widthMeasureSpec),
                resolveSize(Math.round(56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(20, 20, 20));
        paint.setColor(Color.rgb(120, 255, 120));
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextAlign(Paint.Align.RIGHT);
        float h = getHeight();
        paint.setTextSize(h * 0.6f);
        float unitWidth = h * 0.25f * unit.length() * 0.6f;
        canvas.drawText(String.valueOf(speed), getWidth() - unitWidth - h * 0.2f, h * 0.72f, paint);
        paint.setTextSize(h * 0.25f);
        canvas.drawText(unit, getWidth() - h * 0.1f, h * 0.72f, paint);
    }
}
