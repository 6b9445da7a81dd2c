/*
 * Hosts the main screen, built from NavigationConfig tab indices: 0 and 1 are the start and end
 * side drawers, 2 a scrollable view-pager tab strip and 3 a bottom navigation bar, plus banner and
 * interstitial ads. A chosen menu item's TabItem becomes either a WebViewActivity intent or a
 * WebViewFragment argument bundle, each with the same seven keys. Drawer items open a new activity
 * when forced or when a pager or bottom bar exists; otherwise pages replace the fragment in
 * R.id.fragment. Back presses, activity results and permission results are forwarded to the
 * visible web fragments.
 */
package com.selvarex.apliyiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.BaseDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.neurondigital.ratebolt.RateView;
import com.selvarex.helpers.BottomSheetHelper;
import com.selvarex.helpers.InterstitialAdHelper;
import com.selvarex.helpers.NDViewPager;

import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {


    /**
     * Loaded only when the banner unit id string is longer than one character; otherwise destroyed
     * and removed from backgroundLayout.
     */
    AdView adView;

    /**
     * Created in onCreate; drawer clicks go through it, so an interstitial can appear before
     * navigation. It is paused, resumed and destroyed along with the activity.
     */
    InterstitialAdHelper interstitialAd;

    LinearLayout backgroundLayout;

    Context context;

    /**
     * Used only when tab index 2 exists; otherwise it is hidden and R.id.fragment is shown
     * instead.
     */
    NDViewPager viewPager;

    PagerAdapter pagerAdapter;

    Toolbar toolbar;

    /**
     * Indexed by tab index: 0 is the start drawer, 1 the end drawer. An entry stays null when its
     * tab is not configured. Click callbacks close the right drawer using the index stored in each
     * item's tag.
     */
    Drawer[] drawers = new Drawer[2];

    // Returns true if a visible web fragment in the provided fragment manager handled the back press
    public static boolean webFragmentHandledBack(FragmentManager manager) {
        // Only visible WebViewFragments are asked; the first one whose goBack returns true stops
        // the search.
        if (manager.getFragments() != null) {
            for (Fragment fragment : manager.getFragments()) {
                if (fragment != null && fragment.isVisible() && fragment instanceof WebViewFragment) {
                    if (((WebViewFragment) fragment).goBack()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //Initialize side menu drawer
    public void addDrawer(final int tabIndex, int position) {

        // Check if tab exists as a side menu
        if (!NavigationConfig.hasTab(context, tabIndex)) {
            // Without this tab, drawers[tabIndex] is left null.
            return;
        }

        // Build side menu
       final  DrawerBuilder dBuilder = new DrawerBuilder();
        dBuilder.withActivity(this);
        // Gravity.START or Gravity.END, as passed from onCreate.
        dBuilder.withDrawerGravity(position); // position of menu left/right
        dBuilder.withRootView(R.id.drawer_container); // id of layout container
        dBuilder.withDisplayBelowStatusBar(true);
        dBuilder.withActionBarDrawerToggleAnimated(true);
        dBuilder.withDrawerLayout(R.layout.material_drawer_fits_not);
        dBuilder.withCloseOnClick(true);
        // Every item, nested ones included, carries tabIndex as its tag, so the click listener
        // knows which drawer it came from.
        dBuilder.addDrawerItems(buildDrawerItems(NavigationConfig.getTab(context, tabIndex).items, tabIndex));// build menu from tab items
        dBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem item) {
                // Section headers and expandable parents get no identifier in buildDrawerItems, so
                // only primary items with a positive itemId navigate; the rest return true without
                // doing anything.
                if ((int) item.getIdentifier() <= 0) { // If click is not on individual menu item, dont continue.
                    return true;
                }
                // Navigation runs in the helper's completion callback. The integer resource sets
                // how many clicks come before an ad is shown. The drawer index and item id travel
                // to the callback as the data array.
                interstitialAd.showAfterClicks(getResources().getInteger(R.integer.ad_shows_after_X_clicks), new InterstitialAdHelper.Listener() {
                    @Override
                    public void onComplete(boolean success, Object data) {
                        // data is the Object[] built below: element 0 is the item's tag (the
                        // drawer index) and element 1 its identifier.
                        int menuIndex = (Integer) ((Object[]) data)[0];
                        int clickedItemIndex = (Integer) ((Object[]) data)[1];

                        if (clickedItemIndex <= 0) { // If click is not on individual menu item, dont continue.
                            return;
                        }

                        NavigationConfig.TabConfig tab = NavigationConfig.getTab(context, menuIndex);
                        final NavigationConfig.TabItem tabItem = NavigationConfig.getItem(context, menuIndex, clickedItemIndex);

                        // Example: a drawer item is clicked while the bottom bar (tab 3) exists,
                        // so WebViewActivity opens even if forceNewActivity is false. With only
                        // drawers configured, the page replaces the main fragment instead.
                        if (tab.forceNewActivity || NavigationConfig.hasTab(context, 2) || NavigationConfig.hasTab(context, 3)) {
                            // If tab item is set to show as new activity, or view pager tab or bottom tab exists
                            openWebViewActivity(tabItem);// open WebViewActivity
                        } else {
                            showWebFragment(tabItem); //show in MainActivity
                        }
                        // menuIndex comes from the tag, so this closes the drawer that was
                        // clicked.
                        drawers[menuIndex].closeDrawer();
                    }
                }, new Object[]{(Integer) item.getTag(), (int) item.getIdentifier()});
                return true;
            }
        });

        // Put the drawer toggle at the toolbar
        if (!NavigationConfig.getConfig(context).hideToolbar) {
            dBuilder.withToolbar(toolbar);
        }

        // Stored so the click callback can close it by index.
        drawers[tabIndex] = dBuilder.build();
    }

    // Builds DrawerItems as an array. Sub items are created as Expandables
    public  IDrawerItem[] buildDrawerItems(ArrayList<NavigationConfig.TabItem> tabItems, int drawerIndex) {
        List<IDrawerItem> drawerItems =  new ArrayList<>();

        for (int i = 0; i < tabItems.size(); i++) {
            AbstractDrawerItem drawerItem;
            if (tabItems.get(i).type == 2) { // if sub item exists, create as expandable
                drawerItem = new ExpandableDrawerItem();
                ((ExpandableDrawerItem) drawerItem).withName(tabItems.get(i).name);
                // Expandable parents only open and close their children; they never stay selected.
                drawerItem.withSelectable(false);
                ((ExpandableDrawerItem) drawerItem).withSubItems(buildDrawerItems(tabItems.get(i).children, drawerIndex));// recursively create sub items
            } else {
                if (tabItems.get(i).type==0){ //Menu item
                    drawerItem = new PrimaryDrawerItem();
                    drawerItem.withIdentifier(tabItems.get(i).itemId);
                    ((PrimaryDrawerItem)drawerItem).withName(tabItems.get(i).name);

                }
                else { //Section header
                    drawerItem = new SectionDrawerItem();
                    ((SectionDrawerItem) drawerItem).withName(tabItems.get(i).name);
                }
            }
            // Add icon (section headers have none)
            if (!(drawerItem instanceof SectionDrawerItem) && tabItems.get(i).icon.length() > 3) {
                String icon_name = "faw_" + tabItems.get(i).icon.substring(3, tabItems.get(i).icon.length()).replaceAll("-", "_");
                try {
                    ((BaseDrawerItem) drawerItem).withIcon(FontAwesome.Icon.valueOf(icon_name));
                } catch (IllegalArgumentException e) {
                    // valueOf throws for an unknown name; the item is then kept without an icon.
                    Log.v("icon", "icon not found: " + icon_name);
                }
            }
            drawerItem.withTag(drawerIndex); // Input drawer Index for later reference
            drawerItems.add(drawerItem);
        }
        return drawerItems.toArray(new IDrawerItem[0]);
    }


    //Open item in WebViewActivity
    public void openWebViewActivity(NavigationConfig.TabItem tabItem) {
        // Sends the same seven fields that showWebFragment puts in its bundle, under the same
        // keys, so both paths build the same page.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("pageTitle", tabItem.title);
        intent.putExtra("pageType", tabItem.pageType);
        intent.putExtra("data", tabItem.data);
        intent.putExtra("dataType", tabItem.dataType);
        intent.putExtra("disableRefresh", tabItem.disableRefresh);
        intent.putExtra("enableZoom", tabItem.enableZoom);
        intent.putExtra("disableJavaScript", tabItem.disableJavaScript);
        startActivity(intent);
    }


    // Show fragment in main activity, replacing previous fragment
    public void showFragment(Fragment fragment) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Adds when the container is empty (the first page) and replaces afterwards, so one
        // fragment occupies R.id.fragment. No back-stack entry is made, so back never returns to
        // the previous page this way.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            t.add(R.id.fragment, fragment);
        } else {
            t.replace(R.id.fragment, fragment);
        }

        t.commit();
        // Recreates the options menu for the newly shown fragment.
        invalidateOptionsMenu();

    }

    // Creates Bundle to send to WebViewFragment i.e. create the webPage and display it
    public void showWebFragment(NavigationConfig.TabItem tabItem) {
        // Fields are copied one by one; the keys must match what WebViewActivity and
        // TabPagerAdapter use.
        Fragment fragment = new WebViewFragment();
        Bundle data = new Bundle();
        data.putString("pageTitle", tabItem.title);
        data.putInt("pageType", tabItem.pageType);
        data.putString("data", tabItem.data);
        data.putInt("dataType", tabItem.dataType);
        data.putBoolean("disableRefresh", tabItem.disableRefresh);
        data.putBoolean("enableZoom", tabItem.enableZoom);
        data.putBoolean("disableJavaScript", tabItem.disableJavaScript);
        fragment.setArguments(data);
        showFragment(fragment);
    }

    // Pass activity results on to the web fragments
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to every matching web fragment in the manager, then to the web fragment in
        // R.id.fragment when the loop passed it by.
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on to all web fragments
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible() && fragment instanceof WebViewFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        // Pass on to the main fragment
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (mainFragment != null && mainFragment instanceof WebViewFragment && !mainFragment.isVisible()) {
            mainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    // Pass permission results on to the web fragments, whose chrome clients ask through the activity
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only visible web fragments receive the result. The request code is passed on unchanged,
        // so each fragment can match its own request.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible() && fragment instanceof WebViewFragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    // Check for webview backpress.
    @Override
    public void onBackPressed() {
        // Order: first any visible web fragment goes back in its history. If none does and the
        // back stack is empty, the web fragment in R.id.fragment is tried. Only after that does
        // the activity handle back itself.
        if (!webFragmentHandledBack(getSupportFragmentManager())) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
                if ((mainFragment instanceof WebViewFragment) && (((WebViewFragment) mainFragment)).goBack()) {
                    return;
                }
            }
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The returned config is not used here; the call runs before setContentView and before any
        // navigation is built.
        NavigationConfig.getConfig(this);
        setContentView(R.layout.activity_main);
        // An empty app id string skips Mobile Ads initialization.
        if (getResources().getString(R.string.admob_app_id).length() > 0) {// Initialize admob
            MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        }

        // setting toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A hidden toolbar also keeps addDrawer from attaching drawer toggles to it.
        if (NavigationConfig.getConfig(context).hideToolbar) {// Hide toolbar if needed
            toolbar.setVisibility(View.GONE);
        }
        LinearLayout bottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        BottomSheetBehavior.from(bottomSheet);
        // The helper is not stored; it works on the sheet passed to it.
        new BottomSheetHelper(this,bottomSheet);

        RateView rateview = (RateView)findViewById(R.id.rateview);
        // The rating view is linked to the bottom sheet that contains it.
        rateview.setParentView(bottomSheet);

        FrameLayout fragmentLayout = (FrameLayout) findViewById(R.id.fragment);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (NDViewPager) findViewById(R.id.pager);

        // ViewPagerTabs: If a viewPager tab exists, display tabs at top of screen
        if (NavigationConfig.hasTab(context, 2)) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // Only onTabSelected acts, moving the pager to the tapped tab's position.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            });
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Asks the pager's parents not to intercept its touch events.
            viewPager.requestDisallowInterceptTouchEvent(true);
            // Fills the tab strip from the adapter's page titles and keeps tabs and pages in step.
            tabLayout.setupWithViewPager(viewPager);
        } else {// If no viewPager tabs exist, hide
            // No pager: pages are shown in R.id.fragment instead.
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            fragmentLayout.setVisibility(View.VISIBLE);
        }

        // Side menu drawers
        addDrawer(1, Gravity.END);// the menu from right
        addDrawer(0, Gravity.START);// the menu from left


        // BottomNavigation: If a bottom navigation tab exists, display bottom tabs
        BottomNavigationView bottomNavigationView = findViewById(R.id.navigationView);

        if (NavigationConfig.hasTab(context, 3)) { // 3: bottom navigation tab exists
            Menu menu = bottomNavigationView.getMenu();
            ArrayList<NavigationConfig.TabItem> tab = NavigationConfig.getTab(context, 3).items;//3: index of bottom navigation tab

            // Assign bottom navigation tab items, including icons
            for (int i = 0; i < tab.size(); i++) {
                // The menu item id is the list position i, which the listener uses to find the
                // TabItem again in tab.items.
                MenuItem item = menu.add(0, i, 0, tab.get(i).name);
                if (tab.get(i).icon.length() > 3) {// Icon
                    String icon_name = "faw_" + tab.get(i).icon.substring(3, tab.get(i).icon.length()).replaceAll("-", "_");
                    try {
                        IconicsDrawable drawable = new IconicsDrawable(this);
                        drawable.icon(FontAwesome.Icon.valueOf(icon_name));
                        drawable.color(ContextCompat.getColor(context, R.color.bottom_navigation_icon_color));
                        // Icons are tinted with the bottom_navigation_icon_color resource at 20dp;
                        // an unknown name leaves the item with only its title.
                        drawable.sizeDp(20);
                        item.setIcon(drawable);
                    } catch (IllegalArgumentException e) {
                        Log.v("icon", "icon not found: " + icon_name);
                    }
                }
            }
            bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // The tab is looked up again at click time.
                    NavigationConfig.TabConfig tab = NavigationConfig.getTab(context, 3);//3: index of bottom navigation tab
                    final NavigationConfig.TabItem tabItem = tab.items.get(item.getItemId());

                    // Unlike drawer clicks, the bottom bar being present does not force a new
                    // activity; only forceNewActivity or a pager tab does.
                    if (tab.forceNewActivity || NavigationConfig.hasTab(context, 2)) {// If tab item is set to show as new activity, or view pager tab exists
                        openWebViewActivity(tabItem);
                    } else {
                        showWebFragment(tabItem);
                    }
                    return true;
                }
            });
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }

        // Main fragment replace as default, if no ViewTabs exists
        if (!NavigationConfig.hasTab(context, 2)) {

            int defaultTabIndex; // index of the main fragment
            if (NavigationConfig.hasTab(context, 3)) {//if bottom navigation exists set that as defualt
                defaultTabIndex = 3;
            } else if (NavigationConfig.hasTab(context, 0)) {//if drawer nav
                defaultTabIndex = 0;
            } else {
                defaultTabIndex = 1;
            }
            int defaultItemIndex = NavigationConfig.getTab(context, defaultTabIndex).defaultPage;///the default item from the defualt tab to display
            ArrayList<NavigationConfig.TabItem> tabItems = NavigationConfig.getTab(context, defaultTabIndex).items;
            // A defaultPage at or past the end of the list leaves the container empty.
            if (tabItems.size() > defaultItemIndex) {
                showWebFragment(tabItems.get(defaultItemIndex));
            }
        }


        // Setting up ads
        backgroundLayout = (LinearLayout) findViewById(R.id.background_layout);
        adView = (AdView) findViewById(R.id.adView);


        // Created even when pager tabs exist, since drawer clicks always go through it.
        interstitialAd = new InterstitialAdHelper(this, getResources().getString(R.string.interstitial_ad), null);// initialize interstitial ad
        interstitialAd.loadAd(null);// load interstital ad

        // Setting up banner ad
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        AdRequest adRequest = adRequestBuilder.build();
        // A string longer than one character loads the banner. Otherwise the view is destroyed and
        // removed from its parent, so it takes no space.
        if (getResources().getString(R.string.banner_ad_unit_id_bottom).length() > 1) {
            adView.loadAd(adRequest);
        } else {
            if (adView != null) {
                adView.destroy();
            }
            if (backgroundLayout != null) {
                backgroundLayout.removeView(adView);
            }
        }
    }


    // Destroy interstitial ad
    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            // Released before the activity is torn down.
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    // Pause interstitial ad
    @Override
    public void onPause() {
        if (interstitialAd != null) {
            interstitialAd.pause();
        }
        super.onPause();
    }

    // Resume interstitial ad
    @Override
    public void onResume() {
        super.onResume();
        // Resumed only after super.onResume, the reverse of the order used in onPause.
        if (interstitialAd != null) {
            interstitialAd.resume();
        }
    }

    // View Pager Adapter
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NavigationConfig.getTabTitles(context, 2).length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return NavigationConfig.getTabTitles(context, 2)[position];
        }


        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is already in the
         * manager. Each new fragment gets the same seven arguments that showWebFragment uses.
         */
        @Override
        public Fragment getItem(int position) {
            WebViewFragment fragment = new WebViewFragment();
            Bundle data = new Bundle();
            data.putString("pageTitle", NavigationConfig.getTab(context, 2).items.get(position).title);
            data.putInt("pageType", NavigationConfig.getTab(context, 2).items.get(position).pageType);
            data.putString("data", NavigationConfig.getTab(context, 2).items.get(position).data);
            data.putInt("dataType", NavigationConfig.getTab(context, 2).items.get(position).dataType);
            data.putBoolean("disableRefresh", NavigationConfig.getTab(context, 2).items.get(position).disableRefresh);
            data.putBoolean("enableZoom", NavigationConfig.getTab(context, 2).items.get(position).enableZoom);
            data.putBoolean("disableJavaScript", NavigationConfig.getTab(context, 2).items.get(position).disableJavaScript);
            fragment.setArguments(data);
            return fragment;

        }
    }
}
