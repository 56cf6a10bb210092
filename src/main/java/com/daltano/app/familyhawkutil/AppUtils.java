/*
 * Static helpers shared across the app's screens and services; the class holds no state of its own
 * beyond the log tag. Single-record settings such as the parent user, polygon and check-in are
 * read with listAll and the first row is taken, and logoutUser deletes those records and resets
 * ChildPreferences, the preference singleton that many helpers here read or write. Location
 * helpers cover distance, map zoom, geocoding, settings prompts and navigation links. UI helpers
 * build dialogs, marker bitmaps, snackbars and the two-step date and time pickers, whose results
 * pass through the four listener classes into a TimeCallback. File helpers keep everything under a
 * Sitetrack folder on external storage, write .xls exports, and hand files to other apps through a
 * FileProvider address from Android 7 on.
 */
package com.daltano.app.familyhawkutil;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;
import com.facebook.accountkit.AccountKit;
import com.daltano.app.junior.models.CheckInModel;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.GroupTimeSettingModel;
import com.daltano.app.junior.models.LocationLog;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.junior.models.PolygonModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.activity.HomeActivity;
import com.daltano.app.senior.activity.WelcomePageActivity;
import com.daltano.app.senior.callback.Session;
import com.daltano.app.senior.callback.TimeCallback;
import com.daltano.app.senior.client.AutostartReceiver;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.custom.groups.BaseGroup;
import com.daltano.app.senior.custom.groups.BizGroup;
import com.daltano.app.senior.custom.groups.CourierGroup;
import com.daltano.app.senior.custom.groups.FamilyGroup;
import com.daltano.app.senior.custom.groups.FlashGroup;
import com.daltano.app.senior.custom.groups.JetGroup;
import com.daltano.app.senior.custom.groups.NewBizGroup;
import com.daltano.app.senior.custom.groups.SchoolGroup;
import com.daltano.app.senior.custom.groups.VehicleGroup;
import com.daltano.app.senior.custom.members.AssetMember;
import com.daltano.app.senior.custom.members.CustomerMember;
import com.daltano.app.senior.custom.members.DefaultMember;
import com.daltano.app.senior.custom.members.GroupAdminMember;
import com.daltano.app.senior.custom.members.Member;
import com.daltano.app.senior.custom.members.ParentMember;
import com.daltano.app.senior.custom.members.PlaceMember;
import com.daltano.app.senior.custom.members.StaffMember;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.fragments.PackageDetailPageFragment;
import com.daltano.app.senior.model.IntPair;
import com.daltano.app.senior.model.RsaPolicyModel;
import com.daltano.app.views.CustomFontButton;
import com.daltano.app.views.CustomFontTextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.Circle;
import com.google.firebase.iid.FirebaseInstanceId;
import com.vehicle.app.vd.R;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Tag for the Logger calls in this class, used by logException and by the S3 and logout
     * markers.
     */
    private static String logTag = Logger.makeLogTag(AppUtils.class);

    /**
     * Loads a new Typeface from the asset on each call; nothing is cached here.
     */
    public static Typeface loadIconFont(Context context){
       return Typeface.createFromAsset(context.getAssets(),"fonts/fontawesome-webfont.ttf");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    // returns the stored ParentUser, or a new one if none is stored
    public static ParentUser getParentUser() {
        List<ParentUser> plst = ParentUser.listAll(ParentUser.class);
        if (plst != null && !plst.isEmpty()) {
            return plst.get(0);
        }
        // The fallback is created here and not saved, so later calls still find no stored record.
        return new ParentUser();
    }

    // returns the stored GroupTimeSettingModel, or null if none is stored
    public static GroupTimeSettingModel getGroupTimeSetting() {
        List<GroupTimeSettingModel> tmSetg = GroupTimeSettingModel.listAll(GroupTimeSettingModel.class);
        if (tmSetg != null && !tmSetg.isEmpty()) {
            return tmSetg.get(0);
        }
        return null;
    }

    /**
     * Sends the exception to Crashlytics once Fabric has been initialized; before that, it only
     * goes to the local log.
     */
    public static void logException(Exception e) {
        if (io.fabric.sdk.android.Fabric.isInitialized()) {
            com.crashlytics.android.Crashlytics.logException(e);
        } else {
            Logger.logError(logTag, e);
        }
    }

    /**
     * Synchronized on the AppUtils class, so it is serialized only against other synchronized
     * static methods of this class. Returns the first stored polygon, or a new unsaved one when
     * none is stored.
     */
    public synchronized static PolygonModel getPolygon() {
        List<PolygonModel> lst = PolygonModel.listAll(PolygonModel.class);
        if (lst != null && !lst.isEmpty()) {
            return lst.get(0);
        }
        return new PolygonModel();
    }

    /**
     * Same lookup as getPolygon for the check-in record, without synchronization: the first stored
     * CheckInModel, or a new unsaved one when the table is empty.
     */
    public static CheckInModel getCheckIn() {
        List<CheckInModel> lst = CheckInModel.listAll(CheckInModel.class);
        if (lst != null && !lst.isEmpty()) {
            return lst.get(0);
        }
        return new CheckInModel();
    }

    /**
     * Gives the same result as Math.toRadians; distanceKm uses it for its degree-to-radian steps.
     */
    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Great-circle distance in kilometres by the spherical law of cosines. The central angle is
     * turned into degrees, each degree is taken as 60 nautical miles, multiplied by 1.1515 to get
     * statute miles, then by 1.609344 to get kilometres. Example: two points one degree of
     * latitude apart on the same meridian give 1 degree, 60 × 1.1515 = 69.09 miles, about 111.19
     * km.
     */
    public static double distanceKm(Double lat1, Double lng1, Double lat2, Double lng2, char unit) {
        Double theta = lng1 - lng2;
        Double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2))
                + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
        dist = Math.acos(dist);
        dist = dist * 180.0 / Math.PI;
        dist = dist * 60.0 * 1.1515;


        return 1.609344 * dist;
    }

    /**
     * Returns true only when AppUtils3.hasPermission reports both fine and coarse location as
     * granted. When either is missing, the result is the openDialog argument as passed. The set
     * collects whichever of the two permissions are missing.
     */
    public static boolean hasLocationPermissions(
            Context context, boolean informUser, boolean openDialog) {
        Set<String> deniedPermissions = new HashSet<>();

        if (!AppUtils3.hasPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, context)) {
            deniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!AppUtils3.hasPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION, context)) {
            deniedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (deniedPermissions.isEmpty()) {
            return true;
        } else {
            return openDialog;

        }
    }

    /**
     * Runs TaskRunner.execute with the captured args on the AsyncTask thread pool, so several
     * calls run in parallel instead of queueing on the default serial executor. Any exception is
     * printed and dropped, and nothing is returned to the caller.
     */
    public static void runInBackground(final String... args) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    TaskRunner.execute(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // approximate map zoom level that fits the given circle
    public static int getZoomLevel(Circle circle) {
        if (circle != null) {
            double radius = circle.getRadius();
            // The radius, in metres, is compared with 500 m, and each doubling lowers the level by
            // one before the 0.9 factor. A 500 m radius gives 16 × 0.9 = 14.4, rounded to 14; 4000
            // m gives scale 8 and (16 − 3) × 0.9 = 11.7, rounded to 12. A null circle gives 0.
            double scale = radius / 500.0;
            return (int) Math.round((16.0 - Math.log(scale) / Math.log(2.0)) * 0.9);
        }
        return 0;
    }

    /**
     * Reverse-geocodes with the device's configured locale, falling back to the default locale.
     * Geocoder blocks while it looks up the address, so calls belong off the main thread. Returns
     * an empty string when there is no result and null when the lookup throws.
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        Locale locale = context.getResources().getConfiguration().locale;
        Geocoder geocoder = new Geocoder(context, locale == null ? Locale.getDefault() : locale);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            StringBuilder builder = new StringBuilder();
            Address address = null;
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0);
            }
            if (address != null) {
                // getMaxAddressLineIndex is inclusive, hence the <=; it is -1 when the address has
                // no lines, and the loop then adds nothing.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    builder.append(address.getAddressLine(i));
                    builder.append(", ");
                }
            }
            // drop the trailing separator
            if (builder.length() >= 2) {
                // The length check keeps an empty builder from getting a negative delete range.
                builder.delete(builder.length() - 2, builder.length());
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws the white-tinted marker drawable into a 60 dp square ARGB_4444 bitmap and writes the
     * text in black at 24 dp size. The text starts 24 dp from the left, with its baseline 33 dp
     * from the top.
     */
    public static Bitmap createMarkerBitmap(String text, Context context, int tint) {
        Bitmap bitmap = Bitmap.createBitmap(
                ViewUtils.dpToPx(60.0F), ViewUtils.dpToPx(60.0F), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.marker_vector);
        // tint with white color
        android.support.v4.graphics.drawable.DrawableCompat.setTint(icon, Color.WHITE);
        // The bounds cover the whole bitmap, so the drawable fills it.
        icon.setBounds(0, 0, ViewUtils.dpToPx(60.0F), ViewUtils.dpToPx(60.0F));
        icon.draw(canvas);
        final Paint paint = new Paint();
        paint.setTextSize(ViewUtils.dpToPx(24.0F));
        paint.setColor(Color.BLACK);
        canvas.drawText(text, ViewUtils.dpToPx(24.0F), ViewUtils.dpToPx(33.0F), paint);
        return bitmap;
    }

    /**
     * Same drawing as createMarkerBitmap, but the IntPair supplies the colours: the first tints
     * the marker and the second colours the text. With null styles the drawable keeps its own
     * colours and the text is black.
     */
    public static Bitmap createStyledMarkerBitmap(String text, Context context, IntPair styles) {
        Bitmap bitmap = Bitmap.createBitmap(
                ViewUtils.dpToPx(60.0F), ViewUtils.dpToPx(60.0F), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.marker_vector);
        final Paint paint = new Paint();
        paint.setTextSize(ViewUtils.dpToPx(24.0F));
        if (styles != null) {
            android.support.v4.graphics.drawable.DrawableCompat.setTint(icon, styles.getFirst());
            paint.setColor(styles.getSecond());
        } else {
            paint.setColor(Color.BLACK);
        }
        icon.setBounds(0, 0, ViewUtils.dpToPx(60.0F), ViewUtils.dpToPx(60.0F));
        icon.draw(canvas);
        canvas.drawText(text, ViewUtils.dpToPx(24.0F), ViewUtils.dpToPx(33.0F), paint);
        return bitmap;
    }

    /**
     * Same drawing as createStyledMarkerBitmap, with the colours taken from the ColorComboManager
     * of the application instance instead of a parameter.
     */
    public static Bitmap createDefaultMarkerBitmap(String text, Context context) {
        Bitmap bitmap = Bitmap.createBitmap(
                ViewUtils.dpToPx(60.0F), ViewUtils.dpToPx(60.0F), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.marker_vector);
        final Paint paint = new Paint();
        paint.setTextSize(ViewUtils.dpToPx(24.0F));
        IntPair styles = ColorComboManager.getInstance(MyApplication.getInstance()).getColorCombo();
        if (styles != null) {
            android.support.v4.graphics.drawable.DrawableCompat.setTint(icon, styles.getFirst());
            paint.setColor(styles.getSecond());
        } else {
            paint.setColor(Color.BLACK);
        }
        icon.setBounds(0, 0, ViewUtils.dpToPx(60.0F), ViewUtils.dpToPx(60.0F));
        icon.draw(canvas);
        canvas.drawText(text, ViewUtils.dpToPx(24.0F), ViewUtils.dpToPx(33.0F), paint);
        return bitmap;
    }

    /**
     * True only for a non-null fragment that is added to its activity and is neither being removed
     * nor detached.
     */
    public static boolean isFragmentActive(Fragment fragment) {
        return fragment != null && !fragment.isRemoving() && !fragment.isDetached() && fragment.isAdded();
    }


    /**
     * Wraps the message as {"err":{"errorMessage": errorString}}. A null message makes put remove
     * the key, which leaves "err" as an empty object.
     */
    public static JSONObject buildErrorJson(String errorString) throws JSONException {
        JSONObject errorParent = new JSONObject();
        JSONObject errObject = new JSONObject();
        errObject.put("errorMessage", errorString);
        errorParent.put("err", errObject);
        return errorParent;
    }

    /**
     * Fills the chat visitor from the stored parent user and opens the chat screen; its result
     * comes back under request code 664.
     */
    public static void openZopimChat(AppCompatActivity activity, ChildPreferences preferences) {
        ParentUser parentUser = AppUtils.getParentUser();
        VisitorInfo.Builder builder = new VisitorInfo.Builder();
        builder.name(parentUser.getFirstName());
        builder.phoneNumber(parentUser.getMobileNo());
        if (!TextUtils.isEmpty(parentUser.getEmailId())) {
            builder.email(parentUser.getEmailId());
        } else {
            // Without an email, the FCM token, the device id and the HomeActivity class name go
            // into the visitor note instead.
            StringBuffer noteText = new StringBuffer();
            noteText.append("FcmToken=")
                    .append(preferences.getFcmToken())
                    .append("\nDeviceId=")
                    .append(preferences.getAndroidDeviceId())
                    .append("\nClassName=")
                    .append(HomeActivity.class.getSimpleName());
            builder.note(noteText.toString());
        }
        ZopimChat.setVisitorInfo(builder.build());
        Intent intent = new Intent(activity, ZopimChatActivity.class);
        activity.startActivityForResult(intent, 664);
    }

    /**
     * Copies the first name, email and mobile number from the stored parent user into the profile.
     * Long.parseLong needs the mobile number as plain digits. A null, empty or spaced value throws
     * NumberFormatException, which is printed, and the profile's mobile number stays as it was.
     */
    public static void fillProfile(RsaPolicyModel profile) {
        ParentUser parentUser = getParentUser();
        profile.setFirstName(parentUser.getFirstName());
        parentUser.getLastName();
        profile.setEmail(parentUser.getEmailId());
        try {
            profile.setMobileNo(Long.parseLong(parentUser.getMobileNo()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the no-record view centred in the container, reusing the one already inside it or
     * inflating a new one. CENTER_IN_PARENT is a RelativeLayout rule, so the container has to lay
     * out its children as a RelativeLayout.
     */
    public static void showNoRecordFound(ViewGroup appListContainer) {
        if (appListContainer != null) {
            View textView = appListContainer.findViewById(R.id.ll_no_record_found);
            if (textView == null) {
                textView = View.inflate(appListContainer.getContext(), R.layout.no_record_found, null);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Removing before adding moves an existing view to the end of the child list, where it
            // is drawn above the list content, and keeps it from being added twice. For a freshly
            // inflated view, removeView has nothing to remove.
            appListContainer.removeView(textView);
            appListContainer.addView(textView);
            textView.setLayoutParams(params);
        }
    }

    /**
     * Removes the no-record view if it is there; when nothing is shown, the call does nothing.
     */
    public static void hideNoRecordFound(ViewGroup appListContainer) {
        if (appListContainer != null) {
            View textView = appListContainer.findViewById(R.id.ll_no_record_found);
            if (textView != null) {
                appListContainer.removeView(textView);
            }
        }
    }

    /**
     * From Android 6.0 on, arms a one-off exact alarm that broadcasts to AutostartReceiver with
     * alarmType IDLEALARM 60 seconds from now. The alarm time is saved as NEXT_IDLE_ALARM_TIME,
     * and later calls do nothing until that time has passed. Repeated calls within the minute
     * therefore leave the pending alarm as it is.
     */
    public static void scheduleIdleAlarm(Context mContext, int id) {
        if (mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            long nextAlarmTime = ChildPreferences.getInstance(mContext).prefs.getLong("NEXT_IDLE_ALARM_TIME", 0L);
            if (System.currentTimeMillis() > nextAlarmTime) {
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(mContext, AutostartReceiver.class);
                intent.putExtra("alarmType", "IDLEALARM");
                // The fixed request code 665 with no flags gives the same PendingIntent on every
                // call. A new alarm therefore replaces the earlier one instead of adding another.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 665, intent, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MILLISECOND, 60000);
                    ChildPreferences preferences = ChildPreferences.getInstance(mContext);
                    long alarmTime = cal.getTimeInMillis();
                    preferences.editor.putLong("NEXT_IDLE_ALARM_TIME", alarmTime);
                    // commit writes synchronously, so the throttle time is stored before the alarm
                    // is set.
                    preferences.editor.commit();
                    // setExactAndAllowWhileIdle fires even in Doze, although the system limits how
                    // often such alarms may fire for each app.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
                } else {
                    alarmManager.setInexactRepeating(
                            AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000L,
                            60000L, alarmIntent);
                }
            }
        }
    }

    /**
     * True only when the build_type string resource equals maven_chic.
     */
    public static boolean isMavenBuild(Context context) {
        return context.getString(R.string.build_type).equals(context.getString(R.string.maven_chic));
    }

    public static boolean isDevBuild() {
        return false;
    }

    public static boolean isStagingBuild() {
        return false;
    }

    /**
     * True only when the build_type string resource equals business_build.
     */
    public static boolean isBusinessBuild(Context context) {
        return context.getString(R.string.build_type).equals(context.getString(R.string.business_build));
    }

    /**
     * Lets the user pick a date from today onward and then a time, and reports epoch milliseconds
     * through the callback. One calendar is shared by the date lambda and both time listeners, and
     * it carries the picked date into the time step.
     */
    public static void showDatePicker(Context context, TimeCallback callback) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year1, month1, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year1);
            calendar.set(Calendar.MONTH, month1);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Clearing the time fields makes the time dialog start at midnight of the picked day.
            // The same value is reported if that dialog is dismissed without a time being set.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The time dialog opens at 00:00 in 12-hour mode. TimeSetListener reports when a time
            // is set, and DismissCallbackListener reports again when the dialog closes, so after a
            // time is set the callback runs twice with the same value.
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimeSetListener(calendar, callback), 0, 0, false);
            timePickerDialog.setOnDismissListener(new DismissCallbackListener(callback, calendar));
            timePickerDialog.show();
        }, year, month, day);
        // The minimum is one second before now, which still allows today to be picked while
        // earlier days are disabled.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Opens a time dialog preset to startTime's hour and minute, then a date dialog preset to its
     * date; both are shown together. The date dialog only writes year, month and day into the
     * shared calendar. Nothing is reported until the time is set or the time dialog is dismissed,
     * so a date must be chosen before then to be included.
     */
    public static void showDateTimePicker(long startTime, Context context, TimeCallback callback) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year1, month1, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year1);
            calendar.set(Calendar.MONTH, month1);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }, year, month, day);
        calendar.setTimeInMillis(startTime);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        // Seconds and milliseconds keep startTime's values, because TimeSelectListener changes
        // only the hour and minute.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimeSelectListener(calendar, callback), hourOfDay, minute, false);
        timePickerDialog.setOnDismissListener(new DismissListener(callback, calendar));
        timePickerDialog.show();
        datePickerDialog.show();
    }

    /**
     * Asks Play services whether the location settings meet a high-accuracy request with a 10 s
     * interval and a 5 s fastest interval. When they do not but can be fixed, it shows the system
     * dialog, and the outcome reaches the activity's onActivityResult under requestId. The other
     * outcomes only produce log output.
     */
    public static void requestLocationSettings(AppCompatActivity activity, int requestId) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Marks location as required, which changes the wording of the system dialog.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        String logTag = "ChechIn";
        result.setResultCallback(settingsResult -> {
            final Status status = settingsResult.getStatus();
            // The client is needed only for this one check, so it is disconnected as soon as the
            // result arrives, before any resolution dialog starts.
            googleApiClient.disconnect();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // All location settings are satisfied. The client can initialize location requests here.
                    Logger.logInfo(logTag, "All location settings are satisfied.");
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Logger.logInfo(logTag, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                        status.startResolutionForResult(activity, requestId);
                    } catch (IntentSender.SendIntentException e) {
                        Logger.logInfo(logTag, "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Logger.logInfo(logTag, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                    break;
            }
        });
    }

    /**
     * Plays the default notification sound once. Any failure, including a null Ringtone when none
     * can be loaded, is printed and ignored.
     */
    public static void playDefaultRingtone(Context context) {

        try {
            Uri mediaUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, mediaUrl);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the country code of the mobile network the device is registered on, as reported by
     * TelephonyManager. It can be empty, for example when there is no network.
     */
    public static String getNetworkCountryIso2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso = tm.getNetworkCountryIso();
        return simCountryIso;
    }

    /**
     * Formats as HH:mm:ss from the whole hours and the minutes and seconds left over. 3,725,000 ms
     * gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, so "01:02:05". Hours are not capped, so
     * 100 hours prints three digits, and String.format uses the default locale's digits.
     */
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Builds an access-ordered LinkedHashMap: each get or put moves the entry to the end, so the
     * eldest entry is the least recently used one. After each insert, removeEldestEntry drops that
     * entry once the map holds more than 100, so the map keeps at most 100 entries. The map is not
     * synchronized.
     */
    public static Map<String, String> createLruCache(int maxSize) {
        final int initialCapacity = 142;
        final float loadFactor = 0.7f;
        return new LinkedHashMap<String, String>(initialCapacity, loadFactor, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, String> e) {
                return size() > 100;
            }
        };
    }

    /**
     * Midnight at the start of today in the device's default time zone.
     */
    public static long getStartOfDayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Last millisecond of today (23:59:59.999) in the default time zone, so a range check using <=
     * against it covers the whole day.
     */
    public static long getEndOfDayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    // converts seconds into hours, minutes and seconds
    public static String formatElapsedHms(long elapsedSeconds) {
        int hours, minutes, seconds;
        // The cast to int is applied before % and /, so inputs beyond the int range are truncated
        // first. The result is h:m:ss with only the seconds padded: 3725 s gives "1:2:05".
        seconds = (int) elapsedSeconds % 60;
        minutes = (int) elapsedSeconds / 60 % 60;
        hours = (int) elapsedSeconds / 60 / 60;
        String formattedSeconds = Integer.toString(seconds);
        if (formattedSeconds.length() == 1) {
            formattedSeconds = "0" + String.valueOf(seconds);
        }
        String formattedTime = hours + ":" + minutes + ":" + formattedSeconds;
        return formattedTime;
    }

    // converts milliseconds into hours, minutes and seconds
    public static String formatElapsedText(long milliseconds) {
        // Spells out hours, minutes and seconds without padding: 3,725,000 ms gives
        // "1Hrs:2Min:5Sec.". Hours are taken modulo 24, so 25 hours shows as 1Hrs.
        long seconds = milliseconds / 1000;
        long minutes = (seconds / 60);
        long hours = (minutes / 60) % 24;
        minutes = minutes % 60;
        seconds = seconds % 60;
        String text = hours + "Hrs:" + minutes + "Min:" + seconds + "Sec.";
        return text;
    }

    /**
     * Formats in the default time zone. The English locale keeps ASCII digits whatever the device
     * language, and the same holds for formatDate below.
     */
    public static String formatDateTimeMinutes(long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
        String formattedDate = sdf.format(new Date(timeInMillis));
        return formattedDate;
    }

    public static String formatDate(long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String formattedDate = sdf.format(new Date(timeInMillis));
        return formattedDate;
    }

    /**
     * Three-letter English weekday in upper case for the current moment, such as "MON", in the
     * default time zone; getDayName does the same for a given time.
     */
    public static String getCurrentDayName() {
        Date date = new Date();
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(date).toUpperCase(Locale.ENGLISH);
    }

    public static String getDayName(long timeInMillis) {
        Date date = new Date(timeInMillis);
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(date).toUpperCase(Locale.ENGLISH);
    }

    // shows the time only when it is not midnight
    public static String formatDateWithOptionalTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        SimpleDateFormat sdf;
        // Only an hour and minute of exactly 00:00 count as no time, so 00:00:30 still prints the
        // date alone. The time variant has two spaces before the hour.
        if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
            sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        } else {
            sdf = new SimpleDateFormat("dd-MM-yyyy  HH:mm", Locale.US);
        }
        return sdf.format(calendar.getTime());
    }

    /**
     * Makes the container visible and plays the slide-in-from-right animation over 700 ms.
     * Visibility is set first so the view is drawn while it animates.
     */
    public static void slideInLayout(AppCompatActivity activity, LinearLayout container) {
        container.setVisibility(View.VISIBLE);
        Animation slideTop = android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.fab_slide_in_from_right);
        slideTop.setDuration(700);
        container.setAnimation(slideTop);
        container.animate();
        slideTop.start();
    }

    /**
     * Hides the container at once, then attaches the disappear animation stretched to 2500 ms.
     */
    public static void slideOutLayout(AppCompatActivity activity, LinearLayout container) {
        container.setVisibility(View.GONE);
        Animation fadeOut = android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.disappear);
        fadeOut.setDuration(2500);
        container.setAnimation(fadeOut);
        container.animate();
        fadeOut.start();
    }

    /**
     * Logs a GOOGLE_NAVIGATION event, then opens driving directions from source to destination,
     * both "lat,lng" strings as built by formatLatLng. The values are appended without URL
     * encoding, so they must not contain & or spaces. The result comes back under request code
     * 800.
     */
    public static void openGoogleNavigation(
            AppCompatActivity activity, String source, String destination) {
        AppUtils3.logEvent("GOOGLE_NAVIGATION");
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("https://www.google.com/maps/dir/?api=1&origin=");
        urlBuffer.append(source).append("&destination=");
        urlBuffer.append(destination).append("&travelmode=driving");
        String url = urlBuffer.toString();
        // Create a Uri from an intent string. Use the result to create an Intent.
        Uri gmmIntentUri = Uri.parse(url);
        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Attempt to start an activity that can handle the Intent
        activity.startActivityForResult(mapIntent, 800);
    }

    public static void showForceUpdateDialog(AppCompatActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.force_update_title));
        builder.setMessage(activity.getResources().getString(R.string.force_update_msg))
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.update), (dialog, id) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName())));
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Joins latitude and longitude with a comma, using Double's own text form, so the decimal
     * separator is a dot whatever the locale: (12.5, 77.25) gives "12.5,77.25". Very small values
     * come out in exponent form, such as 1.0E-4.
     */
    public static String formatLatLng(double latitude, double longitude) {
        return new StringBuffer().append(latitude).append(",").append(longitude).toString();
    }

    /**
     * True when the stored flag is anything other than "0" (case ignored) and the stored counter
     * is above 3, for example 4.
     */
    public static boolean isCounterAboveThreshold(Context context) {
        return !ChildPreferences.getInstance(context).getFlagValue().equalsIgnoreCase("0")
                && ChildPreferences.getInstance(context).getCounter().intValue() > 3;
    }

    /**
     * Asks for logout confirmation: Yes runs logoutUser with callServer true, which also notifies
     * the server, and No only closes the dialog.
     */
    public static void showLogoutDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string._logout));
        builder.setMessage(context.getResources().getString(R.string.are_you_sure_logout))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.yes), (dialog, id) -> {
                    logoutUser(context, ChildPreferences.getInstance(context), true);
                })
                .setNegativeButton(context.getResources().getString(R.string.no), (dialog, id) -> {
                    dialog.cancel();
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the session's token as the title and its user as the message. Continue calls
     * session.open; No cancels the dialog and then calls session.close. The dialog cannot be
     * dismissed any other way.
     */
    public static void showConfirmDialog(Context context, Session session) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(session.getToken());
        builder.setMessage(session.getUser())
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.continue_info), (dialog, id) -> {
                    session.open();
                })
                .setNegativeButton(context.getResources().getString(R.string.no), (dialog, id) -> {
                    dialog.cancel();
                    session.close();
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks only the GPS provider, so a device set to network-only location reports false.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Collects a snapshot of the user, device, network and last logged location, tagged as an
     * ADMIN_DEBUG_REPLY message. When logged out, parentId is -1 and no user fields are added.
     */
    public static JSONObject buildDeviceInfoJson(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ChildPreferences preferences = ChildPreferences.getInstance(context);
        if (preferences.isLoggedIn()) {
            ParentUser parentUser = getParentUser();
            jsonObject.put("parentId", parentUser.getParentId());
            jsonObject.put("name", parentUser.getFirstName());
            jsonObject.put("emailId", parentUser.getEmailId());
            jsonObject.put("phoneNumber", parentUser.getMobileNo());
        } else {
            jsonObject.put("parentId", -1);
        }
        // currentVersion is a fixed 19 written here, not read from the installed package.
        jsonObject.put("currentVersion", 19);
        jsonObject.put("deviceId", preferences.getAndroidDeviceId());
        jsonObject.put("device", Build.DEVICE);
        jsonObject.put("model", Build.MODEL);
        jsonObject.put("product", Build.PRODUCT);
        jsonObject.put("sdkVersion", Build.VERSION.SDK_INT);
        jsonObject.put("gpsStatus", AppUtils.isGpsEnabled(context));
        jsonObject.put("appType", AppConstants.DEFAULT_GROUP_TYPE);
        jsonObject.put("appId", "com.vehicle.app.vd");
        // prevNetworkType is read before isNetworkAvailable runs and networkType after it, so the
        // order of these three lines decides which value each field gets.
        jsonObject.put("prevNetworkType", ConnectivityReceiver.networkType);
        ConnectivityReceiver.isNetworkAvailable(context);
        jsonObject.put("networkType", ConnectivityReceiver.networkType);
        jsonObject.put("type", MessageType.ADMIN_DEBUG_REPLY.ordinal());
        if (LocationTracker2.lastLog != null) {
            jsonObject.put("latitude", LocationTracker2.lastLog.getLatitude());
            jsonObject.put("longitude", LocationTracker2.lastLog.getLongitude());
            jsonObject.put("provider", LocationTracker2.lastLog.getProvider());
            jsonObject.put("time", LocationTracker2.lastLog.getStartTime());
            // A provider other than the fused one is reported as GPS switched off; an empty
            // provider adds no error message.
            if (!TextUtils.isEmpty(LocationTracker2.lastLog.getProvider()) && !LocationTracker2.lastLog.getProvider().contains("fused")) {
                jsonObject.put("errorMsg", "GPS switched off");
            }
        } else {
            jsonObject.put("errorMsg", "GPS location is not available");
        }
        return jsonObject;
    }

    /**
     * Maps a group type string to its group class by exact, case-sensitive match against toString
     * of the GroupType constants. COURIER and EWAY share CourierGroup, NEW_BIZZ and NEWBIZ1 share
     * NewBizGroup, and unknown types fall back to FamilyGroup. The type must not be null, since
     * equals is called on it.
     */
    public static BaseGroup getGroupForType(String type) {
        if (type.equals(AppConstants.GroupType.FAMILY.toString())) {
            return new FamilyGroup();
        }
        if (type.equals(AppConstants.GroupType.BUSINESS.toString())) {
            return new BizGroup();
        }
        if (type.equals(AppConstants.GroupType.COURIER.toString()) || type.equals(AppConstants.GroupType.EWAY.toString())) {
            return new CourierGroup();
        }
        if (type.equals(AppConstants.GroupType.FLASH.toString())) {
            return new FlashGroup();
        }
        if (type.equals(AppConstants.GroupType.VEHICLE.toString())) {
            return new VehicleGroup();
        }
        if (type.equals(AppConstants.GroupType.SCHOOL.toString())) {
            return new SchoolGroup();
        }
        if (type.equals(AppConstants.GroupType.NEW_BIZZ.toString()) || type.equals(AppConstants.GroupType.NEWBIZ1.toString())) {
            return new NewBizGroup();
        }
        if (type.equals(AppConstants.GroupType.JET.toString())) {
            return new JetGroup();
        }
        return new FamilyGroup();
    }

    /**
     * Chooses the member class for a role. MEMBER becomes ParentMember inside a BizGroup or
     * NewBizGroup and DefaultMember otherwise. SUBMEMBER gives ParentMember, and DRIVER and
     * ATTENDER both give StaffMember. A null role, or any role not listed, gives DefaultMember.
     */
    public static Member getMemberForRole(AppConstants.MemberType role, BaseGroup group) {
        if (role != null) {
            if (role.equals(AppConstants.MemberType.GROUP_ADMIN)) {
                return new GroupAdminMember();
            }
            if (role.equals(AppConstants.MemberType.MEMBER)) {
                // && binds tighter than ||, so this reads as (group != null && BizGroup) ||
                // NewBizGroup. instanceof is false for null, so a null group still ends as
                // DefaultMember.
                if (group != null && group instanceof BizGroup || group instanceof NewBizGroup) {
                    return new ParentMember();
                }
                return new DefaultMember();
            }
            if (role.equals(AppConstants.MemberType.SUBMEMBER)) {
                return new ParentMember();
            }
            if (role.equals(AppConstants.MemberType.DRIVER)) {
                return new StaffMember();
            }
            if (role.equals(AppConstants.MemberType.ATTENDER)) {
                return new StaffMember();
            }
            if (role.equals(AppConstants.MemberType.VEHICLE)) {
                return new VehicleMember();
            }
            if (role.equals(AppConstants.MemberType.PLACE)) {
                return new PlaceMember();
            }
            if (role.equals(AppConstants.MemberType.CUSTOMER)) {
                return new CustomerMember();
            }
            if (role.equals(AppConstants.MemberType.HW_ASSET)) {
                return new AssetMember();
            }
        }
        return new DefaultMember();
    }

    /**
     * Writes an .xls workbook with a styled header row and one row per log from row 1. The file is
     * returned even when writing failed, but a partially written file is deleted, so callers may
     * get a missing file.
     */
    public static File exportLocationsToExcel(String fileName, List<LocationLog> locations) {
        Workbook wb = new HSSFWorkbook();
        CellStyle cellStyle = wb.createCellStyle();
        // The lime solid fill is applied only to the header cells.
        cellStyle.setFillForegroundColor(IndexedColors.LIME.getIndex());
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        Sheet sheet = null;
        String sheetName = "LocationLogs";//name of sheet
        sheet = wb.createSheet(sheetName);
        // Row 0 holds the four headers, and the data rows below follow the same column order.
        Row row = sheet.createRow((short) 0);
        Cell c = null;
        c = row.createCell(0);
        c.setCellValue("Place Name");
        c.setCellStyle(cellStyle);

        c = row.createCell(1);
        c.setCellValue("Place Address");
        c.setCellStyle(cellStyle);

        c = row.createCell(2);
        c.setCellValue("Latitude");
        c.setCellStyle(cellStyle);

        c = row.createCell(3);
        c.setCellValue("Longitude");
        c.setCellStyle(cellStyle);

        // Column widths are in units of 1/256 of a character: 7500 is about 29 characters for the
        // name and address columns, and 1500 about 6 for the coordinates.
        sheet.setColumnWidth(0, (15 * 500));
        sheet.setColumnWidth(1, (15 * 500));
        sheet.setColumnWidth(2, (5 * 300));
        sheet.setColumnWidth(3, (5 * 300));

        int rowId = 1;
        // locations must be non-null; an empty list still writes the header row.
        for (int i = 0; i < locations.size(); i++) {
            LocationLog logData = locations.get(i);
            Row dataRow = sheet.createRow(rowId++);

            dataRow.createCell(0).setCellValue(logData.getStopName());
            dataRow.createCell(1).setCellValue(logData.getAddress());
            dataRow.createCell(2).setCellValue(logData.getLatitude());
            dataRow.createCell(3).setCellValue(logData.getLongitude());
        }
        File file = new File(getAppDir(), fileName);
        // A previous file with the same name is deleted first, so a new export does not leave an
        // old one behind.
        file.delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            wb.write(out);
            Logger.logDebug("FileUtils", "Writing file" + file);
        } catch (IOException e) {
            Logger.logError("FileUtils", "Error writing " + file, e);
            file.delete();
        } catch (Exception e) {
            Logger.logError("FileUtils", "Failed to save file", e);
            file.delete();
        } finally {
            // Closing is attempted whether or not writing succeeded, and errors from close are
            // ignored.
            try {
                if (null != out)
                    out.close();
            } catch (Exception ex) {
            }
        }
        return file;
    }

    /**
     * The address another app is handed for the file: from Android 7 on a FileProvider content://
     * address that the intent grants read access to, before that the plain file address.
     */
    private static Uri readableUri(Intent intent, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return FileProvider.getUriForFile(MyApplication.getInstance(), "com.vehicle.app.vd.provider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Offers the file through the system share chooser, as Excel when the name ends in .xls and as
     * PDF otherwise; the chooser result comes back under request code 675. Nothing happens when
     * the file does not exist or when component is neither a support Fragment nor an
     * AppCompatActivity. Launch failures are only printed.
     */
    public static void shareFile(Object component, File fileWithinMyDir) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (fileWithinMyDir.exists()) {
                shareIntent.setType(fileWithinMyDir.getName().endsWith(".xls") ? "application/vnd.ms-excel" : "application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, readableUri(shareIntent, fileWithinMyDir));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileWithinMyDir.getName());
                shareIntent.putExtra(Intent.EXTRA_TEXT, fileWithinMyDir.getName());
                if (component instanceof Fragment) {
                    ((Fragment) component).startActivityForResult(Intent.createChooser(shareIntent, "Share file via..."), 675);
                } else if (component instanceof AppCompatActivity) {
                    ((AppCompatActivity) component).startActivityForResult(Intent.createChooser(shareIntent, "Share file via..."), 675);
                }
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns each car entry that contains cName anywhere, not only at the start, with every
     * occurrence of cName removed and the rest trimmed: cName "Honda" turns "Honda City" into
     * "City". Matching is case-sensitive, and an empty cName returns every entry, trimmed.
     */
    public static ArrayList<String> findCarsByPrefix(Context context, String cName) {
        List<String> carsList = Arrays.asList(context.getResources().getStringArray(R.array.cars_list));
        ArrayList<String> carList = new ArrayList<>();
        for (String car : carsList) {
            if (car.contains(cName)) {
                carList.add(car.replace(cName, "").trim());
            }
        }
        return carList;
    }

    /**
     * Returns the first laid-out child, in child order, whose on-screen span covers the
     * RecyclerView's horizontal centre, or null when none does, for example while the list is
     * empty.
     */
    public static View findHorizontallyCenteredChild(RecyclerView mRecyclerView) {
        int childCount = mRecyclerView.getChildCount();
        View centralView = null;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = mRecyclerView.getChildAt(i);
                if (isHorizontallyCentered(mRecyclerView, child)) {
                    centralView = child;
                    break;
                }
            }
        }
        return centralView;
    }

    /**
     * Adapter position of the first child that covers the horizontal centre. When no child covers
     * it, the result is the child count, not RecyclerView.NO_POSITION.
     */
    public static int findHorizontallyCenteredPosition(RecyclerView mRecyclerView) {
        int childCount = mRecyclerView.getChildCount();
        int position = childCount;

        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = mRecyclerView.getChildAt(i);
                if (isHorizontallyCentered(mRecyclerView, child)) {
                    position = mRecyclerView.getChildAdapterPosition(child);
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Vertical counterpart of findHorizontallyCenteredChild: it tests each child's top and height
     * against the list's vertical centre.
     */
    public static View findVerticallyCenteredChild(RecyclerView mRecyclerView) {
        int childCount = mRecyclerView.getChildCount();
        View centralView = null;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = mRecyclerView.getChildAt(i);
                if (isVerticallyCentered(mRecyclerView, child)) {
                    centralView = child;
                    break;
                }
            }
        }
        return centralView;
    }

    /**
     * Vertical counterpart of findHorizontallyCenteredPosition, again returning the child count
     * when no child covers the centre.
     */
    public static int findVerticallyCenteredPosition(RecyclerView mRecyclerView) {
        int childCount = mRecyclerView.getChildCount();
        int position = childCount;

        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = mRecyclerView.getChildAt(i);
                if (isVerticallyCentered(mRecyclerView, child)) {
                    position = mRecyclerView.getChildAdapterPosition(child);
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Both views are measured in screen coordinates, so they share one frame. Both edges are
     * inclusive, so when adjacent children touch at the centre, the earlier one in the finders'
     * loop wins. Example: a list at x 0 with width 1080 has its centre at 540, and a child
     * spanning 400 to 700 covers it.
     */
    private static boolean isHorizontallyCentered(RecyclerView mRecyclerView, View child) {
        int childCount = mRecyclerView.getChildCount();
        int[] recyclerLoc = new int[2];
        int[] childLoc = new int[2];
        mRecyclerView.getLocationOnScreen(recyclerLoc);
        final int visibleCenterX = recyclerLoc[0] + mRecyclerView.getWidth() / 2;

        if (childCount > 0) {
            child.getLocationOnScreen(childLoc);
            if (childLoc[0] <= visibleCenterX && (childLoc[0] + child.getWidth()) >= visibleCenterX) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isHorizontallyCentered on the y axis, using the list's height and the child's
     * top.
     */
    private static boolean isVerticallyCentered(RecyclerView mRecyclerView, View child) {
        int childCount = mRecyclerView.getChildCount();
        int[] recyclerLoc = new int[2];
        int[] childLoc = new int[2];
        mRecyclerView.getLocationOnScreen(recyclerLoc);
        final int visibleCenterY = recyclerLoc[1] + mRecyclerView.getHeight() / 2;

        if (childCount > 0) {
            child.getLocationOnScreen(childLoc);
            if (childLoc[1] <= visibleCenterY && (childLoc[1] + child.getHeight()) >= visibleCenterY) {
                return true;
            }
        }
        return false;
    }

    /**
     * On KitKat only, makes the status and navigation bars translucent. From Lollipop on, it sets
     * a transparent status bar colour, and earlier versions are left unchanged.
     */
    public static void applyStatusBarStyle(AppCompatActivity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Builds "Updated 5 minutes ago" for times within a week and "Updated on …" for older ones,
     * deciding by whether the relative text contains the English word "ago". In other languages
     * "on " is therefore added to relative times too. A StringBuilder is returned so callers can
     * append to it.
     */
    public static StringBuilder getUpdatedTimeText(Context context, long millis) {
        String relativeDateTimeString = DateUtils.getRelativeDateTimeString(context, millis, DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString();
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("Updated ");
        if (relativeDateTimeString.contains("ago") == false) {
            stringBuffer.append("on ");
        }
        stringBuffer.append(relativeDateTimeString);
        return stringBuffer;
    }

    /**
     * Voice files folder under the app folder, created when missing.
     */
    public static File getVoicesDir() {
        File imagesDir = new File(getAppDir(), "voices");
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        return imagesDir;
    }

    /**
     * Reports folder under the app folder, created when missing.
     */
    public static File getReportsDir() {
        File reportsDir = new File(getAppDir(), "reports");
        if (!reportsDir.exists()) {
            reportsDir.mkdirs();
        }
        return reportsDir;
    }

    /**
     * Images folder under the app folder, created when missing.
     */
    public static File getImagesDir() {
        File imagesDir = new File(getAppDir(), "images");
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        return imagesDir;
    }

    /**
     * Root folder named Sitetrack at the top of shared external storage, created when missing. The
     * folder helpers and exportLocationsToExcel all build their paths from it.
     */
    private static File getAppDir() {
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Sitetrack");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    /**
     * Copies the stream into dir/fileName in 4 KB chunks and closes the input stream in every
     * case. A null stream returns null without creating a file. A failed copy is printed, and the
     * possibly partial file is still returned.
     */
    public static File copyStreamToFile(InputStream inputStream, File dir, String fileName) {
        File file = new File(dir, fileName);

        try {
            if (inputStream != null) {
                try {
                    // write the inputStream to a FileOutputStream
                    OutputStream output = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[4 * 1024]; // or other buffer size
                        int read;
                        // read returns -1 at end of stream, and only the bytes actually read are
                        // written each time.
                        while ((read = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                file = null;
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static void openVideoFile(AppCompatActivity context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri finalUri;
            File vedioFile = new File(uri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                finalUri = FileProvider.getUriForFile(context,
                        "com.vehicle.app.vd.provider", vedioFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                finalUri = Uri.fromFile(vedioFile);
            }
            intent.setDataAndType(finalUri, "video/3gpp");
            context.startActivityForResult(intent, 668);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the object fileKey from the sitetrack bucket and returns its content stream, or null
     * when the request fails. The request goes over the network, so the call belongs off the main
     * thread. The caller must close the stream, which copyStreamToFile does.
     */
    public static InputStream downloadS3Stream(AmazonS3 s3Client, String fileKey) {
        InputStream inputStream = null;
        try {
            Logger.logMarker(logTag);
            S3Object result = s3Client.getObject("sitetrack", fileKey);
            Logger.logMarker(logTag);
            inputStream = result.getObjectContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Decodes the image at reduced size in two passes: the first reads only the dimensions, and
     * the second decodes with a power-of-two sample size. The scale doubles while both sides would
     * stay at least 200 after another halving. For 1600×1200, the scale goes to 2 and then 4, and
     * stops because 1200/4/2 = 150, so the bitmap is about 400×300. A missing file returns null.
     */
    public static Bitmap decodeSampledBitmap(File imageFile) {
        Bitmap resized = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. A file
            // that cannot be decoded keeps the scale at 1, and the second decode returns null.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            final int REQUIRED_SIZE = 200;
            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }
            // Decode with inSampleSize
            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            scaledOptions.inSampleSize = scale;
            // The file is opened again for the second pass, because the first stream has already
            // been read.
            FileInputStream scaledFis = new FileInputStream(imageFile);
            resized = BitmapFactory.decodeStream(scaledFis, null, scaledOptions);
            scaledFis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resized;
    }

    /**
     * Builds "millis#dd/MM/yyyy#HH:mm#location". The date and time come from the current clock in
     * the default zone, not from milliSeconds.
     */
    public static String buildTimestampedLabel(String location, long milliSeconds) {
        StringBuilder label = new StringBuilder();
        label.append(milliSeconds).append("#");
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy#HH:mm#", Locale.ENGLISH);
        String date = dateFormat.format(new Date());
        label.append(date);
        label.append(location);
        return label.toString();
    }

    /**
     * A new order number from the parent id, the last four digits of the mobile number and the
     * current time: ("98765 43210", 147359) at 2024-05-01 14:30:05 gives
     * "147359-3210-240501143005". Without a mobile number its part is left out.
     */
    public static String buildOrderNumber(String mobileNo, long parentId) {
        StringBuilder number = new StringBuilder().append(parentId).append('-');
        // Non-digits such as spaces, dashes and a leading + are stripped before the last four
        // digits are taken.
        String digits = mobileNo == null ? "" : mobileNo.replaceAll("\\D", "");
        if (!digits.isEmpty()) {
            // Fewer than five digits are used whole: mobile "123" with parent id 7 gives "7-123-"
            // before the time.
            number.append(digits.length() > 4 ? digits.substring(digits.length() - 4) : digits).append('-');
        }
        number.append(new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH).format(new Date()));
        return number.toString();
    }

    /**
     * Shows a long snackbar on the activity's content view with a primaryColorDark background and
     * white text. The text view is looked up by the snackbar_text id.
     */
    public static void showSnackbar(AppCompatActivity activity, String message) {
        View rootView = activity.findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(activity.getResources().getColor(R.color.primaryColorDark));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(activity.getResources(), R.color.white, null));
        snackbar.show();
    }

    /**
     * When ChildPreferences.checkOrRequestPermission passes for both location permissions, starts
     * driving directions from the given location to the parent's coordinates. location and parent
     * must be non-null.
     */
    public static void openNavigationToParent(AppCompatActivity activity, Location location, LocationLogParent parent) {
        if (ChildPreferences.checkOrRequestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (ChildPreferences.checkOrRequestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AppUtils.openGoogleNavigation(activity, AppUtils.formatLatLng(location.getLatitude(), location.getLongitude()), AppUtils.formatLatLng(parent.getLatitude(), parent.getLongitude()));
            } else {
                AppUtils.hasLocationPermissions(activity, true, false);
            }
        }
    }

    /**
     * Opens the PDF in a viewer app, with read access granted through readableUri. Nothing happens
     * when the file is missing or when component is neither a support Fragment nor an
     * AppCompatActivity, and a missing viewer is only printed.
     */
    public static void openPdfFile(Object component, File file) {
        try {
            if (file.exists()) {
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                target.setDataAndType(readableUri(target, file), "application/pdf");
                if (component instanceof Fragment) {
                    ((Fragment) component).startActivity(target);
                } else if (component instanceof AppCompatActivity) {
                    ((AppCompatActivity) component).startActivity(target);
                }
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bottom sheet with Open and Share buttons for the file; an empty title or message
     * leaves the layout's own text. Both buttons close the sheet before acting. The context is
     * passed on as the component, so the actions start only when the context is an
     * AppCompatActivity.
     */
    public static void showShareOpenSheet(Context context, File file, String titleString, String msgString) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.share_open_bottom_sheet, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        CustomFontButton btnShare = view.findViewById(R.id.btn_share);
        CustomFontButton btnOpen = view.findViewById(R.id.btn_open);
        CustomFontTextView tvTitle = view.findViewById(R.id.tv_title);
        CustomFontTextView tvMsg = view.findViewById(R.id.tv_msg);
        if (!TextUtils.isEmpty(titleString)) {
            tvTitle.setText(titleString);
        }
        if (!TextUtils.isEmpty(msgString)) {
            tvMsg.setText(msgString);
        }
        btnOpen.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            AppUtils.openPdfFile(context, file);
        });
        btnShare.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            AppUtils.shareFile(context, file);
        });

        bottomSheetDialog.show();
    }

    // fetch the FCM token and store it in preferences
    public static String fetchFcmToken(Context context) {
        String token = null;
        if (FirebaseInstanceId.getInstance() != null) {
            token = FirebaseInstanceId.getInstance().getToken();
            // The token is stored even when it is null, which getToken returns before registration
            // has finished.
            ChildPreferences.getInstance(context).setFcmToken(token);
        }
        return token;
    }

    /**
     * True when time2 is strictly later than time1; equal times give false.
     */
    public static boolean isAfter(long time1, long time2) {
        return time2 - time1 > 0;
    }

    /**
     * Treats Java null and JSON null alike as null, and also any object whose text is "null" in
     * any case, such as the string "NULL".
     */
    public static boolean isNullValue(Object objVal) {
        return objVal == null || objVal.toString().equalsIgnoreCase(JSONObject.NULL.toString());
    }

    /**
     * Formats to at most four decimals and parses the text back; DecimalFormat rounds half-even,
     * so 12.345678 gives 12.3457. US symbols keep a dot as the separator, so parseDouble works in
     * any device locale. When the formatted text cannot be parsed, as for NaN or infinity, the
     * value is returned unchanged.
     */
    public static double roundTo4Places(double value) {
        DecimalFormat df = new DecimalFormat("##.####", DecimalFormatSymbols.getInstance(Locale.US));
        try {
            value = Double.parseDouble(df.format(value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Float version of roundTo4Places with three decimals: 1.23456f gives 1.235.
     */
    public static float roundTo3Places(float value) {
        DecimalFormat df = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));
        try {
            value = Float.parseFloat(df.format(value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads the ALLOW_MOCK_LOCATION secure setting and reports true for any value other than "0".
     */
    public static boolean isMockLocationEnabled(Context context) {
        String mockLocation;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mockLocation = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);

        } else {
            mockLocation = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);
        }
        return !mockLocation.equals("0");
    }

    /**
     * Starts CommonActivity with PackageDetailPageFragment's class name as frag_name, the selected
     * and own members as extras, and the title Package Details. The result comes back to the
     * fragment under request code 100.
     */
    public static void openPackageDetails(
            GroupMember selectedMember, GroupMember selfMember, Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), CommonActivity.class);
        intent.putExtra("frag_name", PackageDetailPageFragment.class.getSimpleName());
        intent.putExtra("memberInfo", selectedMember);
        intent.putExtra("title", "Package Details");
        intent.putExtra("selfInfo", selfMember);
        fragment.startActivityForResult(intent, 100);
    }

    /**
     * Whole days between the two dates in either order. The millisecond difference is divided
     * first, so partial days are dropped: 47 hours gives 1. The divisor, 86,400,000, fits in an
     * int.
     */
    public static long daysBetween(Date fromDate, Date toDate) {
        long diff = fromDate.getTime() - toDate.getTime();
        return Math.abs(diff / (1000 * 60 * 60 * 24));
    }

    /**
     * Renders the model's days label followed by its start and end times, which are stored as
     * minutes after midnight; both times at 0 give "N/A".
     */
    public static String formatTimeSettingText(GroupTimeSettingModel model, Context context) {
        // MON_FRI 9:00AM - 5:00PM
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(model.getDays())) {
            if (model.getDays().equalsIgnoreCase("MON_FRI")) {
                builder.append(context.getResources().getString(R.string.mon_fri));
            } else if (model.getDays().equalsIgnoreCase("SUNDAY")) {
                builder.append(context.getResources().getString(R.string.sunday));
            } else if (model.getDays().equalsIgnoreCase("SATURDAY")) {
                builder.append(context.getResources().getString(R.string.saturday));
            } else {
                // Any other non-empty days value uses the sunday_lbl text. Empty days leave only
                // the space before the times.
                builder.append(context.getResources().getString(R.string.sunday_lbl));
            }
        }

        builder.append(" ");
        if (model.getStartTime() == 0l && model.getEndTime() == 0l) {
            builder.append("N/A");
        } else {
            // 540 minutes splits into hour 9 and minute 0 for ChildPreferences.formatTime. The
            // cast applies before the division, so the long is truncated to int first.
            String startTime = ChildPreferences.formatTime(
                    (int) model.getStartTime() / 60, (int) model.getStartTime() % 60);
            String endTime = ChildPreferences.formatTime(
                    (int) model.getEndTime() / 60, (int) model.getEndTime() % 60);
            builder.append(startTime).append(" - ").append(endTime);
        }
        return builder.toString();
    }

    /**
     * Rounds half-up to two decimals, starting from the exact binary value of the double. 1.005 is
     * stored as slightly less and gives 1.0, while 1.125 is exact and gives 1.13. NaN or infinity
     * makes new BigDecimal throw NumberFormatException.
     */
    public static double roundToTwoPlaces(double toBeMarked, int decimalPlace) {
        BigDecimal bd = new BigDecimal(toBeMarked);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Restarts by finishing the activity and starting it again with the same intent;
     * overridePendingTransition(0, 0) drops the closing animation.
     */
    public static void restartActivity(AppCompatActivity activity) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(activity.getIntent());
    }

    /**
     * Does nothing unless the user is logged in. Otherwise it clears the local polygon, time
     * setting, check-in and location log records and logs out of AccountKit. It then optionally
     * tells the server, resets the stored session values, closes the calling activity and opens
     * the welcome screen as a new task.
     */
    public static void logoutUser(Context context, ChildPreferences preferences, boolean callServer) {
        if (preferences.isLoggedIn()) {
            PolygonModel.deleteAll();
            GroupTimeSettingModel.deleteAll(GroupTimeSettingModel.class);
            CheckInModel.deleteAll(CheckInModel.class);
            LocationLog.deleteAll(LocationLog.class);
            Map<String, String> params = new HashMap<>();
            params.put("authToken", preferences.getAuthToken());

            AccountKit.logOut();

            if (callServer) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The parent id is read here, before the reset below sets it to 0.
                    jsonObject.put("parentId", preferences.getParentId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request is asynchronous. The stored values below are cleared without waiting
                // for the response, which only produces a log marker.
                ApiClient.getInstance(context).post("https://app.service.example/mobile/logout", jsonObject, new ApiClient.ResponseCallback2() {
                    @Override
                    public void onResponse(ApiClient.ApiResponse apiResponse) {
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            Logger.logMarker(logTag);
                            apiResponse.body.contains("SUCCESS");
                        }
                    }
                });
            } else {
                showToastWithDuration(context, context.getResources().getString(R.string.auth_token_message), Toast.LENGTH_LONG);
            }
            preferences.saveLong("selectedGrpId", 0l);
            preferences.editor.putBoolean("IsLoggedIn", false);
            preferences.editor.putString("email", null);
            preferences.editor.putLong("parentID", 0l);
            preferences.editor.putString("password", null);
            preferences.editor.putString("name", null);
            preferences.editor.putString("userImageUrl", null);
            preferences.editor.putString("authToken", null);
            // commit writes synchronously, so the cleared values are in place before the welcome
            // screen starts.
            preferences.editor.commit();
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity) context).finish();
            }
            HashMap<String, String> eventParams = new HashMap<>();
            // hasChangedDevice is logged as the inverse of callServer.
            eventParams.put("hasChangedDevice", "" + !callServer);
            AppUtils3.logEventWithParams(context, "LOG_OUT_USER", eventParams);
            Intent intent = new Intent(context, WelcomePageActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, and NEW_TASK is also
            // required when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isClose", callServer);
            context.startActivity(intent);
        }
    }
}
