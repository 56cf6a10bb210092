/*
 * Vertical LinearLayout that inflates widget_labelled_spinner into itself and takes its first four
 * children by index as label, spinner, divider and error text. XML attributes give the label text,
 * the colour for label and divider, optional entries and an error mode. With error mode on,
 * choosing position 0 shows an error text and error-coloured divider, while any other position
 * restores them. Each selection is also passed on to an optional SelectionListener.
 */
package com.daltano.app.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.vehicle.app.vd.R;

public class LabelledSpinner extends LinearLayout implements AdapterView.OnItemSelectedListener {
    private TextView labelView;
    private TextView errorView;
    private Spinner spinner;
    private View divider;
    private int normalColor;
    private boolean showError;
    private CharSequence errorMessage;

    /**
     * The shorter constructors chain down to the three-argument one, so init runs once for each of
     * them.
     */
    public LabelledSpinner(Context context) {
        this(context, null);
    }

    public LabelledSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelledSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public LabelledSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_labelled_spinner, this, true);

        setOrientation(VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        // Relies on the child order in the inflated layout. Reordering it makes these casts throw
        // ClassCastException.
        labelView = (TextView) getChildAt(0);
        spinner = (Spinner) getChildAt(1);
        divider = getChildAt(2);

        errorView = (TextView)getChildAt(3);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelledSpinner, 0, 0);
        String text = a.getString(R.styleable.LabelledSpinner_labelText);

        normalColor = a.getColor(R.styleable.LabelledSpinner_widgetColor, ContextCompat.getColor(context, R.color.widget_labelled_spinner_default));

        labelView.setText(text);
        labelView.setPadding(0, dpToPx(16), 0, 0);
        spinner.setPadding(0, dpToPx(8), 0, dpToPx(8));
        spinner.setOnItemSelectedListener(this);

        MarginLayoutParams dividerParams = (MarginLayoutParams) divider.getLayoutParams();
        dividerParams.rightMargin = dpToPx(4);
        dividerParams.bottomMargin = dpToPx(8);
        divider.setLayoutParams(dividerParams);

        labelView.setTextColor(normalColor);
        divider.setBackgroundColor(normalColor);

        // The same params object is given to the label and the error view, so both share the 4dp
        // left margin, and any later change to one applies to both.
        MarginLayoutParams textViewParams = (MarginLayoutParams) labelView.getLayoutParams();
        textViewParams.leftMargin = dpToPx(4);
        labelView.setLayoutParams(textViewParams);
        errorView.setLayoutParams(textViewParams);

        // The divider's left margin is added after its right and bottom margins on the same params
        // object and set again.
        dividerParams = (MarginLayoutParams) divider.getLayoutParams();
        dividerParams.leftMargin = dpToPx(4);
        divider.setLayoutParams(dividerParams);

        // Entries are optional. Without them no adapter is set here.
        CharSequence[] items = a.getTextArray(R.styleable.LabelledSpinner_spinnerEntries);

        if (items != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }

        showError = a.getBoolean(R.styleable.LabelledSpinner_defaultErrorEnabled, false);
        // The error text always comes from a string resource. No attribute overrides it.
        errorMessage = getResources().getString(R.string.widget_labelled_spinner_errorText);

        a.recycle();
    }

    public final void setSelection(int position) {
        spinner.setSelection(position);
    }

    private SelectionListener listener;

    public final void setOnSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Error display is updated only when a listener is registered. Without one, selections
        // change neither the error text nor the divider colour.
        if (listener != null) {

            if(showError) {
                // Position 0 counts as the invalid choice. Other positions reset the error text to
                // a single space and restore the normal divider colour.
                if(position == 0) {
                    errorView.setText(errorMessage);
                    divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.widget_labelled_spinner_error));
                }else {
                    errorView.setText(" ");
                    divider.setBackgroundColor(normalColor);
                }
            }
            listener.onSelected(view);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Rounds to the nearest pixel: 4dp at density 2.625 is 10.5, and adding 0.5 gives 11.
     */
    private int dpToPx(int dp) {
        if (dp == 0) return 0;
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public interface SelectionListener {
        void onSelected(View view);
    }
}
