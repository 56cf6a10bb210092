package com.daltano.app.views.fab;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Floating action button that carries a label. Inside a FloatingActionMenu the label is shown
 * beside the button while the menu is open, and follows the button's visibility. Until
 * setLabelText is called the label is the button's content description, if any.
 */
public class FloatingActionButton extends android.support.design.widget.FloatingActionButton {

    private String labelText;
    /**
     * The label view the menu made for this button; null outside a menu.
     */
    private TextView labelView;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLabelText(String text) {
        this.labelText = text;
        syncLabel();
    }

    public String getLabelText() {
        if (labelText != null) {
            return labelText;
        }
        CharSequence description = getContentDescription();
        return description == null ? null : description.toString();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        syncLabel();
    }

    void setLabelView(TextView labelView) {
        this.labelView = labelView;
        syncLabel();
    }

    TextView getLabelView() {
        return labelView;
    }

    /**
     * The label shows the label text and has the button's visibility; without text it is GONE.
     */
    private void syncLabel() {
        if (labelView == null) {
            return;
        }
        String text = getLabelText();
        labelView.setText(text);
        labelView.setVisibility(TextUtils.isEmpty(text) ? GONE : getVisibility());
    }
}
