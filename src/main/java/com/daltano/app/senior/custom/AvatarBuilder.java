package com.daltano.app.senior.custom;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

/**
 * Letter avatar: a rectangle (build) or circle (buildRound) filled with a colour, with text such as
 * a member's initial centred on it and an optional border. It has no intrinsic size, so it fills
 * the ImageView it is set on. Made with {@code AvatarBuilder.builder().beginConfig()
 * .textColor(c).withBorder(c).endConfig().buildRound("A", fill)}.
 */
public class AvatarBuilder extends ShapeDrawable {

    private final String text;
    private final boolean round;
    private final Paint textPaint;
    private final Paint borderPaint;
    private final int borderThickness;

    private AvatarBuilder(Builder builder, String text, int color, boolean round) {
        super(round ? new OvalShape() : new RectShape());
        this.text = text;
        this.round = round;
        this.borderThickness = builder.borderThickness;
        getPaint().setColor(color);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(builder.borderColor);
        borderPaint.setStrokeWidth(borderThickness);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        if (borderThickness > 0) {
            // The stroke is centred on its path, so the path is inset by half the thickness to
            // keep the whole border inside the bounds.
            RectF rect = new RectF(bounds);
            rect.inset(borderThickness / 2f, borderThickness / 2f);
            if (round) {
                canvas.drawOval(rect, borderPaint);
            } else {
                canvas.drawRect(rect, borderPaint);
            }
        }
        if (text != null && !text.isEmpty()) {
            textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
            // Baseline chosen so the glyphs' vertical middle sits on the centre of the bounds.
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        super.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    /**
     * Collects the text colour and border, then builds the drawable. beginConfig and endConfig
     * only bracket the settings for readability; they return the same builder.
     */
    public static final class Builder {
        /**
         * Border thickness used by withBorder: 2 dp.
         */
        private static final float BORDER_DP = 2f;

        private int textColor = Color.WHITE;
        private int borderColor = Color.TRANSPARENT;
        private int borderThickness = 0;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * Colour of the text; white unless set.
         */
        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /**
         * Draws a 2 dp border of the given colour; without this call there is no border.
         */
        public Builder withBorder(int color) {
            this.borderColor = color;
            this.borderThickness = Math.round(BORDER_DP * Resources.getSystem().getDisplayMetrics().density);
            return this;
        }

        /**
         * A rectangle filled with color, with text on it.
         */
        public AvatarBuilder build(String text, int color) {
            return new AvatarBuilder(this, text, color, false);
        }

        /**
         * A circle filled with color, with text on it.
         */
        public AvatarBuilder buildRound(String text, int color) {
            return new AvatarBuilder(this, text, color, true);
        }
    }
}
