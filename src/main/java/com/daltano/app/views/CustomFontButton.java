package com.daltano.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.widgets.attrs.styles.Styleables;

/**
 * Button that loads its typeface from an asset path given in the customFont attribute at index 0.
 */
public class CustomFontButton extends AppCompatButton {
    private String fontPath;

    /**
     * Reads no attributes, so the button keeps its default typeface.
     */
    public CustomFontButton(Context context) {
        super(context);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.customFont);
        fontPath = a.getString(0);
        // A missing or empty path leaves the inherited typeface in place.
        if(!TextUtils.isEmpty(fontPath)) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
        // Recycle only after the last read; the TypedArray must not be used afterwards.
        a.recycle();
    }

}
