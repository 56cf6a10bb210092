/*
 * Shows the help screen, where the user can turn the in-app help hints back on and can open an
 * email chooser addressed to support, with their account email in the subject.
 */
package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.models.ParentUser;
import com.vehicle.app.vd.R;

public class HelpFragment extends Fragment {

    View returnView;
    AppCompatActivity mActivity;

    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // The view and its listeners are set up only on the first call; later calls reuse the
        // cached view, so the checkbox keeps its state.
        if (returnView == null) {

            returnView = inflater.inflate(R.layout.help_fragment, container,
                    false);
            mActivity = (AppCompatActivity) getActivity();

            final AppCompatCheckBox checkBox = returnView.findViewById(R.id.cb_show_help_again);
            checkBox.setChecked(false);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check acts: the box is then disabled so it can't be unchecked, and
                    // the help flags are reset once for this view.
                    if(isChecked){
                        checkBox.setEnabled(false);
                        ChildPreferences.getInstance(mActivity).resetHelpFlags();
                    }
                }
            });


            TextView tv_support_email = returnView.findViewById(R.id.tv_support_email);

            tv_support_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendFeedback();
                }
            });
        }

        return returnView;
    }

    private void sendFeedback() {

        // With no stored account this is an empty ParentUser, and the subject then names null.
        ParentUser parentUser = AppUtils.getParentUser();

        // The recipient and subject travel as standard extras on the send intent.
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@service.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support required by user ( "+parentUser.getEmailId()+" )");

        // Wrapping the intent in a chooser makes the system ask which app to use instead of going
        // to a default.
        startActivityForResult(Intent.createChooser(intent, "Send mail..."), 100);
    }
}
