package com.obtalin.family;

import static com.obtalin.family.FamilyTest.familyOf;
import static com.obtalin.StandIn.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.StandIn;
import com.obtalin.activity.WalletTest;
import com.obtalin.family.activity.FamilyActivity;
import com.obtalin.family.activity.FamilyApplyActivity;
import com.obtalin.family.activity.FamilyCreateActivity;
import com.obtalin.family.activity.FamilyEditFragment;
import com.obtalin.family.activity.FamilyManageActivity;
import com.obtalin.family.activity.FamilyRankActivity;
import com.obtalin.family.activity.FamilyRankFragment;
import com.obtalin.family.adapter.FamilyManageAdapter;
import com.obtalin.family.dialog.SingleChoiceDialog;
import com.obtalin.family.model.FamilyContributeInfo;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.model.FamilyMemberInfo;
import com.obtalin.im.ChatJobsTest;
import com.obtalin.im.ChatJobsTest.Peer;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.ktv.KtvRoomEditActivity;
import com.obtalin.model.FeedInfo;
import com.obtalin.util.NumberRangeWatcher;

import app.family.listeners.ReportOptionsListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.server.Api;

/** Families: search and join, news, contributions, rank, report, members, leaving, editing, removal; roles, join states, errors. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

    /**
     * Runs once before every test in the class; the result of StandIn.server() is discarded, and
     * the call is made only for its effect.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Reads a private field of Api by name, through reflection on the api held by
     * StandIn.server(), so tests can inspect the server's stored state directly.
     */
    static Object serverField(String name) throws Exception {
        // getDeclaredField finds private fields but not inherited ones, and it throws
        // NoSuchFieldException on an unknown name.
        Field f = Api.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(StandIn.server().api);
    }

    /**
     * The unchecked cast assumes the server's families field is a map from family id to a map of
     * that family's attributes, such as name, honor, limit, pic and roomId.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> family(int id) {
        // Wraps any reflection failure in an AssertionError, so callers, including the lambdas
        // passed to StandIn.await, need not declare checked exceptions; an unknown id returns null
        // from Map.get.
        try {
            return ((Map<Integer, Map<String, Object>>) serverField("families")).get(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A new account (password pass-123) on the stand-in server. */
    static Peer fresh(String account) throws Exception {
        // The pwd parameter carries the password Base64-encoded from its UTF-8 bytes, while the
        // account name doubles as the nickname.
        ChatJobsTest.http(null, "cmd=user._register&user=" + account + "&nickname=" + account + "&pwd="
                + Base64.getEncoder().encodeToString("pass-123".getBytes(StandardCharsets.UTF_8)));
        return new Peer(account, "pass-123");
    }

    /**
     * joinType 0 lets a user join at once (the first test finds the joiner a member right away),
     * while 1 holds a join as a request for review; the returned familyId is what every later
     * lookup uses.
     */
    static int setUp(Peer owner, String name, int joinType) throws Exception {
        return owner.call("cmd=family.setUpFamily&name=" + name + "&desc=we+sing&limit=50&joinType=" + joinType).getInt("familyId");
    }

    /**
     * Builds and fully sets up a FamilyActivity for the given id, then waits for the presenter to
     * load the family info, so callers can click its buttons immediately.
     */
    static FamilyActivity open(int family) {
        FamilyActivity page = Robolectric.buildActivity(FamilyActivity.class,
                FamilyActivity.newIntent(family, RuntimeEnvironment.getApplication())).setup().get();
        StandIn.await("the family info", () -> page.presenter.familyInfo != null);
        return page;
    }

    /** Taps entry index of the row menu of the member at position. */
    static void rowMenu(FamilyManageActivity manage, int position, int index) {
        // Opens the menu through the row's img_more button; rows whose button is GONE cannot be
        // driven this way.
        StandIn.row(manage.recyclerView, position).findViewById(R.id.img_more).performClick();
        StandIn.await("the row menu", () -> manage.getSupportFragmentManager().findFragmentByTag("AttenDialogFragment") != null);
        AttenDialogFragment menu = (AttenDialogFragment) manage.getSupportFragmentManager().findFragmentByTag("AttenDialogFragment");
        ((ListView) menu.requireView().findViewById(R.id.list)).performItemClick(null, index, index);
        // Every menu choice here leads to a confirmation dialog, and nothing is sent until its
        // confirm button is pressed.
        StandIn.await("the confirmation", () -> manage.confirmDialog != null && manage.confirmDialog.getView() != null);
        manage.confirmDialog.confirmButton.performClick();
    }

    /**
     * Linear search by uid because the server's member order is not fixed; returns -1 when the uid
     * is absent.
     */
    static int positionOf(FamilyManageAdapter adapter, int uid) {
        for (int i = 0; i < adapter.getDataCount(); i++) if (adapter.getMember(i).uid == uid) return i;
        return -1;
    }

    @Test
    public void aMemberFindsJoinsContributesSeesNewsAndRankReportsAndLeaves() throws Exception {
        // A Peer built with an explicit password logs into an existing account rather than
        // registering one, unlike fresh.
        Peer aria = new Peer("aria", "aria-pass");
        int family = setUp(aria, "Larks", 0);
        // The joiner is logged in, so every later screen is seen as lark2 while aria stays the
        // creator.
        int bo = fresh("lark2").uid;
        WalletTest.login("lark2", "pass-123");

        // Searching "lark" must find the family named Larks created just above.
        FamilyActivity page = FamilyTest.openFromSearch("lark");
        // A one-element array so the await lambda can store the followed activity; lambdas may
        // only capture effectively final locals.
        Activity[] next = new Activity[1];
        StandIn.await("the family news", () -> page.presenter.familyInfo != null && page.presenter.dynamicAdapter.feeds != null
                && !page.presenter.dynamicAdapter.feeds.isEmpty());
        // Before the join, every news item on the page belongs to the creator.
        for (Object feed : page.presenter.dynamicAdapter.feeds) assertEquals(aria.uid, ((FeedInfo) feed).userId);
        // a work's news, of a work published today: it shows the time of day, not a date (it showed 1970-01-01)
        View news = row(page.dynamicRecycler, 1);
        String type = ((TextView) news.findViewById(R.id.feed_item_type)).getText().toString();
        assertTrue(type, List.of(page.getString(R.string.publish_this_song), page.getString(R.string.publish_this_chorus)).contains(type));
        String time = ((TextView) news.findViewById(R.id.feed_item_publish)).getText().toString();
        assertTrue(time, time.matches("\\d{2}:\\d{2}"));

        // For a non-member the manage button opens the join dialog; after the join the same button
        // leads to the member list instead.
        page.findViewById(R.id.btn_manage).performClick();
        StandIn.await("the join dialog", () -> page.joinDialog != null && page.joinDialog.getView() != null);
        page.joinDialog.requireView().findViewById(R.id.btn_confirm).performClick();
        StandIn.await("the join", () -> !page.presenter.joining);
        // joinType 0 makes the join immediate, so the server already lists bo in the family.
        assertEquals(family, familyOf(bo));
        assertEquals(page.getString(R.string.member), page.manageButton.getText().toString());

        page.findViewById(R.id.btn_contribution).performClick();
        StandIn.await("the contribution card", () -> page.contributeDialog != null && page.contributeDialog.getView() != null);
        page.contributeDialog.contributeInput.setText("5");
        page.contributeDialog.submitButton.performClick();
        // The contribution of 5 becomes the family's honor of 5 on the server, which shows the
        // family started at 0.
        StandIn.await("the contribution", () -> Integer.valueOf(5).equals(family(family).get("honor")));
        // Tab 1 is the contribution rank; its adapter is created lazily, hence the null check
        // inside the wait.
        page.tabLayout.getTabAt(1).select();
        StandIn.await("the contribution rank", () -> page.presenter.devoteRankAdapter != null
                && page.presenter.devoteRankAdapter.items.size() == 1);
        FamilyContributeInfo first = (FamilyContributeInfo) page.presenter.devoteRankAdapter.items.get(0);
        assertEquals(bo, first.uid);
        assertEquals(5, first.contribute);

        FamilyRankActivity rank = Robolectric.buildActivity(FamilyRankActivity.class).setup().get();
        FamilyRankFragment[] ranks = new FamilyRankFragment[1];
        // The rank fragment is found by scanning the fragment manager, since it is waited for
        // without a known tag or id.
        StandIn.await("the family rank", () -> {
            for (Fragment f : rank.getSupportFragmentManager().getFragments()) if (f instanceof FamilyRankFragment) ranks[0] = (FamilyRankFragment) f;
            return ranks[0] != null && ranks[0].rankAdapter != null && !ranks[0].rankAdapter.items.isEmpty();
        });
        assertEquals("Larks", ((FamilyInfo) ranks[0].rankAdapter.items.get(0)).name);

        // Option 0 of the report menu is driven directly through the listener rather than through
        // the menu UI.
        new ReportOptionsListener(page).onOptionClick(0, 0, null);
        StandIn.await("the report question", () -> page.alertDialog != null && page.alertDialog.getView() != null);
        page.alertDialog.confirmButton.performClick();
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> reports = (List<Map<String, Object>>) serverField("reports");
        // The report's content is matched as text containing "id":family, for example "id":7 for
        // family 7.
        StandIn.await("the report", () -> reports.stream().anyMatch(r -> "familyReport".equals(r.get("type"))
                && String.valueOf(r.get("content")).contains("\"id\":" + family)));

        page.findViewById(R.id.btn_manage).performClick();
        StandIn.await("the members", () -> (next[0] = StandIn.follow(page)) instanceof FamilyManageActivity);
        FamilyManageActivity manage = (FamilyManageActivity) next[0];
        // Exactly two members: the creator aria and the new member bo, so positions are 0 and 1.
        StandIn.await("the member list", () -> manage.adapter.getDataCount() == 2);
        int me = positionOf(manage.adapter, bo);
        // With two rows, 1 - me is the creator's row: for me = 0 it is row 1, and for me = 1 it is
        // row 0. A plain member gets no menu on it.
        assertEquals(View.GONE, StandIn.row(manage.recyclerView, 1 - me).findViewById(R.id.img_more).getVisibility());
        rowMenu(manage, me, 0);
        // Leaving closes the member list, and the server then reports family 0 for bo.
        StandIn.await("leaving", manage::isFinishing);
        assertEquals(0, familyOf(bo));
    }

    @Test
    public void theCreatorEditsTheFamilyAndItsPictureAndRemovesAMember() throws Exception {
        Peer aria = fresh("owl1");
        Peer bo = fresh("owl2");
        int family = setUp(aria, "Owls", 0);
        // bo joins through a direct server call, and joinType 0 makes bo a member before the
        // screens open.
        bo.call("cmd=family.applyJoinFamily&familyId=" + family);
        WalletTest.login("owl1", "pass-123");

        // Mode 1 with the family id opens the form on an existing family, whereas mode 0 with -1
        // in the creation test opens a blank one.
        FamilyCreateActivity edit = Robolectric.buildActivity(FamilyCreateActivity.class,
                FamilyCreateActivity.createIntent(RuntimeEnvironment.getApplication(), 1, family)).setup().get();
        FamilyEditFragment form = (FamilyEditFragment) edit.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The form is ready only once its save action is visible, so clicks made before then could
        // act on an unloaded form.
        StandIn.await("the family form", () -> form.getView() != null && form.actionRightText.getVisibility() == View.VISIBLE);
        form.requireView().findViewById(R.id.rl_photos).performClick();
        pickFromMenu(form);
        StandIn.pickPicture(edit, true);
        // The picture is uploaded as soon as it is picked, before the form is saved.
        StandIn.await("the picture", () -> String.valueOf(family(family).get("pic")).contains("/files/"));
        form.nameText.setText("Night Owls");
        form.actionRightText.performClick();
        StandIn.await("the edit", edit::isFinishing);
        assertEquals("Night Owls", family(family).get("name"));

        FamilyManageActivity manage = Robolectric.buildActivity(FamilyManageActivity.class,
                FamilyManageActivity.createIntent(RuntimeEnvironment.getApplication(), family, 1)).setup().get();
        StandIn.await("the member list", () -> manage.adapter.getDataCount() == 2);
        // As creator, entry 1 of bo's row menu removes bo.
        rowMenu(manage, positionOf(manage.adapter, bo.uid), 1);
        StandIn.await("the removal", () -> manage.adapter.getDataCount() == 1);
        assertEquals(0, familyOf(bo.uid));
    }

    /** The first view of this type in the tree. */
    private static <T extends View> T view(View tree, Class<T> type) {
        // Depth-first, parent before children: the root itself is returned if it matches, so a
        // RecyclerView passed in returns at once.
        if (type.isInstance(tree)) return type.cast(tree);
        // Leaves have no children, so the instanceof test ends the loop on them; null comes back
        // only when no view in the subtree matches.
        for (int i = 0; tree instanceof ViewGroup && i < ((ViewGroup) tree).getChildCount(); i++) {
            T found = view(((ViewGroup) tree).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** "Gallery" in the family form's photo menu. */
    private static void pickFromMenu(FamilyEditFragment form) {
        AttenDialogFragment[] menu = new AttenDialogFragment[1];
        // The photo menu lives in the form's child fragment manager, not the activity's.
        StandIn.await("the photo menu", () -> (menu[0] = (AttenDialogFragment) form.getChildFragmentManager()
                .findFragmentByTag("AttenDialogFragment")) != null && menu[0].getView() != null);
        ((ListView) menu[0].requireView().findViewById(R.id.list)).performItemClick(null, 1, 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFamilyCostsWhatItsSizeCostsAndItsRoomTakesThePicturesAndNotice() throws Exception {
        Peer owner = fresh("lark1");
        WalletTest.login("lark1", "pass-123");
        // The balance in beans before creation, so the family's price can be checked as a
        // difference afterward.
        int gold = WalletTest.balance(owner.uid, "bean");
        FamilyCreateActivity create = Robolectric.buildActivity(FamilyCreateActivity.class,
                FamilyCreateActivity.createIntent(RuntimeEnvironment.getApplication(), 0, -1)).setup().get();
        // btn_create opens the creation form in fl_container2, unlike the edit form, which lives
        // in fl_container.
        create.findViewById(R.id.btn_create).performClick();
        StandIn.await("the family form", () -> create.getSupportFragmentManager().findFragmentById(R.id.fl_container2) != null);
        FamilyEditFragment form = (FamilyEditFragment) create.getSupportFragmentManager().findFragmentById(R.id.fl_container2);
        form.requireView().findViewById(R.id.rl_photos).performClick();
        pickFromMenu(form);
        StandIn.pickPicture(create, true);
        form.nameText.setText("Larks");
        ((android.widget.TextView) form.requireView().findViewById(R.id.edit_introduction)).setText("early songs");
        form.requireView().findViewById(R.id.rl_size).performClick();
        SingleChoiceDialog[] sizes = new SingleChoiceDialog[1];
        StandIn.await("the sizes", () -> (sizes[0] = (SingleChoiceDialog) form.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SingleChoiceDialog).findFirst().orElse(null)) != null);
        // Row 2 of the size choices sets the family's size, and the two assertions below tie it to
        // a limit of 100 and a cost of 300 beans.
        row(view(sizes[0].requireDialog().getWindow().getDecorView(), RecyclerView.class), 2).performClick();
        form.requireView().findViewById(R.id.action_right).performClick();
        StandIn.await("the price dialog", () -> form.confirmDialog != null && form.confirmDialog.getView() != null);
        // The price dialog must be confirmed before the family is created and charged.
        form.confirmDialog.requireView().findViewById(R.id.btn_confirm).performClick();
        StandIn.await("the family", create::isFinishing);
        int id = familyOf(owner.uid);
        assertEquals(100, family(id).get("limit"));
        // Checks the exact charge; a balance of 1000 beans, for example, must drop to 700.
        assertEquals(gold - 300, WalletTest.balance(owner.uid, "bean"));

        FamilyActivity page = open(id);
        StandIn.await("the room entry", () -> page.dynamicHeaderView.familyInfo != null);
        // The header's container leads from the family page to its room editor, the activity
        // StandIn.follow returns.
        page.dynamicHeaderView.flContainer.performClick();
        KtvRoomEditActivity edit = (KtvRoomEditActivity) StandIn.follow(page);
        for (int view : new int[]{R.id.ktv_edit_cover_layout, R.id.ktv_edit_bg_layout}) {
            edit.findViewById(view).performClick();
            StandIn.await("the photo menu", () -> edit.getSupportFragmentManager().findFragmentByTag("PhotoOptionDialog") != null);
            ((BottomOptionsDialog) edit.getSupportFragmentManager().findFragmentByTag("PhotoOptionDialog")).optionsList.performItemClick(null, 1, 1);
            // The second argument is true only for the cover and false for the background.
            StandIn.pickPicture(edit, view == R.id.ktv_edit_cover_layout);
        }
        edit.findViewById(R.id.room_announcement_layout).performClick();
        StandIn.await("the notice editor", () -> edit.noticeFragment != null && edit.noticeFragment.inputEdit != null);
        edit.noticeFragment.inputEdit.setText("Dawn");
        // Back closes the notice editor and keeps "Dawn" in place, after which action_right saves
        // the room.
        edit.findViewById(R.id.action_back).performClick();
        edit.findViewById(R.id.action_right).performClick();
        // A roomId other than 0 shows that the family now has a room, and the editor must also
        // have finished.
        StandIn.await("the family room", () -> (Integer) family(id).get("roomId") != 0 && edit.isFinishing());
        Map<String, Object> room = ((Map<Integer, Map<String, Object>>) serverField("rooms")).get((Integer) family(id).get("roomId"));
        assertEquals("Dawn", room.get("desc"));
        // Both the icon and the background must be uploaded files under /files/up/.
        assertTrue(String.valueOf(room.get("icon")).contains("/files/up/"));
        assertTrue(String.valueOf(room.get("background")).contains("/files/up/"));
        assertEquals(200, room.get("topUsers"));
    }

    @Test
    public void eachRoleGetsTheRowMenusItMayUse() {
        // A bare host activity is enough, because this test drives the adapter alone, without the
        // server.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FamilyManageAdapter adapter = new FamilyManageAdapter(host);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        adapter.items = new ArrayList<>();
        // Position values 1, 2 and 0 stand for creator, manager and member, as the role argument
        // does below.
        int[][] members = {{1, 1}, {2, 2}, {3, 2}, {4, 0}}; // uid, position: creator, two managers, a member
        for (int[] m : members) {
            FamilyMemberInfo info = new FamilyMemberInfo();
            info.uid = m[0];
            info.position = m[1];
            adapter.items.add(info);
        }
        list.setAdapter(adapter);
        // viewer uid, role -> which rows (creator, manager 2, manager 3, member) show a menu
        int[][] cases = {{1, 1, 0, 1, 1, 1}, {2, 2, 0, 1, 0, 0}, {4, 0, 0, 0, 0, 1}};
        for (int[] c : cases) {
            // The viewer is set through the shared AppData token, which the adapter reads when
            // binding rows; notifyDataSetChanged forces a rebind for each case.
            AppData.instance.tokenInfo.uid = c[0];
            adapter.mode = c[1];
            adapter.notifyDataSetChanged();
            for (int i = 0; i < members.length; i++) {
                assertEquals("viewer " + c[0] + " row " + i, c[2 + i] == 1 ? View.VISIBLE : View.GONE,
                        StandIn.row(list, i).findViewById(R.id.img_more).getVisibility());
            }
        }
    }

    @Test
    public void aChoiceDialogShownAgainListsItsChoicesAgain() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SingleChoiceDialog dialog = new SingleChoiceDialog();
        Bundle args = new Bundle();
        args.putStringArray("data", new String[]{"anyone", "by review"});
        dialog.setArguments(args);
        dialog.showNow(host.getSupportFragmentManager(), null);
        dialog.dismiss();
        // Runs the pending dismissal before the second show; otherwise the second show would
        // overlap the dialog still being removed.
        host.getSupportFragmentManager().executePendingTransactions();
        dialog.showNow(host.getSupportFragmentManager(), null);
        // The adapter of the reshown dialog's list must still be the dialog's own adapter, so the
        // choices appear again.
        assertEquals(dialog.adapter, view(dialog.requireDialog().getWindow().getDecorView(), RecyclerView.class).getAdapter());
    }

    @Test
    public void pullingUpPastTheLastJoinRequestKeepsTheRequestsShown() throws Exception {
        // joinType 1, so the request from wren2 stays pending rather than making wren2 a member.
        int family = setUp(fresh("wren1"), "Wrens", 1);
        fresh("wren2").call("cmd=family.applyJoinFamily&familyId=" + family);
        WalletTest.login("wren1", "pass-123");
        // The 0 passed here is also passed in the later test; the screen shows the family's
        // pending join requests to its creator.
        FamilyApplyActivity applies = Robolectric.buildActivity(FamilyApplyActivity.class,
                FamilyApplyActivity.newIntent(0, family, RuntimeEnvironment.getApplication())).setup().get();
        StandIn.await("the join request", () -> applies.adapter != null && applies.adapter.getDataCount() == 1);
        // Pulling up asks for the next page, which is empty because there is only one request.
        applies.onPullUpToRefresh();
        // Waits for loading to end, since the count is only meaningful after the empty page has
        // arrived.
        StandIn.await("the next, empty page", () -> !applies.loading);
        assertEquals(1, applies.adapter.getDataCount());
    }

    @Test
    public void aPastedContributionTooLongForAnIntIsCutToTheLimit() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditText input = new EditText(host);
        // as the contribution card bounds its input
        input.addTextChangedListener(new NumberRangeWatcher(input, 99999));
        // Fourteen digits exceed an int's maximum of 2147483647, and the watcher cuts the text to
        // the five digits that fit under 99999.
        input.setText("12345678901234");
        assertEquals("12345", input.getText().toString());
    }

    @Test
    public void requestsWaitForReviewRefusalsAndServerErrorsReachTheUser() throws Exception {
        // joinType 1 holds finch2's join as a request; finch1 is the creator.
        int reviewed = setUp(fresh("finch1"), "Finches", 1);
        int bo = fresh("finch2").uid;
        WalletTest.login("finch2", "pass-123");

        FamilyActivity page = open(reviewed);
        page.findViewById(R.id.btn_manage).performClick();
        StandIn.await("the join dialog", () -> page.joinDialog != null && page.joinDialog.getView() != null);
        page.joinDialog.requireView().findViewById(R.id.btn_confirm).performClick();
        StandIn.await("the request", () -> !page.presenter.joining);
        // The toast confirms that the request was sent, while the server shows finch2 still
        // without a family.
        assertEquals(page.getString(R.string.family_join_request_push_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, familyOf(bo));

        // Id 424242 is assumed absent on the server; the error toast ends with the server's code
        // in parentheses.
        Robolectric.buildActivity(FamilyActivity.class, FamilyActivity.newIntent(424242, RuntimeEnvironment.getApplication())).setup();
        StandIn.await("the missing family's error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("(" + Api.NO_FAMILY + ")"));

        // Switches to the creator, who alone can see and refuse the request.
        WalletTest.login("finch1", "pass-123");
        FamilyApplyActivity applies = Robolectric.buildActivity(FamilyApplyActivity.class,
                FamilyApplyActivity.newIntent(0, reviewed, RuntimeEnvironment.getApplication())).setup().get();
        StandIn.await("the join requests", () -> applies.adapter != null && applies.adapter.getDataCount() == 1);
        StandIn.row(applies.recyclerView, 0).findViewById(R.id.btn_reject).performClick();
        StandIn.await("the refusal", () -> applies.adapter.getDataCount() == 0);
        assertEquals(0, familyOf(bo));

        // Still logged in as finch1, who creates nothing here; crow1 creates Crows, and finch1
        // tries to join it.
        FamilyActivity other = open(setUp(fresh("crow1"), "Crows", 0));
        other.findViewById(R.id.btn_manage).performClick();
        StandIn.await("the join dialog", () -> other.joinDialog != null && other.joinDialog.getView() != null);
        other.joinDialog.requireView().findViewById(R.id.btn_confirm).performClick();
        StandIn.await("the refused join", () -> !other.presenter.joining);
        // The server refuses because finch1 already belongs to Finches, and the error code reaches
        // the user through the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(" + Api.IN_FAMILY + ")"));
        // The refused join leaves the logged-in user in the family they created.
        assertEquals(reviewed, familyOf(Configure.getInstance().getLastUid()));
    }
}
