/*
 * Runs one family life cycle through the screens against StandIn's server. The first account
 * creates a family that needs approval, the second finds it by search and applies, and the first
 * approves it from the request list. familyOf reads membership directly from the server's users
 * map, where 0 means none; FamilyJobsTest shares it, and openFromSearch is the search-to-page path
 * that test also uses. The order of logins matters, because each screen acts as whichever account
 * logged in last.
 */
package com.obtalin.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.activity.WalletTest;
import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.family.activity.FamilyApplyActivity;
import com.obtalin.family.activity.FamilyCreateActivity;
import com.obtalin.family.activity.FamilyEditFragment;
import com.obtalin.family.activity.FamilySearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import stubs.server.Api;

/** Families: aria creates one that needs approval, bo finds it and asks to join, aria approves. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @SuppressWarnings("unchecked")
    static int familyOf(int uid) throws Exception {
        // Reads the private users map by reflection. A uid with no record, or no family value,
        // throws NullPointerException; a user outside any family reads as 0.
        Field users = Api.class.getDeclaredField("users");
        users.setAccessible(true);
        return (Integer) ((Map<Integer, Map<String, Object>>) users.get(StandIn.server().api)).get(uid).get("family");
    }

    @Test
    public void aFamilyIsCreatedJoinedOnRequestAndTheRequestApproved() throws Exception {
        WalletTest.login("aria", "aria-pass");
        int aria = Configure.getInstance().getLastUid();
        // Mode 0 with id -1 is the create flow; its form appears in fl_container2 after btn_create
        // is tapped.
        FamilyCreateActivity create = Robolectric.buildActivity(FamilyCreateActivity.class,
                FamilyCreateActivity.createIntent(RuntimeEnvironment.getApplication(), 0, -1)).setup().get();
        create.findViewById(R.id.btn_create).performClick();
        StandIn.await("the family form", () -> create.getSupportFragmentManager().findFragmentById(R.id.fl_container2) != null);
        FamilyEditFragment form = (FamilyEditFragment) create.getSupportFragmentManager().findFragmentById(R.id.fl_container2);
        // Instead of using the picture picker, a small file is written to the cache and set as the
        // cover path.
        File cover = new File(create.getCacheDir(), "cover.png");
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        form.coverPath = cover.getPath();
        ((TextView) form.requireView().findViewById(R.id.tv_name)).setText("Night Owls");
        ((TextView) form.requireView().findViewById(R.id.edit_introduction)).setText("we sing late");
        // Join style 1 makes joining need approval, as the unchanged family after the request
        // shows.
        form.joinStyleIndex = 1;
        form.requireView().findViewById(R.id.action_right).performClick();
        StandIn.await("the price dialog", () -> form.confirmDialog != null && form.confirmDialog.getView() != null);
        // Confirming the price dialog creates the family, after which the screen finishes.
        form.confirmDialog.requireView().findViewById(R.id.btn_confirm).performClick();
        StandIn.await("the family", () -> create.isFinishing());
        int family = familyOf(aria);
        // A positive id shows that the creator now belongs to the family.
        assertTrue(family > 0);

        WalletTest.login("bo", "bo-pass");
        int bo = Configure.getInstance().getLastUid();
        // openFromSearch needs exactly one result for "night".
        FamilyActivity page = openFromSearch("night");
        StandIn.await("the family info", () -> page.presenter.familyInfo != null);
        page.findViewById(R.id.btn_manage).performClick();
        StandIn.await("the join dialog", () -> page.joinDialog != null && page.joinDialog.getView() != null);
        page.joinDialog.requireView().findViewById(R.id.btn_confirm).performClick();
        // The request has been sent, but the applicant is still outside the family.
        StandIn.await("the join request", () -> !page.presenter.joining);
        assertEquals(0, familyOf(bo));

        // The creator logs back in to review the request.
        WalletTest.login("aria", "aria-pass");
        FamilyApplyActivity applies = Robolectric.buildActivity(FamilyApplyActivity.class,
                FamilyApplyActivity.newIntent(0, family, RuntimeEnvironment.getApplication())).setup().get();
        StandIn.await("the join requests", () -> applies.adapter != null && applies.adapter.getDataCount() == 1);
        // Approving removes the request from the list and makes the applicant a member.
        StandIn.row(applies.recyclerView, 0).findViewById(R.id.btn_agreed).performClick();
        StandIn.await("the approval", () -> applies.adapter.getDataCount() == 0);
        assertEquals(family, familyOf(bo));
    }

    /** Searches the families for the text, as a user types it, and opens the one found. */
    static FamilyActivity openFromSearch(String text) {
        FamilySearchActivity search = Robolectric.buildActivity(FamilySearchActivity.class).setup().get();
        // The text is put in the search field and the search button is tapped, as a user would do.
        search.searchEdit.setText(text);
        search.findViewById(R.id.search_go_btn).performClick();
        // Exactly one hit is required; any other count keeps this condition waiting.
        StandIn.await("the search result", () -> search.adapter.getDataCount() == 1);
        // Opens the first result as a tap would, with no view passed.
        search.onItemClick(null, 0);
        Activity[] next = new Activity[1];
        // follow is retried until the started activity is a FamilyActivity.
        StandIn.await("the family page", () -> (next[0] = StandIn.follow(search)) instanceof FamilyActivity);
        return (FamilyActivity) next[0];
    }
}
