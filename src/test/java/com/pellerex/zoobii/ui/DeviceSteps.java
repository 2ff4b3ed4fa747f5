package com.pellerex.zoobii.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the device tests do on the way: open screens, wait for a toast. */
final class DeviceSteps {
    /**
     * Only static steps; there is nothing to construct.
     */
    private DeviceSteps() {
    }

    /** Opens an item of the control-centre popup (home → 控制中心) for the selected vehicle. */
    static Activity controlCentre(HomeActivity home, int item) throws Exception {
        home.findViewById(R.id.ll_map_fragment_kongzhizhongxin).performClick();
        // Reads the latest popup window, so it must come right after the click that opens it.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(item).performClick();
        return Launcher.next(home);
    }

    /** A screen started for a result, with the intent that started it. */
    static final class Opened<T extends Activity> {
        final T screen;
        final Intent request;

        @SuppressWarnings("unchecked")
        Opened(Activity from) throws Exception {
            // Peeked, not taken: the intent stays queued for Launcher.next, and returnTo needs it
            // to match the request.
            request = shadowOf(from).peekNextStartedActivity();
            screen = (T) Launcher.next(from);
        }

        /** Hands the finished screen's result back to the screen that started it. */
        void returnTo(Activity from) {
            // Call only after the screen has set its result; before that the code and data are
            // still unset.
            shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    /**
     * Only the latest toast is compared, so a matching toast followed by any other one never
     * satisfies the wait.
     */
    static void awaitToast(String text) throws Exception {
        ServerRule.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
