/*
 * Lists FAQ questions built from the faqs string array and opens a detail screen for the question
 * tapped. onCreateView fills questionList from resources, then initView shows it in a RecyclerView
 * through CardAdapter. A row click calls goToFAQDetailPage, which starts CommonActivity with
 * FAQDetailFragment and the chosen pair; a separate message area opens a chat through AppUtils.
 */
package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.StringPair;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * it shows the list of frequently asked FAQ
 */
public class FAQFragment extends CustomFragment {
    AppCompatActivity mActivity;
    View returnView;
    /**
     * CardAdapter holds this same list, so it is refilled in place and not replaced.
     */
    List<StringPair> questionList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnView = inflater.inflate(R.layout.faq_fragment, container, false);
        mActivity = (AppCompatActivity) getActivity();
        // The list is filled before the adapter is created, so the first layout already has every
        // row.
        fillDummyData();
        initView(returnView);
        return returnView;
    }

    /**
     * initializes working part of this fragment
     *
     * @param view current fragment view
     */
    private void initView(View view) {
        //getting all the views from layout file
        view.findViewById(R.id.rl_message).setOnClickListener(this);
        RecyclerView rcvFAQ = view.findViewById(R.id.rcv_faq);
        rcvFAQ.setLayoutManager(new LinearLayoutManager(mActivity));
        rcvFAQ.setNestedScrollingEnabled(true);
        // The adapter gets questionList itself, not a copy.
        rcvFAQ.setAdapter(new CardAdapter(questionList));
    }

    /**
     * Receives clicks from rl_message, registered in initView; that is the only id handled, and it
     * opens chat with the user's ChildPreferences.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_message: {
                AppUtils.openZopimChat(mActivity, ChildPreferences.getInstance(mActivity));
                break;
            }
        }
    }

    /**
     * to show question and answer list we use this
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<StringPair> questions;

        public CardAdapter(List<StringPair> questions) {
            this.questions = questions;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView questionText;

            public MyViewHolder(View view) {
                super(view);
                questionText = view.findViewById(R.id.tv_question);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_item, parent, false);

            RecyclerView.ViewHolder viewHolder = new MyViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final StringPair model = questions.get(position);
            final MyViewHolder mViewHolder = ((MyViewHolder) holder);
            // Only the question is shown in the list; the answer is passed on when the row is
            // tapped.
            mViewHolder.questionText.setText(model.getFirst());
            mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click goes through the outer fragment so that startActivityForResult
                    // runs on it.
                    getFragment().goToFAQDetailPage(model);
                }
            });

        }

        final FAQFragment getFragment() {
            return FAQFragment.this;
        }

        @Override
        public int getItemCount() {
            return this.questions.size();
        }
    }

    /**
     * fill list with FAQ Data
     */
    private void fillDummyData() {
        // Each entry is a question and answer joined by four dashes: "Q----A" splits into ["Q",
        // "A"]. An entry without the separator makes qa[1] throw ArrayIndexOutOfBoundsException,
        // and any text after a second separator is dropped.
        List<String> questionAnswerList = Arrays.asList(getResources().getStringArray(R.array.faqs));
        // A recreated view fills the list again, so the earlier rows go first.
        questionList.clear();
        for (int i = 0; i < questionAnswerList.size(); i++) {
            StringPair model = new StringPair();
            String[] qa = questionAnswerList.get(i).split("----");
            model.setFirst(qa[0]);
            model.setSecond(qa[1]);
            questionList.add(model);
        }
    }

    /**
     * go to FAQ Detail page by opening CommonActivity with FAQDetailFragment
     */
    private void goToFAQDetailPage(StringPair input) {

        // FAQDetailFragment reads the pair back with getSerializable under faqModel; the title is
        // the question text.
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("faqModel", input);
        intent.putExtra("frag_name", FAQDetailFragment.class.getSimpleName());
        intent.putExtra("title", input.getFirst());
        startActivityForResult(intent, 100);
    }
}
