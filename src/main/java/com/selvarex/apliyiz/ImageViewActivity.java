/*
 * Shows one image from the "url" extra in a zoomable BigImageView, with that URL as the screen
 * title and a share menu item that sends the URL as plain text. onCreate initializes
 * BigImageViewer with the Glide loader before setContentView inflates the layout that holds the
 * BigImageView. The image source, the title and the shared text all come from that one string.
 */
package com.selvarex.apliyiz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.github.piasy.biv.view.BigImageView;

public class ImageViewActivity extends AppCompatActivity {

    Toolbar toolbar;

    Context context;

    /**
     * Starts empty and is overwritten in onCreate by the "url" extra; getStringExtra returns null
     * when the extra is missing.
     */
    String url="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context=this;
        BigImageViewer.initialize(GlideImageLoader.with(this));
        setContentView(R.layout.activity_imageview);
        url=getIntent().getStringExtra("url");

        // setting toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow finishes this screen instead of going to a parent activity.
                finish();
            }
        });
        setTitle(url);

        // setting image view
        BigImageView imageView = findViewById(R.id.image);
        imageView.showImage(Uri.parse(url));
        // Center-crop is the starting scale; the user can still zoom from there.
        imageView.setInitScaleType(BigImageView.INIT_SCALE_TYPE_CENTER_CROP);
    }


    //Creating Menus
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_viewer_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }


    // Menu actions handler
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.share) {// Share

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // Shares the link itself, not the image bytes.
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(sendIntent, "Share link"));

        }


        // The share branch does not return true itself; for every item, including share, the
        // result comes from the superclass.
        return super.onOptionsItemSelected(item);
    }
}
