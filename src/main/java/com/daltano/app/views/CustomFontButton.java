/*
 * Button whose typeface is loaded from an asset file. The file path comes from the CustomFont
 * fontPath attribute, which is read while the view is built from XML.
 */
package com.daltano.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.vehicle.app.vd.R;

/**
 * Button that loads its typeface from an asset path given in the fontPath attribute.
 */
public class CustomFontButton extends AppCompatButton {
    private String fontPath;

    /**
     * Built without attributes, so no font is read and the button keeps its default typeface.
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

    /**
     * A missing or empty fontPath leaves the default typeface. The TypedArray is recycled after
     * the value is read, whatever path was taken.
     */
    private void applyFont(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont);
        fontPath = a.getString(R.styleable.CustomFont_fontPath);
        if(!TextUtils.isEmpty(fontPath)) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
        a.recycle();
    }

}
