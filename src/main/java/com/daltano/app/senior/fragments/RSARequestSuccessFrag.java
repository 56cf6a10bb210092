/*
 * Shows a confirmation dialog for a submitted request that cannot be cancelled and is closed only
 * by its button, with a case number from its arguments written into the message. The dialog's
 * style and theme are picked from an integer num argument before the view is built.
 */
package com.daltano.app.senior.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.senior.custom.LifecycleActivity;
import com.vehicle.app.vd.R;

public class RSARequestSuccessFrag extends DialogFragment {

    View returnView;
    AppCompatActivity mActivity;
    int mNum;
    /**
     * The bundle becomes the arguments; onCreate reads num from it without a null check, so it
     * must not be null.
     */
    public static RSARequestSuccessFrag newInstance(Bundle bundle) {
        RSARequestSuccessFrag f = new RSARequestSuccessFrag();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments().getInt("num");
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        // Style depends on (num - 1) % 6: num 4 gives 3 and STYLE_NO_INPUT, and num 5 gives 4 and
        // STYLE_NORMAL. A missing num reads as 0, and Java's remainder of -1 % 6 is -1, which
        // takes the default STYLE_NO_TITLE.
        switch ((mNum - 1) % 6) {
            case 2:
            case 7:
                style = DialogFragment.STYLE_NO_FRAME;
                break;
            case 3:
                style = DialogFragment.STYLE_NO_INPUT;
                break;
            case 4:
            case 5:
            case 8:
                style = DialogFragment.STYLE_NORMAL;
                break;
            default:
                style = DialogFragment.STYLE_NO_TITLE;
                break;
        }
        // Theme 0 keeps the default. Num 5 gives remainder 4 and Theme_Holo, num 6 gives 5 and
        // Theme_Holo_Light_Dialog, and other values leave 0.
        switch ((mNum - 1) % 6) {
            case 4:
                theme = android.R.style.Theme_Holo;
                break;
            case 5:
                theme = android.R.style.Theme_Holo_Light_Dialog;
                break;
            case 6:
            case 8:
                theme = android.R.style.Theme_Holo_Light;
                break;
            case 7:
                theme = android.R.style.Theme_Holo_Light_Panel;
                break;
        }
        setStyle(style, theme);
    }

    /**
     * The host activity must be a LifecycleActivity, or the cast on the next line fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity = (LifecycleActivity) getActivity();
        // Back presses and outside touches do not close the dialog; the button below is the only
        // way to dismiss it.
        setCancelable(false);
        returnView = inflater.inflate(R.layout.model_assistance_success, container, false);

        returnView.findViewById(R.id.btn_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView tvMessage = returnView.findViewById(R.id.tv_message);

        String caseNo = null;
        if (getArguments() != null) {
            caseNo = getArguments().getString("caseNo");
        }
        if (!TextUtils.isEmpty(caseNo)){
            // A fixed token in the layout's message text is replaced by the case number; when
            // caseNo is empty or absent, the text stays as laid out.
            String updateMessage = tvMessage.getText().toString().replace("ALLIANZ74486", caseNo);
            tvMessage.setText(updateMessage);
        }

        return returnView;
    }
}
