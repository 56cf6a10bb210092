/*
 * Text view that always applies a typeface from assets. It uses the CustomFont fontPath attribute
 * when one is set, and otherwise the path held in the roboto_regular string resource.
 */
package com.daltano.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.vehicle.app.vd.R;

/**
 * Text view that loads its typeface from an asset path in the fontPath attribute.
 */
public class CustomFontTextView extends AppCompatTextView {
    private String fontPath;

    /**
     * Unlike the XML constructors, this one applies no font, not even the fallback.
     */
    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont);
        fontPath = a.getString(R.styleable.CustomFont_fontPath);
        // Unlike the button and edit-text variants, an empty path falls back to the path in the
        // roboto_regular string resource, so a font file is always loaded from assets for
        // XML-built views.
        if(TextUtils.isEmpty(fontPath)) fontPath = getContext().getString(R.string.roboto_regular);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        if (typeface != null) {
            setTypeface(typeface);
        }
        a.recycle();
    }

}
