/*
 * Signs in, switches the main screen to the KTV tab, and waits through StandIn.await for the tab
 * fragment, its presenter and a non-empty room list. It then clicks the first room and follows the
 * started activity to KtvLiveActivity. The join is checked on the live fragment and on the
 * KtvProtoController singleton, whose room id must match the clicked room.
 */
package com.obtalin.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.activity.MainActivity;
import com.obtalin.fragments.KRoomFragment;
import com.obtalin.ktv.beans.KtvRoomInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The KTV tab lists the seeded room; tapping it opens the live room, which joins it over the room protocol. */
@RunWith(RobolectricTestRunner.class)
public class KtvRoomTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void theRoomListShowsTheSeededRoomAndTappingItJoinsIt() throws Exception {
        MainActivity main = StandIn.signIn("aria", "aria-pass");
        Activity[] next = new Activity[1];
        main.findViewById(R.id.radio_ktv).performClick();
        StandIn.await("the KTV tab", () -> main.getSupportFragmentManager().findFragmentByTag("tab1") instanceof KRoomFragment
                && ((KRoomFragment) main.getSupportFragmentManager().findFragmentByTag("tab1")).presenter != null);
        KRoomFragment rooms = (KRoomFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
        StandIn.await("the room list", () -> rooms.presenter.adapter != null && !rooms.presenter.adapter.rooms.isEmpty());
        KtvRoomInfo room = rooms.presenter.adapter.rooms.get(0);
        assertEquals("Evening Room", room.roomName);

        // Called directly with position 0, the room read above, and a null view, so the click
        // handler must not need the view.
        rooms.onItemClick(null, 0);
        StandIn.await("the live room", () -> (next[0] = StandIn.follow(main)) instanceof KtvLiveActivity);
        KtvLiveActivity live = (KtvLiveActivity) next[0];
        StandIn.await("the join", () -> live.fragment != null && live.fragment.joinedRoom);
        assertTrue(KtvProtoController.getInstance().joined);
        assertEquals(room.roomId, KtvProtoController.getInstance().roomId);
    }
}
