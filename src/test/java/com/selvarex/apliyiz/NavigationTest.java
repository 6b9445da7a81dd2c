/*
 * Robolectric tests of how MainActivity builds navigation from a test config: drawer contents and
 * icons, clicks on drawer and bottom items, the top-tab pager, the choice of the first page, the
 * toolbar switch, and the ad, rating-sheet and push setup. Each test starts the activity through
 * Screens.start. The helpers read what the single-page fragment shows and which page activity a
 * click started. Each page's HTML is just its item's name, so the shown HTML names the item
 * directly.
 */
package com.selvarex.apliyiz;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.BaseDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** An item whose page is the HTML text of its name */
    static String item(String name) {
        // Quotes are single so that Screens.start can swap them; the title is the name plus "
        // page", which tells a page opened in a new activity (checked by title) apart from one
        // shown in the fragment (checked by HTML).
        return "{'name':'" + name + "','icon':'fa-home','page':{'title':'" + name + " page','datatype':0,'data':'" + name + "'}}";
    }

    static String shown(MainActivity main) {
        // Fragment transactions run on the main looper, so it is drained before the fragment is
        // looked up; null means no single page is shown.
        ShadowLooper.idleMainLooper();
        WebViewFragment page = (WebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        return page == null ? null : Screens.html(page.webView);
    }

    static String openedPage(MainActivity main) {
        // Takes the next started activity off the queue, so each call consumes one; it must be a
        // WebViewActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("pageTitle");
    }

    static void click(Drawer drawer, IDrawerItem item) {
        // The drawer is opened first so that the test can see the click close it; the click
        // listener is called directly, with no view and position 0.
        drawer.openDrawer();
        drawer.getOnDrawerItemClickListener().onItemClick(null, 0, item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawersShowItemsHeadersGroupsAndIcons() {
        MainActivity main = Screens.start("{'startNavigation':{'items':[" + item("A") + ",{'name':'Header','type':1},"
                + "{'name':'Group','icon':'fa-folder','children':[" + item("C") + "]},{'name':'Odd','icon':'fa-nosuch'}]},"
                + "'endNavigation':{'items':[" + item("E") + ",{'name':'No icon'}]}}");
        List<IDrawerItem> items = main.drawers[0].getDrawerItems();
        // The unknown fa-nosuch icon leaves its item without an icon and logs the faw_ name under
        // the icon tag, as asserted below; an item without an icon name also has none.
        assertEquals("\n A\n Header\n Group\n   C\n Odd", LaunchApp.names(items, "\n "));
        assertTrue(items.get(1) instanceof SectionDrawerItem);
        assertTrue(items.get(2) instanceof ExpandableDrawerItem);
        assertNotNull(((BaseDrawerItem) items.get(0)).getIcon());
        assertNotNull(((BaseDrawerItem) items.get(2).getSubItems().get(0)).getIcon());
        assertNull(((BaseDrawerItem) items.get(3)).getIcon());
        assertEquals("icon not found: faw_nosuch", ShadowLog.getLogsForTag("icon").get(0).msg);
        assertEquals("\n E\n No icon", LaunchApp.names(main.drawers[1].getDrawerItems(), "\n "));
    }

    @Test
    public void drawerClicksOpenPagesAndClose() {
        MainActivity main = Screens.start("{'startNavigation':{'items':[" + item("A") + ",{'name':'Header','type':1},"
                + "{'name':'Group','icon':'fa-folder','children':[" + item("C") + "]}]},"
                + "'endNavigation':{'forceNewActivity':1,'items':[" + item("E") + "]}}");
        Drawer left = main.drawers[0];
        click(left, (IDrawerItem) left.getDrawerItems().get(2).getSubItems().get(0));
        assertEquals("C", shown(main));
        assertEquals(1, main.getSupportFragmentManager().getFragments().size()); // C replaced A, so Back can't reach A's history
        // Opening a page also closes the drawer.
        assertFalse(left.isDrawerOpen());
        click(left, left.getDrawerItems().get(1));
        click(left, left.getDrawerItems().get(2));
        assertEquals("C", shown(main)); // headers and groups go nowhere; no ad loads here, so no click waits
        assertNull(shadowOf(main).getNextStartedActivity());

        // The right drawer's forceNewActivity of 1 sends its items to a new WebViewActivity
        // instead of the fragment.
        click(main.drawers[1], main.drawers[1].getDrawerItems().get(0));
        assertEquals("E page", openedPage(main));

        // Once a bottom tab exists, left-drawer items open a new activity even without
        // forceNewActivity.
        main = Screens.start("{'startNavigation':{'items':[" + item("A") + "]},'bottomTab':{'items':[" + item("B") + "]}}");
        click(main.drawers[0], main.drawers[0].getDrawerItems().get(0));
        assertEquals("A page", openedPage(main));
    }

    @Test
    public void topTabsFillThePager() {
        MainActivity main = Screens.start("{'topTab':{'items':[" + item("A") + "," + item("B") + "]},'bottomTab':{'items':[" + item("C") + "]}}");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(2, tabs.getTabCount());
        assertEquals("B", tabs.getTabAt(1).getText());
        // Selecting a tab moves the pager, and each pager page is a WebViewFragment holding its
        // item's data; the single-page fragment container stays hidden while top tabs exist.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("B", ((WebViewFragment) main.pagerAdapter.instantiateItem(pager, 1)).data);
        assertEquals(View.GONE, main.findViewById(R.id.fragment).getVisibility());

        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(0);
        // While top tabs fill the screen, a bottom item opens in a new activity.
        assertEquals("C page", openedPage(main));
    }

    @Test
    public void bottomBarOpensPages() {
        MainActivity main = Screens.start("{'bottomTab':{'items':[" + item("A") + "," + item("B") + "]}}");
        BottomNavigationView bottom = main.findViewById(R.id.navigationView);
        // Bottom item icons are built from the config's icon names.
        assertTrue(bottom.getMenu().getItem(1).getIcon() instanceof IconicsDrawable);
        // Item ids are 0-based positions, so id 1 selects B and the fragment shows it.
        bottom.setSelectedItemId(1);
        assertEquals("B", shown(main));

        // The same bar with forceNewActivity 1 opens B in a new activity instead.
        main = Screens.start("{'bottomTab':{'forceNewActivity':1,'items':[" + item("A") + "," + item("B") + "]}}");
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(1);
        assertEquals("B page", openedPage(main));
    }

    @Test
    public void defaultPageComesFromBottomThenLeftThenRight() {
        String left = "'startNavigation':{'defaultPage':1,'items':[" + item("A") + "," + item("B") + "]}";
        String right = "'endNavigation':{'items':[" + item("E") + "]}";
        // defaultPage is a 0-based index, so 1 picks B; with no left drawer the right drawer
        // supplies the first page, and a bottom tab's default wins over the left drawer's.
        assertEquals("B", shown(Screens.start("{" + left + "," + right + "}")));
        assertEquals("E", shown(Screens.start("{" + right + "}")));
        assertEquals("D", shown(Screens.start("{" + left + ",'bottomTab':{'defaultPage':1,'items':[" + item("C") + "," + item("D") + "]}}")));
        // An index past the end, 2 among two items, shows no page at all.
        assertNull(shown(Screens.start("{'startNavigation':{'defaultPage':2,'items':[" + item("A") + "," + item("B") + "]}}")));
    }

    @Test
    public void hideToolbarHidesItAndItsDrawerToggle() {
        MainActivity main = Screens.start("{'startNavigation':{'items':[" + item("A") + "]}}");
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        // The drawer gets its toggle only while the toolbar is visible.
        assertNotNull(main.drawers[0].getActionBarDrawerToggle());

        main = Screens.start("{'hideToolbar':1,'startNavigation':{'items':[" + item("A") + "]}}");
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        assertNull(main.drawers[0].getActionBarDrawerToggle());
    }

    @Test
    public void adsRateSheetAndPushAreSetUp() {
        MainActivity main = Screens.start(null);
        // The banner sits in the background layout, and the rating view sits inside the bottom
        // sheet, which starts hidden.
        assertEquals(main.findViewById(R.id.background_layout), main.findViewById(R.id.adView).getParent());

        View sheet = main.findViewById(R.id.bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).getState());
        assertEquals(sheet, main.findViewById(R.id.rateview).getParent());
        // Exactly one push log entry is expected, so setting push up twice during startup would
        // fail here.
        assertEquals(1, ShadowLog.getLogsForTag("OneSignal").size());
    }
}
