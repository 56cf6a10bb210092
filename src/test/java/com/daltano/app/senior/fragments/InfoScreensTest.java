package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.senior.activity.FloatingMediaImageActivity;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends ServerTest {

    @Test
    public void faqListsTheQuestionsAndOpensAnAnswer() {
        FAQFragment faq = openScreen("FAQFragment", null);
        RecyclerView list = faq.getView().findViewById(R.id.rcv_faq);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        assertEquals(faq.getResources().getStringArray(R.array.faqs).length, list.getAdapter().getItemCount());
        list.getLayoutManager().findViewByPosition(1).performClick();
        Intent detail = shadowOf(faq.getActivity()).getNextStartedActivity();
        assertEquals("FAQDetailFragment", detail.getStringExtra("frag_name"));

        FAQDetailFragment answer = openScreen("FAQDetailFragment", detail.getExtras());
        assertEquals("How do I join a group?", ((TextView) answer.getView().findViewById(R.id.tv_question)).getText().toString());
        assertTrue(((TextView) answer.getView().findViewById(R.id.tv_answer)).getText().toString().contains("invite code"));
    }

    @Test
    public void faqMessageRowOpensTheSupportChat() {
        loginAsDemo();
        FAQFragment faq = openScreen("FAQFragment", null);
        faq.getView().findViewById(R.id.rl_message).performClick();
        assertEquals("com.zopim.android.sdk.prechat.ZopimChatActivity", shadowOf(faq.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpTurnsTheOverlaysBackOnAndMailsSupport() {
        prefs().setHelpJoinGroup(1);
        prefs().setHelpInviteCode(1);
        HelpFragment help = openScreen("HelpFragment", null);
        ((AppCompatCheckBox) help.getView().findViewById(R.id.cb_show_help_again)).setChecked(true);
        assertEquals(0, prefs().getHelpJoinGroup());
        assertEquals(0, prefs().getHelpInviteCode());

        help.getView().findViewById(R.id.tv_support_email).performClick();
        Intent mail = shadowOf(help.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@service.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aboutShowsTheAppVersion() {
        AboutUs about = openScreen("AboutUs", null);
        assertEquals("1.1.9", ((TextView) about.getView().findViewById(R.id.tv_version_name)).getText().toString());
    }

    @Test
    public void browserTabLoadsTheAddressAndGoesBackInsideThePage() {
        Bundle extras = new Bundle();
        extras.putString("TAB_TAG", "1");
        extras.putString("URL", "https://vendor.example/rsa");
        extras.putString("title", "Road-side assistance");
        BrowserTab tab = openScreen("BrowserTab", extras);
        WebView web = tab.getView().findViewById(R.id.wv_browser);
        assertEquals("https://vendor.example/rsa", shadowOf(web).getLastLoadedUrl());
        assertEquals("Road-side assistance", ((android.support.v7.app.AppCompatActivity) tab.getActivity()).getSupportActionBar().getTitle().toString());
        shadowOf(web).setCanGoBack(true);
        assertTrue(tab.onBackPressed());
        shadowOf(web).setCanGoBack(false);
        assertFalse(tab.onBackPressed());
    }

    @Test
    public void adminDebugSwitchesTheActiveParent() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        AdminDebugFrag debug = openScreen("AdminDebugFrag", extras);
        ((TextView) debug.getView().findViewById(R.id.et_par_id)).setText("1005");
        ((AppCompatCheckBox) debug.getView().findViewById(R.id.cb_parent_id)).setChecked(true);
        debug.getView().findViewById(R.id.btn_done).performClick();
        assertEquals(1005L, prefs().getParentId().longValue());
        assertEquals(1005L, AppUtils.getParentUser().getParentId());
    }

    private String imageFile() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meeting.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return "file://" + file.getAbsolutePath();
    }

    /** Like waitUntil, but the clock moves too: Picasso hands a decoded image over after a delay. */
    private static void waitLettingTimePass(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    @Test
    public void zoomShowsTheImageAtTheAddress() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("url", imageFile());
        ZoomImageFrag zoom = openScreen("ZoomImageFrag", extras);
        final ImageView image = zoom.getView().findViewById(R.id.iv_image);
        waitLettingTimePass(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void floatingImageWindowTakesTheRequestedSize() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatingMediaImageActivity.class);
        intent.putExtra("url", imageFile());
        intent.putExtra("windowwidth", 200);
        intent.putExtra("windowheight", 120);
        FloatingMediaImageActivity activity = Robolectric.buildActivity(FloatingMediaImageActivity.class, intent).setup().visible().get();
        activity.onAttachedToWindow();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) activity.getWindow().getDecorView().getLayoutParams();
        assertEquals(ViewUtils.dpToPx(200), params.width);
        assertEquals(ViewUtils.dpToPx(120), params.height);
        final ImageView image = activity.findViewById(R.id.iv_image);
        waitLettingTimePass(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theDemoScreenShowsTheSpeedometer() {
        ABCDemoFragment demo = openScreen("ABCDemoFragment", null);
        assertNotNull(demo.getView().findViewById(R.id.speedView));
    }
}
