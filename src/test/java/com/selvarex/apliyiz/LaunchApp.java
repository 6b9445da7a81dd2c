/*
 * Rather than asserting anything, this test prints what a launch shows. It starts MainActivity on
 * the app's own configuration, prints the toolbar title, the drawers, the top tabs, the bottom
 * items and the main page, then renders the window into a PNG. The names helper is shared with the
 * other tests, which compare its output with expected drawer trees.
 */
package com.selvarex.apliyiz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (its Application and launcher activity), prints what the screen
 * shows and writes it to target/screen.png. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Screens.start(null);
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        // Index 0 holds the left drawer and 1 the right; a side with no drawer is null and
        // skipped.
        for (int i = 0; i < activity.drawers.length; i++) {
            if (activity.drawers[i] != null)
                System.out.println((i == 0 ? "Left" : "Right") + " drawer:" + names(activity.drawers[i].getDrawerItems(), "\n  "));
        }
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("Top tab: " + tabs.getTabAt(i).getText());
        Menu bottom = ((BottomNavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < bottom.size(); i++)
            System.out.println("Bottom item: " + bottom.getItem(i).getTitle());
        WebView webView = Screens.webView(activity);
        // A page given as HTML has no loaded URL, so its decoded HTML is printed instead.
        if (webView != null)
            System.out.println("Page: " + (shadowOf(webView).getLastLoadedUrl() != null
                    ? shadowOf(webView).getLastLoadedUrl() : Screens.html(webView)));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup; the native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * Walks a drawer tree depth-first, writing each item after indent and its children two spaces
     * deeper: under the indent newline plus two spaces, Help with the child About gives one line
     * for Help and a line for About indented by four spaces. An item that isn't Nameable prints
     * through its toString.
     */
    static String names(List<IDrawerItem> items, String indent) {
        StringBuilder text = new StringBuilder();
        for (IDrawerItem item : items) {
            text.append(indent).append(item instanceof Nameable ? ((Nameable) item).getName().getText() : item);
            if (item.getSubItems() != null)
                text.append(names(item.getSubItems(), indent + "  "));
        }
        return text.toString();
    }
}
