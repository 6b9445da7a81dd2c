/*
 * Reads a JSON asset named config.json, turns it into a tree of navigation settings and caches the
 * result in a static field for later lookups. loadConfig reads the asset and passes the text to
 * parseConfig, which fills up to four tab slots (start, end, top, bottom) and a toolbar flag.
 * parseTab reads the options for one tab, resets the shared item id counter and hands the item
 * array to parseItems, which recurses into children. Accessors call getConfig first, so the first
 * lookup loads the file, and later lookups index tabs by slot and search items by id. JSON errors
 * are printed, and whatever was parsed up to that point is returned.
 */
package com.selvarex.apliyiz;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationConfig {

    /**
     * Cached result of the last successful loadConfig. It stays null until the first accessor
     * call, and it also stays null if the asset cannot be read.
     */
    public static NavConfig config = null;

    public static class NavConfig {

        /**
         * Fixed slots: 0 start, 1 end, 2 top, 3 bottom. A slot stays null when its key is absent
         * from the JSON.
         */
        TabConfig [] tabs = new TabConfig[4];
        boolean hideToolbar = false;

        public NavConfig() {
        }
    }

    public static class TabConfig {

        ArrayList<TabItem> items;

        boolean forceNewActivity = true;
        int defaultPage = 0;

        public TabConfig() {

        }
    }

    public static class TabItem {

        int itemId;

        int type = 0;
        String name = "";
        String icon = "";
        /* Page Data */
        String title = "";
        int pageType = 0;
        int dataType = 0;
        String data = "";

        boolean disableRefresh;
        boolean enableZoom;
        boolean disableJavaScript;

        ArrayList<TabItem> children = new ArrayList<TabItem>();
    }

    /**
     * Shared by every recursive parseItems call. parseTab resets it to 1, so ids are unique only
     * within one tab.
     */
    private static int itemIdCounter;

    public static NavConfig parseConfig(String jsonConfig) {
        NavConfig config = new NavConfig();
        try {
            JSONObject menu = new JSONObject(jsonConfig);
            JSONObject tab;

             if (menu.has("startNavigation")) {// Start Navigation
                tab = menu.getJSONObject("startNavigation");
                config.tabs[0] = parseTab(tab);
            }
            if (menu.has("endNavigation")) { // End Navigation
                tab = menu.getJSONObject("endNavigation");
                config.tabs[1] = parseTab(tab);
            }
            if (menu.has("topTab")) { // Top Tab
                tab = menu.getJSONObject("topTab");
                config.tabs[2] = parseTab(tab);
            }
            if (menu.has("bottomTab")) { // Bottom Tab
                tab = menu.getJSONObject("bottomTab");
                config.tabs[3] = parseTab(tab);
            }

            if (menu.has("hideToolbar")) { // Hide Toolbar
                // Only the integer 1 counts as true. Any other number gives false. The per-page
                // flags below follow the same rule.
                config.hideToolbar = 1 == menu.getInt("hideToolbar");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    public static TabConfig parseTab(JSONObject tab) {

        TabConfig stab = new TabConfig();
        try {
            if (tab.has("defaultPage"))
                stab.defaultPage = tab.getInt("defaultPage");
            else
                stab.defaultPage = 0;

            // The flag is false when the key is missing, which overrides the field default of
            // true.
            stab.forceNewActivity = (tab.has("forceNewActivity") && 1 == tab.getInt("forceNewActivity"));

            // If "items" is absent, this throws, the exception is caught below, and items stays
            // null.
            JSONArray itemArray = tab.getJSONArray("items");
            itemIdCounter = 1;
            stab.items = parseItems(itemArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stab;
    }

    public static ArrayList<TabItem> parseItems(JSONArray itemArray) {
        ArrayList<TabItem> items = new ArrayList<TabItem>();
        try {
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itemRoot = itemArray.getJSONObject(i);

                TabItem item = new TabItem();
                // Ids are given depth-first, with a parent numbered before its children. For
                // example, [A, B{children [C, D]}, E] gives A=1, B=2, C=3, D=4, E=5.
                item.itemId = itemIdCounter++;
                item.type = 0; // default item type: 0
                if (itemRoot.has("icon")) {
                    item.icon = itemRoot.getString("icon");
                }
                if (itemRoot.has("name")) {
                    item.name = itemRoot.getString("name");
                }

                if (itemRoot.has("type")) {
                    item.type = itemRoot.getInt("type");
                } else {
                    item.type = 0;
                }

                if (itemRoot.has("page")) {
                    JSONObject page = itemRoot.getJSONObject("page");

                    if (page.has("title")) {
                        item.title = page.getString("title");
                    }

                    if (page.has("datatype")) {
                        item.dataType = page.getInt("datatype");
                    } else {
                        item.dataType = 0;
                    }
                    if (page.has("data")) {
                        item.data = page.getString("data");
                    }
                    if (page.has("disablerefresh")) {
                        item.disableRefresh = 1 == page.getInt("disablerefresh");
                    } else {
                        item.disableRefresh = false;
                    }
                    if (page.has("enablezoom")) {
                        item.enableZoom = 1 == page.getInt("enablezoom");
                    } else {
                        item.enableZoom = false;
                    }
                    if (page.has("disablejavascript")) {
                        item.disableJavaScript = 1 == page.getInt("disablejavascript");
                    } else {
                        item.disableJavaScript = false;
                    }
                }
                if (itemRoot.has("children")) {
                    // Having children forces type 2 whatever "type" said. findItem only descends
                    // into items of type 2.
                    item.type = 2; // submenu
                    item.children = parseItems(itemRoot.getJSONArray("children"));
                }
                items.add(item);
            }
        } catch (JSONException e) {
            // An error partway through ends the loop. Items already added are still returned,
            // while the failing item and any after it are dropped.
            e.printStackTrace();
        }
        return items;
    }

    public static NavConfig getConfig(Context context) {
        if (config == null) {
            // If loading fails, config stays null and the caller receives null.
            loadConfig(context);
        }
        return config;
    }

    public static TabConfig getTab(Context context, int tabIndex) {
        getConfig(context);
        // tabIndex must be 0 to 3. The slot may be null, so callers can check hasTab first.
        return config.tabs[tabIndex];
    }

    public static String[] getTabTitles(Context context, int tabIndex) {
        getConfig(context);
        String[] titles = new String[config.tabs[tabIndex].items.size()];
        for (int i = 0; i < config.tabs[tabIndex].items.size(); i++)
            titles[i] = config.tabs[tabIndex].items.get(i).name;
        return titles;
    }

    public static TabItem getItem(Context context, int tabIndex, int itemId) {
        return findItem(getTab(context, tabIndex).items, itemId);
    }

    /**
     * Searches depth-first and returns the first item whose id matches. It returns null when no
     * item matches at any depth.
     */
    private static TabItem findItem(ArrayList<TabItem> items, int itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).itemId == itemId)
                return items.get(i);
            else if (items.get(i).type == 2) {
                TabItem item = findItem(items.get(i).children, itemId);
                if (item != null)
                    return item;
            }
        }
        return null;
    }

    public static boolean hasTab(Context context, int tabIndex) {
        getConfig(context);
        return config.tabs[tabIndex] != null;
    }

    public static NavConfig loadConfig(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("config.json");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            // Returns without touching the cached config.
            return null;
        }

        // Stores the parsed tree in the static cache and returns it in one step.
        return config = parseConfig(json);

    }
}
