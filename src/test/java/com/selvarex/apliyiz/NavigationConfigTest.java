/*
 * Unit-tests NavigationConfig.parseConfig and its lookups on JSON strings, with no Android
 * runtime. parse stores the result in the static NavigationConfig.config, which the lookups read
 * when given a null context, and reset clears that field after each test so no config leaks into
 * the next.
 */
package com.selvarex.apliyiz;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NavigationConfigTest {

    static NavigationConfig.NavConfig parse(String json) {
        // Single quotes are swapped for double quotes so the JSON fits in Java literals; because
        // of the swap, no value in these tests can contain an apostrophe.
        return NavigationConfig.config = NavigationConfig.parseConfig(json.replace('\'', '"'));
    }

    @After
    public void reset() {
        NavigationConfig.config = null;
    }

    @Test
    public void tabSlotsAndFlags() {
        NavigationConfig.NavConfig config = parse("{'startNavigation':{'items':[]},'endNavigation':{'forceNewActivity':1,'items':[]},"
                + "'topTab':{'forceNewActivity':2,'defaultPage':3,'items':[]},'hideToolbar':2}");
        // The slots are left drawer, right drawer, top tab and bottom tab, in that order; a flag
        // given as 1 reads true and as 2 reads false, and an absent section leaves its slot null.
        assertFalse(config.tabs[0].forceNewActivity);
        assertTrue(config.tabs[1].forceNewActivity);
        assertFalse(config.tabs[2].forceNewActivity);
        assertEquals(3, config.tabs[2].defaultPage);
        assertNull(config.tabs[3]);
        assertFalse(NavigationConfig.hasTab(null, 3));
        assertFalse(config.hideToolbar);
        assertTrue(parse("{'hideToolbar':1}").hideToolbar);
    }

    @Test
    public void itemsAndPages() {
        parse("{'bottomTab':{'items':[{'name':'A','type':1},{'name':'B','type':0,'children':[{'name':'C','page':"
                + "{'title':'Cee','datatype':1,'data':'c.com','disablerefresh':1,'enablezoom':1,'disablejavascript':1}}]},"
                + "{'name':'D','page':{'dataType':1,'disableRefresh':1}}]},'topTab':{'items':[{'name':'E'}]}}");
        // Item numbers run depth-first through children within one tab: A is 1, B 2, B's child C
        // 3, D 4, so 5 is past the end. B, given type 0 but holding children, comes back as type
        // 2.
        NavigationConfig.TabItem c = NavigationConfig.getItem(null, 3, 3);
        assertEquals("C", c.name);
        assertEquals("Cee", c.title);
        assertEquals(1, c.dataType);
        assertEquals("c.com", c.data);
        assertTrue(c.disableRefresh && c.enableZoom && c.disableJavaScript);
        assertEquals(2, NavigationConfig.getItem(null, 3, 2).type);
        NavigationConfig.TabItem d = NavigationConfig.getItem(null, 3, 4);
        assertEquals(0, d.dataType); // only lower-case page keys count
        assertFalse(d.disableRefresh);
        assertNull(NavigationConfig.getItem(null, 3, 5));
        assertEquals(1, NavigationConfig.getItem(null, 2, 1).itemId); // ids restart per tab
        // Titles list only the top-level items, so the child C is absent.
        assertArrayEquals(new String[]{"A", "B", "D"}, NavigationConfig.getTabTitles(null, 3));
    }

    @Test
    public void parseErrorsKeepWhatWasParsed() {
        NavigationConfig.NavConfig config = parse("{'startNavigation':{'defaultPage':1,'items':[{'name':'A'},{'name':'B','type':'x'},{'name':'C'}]},"
                + "'endNavigation':{'defaultPage':2},'hideToolbar':'yes'}");
        // A parse error ends that list but keeps what came before and the other sections: B's
        // non-numeric type leaves the left drawer with only A, the right drawer keeps its
        // defaultPage with null items, and the bad hideToolbar stays false. Text that isn't JSON
        // still yields a config, with empty slots.
        assertEquals(1, config.tabs[0].items.size());
        assertEquals("A", config.tabs[0].items.get(0).name);
        assertEquals(2, config.tabs[1].defaultPage);
        assertNull(config.tabs[1].items);
        assertFalse(config.hideToolbar);
        assertNull(NavigationConfig.parseConfig("not json").tabs[0]);
    }
}
