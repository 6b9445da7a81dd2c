/*
 * Shows one page full-screen in a WebViewFragment, built from the intent extras that
 * MainActivity.openWebViewActivity sends; onCreate copies them into the fragment's arguments under
 * the same keys. The toolbar shows the page title, and its navigation arrow finishes the activity.
 * Activity results and permission results go to the fragment in R.id.fragment, and back presses
 * first let that fragment go back in its history.
 */
package com.selvarex.apliyiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class WebViewActivity extends AppCompatActivity {

    Context context;
    Toolbar toolbar;



    /**
     * Adds the fragment to R.id.fragment without removing anything already there and without a
     * back-stack entry.
     */
    public void replaceFragment(Fragment f)
    {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();

        t.add(R.id.fragment, f);
        t.commit();
        // Recreates the options menu so it reflects the added fragment.
        invalidateOptionsMenu();

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a WebViewFragment in the container receives the result; any other fragment gets
        // nothing.
        Fragment webFragment=getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (webFragment != null && webFragment instanceof WebViewFragment) {
            webFragment.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is passed on unchanged, so the fragment's chrome client can match its
        // own location request.
        Fragment webFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (webFragment != null && webFragment instanceof WebViewFragment) {
            webFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, this returns early when the fragment goes back in its own
        // history, and also when the container holds no WebViewFragment; only otherwise does super
        // handle the press.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (!(mainFragment instanceof WebViewFragment) || (((WebViewFragment)mainFragment)).goBack()) {
                return;
            }
        }
        super.onBackPressed();


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context=this;
        ///Get data
        int dataType = getIntent().getIntExtra("dataType",1);
        String pageTitle = getIntent().getStringExtra("pageTitle");
        int pageType = getIntent().getIntExtra("pageType",0);
        String data = getIntent().getStringExtra("data");
        Boolean disableRefresh = getIntent().getBooleanExtra("disableRefresh",false);
        Boolean enableZoom = getIntent().getBooleanExtra("enableZoom",false);
        Boolean disableJavaScript = getIntent().getBooleanExtra("disableJavaScript",false);

        /////load fragment
         Bundle b=new Bundle();
        b.putString("pageTitle",pageTitle);
        b.putInt("pageType",pageType);
        b.putInt("dataType",dataType);
        b.putString("data",data);
        b.putBoolean("disableRefresh" ,disableRefresh);
        b.putBoolean("enableZoom",enableZoom);
        b.putBoolean("disableJavaScript",disableJavaScript);

        // create webview fragment and show it
         Fragment webFragment = new WebViewFragment();
        webFragment.setArguments(b);
        // The fragment is added before the toolbar is set up; both come after setContentView,
        // which supplies R.id.fragment and R.id.toolbar.
        replaceFragment(webFragment);


        // setting up toolbar

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow finishes this activity rather than stepping back through page history.
                finish();
            }
        });
        // A null title from a missing extra leaves the toolbar title blank.
        setTitle(pageTitle);

    }
}
