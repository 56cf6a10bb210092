/*
 * Lets the user pick up to two weekday and two weekend time ranges and hands them back to the
 * calling activity as GroupTimeSettingModel entries. onCreateView builds four 12-hour
 * TimeRangeSelectors and fills them with defaults, then with any ranges passed in the "time"
 * argument. The Set button runs addDataToList, which rebuilds the groupTimeSettingModels field
 * from the selectors, and returns that list under the same "time" key before finishing the
 * activity. Times in the models are handled as minutes, which onCreateView splits into hours and
 * minutes.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.GroupTimeSettingModel;
import com.daltano.app.senior.custom.TimeRangeSelector;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.Locale;

public class GroupTimeSettingsFragment extends Fragment {
    AppCompatActivity mActivity;
    View returnView;
    TimeRangeSelector timeRangeWeekDays, timeRangeWeekEnd, timeRangeWeekDays2, timeRangeWeekEnd2;
    Button setButton;
    ArrayList<GroupTimeSettingModel> groupTimeSettingModels = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is recreated,
        // so the host activity is also captured only on the first call.
        if(returnView == null) {
            returnView = inflater.inflate(R.layout.group_time_settings_fragment, container, false);
            mActivity = (AppCompatActivity) getActivity();

        }
        Bundle arguments = getArguments();
        setButton = returnView.findViewById(R.id.setButton);

        // The selectors are rebuilt on every call, so the ranges below overwrite any picked
        // before the view was recreated.
        timeRangeWeekDays = new TimeRangeSelector(mActivity, returnView.findViewById(R.id.weekday_time_range));
        timeRangeWeekEnd = new TimeRangeSelector(mActivity, returnView.findViewById(R.id.weekend_time_range));
        timeRangeWeekDays2 = new TimeRangeSelector(mActivity, returnView.findViewById(R.id.weekday_time_range2));
        timeRangeWeekEnd2 = new TimeRangeSelector(mActivity, returnView.findViewById(R.id.weekend_time_range2));

        timeRangeWeekDays.setMode(TimeRangeSelector.MODE_12_HOUR);
        timeRangeWeekEnd.setMode(TimeRangeSelector.MODE_12_HOUR);
        timeRangeWeekDays2.setMode(TimeRangeSelector.MODE_12_HOUR);
        timeRangeWeekEnd2.setMode(TimeRangeSelector.MODE_12_HOUR);

        timeRangeWeekDays.setTimeRange("09:00 AM","07:00 PM");
        timeRangeWeekEnd.setTimeRange("09:00 AM","02:00 PM");
        // Start equal to end gives a zero-length range, which addDataToList skips, so these second
        // rows stay empty unless the caller or the user sets them.
        timeRangeWeekDays2.setTimeRange("12:00 AM","12:00 AM");
        timeRangeWeekEnd2.setTimeRange("12:00 AM","12:00 AM");
        // The ranges the caller sent under "time" replace these defaults: the first two MON_FRI
        // rows go to the weekday selectors, the first two SATURDAY rows to the weekend ones.
        if (arguments != null && arguments.getSerializable("time") instanceof ArrayList) {
            TimeRangeSelector[] weekDays = {timeRangeWeekDays, timeRangeWeekDays2};
            TimeRangeSelector[] weekEnd = {timeRangeWeekEnd, timeRangeWeekEnd2};
            int days = 0, ends = 0;
            // Rows beyond two per group are dropped, and any day value other than "SATURDAY", null
            // included, counts as a weekday row.
            for (Object item : (ArrayList<?>) arguments.getSerializable("time")) {
                GroupTimeSettingModel model = (GroupTimeSettingModel) item;
                boolean saturday = "SATURDAY".equals(model.getDays());
                TimeRangeSelector selector = saturday ? (ends < 2 ? weekEnd[ends++] : null) : (days < 2 ? weekDays[days++] : null);
                if (selector != null) {
                    // Minutes become an "HH:mm" string: 570 gives 570/60 = 9 and 570%60 = 30, so
                    // "09:30", and 1140 gives "19:00".
                    selector.setTimeRange(String.format(Locale.ENGLISH, "%02d:%02d", model.getStartTime() / 60, model.getStartTime() % 60),
                            String.format(Locale.ENGLISH, "%02d:%02d", model.getEndTime() / 60, model.getEndTime() % 60));
                }
            }
        }


        // The result goes to the host activity, so the caller reads the chosen ranges from the
        // "time" extra.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                addDataToList();
                intent.putExtra("time",groupTimeSettingModels);

                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        });


        return returnView;
    }

    private void addDataToList() {
        // Clearing first keeps repeated taps from sending the same range twice; rows are added as
        // first weekday, second weekday, first weekend, then second weekend.
        groupTimeSettingModels.clear();

        // Only ranges whose end is after their start are kept, so an empty or reversed range, such
        // as 12:00 AM to 12:00 AM, is left out.
        if((timeRangeWeekDays.getEndTime() - timeRangeWeekDays.getStartTime()) > 0
                 ){
            GroupTimeSettingModel model = new GroupTimeSettingModel();
            model.setDays("MON_FRI");
            model.setStartTime(timeRangeWeekDays.getStartTime());
            model.setEndTime(timeRangeWeekDays.getEndTime());

            model.setDisplayString(AppUtils.formatTimeSettingText(model,mActivity));
            groupTimeSettingModels.add(model);
        }
        if((timeRangeWeekDays2.getEndTime() - timeRangeWeekDays2.getStartTime()) > 0
                ){
            GroupTimeSettingModel model = new GroupTimeSettingModel();
            model.setDays("MON_FRI");
            model.setStartTime(timeRangeWeekDays2.getStartTime());
            model.setEndTime(timeRangeWeekDays2.getEndTime());

            model.setDisplayString(AppUtils.formatTimeSettingText(model,mActivity));

            groupTimeSettingModels.add(model);
        }

        if((timeRangeWeekEnd.getEndTime() - timeRangeWeekEnd.getStartTime()) > 0
                ){
            GroupTimeSettingModel model = new GroupTimeSettingModel();
            // Weekend rows are tagged "SATURDAY", the same value onCreateView looks for when it
            // routes incoming rows back to the weekend selectors.
            model.setDays("SATURDAY");
            model.setStartTime(timeRangeWeekEnd.getStartTime());
            model.setEndTime(timeRangeWeekEnd.getEndTime());

            model.setDisplayString(AppUtils.formatTimeSettingText(model,mActivity));
            groupTimeSettingModels.add(model);
        }
        if((timeRangeWeekEnd2.getEndTime() - timeRangeWeekEnd2.getStartTime()) > 0
                ){
            GroupTimeSettingModel model = new GroupTimeSettingModel();
            model.setDays("SATURDAY");
            model.setStartTime(timeRangeWeekEnd2.getStartTime());
            model.setEndTime(timeRangeWeekEnd2.getEndTime());

            model.setDisplayString(AppUtils.formatTimeSettingText(model,mActivity));
            groupTimeSettingModels.add(model);
        }




    }
}
