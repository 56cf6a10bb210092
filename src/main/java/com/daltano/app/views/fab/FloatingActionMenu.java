package com.daltano.app.views.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed-dial menu: a main "+" button at the bottom right; tapping it opens the menu, showing the
 * FloatingActionButtons declared inside it stacked above it (the first one nearest), each with its
 * label on the left. Tapping the main button again, or an empty spot of the open menu, closes it.
 *
 * A GONE button is not offered and takes no place in the stack. Opening shows every other button
 * (the callers mark the ones a group offers INVISIBLE until then); closing makes them INVISIBLE
 * again, draws them fully transparent and lets every touch except the main button's through to the
 * views below.
 */
public class FloatingActionMenu extends ViewGroup {

    private static final int ANIMATION_MS = 150;

    private final List<FloatingActionButton> items = new ArrayList<>();
    private android.support.design.widget.FloatingActionButton menuButton;
    private boolean opened;
    private int spacing;
    private int labelSpacing;

    public FloatingActionMenu(Context context) {
        super(context);
        init();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        spacing = dp(12);
        labelSpacing = dp(8);
        setClipChildren(false);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton) {
                items.add((FloatingActionButton) child);
            }
        }
        for (FloatingActionButton item : items) {
            addView(createLabel(item));
        }
        menuButton = new android.support.design.widget.FloatingActionButton(getContext());
        menuButton.setImageDrawable(new PlusDrawable(dp(2)));
        menuButton.setContentDescription("Menu");
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
        addView(menuButton);
        applyState(false);
    }

    private TextView createLabel(final FloatingActionButton item) {
        TextView label = new TextView(getContext());
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        background.setCornerRadius(dp(4));
        label.setBackground(background);
        label.setTextColor(Color.WHITE);
        label.setPadding(dp(8), dp(4), dp(8), dp(4));
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item.performClick();
            }
        });
        item.setLabelView(label);
        return label;
    }

    public void open(boolean animate) {
        if (!opened) {
            opened = true;
            applyState(animate);
        }
    }

    public void close(boolean animate) {
        if (opened) {
            opened = false;
            applyState(animate);
        }
    }

    public void toggle(boolean animate) {
        if (opened) {
            close(animate);
        } else {
            open(animate);
        }
    }

    private void applyState(boolean animate) {
        float alpha = opened ? 1f : 0f;
        for (FloatingActionButton item : items) {
            if (item.getVisibility() != GONE) {
                item.setVisibility(opened ? VISIBLE : INVISIBLE);
            }
            setShown(item, alpha, animate);
            setShown(item.getLabelView(), alpha, animate);
        }
        if (menuButton != null) {
            float rotation = opened ? 45f : 0f;
            if (animate) {
                menuButton.animate().rotation(rotation).setDuration(ANIMATION_MS).start();
            } else {
                menuButton.setRotation(rotation);
            }
        }
    }

    private static void setShown(View view, float alpha, boolean animate) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (animate) {
            view.animate().alpha(alpha).setDuration(ANIMATION_MS).start();
        } else {
            view.setAlpha(alpha);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (!opened) {
                // Closed: only the main button takes touches; the rest go to the views below.
                if (menuButton == null || !isOnChild(menuButton, ev)) {
                    return false;
                }
            } else if (!isOnAnyShownChild(ev)) {
                close(true);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnAnyShownChild(MotionEvent ev) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && isOnChild(child, ev)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOnChild(View child, MotionEvent ev) {
        Rect rect = new Rect();
        child.getHitRect(rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(unspecified, unspecified);
            }
        }
        int buttonsWidth = menuButton == null ? 0 : menuButton.getMeasuredWidth();
        int height = menuButton == null ? 0 : menuButton.getMeasuredHeight();
        int labelsWidth = 0;
        for (FloatingActionButton item : items) {
            if (item.getVisibility() == GONE) {
                continue;
            }
            buttonsWidth = Math.max(buttonsWidth, item.getMeasuredWidth());
            height += spacing + item.getMeasuredHeight();
            TextView label = item.getLabelView();
            if (label != null && label.getVisibility() != GONE) {
                labelsWidth = Math.max(labelsWidth, label.getMeasuredWidth() + labelSpacing);
            }
        }
        int width = buttonsWidth + labelsWidth + getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int buttonsWidth = menuButton == null ? 0 : menuButton.getMeasuredWidth();
        for (FloatingActionButton item : items) {
            if (item.getVisibility() != GONE) {
                buttonsWidth = Math.max(buttonsWidth, item.getMeasuredWidth());
            }
        }
        int centerX = (r - l) - getPaddingRight() - buttonsWidth / 2;
        int bottom = (b - t) - getPaddingBottom();
        if (menuButton != null) {
            layoutCentered(menuButton, centerX, bottom);
            bottom = menuButton.getTop() - spacing;
        }
        for (FloatingActionButton item : items) {
            if (item.getVisibility() == GONE) {
                continue;
            }
            layoutCentered(item, centerX, bottom);
            TextView label = item.getLabelView();
            if (label != null && label.getVisibility() != GONE) {
                int labelRight = item.getLeft() - labelSpacing;
                int labelTop = item.getTop() + (item.getMeasuredHeight() - label.getMeasuredHeight()) / 2;
                label.layout(labelRight - label.getMeasuredWidth(), labelTop, labelRight, labelTop + label.getMeasuredHeight());
            }
            bottom = item.getTop() - spacing;
        }
    }

    private static void layoutCentered(View child, int centerX, int bottom) {
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int left = centerX - width / 2;
        child.layout(left, bottom - height, left + width, bottom);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * White "+" drawn in code for the main button, so the menu needs no drawable resource.
     */
    private static final class PlusDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlusDrawable(int strokeWidth) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float half = Math.min(bounds.width(), bounds.height()) / 2f;
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            canvas.drawLine(cx - half, cy, cx + half, cy, paint);
            canvas.drawLine(cx, cy - half, cx, cy + half, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return Math.round(paint.getStrokeWidth() * 7);
        }

        @Override
        public int getIntrinsicHeight() {
            return getIntrinsicWidth();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
