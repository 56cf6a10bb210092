package com.daltano.app.senior.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import backend.Response;

/**
 * Helpers of the fleet screens' tests: waiting while the UI clock runs (spinner selections and
 * list layouts happen in frames), and reading list rows.
 */
final class FleetTestSupport {

    private FleetTestSupport() {
    }

    /** Like ServerTest.waitUntil, but lets frames (layout, spinner selection) run meanwhile. */
    static void waitShown(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 30 s");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Picks a spinner entry as a user does: the spinner reports it once, from its next layout.
     * (Robolectric's setSelection(int) also reports it at once, which would load the entry twice.)
     */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position, false);
    }

    /** The holder at position after laying the list out on a tall screen. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Holds the server's answers on path until the returned latch is counted down. */
    static CountDownLatch holdAnswers(BackendServer server, String path) {
        final CountDownLatch release = new CountDownLatch(1);
        server.route(path, request -> {
            release.await();
            return Response.success(new JsonArray());
        });
        return release;
    }
}
