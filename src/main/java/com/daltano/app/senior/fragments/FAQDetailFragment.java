/*
 * Displays one question-and-answer pair passed in the arguments under faqModel: its first string
 * as the question and its second as the answer.
 */
package com.daltano.app.senior.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.model.StringPair;
import com.vehicle.app.vd.R;

/**
 * it shows the details of the selected FAQ
 */
public class FAQDetailFragment extends CustomFragment {
    AppCompatActivity mActivity;
    View returnView;
    StringPair faqModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnView = inflater.inflate(R.layout.faq_detail_fragment, container, false);
        mActivity = (AppCompatActivity) getActivity();
        if (getArguments() != null) {
            // The arguments must carry a StringPair under faqModel, because the lines below use it
            // without a null check.
            faqModel = (StringPair) getArguments().getSerializable("faqModel");
        }
        TextView question = returnView.findViewById(R.id.tv_question);
        question.setText(faqModel.getFirst());
        TextView answer = returnView.findViewById(R.id.tv_answer);
        answer.setText(faqModel.getSecond());
        // LinkMovementMethod makes link spans in the answer text clickable.
        answer.setMovementMethod(LinkMovementMethod.getInstance());
        return returnView;
    }
}
