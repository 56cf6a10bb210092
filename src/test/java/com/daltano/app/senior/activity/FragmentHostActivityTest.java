package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.daltano.app.senior.fragments.AboutUs;
import com.daltano.app.senior.fragments.CurrentLocationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** CommonActivity and AfterHomeActivity open the screen named by "frag_name", with "title". */
@RunWith(RobolectricTestRunner.class)
public class FragmentHostActivityTest extends ScreenTestSupport {

    private Intent screen(Class<? extends AppCompatActivity> host, String fragName, String title) {
        Intent intent = new Intent(app, host).putExtra("frag_name", fragName).putExtra("parentId", 1001L);
        if (title != null) {
            intent.putExtra("title", title);
        }
        return intent;
    }

    private static Fragment hosted(AppCompatActivity host, String tag) {
        ShadowLooper.idleMainLooper();
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void commonActivityOpensTheNamedScreenWithItsArguments() {
        storeLogin("demo@vd.example", "demo1234");
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class,
                screen(CommonActivity.class, "AboutUs", "About")).setup().get();

        Fragment fragment = hosted(common, "AboutUs");
        assertTrue(fragment instanceof AboutUs);
        assertTrue(fragment.isAdded());
        assertEquals(1001L, fragment.getArguments().getLong("parentId"));
        assertEquals("About", String.valueOf(common.getSupportActionBar().getTitle()));

        CommonActivity location = Robolectric.buildActivity(CommonActivity.class,
                screen(CommonActivity.class, "CurrentLocationFragment", null)).setup().get();
        assertTrue(hosted(location, "CurrentLocationFragment") instanceof CurrentLocationFragment);
        assertEquals("CurrentLocationFragment", String.valueOf(location.getSupportActionBar().getTitle()));
    }

    @Test
    public void afterHomeActivityOpensTheNamedScreen() {
        storeLogin("demo@vd.example", "demo1234");
        AfterHomeActivity afterHome = Robolectric.buildActivity(AfterHomeActivity.class,
                screen(AfterHomeActivity.class, "AboutUs", "About")).setup().get();

        assertTrue(hosted(afterHome, "AboutUs") instanceof AboutUs);
        assertEquals("About", String.valueOf(afterHome.getSupportActionBar().getTitle()));
        assertFalse(afterHome.isFinishing());
    }

    @Test
    public void anUnknownOrMissingNameClosesTheHost() {
        assertTrue(Robolectric.buildActivity(CommonActivity.class,
                screen(CommonActivity.class, "NoSuchScreen", null)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(AfterHomeActivity.class,
                new Intent(app, AfterHomeActivity.class)).setup().get().isFinishing());
    }
}
