package com.daltano.app.familyhawkutil;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Static view helpers: dp to pixels and hiding the soft keyboard.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Density-independent pixels to pixels, at the screen's density, rounded. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A measured size in pixels as the dp count Google's static map takes for its "size"
     * parameter, e.g. 1080 px at density 2.75 gives "393".
     */
    public static String formatDimension(int px) {
        return String.valueOf(Math.round(px / Resources.getSystem().getDisplayMetrics().density));
    }

    /** Hides the soft keyboard if it is open for view's window; view may be null. */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
