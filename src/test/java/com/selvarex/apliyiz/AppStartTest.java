/*
 * Checks that MainActivity, started with no test config set, builds its screen from the app's own
 * configuration: the left drawer's items with Help nesting About, a two-item bottom bar, and the
 * start URL loaded in the main web view. Screens.start(null) also clears any config a previous
 * test left in the static field.
 */
package com.selvarex.apliyiz;

import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnTheShippedConfig() {
        MainActivity activity = Screens.start(null);

        assertEquals("\n  Home\n  More\n  Help\n    About", LaunchApp.names(activity.drawers[0].getDrawerItems(), "\n  "));
        Menu bottom = ((BottomNavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        assertEquals(2, bottom.size());
        assertEquals("Home", bottom.getItem(0).getTitle());
        assertEquals("Contact", bottom.getItem(1).getTitle());
        assertEquals("https://www.example.com", shadowOf(Screens.webView(activity)).getLastLoadedUrl());
    }
}
