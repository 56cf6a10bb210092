/*
 * Dialog whose show works once until dismiss is called. firstShow is static, so every instance
 * shares it, and hide leaves it cleared.
 */
package com.daltano.app.senior.custom;

import android.app.Dialog;
import android.content.Context;

public final class SingleShowDialog extends Dialog {

    public static boolean firstShow = true;

    public SingleShowDialog(Context context) {
        super(context);
    }

    public final void show() {
        if (firstShow) {
            super.show();
            firstShow = false;
        }
    }

    public final void hide() {
        super.hide();
    }

    public final void dismiss() {
        super.dismiss();
        firstShow = true;
    }
}
