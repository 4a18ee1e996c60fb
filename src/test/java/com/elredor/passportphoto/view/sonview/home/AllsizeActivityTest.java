/*
 * Covers AllsizeActivity, which has a category strip (typerl) and a size list (typelistrl), both
 * filled from TestServer. One test reaches it from a home tile and checks the order of the strip.
 * The other taps a category, checks which chip takes the theme colour, and follows a size row into
 * SizedetailsActivity. The row helper is also used by SearchActivityTest.
 */
package com.elredor.passportphoto.view.sonview.home;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.view.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The size browser: opened from a home category tile; category chips and size rows. */
@RunWith(RobolectricTestRunner.class)
public class AllsizeActivityTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    /** Text of view id in row i of a list, "" when there is no such row. */
    static String row(RecyclerView list, int i, int id) {
        // getChildAt only returns rows the RecyclerView has laid out, so a position past them
        // reads as empty text instead of throwing.
        return list.getChildAt(i) == null ? "" : ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w1000dp")
    public void homeTileOpensBrowserWithItsCategoryFirstThenTheRestByQuanzhong() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.homebottom3).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AllsizeActivity.class.getName(), intent.getComponent().getClassName());
        AllsizeActivity activity = Robolectric.buildActivity(AllsizeActivity.class, intent).setup().get();
        RecyclerView types = activity.findViewById(R.id.typerl);
        RecyclerView sizes = activity.findViewById(R.id.typelistrl);
        // Both lists fill after the server answers, so the test waits for the first size row
        // before reading anything.
        TestServer.idleUntil(() -> sizes.getChildCount() > 0);
        String strip = "";
        for (int i = 0; i < 9; i++) {
            strip += row(types, i, R.id.name) + " ";
        }
        assertEquals("学历考试 公务员 生活证件 普通尺寸 外语考试 职业资格 财务会计 医药卫生  ", strip);
        assertEquals("全国计算机等级考试（150*210）", row(sizes, 0, R.id.title));
    }

    @Test
    public void tappedCategoryIsMarkedAndListedAndItsSizeOpensDetails() throws Exception {
        AllsizeActivity activity = Robolectric.buildActivity(AllsizeActivity.class).setup().get();
        RecyclerView types = activity.findViewById(R.id.typerl);
        RecyclerView sizes = activity.findViewById(R.id.typelistrl);
        // Waiting for the default category's first title makes sure the first load is done.
        // Otherwise the later wait could be satisfied by, or overwritten with, a late first
        // response.
        TestServer.idleUntil(() -> row(sizes, 0, R.id.title).equals("国家公务员考试"));
        types.getChildAt(1).performClick();
        TestServer.idleUntil(() -> row(sizes, 0, R.id.title).equals("驾驶证（无回执）"));
        int theme = activity.getColor(R.color.colorapptheme);
        // The tapped chip shows colorapptheme while the first chip falls back to textdark, so
        // selection moves rather than accumulating.
        assertEquals(theme, ((TextView) types.getChildAt(1).findViewById(R.id.name)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.textdark), ((TextView) types.getChildAt(0).findViewById(R.id.name)).getCurrentTextColor());

        sizes.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The row's intent is fed straight into a new SizedetailsActivity, whose title view must
        // show the tapped size.
        SizedetailsActivity details = Robolectric.buildActivity(SizedetailsActivity.class, intent).setup().get();
        assertEquals("驾驶证（无回执）", ((TextView) details.findViewById(R.id.tv_sign_in)).getText().toString());
    }
}
