/*
 * Drives MainActivity under Robolectric with TestServer started before each test, and checks its
 * bottom bar. The first screen shows the home tiles. The tool tab swaps them for the fragment
 * tagged "tool", and the home tab brings them back. The member and contact tabs launch separate
 * activities instead of switching fragments.
 */
package com.elredor.passportphoto.view.main.activity;

import android.content.Intent;
import android.os.Looper;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.view.sonview.my.ContactmeActivity;
import com.elredor.passportphoto.view.sonview.my.MembersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: MainActivity opens on the home tab, and the bar reaches the other three. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void server() throws Exception {
        // Runs before each test, so every activity built below meets a running server.
        TestServer.start();
    }

    @Test
    public void opensOnHomeTabAndBarReachesTheOtherThree() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.sizeone).isShown());
        assertTrue(activity.findViewById(R.id.allsize).isShown());

        activity.findViewById(R.id.tab_tool).performClick();
        // The fragment transaction from the tab click is queued on the main looper. Idling runs it
        // before visibility is checked; without this, sizeone could still read as shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.sizeone).isShown());
        // The tool fragment's views sit inside its own view, so setsizely is found through the
        // fragment looked up by its tag rather than through the activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tool").getView()
                .findViewById(R.id.setsizely).isShown());
        activity.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.sizeone).isShown());

        activity.findViewById(R.id.tab_member).performClick();
        // Each intent is checked through the shadow's record. getNextStartedActivity also consumes
        // the entry, so the contact check sees only the intent from its own click.
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(MembersActivity.class.getName(), members.getComponent().getClassName());
        activity.findViewById(R.id.tab_contact).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactmeActivity.class.getName(), contact.getComponent().getClassName());
    }
}
