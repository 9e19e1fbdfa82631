package com.ralrimex.hisab.kitab.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashActivityTest {

    @Test
    public void launcherOpensDashWithItsMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity dash = Robolectric.buildActivity(start, launch).setup().get();
        assertEquals(DashActivity.class, dash.getClass());
        assertTrue(dash.findViewById(R.id.lets_start).isShown());
        assertEquals("Privacy Policy", ((TextView) dash.findViewById(R.id.tvpolicy)).getText().toString());
    }
}
