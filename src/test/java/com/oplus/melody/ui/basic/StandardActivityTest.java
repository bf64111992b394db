package com.oplus.melody.ui.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandardActivityTest {

    public static class HostedFragment extends Fragment {
    }

    private static Intent routeIntent(String routeClass) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), StandardActivity.class);
        intent.putExtra("route_class", routeClass);
        intent.putExtra("device_mac_info", "AA:BB:CC:DD:EE:FF");
        return intent;
    }

    @Test
    public void hostsRouteFragmentWithExtrasAndFinishesOnUnknownClass() {
        ActivityController<StandardActivity> ok = Robolectric.buildActivity(StandardActivity.class,
                routeIntent(HostedFragment.class.getName())).setup();
        Fragment fragment = ok.get().getSupportFragmentManager().findFragmentByTag("route_fragment");
        assertNotNull(fragment);
        assertTrue(fragment instanceof HostedFragment);
        assertEquals("AA:BB:CC:DD:EE:FF", fragment.getArguments().getString("device_mac_info"));

        StandardActivity missing = Robolectric.buildActivity(StandardActivity.class,
                routeIntent("no.such.RouteFragment")).create().get();
        assertTrue(missing.isFinishing());
        StandardActivity none = Robolectric.buildActivity(StandardActivity.class,
                routeIntent(null)).create().get();
        assertTrue(none.isFinishing());
    }
}
