/*
 * Covers SearchActivity against TestServer. It opens the screen from AllsizeActivity's search bar,
 * then searches by the keyboard action, the search button, a hot word and a history chip. It also
 * checks the empty-result text and the text shown when the server can't be reached. History is
 * kept through SharedUtil under searchnamelist, so a second SearchActivity opened in the same test
 * reads chips written by the first. The search helper is only for queries expected to find nothing
 * or to fail.
 */
package com.elredor.passportphoto.view.sonview.home;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.api.ApiRetrofit;
import com.elredor.passportphoto.utils.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;

import static com.elredor.passportphoto.view.sonview.home.AllsizeActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen: history, searches by key, icon, chip and hot word, no-result and error states. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * Waits for tv_no_date to be shown and returns its text. A query that finds matches would
     * leave this wait unsatisfied.
     */
    private static String search(SearchActivity s, String query) throws Exception {
        ((EditText) s.findViewById(R.id.searchedittext)).setText(query);
        s.findViewById(R.id.searchtext).performClick();
        TextView none = s.findViewById(R.id.tv_no_date);
        TestServer.idleUntil(() -> none.isShown());
        return none.getText().toString();
    }

    @Test
    public void searchBarOpensEmptyHistoryAndSearchKeyListsMatches() throws Exception {
        AllsizeActivity allsize = Robolectric.buildActivity(AllsizeActivity.class).setup().get();
        allsize.findViewById(R.id.searchly).performClick();
        Intent intent = shadowOf(allsize).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // With no saved history, the history image and text are shown and the chip list is hidden.
        assertTrue(s.findViewById(R.id.historyimage).isShown() && s.findViewById(R.id.historytext).isShown());
        assertFalse(s.findViewById(R.id.rllist).isShown());

        EditText input = s.findViewById(R.id.searchedittext);
        input.setText("护照");
        // onEditorAction with IME_ACTION_SEARCH imitates the keyboard's search key rather than the
        // search button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = s.findViewById(R.id.rl);
        TestServer.idleUntil(() -> results.getChildCount() > 0);
        // The titles of the first two rows are joined without a separator, so one assertion checks
        // both rows in order.
        assertEquals("护照证件照", row(results, 0, R.id.title) + row(results, 1, R.id.title));
    }

    @Test
    public void emptyQueryHotWordAndChipSearchAndHistoryIsKeptNewestFirst() throws Exception {
        SearchActivity s = open();
        RecyclerView results = s.findViewById(R.id.rl);
        // An empty query is sent; the first result title must contain the given word.
        s.findViewById(R.id.searchtext).performClick();
        TestServer.idleUntil(() -> row(results, 0, R.id.title).contains("证件照"));
        RecyclerView words = s.findViewById(R.id.rv);
        // Tapping the second hot word runs its own search, and its first title must replace the
        // list's old first row.
        words.getChildAt(1).performClick();
        TestServer.idleUntil(() -> row(results, 0, R.id.title).equals("大学英语四六级考试"));
        assertEquals("暂无搜索数据", search(s, "无此尺寸"));

        // A new activity reads the history saved by the three searches above. Now that entries
        // exist the history text is hidden, and the chips list them newest first, with the
        // no-result query leading.
        SearchActivity again = open();
        assertFalse(again.findViewById(R.id.historytext).isShown());
        RecyclerView chips = again.findViewById(R.id.rllist);
        // Waits for exactly three chips so the joined text below includes all of them.
        TestServer.idleUntil(() -> chips.getChildCount() == 3);
        assertEquals("无此尺寸四六级证件照", row(chips, 0, R.id.text) + row(chips, 1, R.id.text) + row(chips, 2, R.id.text));
        chips.getChildAt(1).performClick();
        RecyclerView found = again.findViewById(R.id.rl);
        TestServer.idleUntil(() -> row(found, 0, R.id.title).equals("大学英语四六级考试"));
    }

    @Test
    public void historyKeepsTheFifteenNewest() throws Exception {
        SearchActivity s = open();
        // Sixteen searches that find nothing. Only the fifteen newest, 16 down to 2, may remain,
        // so the first one is dropped.
        for (int i = 1; i <= 16; i++) {
            search(s, "无" + i);
        }
        StringBuilder newest = new StringBuilder();
        for (int i = 16; i >= 2; i--) {
            newest.append(",\"无").append(i).append('"');
        }
        // History is stored as a JSON object holding a list array. The expected list is built
        // newest first, and substring(1) cuts the leading comma.
        assertEquals("{\"list\":[" + newest.substring(1) + "]}", SharedUtil.getString("searchnamelist"));
    }

    @Test
    public void unreachableBackendShowsNetworkFault() throws Exception {
        // The ApiRetrofit singleton lives in the static field instance. The test replaces it
        // through reflection, and the finally block restores both the field and the system proxy
        // so later tests get the real client.
        Field field = ApiRetrofit.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object real = ApiRetrofit.getInstance();
        ProxySelector system = ProxySelector.getDefault();
        // A client built while every request is routed through a closed port.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            Constructor<ApiRetrofit> make = ApiRetrofit.class.getDeclaredConstructor();
            make.setAccessible(true);
            // The target is null because the field is static; the new client is built by the
            // private constructor while the loopback proxy is the default.
            field.set(null, make.newInstance());
            // With the server unreachable, the no-data view shows the network error text instead
            // of the empty-result text.
            assertEquals("网络故障，请检查网络", search(open(), "护照"));
        } finally {
            ProxySelector.setDefault(system);
            field.set(null, real);
        }
    }
}
