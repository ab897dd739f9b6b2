/*
 * Drives the KTV room screen under Robolectric against a running server, with aria signed in on
 * the app and bo joined as a second member over his own socket. Each test acts by clicking real
 * views, then waits with StandIn.await for the server's answer to show up either in UI state or in
 * a message that bo receives. Bean balances are read through WalletTest before and after each paid
 * action. The server starts once for the class, the microphone is set up before every test, and
 * bo's socket is closed after it.
 */
package com.obtalin.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.activity.KtvVoteDetailsActivity;
import com.obtalin.activity.KtvVoteRecordListActivity;
import com.obtalin.activity.KtvVoteUserSelectActivity;
import com.obtalin.activity.RedEnvelopesGetActivity;
import com.obtalin.activity.WalletTest;
import com.obtalin.dialog.GiftGivingDialog;
import com.obtalin.dialog.KtvSoundsDialog;
import com.obtalin.dialog.KtvVoteSettingDialog;
import com.obtalin.event.KtvVote;
import com.obtalin.im.ChatJobsTest;
import com.obtalin.im.controller.SearchFriendsController;
import com.obtalin.dialog.RedEnvelopesDialog;
import com.obtalin.ktv.beans.gson.KtvRoomInfo2;
import com.obtalin.ktv.dialog.KtvShareCompatDialog;
import com.obtalin.ktv.fragments.ChosenSongDialogFragment;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.gson.RedEnvelopesRecordInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/** Gifts, red packets, votes and room search in a KTV room: aria runs the app, bo is a second member on his own connection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KtvLiveJobsTest.RealSleep.class)
public class KtvRoomExtrasTest {

    /**
     * Runs once for the whole class, so every test talks to the same server and the same room.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Set only by enterWithBo, so it stays null in the sound-effect and search tests; leave()
     * checks for that.
     */
    private KtvLiveJobsTest.Peer bo;

    /** The microphone in real time, as in the room's jobs: Robolectric's answers at once, and aria's turn on the mic queued voice until the heap was full. */
    @Before
    public void microphone() {
        // A fresh KtvLiveJobsTest instance is made only to reuse its microphone setup for this
        // class.
        new KtvLiveJobsTest().microphone();
    }

    @After
    public void leave() throws Exception {
        // The null check covers the tests that never bring bo into the room.
        if (bo != null) bo.socket.close();
    }

    /**
     * Aria enters first and bo joins the same roomId after her. It waits for onJoinRoom so that
     * later queue, gift and vote steps already count bo as a member.
     */
    private KtvLiveActivity enterWithBo() throws Exception {
        KtvLiveActivity live = KtvLiveJobsTest.enterRoom();
        bo = new KtvLiveJobsTest.Peer("bo", "bo-pass");
        bo.cmd("kara::joinRoom", String.valueOf(KtvLiveJobsTest.roomId()));
        bo.await("bo in the room", "type", "kara::onJoinRoom");
        return live;
    }

    /** The gift button of the room screen, its list loaded: [red packet, rose, red packet box, mic, crown]; and the balance, before which Send sends nothing. */
    private static GiftGivingDialog giftDialog(KtvLiveActivity live) {
        // The dialog is opened by the room fragment, so it is looked up in the child fragment
        // manager and not in the activity's.
        live.findViewById(R.id.btn_gift).performClick();
        GiftGivingDialog[] dialog = new GiftGivingDialog[1];
        StandIn.await("the gift list and the balance", () -> (dialog[0] = (GiftGivingDialog) live.fragment.getChildFragmentManager()
                .findFragmentByTag("GiftGivingDialog")) != null && dialog[0].presenter.adapter != null
                && dialog[0].presenter.adapter.getItemCount() == 5 && dialog[0].presenter.beans > 0);
        // Measuring and laying out the list by hand makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition returns holders for the positions the tests click.
        dialog[0].giftList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        dialog[0].giftList.layout(0, 0, 1080, 600);
        return dialog[0];
    }

    @Test
    public void aRoseForTheSingerIsPaidAndShownToTheRoom() throws Exception {
        KtvLiveActivity live = enterWithBo();
        // Bo queues a song so the room's current singer becomes bo, which makes him the receiver
        // of the gift sent below.
        bo.cmd("kara::joinQueue", "310", String.valueOf(bo.uid), new JSONObject().put("id", 0).put("name", "bo's song").toString());
        StandIn.await("bo on the mic", () -> KtvDataManager.instance.currentUid == bo.uid);
        GiftGivingDialog dialog = giftDialog(live);
        int aria = UserInfoManager.getInstance().myUid;
        // Read from the server before sending, so the drop can be checked exactly.
        int before = WalletTest.balance(aria, "bean");

        // Position 1 is the rose in the list order given above.
        dialog.giftList.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.sendView.performClick();
        // The message bo receives with type "21" carries the gift as JSON: its name, the sender
        // uid and the list of receivers.
        JSONObject gift = new JSONObject(bo.await("the rose in the room", "type", "21").getString("msg"));
        assertEquals("Rose", gift.getString("name"));
        assertEquals(aria, gift.getInt("uid"));
        assertEquals(bo.uid, gift.getJSONArray("receivers").getJSONObject(0).getInt("uid"));
        // The send button turning enabled again marks the server's reply, so the balances are only
        // compared after it. For example, a balance of 500 must read 490 both in the wallet and in
        // the gold label.
        StandIn.await("the gift reply", () -> dialog.sendView.isEnabled());
        assertEquals(before - 10, WalletTest.balance(aria, "bean"));
        assertEquals(String.valueOf(before - 10), dialog.goldView.getText().toString());
    }

    @Test
    public void aRedPacketIsSharedOutAndEachMemberOpensItOnce() throws Exception {
        KtvLiveActivity live = enterWithBo();
        GiftGivingDialog gifts = giftDialog(live);
        // The red packet at position 0 opens RedEnvelopesDialog on the activity's fragment
        // manager, so the wait searches there and not in the room fragment.
        gifts.targetGroup.check(R.id.gift_target_user_presenter);
        gifts.giftList.findViewHolderForAdapterPosition(0).itemView.performClick();
        RedEnvelopesDialog[] dialog = new RedEnvelopesDialog[1];
        StandIn.await("the red packet dialog", () -> (dialog[0] = (RedEnvelopesDialog) live.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof RedEnvelopesDialog).findFirst().orElse(null)) != null && dialog[0].submitButton != null);
        // 100 beans split into 2 shares, so each of the two members can open one.
        dialog[0].costInput.setText("100");
        dialog[0].countInput.setText("2");
        int aria = UserInfoManager.getInstance().myUid;
        int ariaBefore = WalletTest.balance(aria, "bean");
        int boBefore = WalletTest.balance(bo.uid, "bean");
        // Standard error is captured from the send until the packet's sound is waited for, so the
        // check below can look for any report naming the packet's sound file.
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(errors, true));
        dialog[0].submitButton.performClick();

        String sent = bo.await("the red packet in the room", "type", "28").getString("msg");
        // The type "28" message is Base64 of UTF-8 JSON whose data object holds the packet id that
        // bo needs to open it.
        JSONObject packet = new JSONObject(new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8)).getJSONObject("data");
        assertEquals(ariaBefore - 100, WalletTest.balance(aria, "bean"));
        // Bo opens the packet through the server call, using his own token.
        String open = "cmd=redpacket.openRoomPacket&packetId=" + packet.getInt("id") + "&room=" + KtvLiveJobsTest.roomId() + "&token=" + bo.token;
        int coin = KtvLiveJobsTest.call(open).getInt("coin");
        // A share strictly between 0 and 100 leaves a nonzero share for aria as well.
        assertTrue(coin > 0 && coin < 100);
        assertEquals(boBefore + coin, WalletTest.balance(bo.uid, "bean"));
        // Opening a second time answers with code 215035 and the same coin, and bo's balance must
        // not grow again.
        JSONObject again = KtvLiveJobsTest.call(open);
        assertEquals(215035, again.getInt("code"));
        assertEquals(coin, again.getInt("coin"));
        assertEquals(boBefore + coin, WalletTest.balance(bo.uid, "bean"));

        StandIn.await("the packet on aria's screen", () -> live.fragment.redEnvelopeView.getVisibility() == View.VISIBLE
                && live.fragment.redEnvelopeView.openButton.getVisibility() == View.VISIBLE);
        StandIn.await("the packet's sound", () -> live.presenter.redEnvelopeWaiting);
        System.setErr(stderr);
        assertFalse(errors.toString(), errors.toString().contains("ktv/sounds/red_envelopes.ogg"));
        // Aria opens the remaining share. If bo got 37, aria gets 63, and her balance ends at
        // ariaBefore - 100 + 63 = ariaBefore - 37.
        live.fragment.redEnvelopeView.openButton.performClick();
        JSONObject won = new JSONObject(new String(Base64.getDecoder().decode(bo.await("aria's share in the room", "type", "29")
                .getString("msg")), StandardCharsets.UTF_8));
        assertEquals(100 - coin, won.getInt("coin"));
        assertEquals(ariaBefore - coin, WalletTest.balance(aria, "bean"));

        live.fragment.redEnvelopeView.lookLuckyText.performClick();
        Activity[] next = new Activity[1];
        // The lucky-list link starts a new activity, and StandIn.follow is polled until that
        // activity is RedEnvelopesGetActivity.
        StandIn.await("who opened what", () -> (next[0] = StandIn.follow(live)) instanceof RedEnvelopesGetActivity);
        List<RedEnvelopesRecordInfo> records = ((RedEnvelopesGetActivity) next[0]).presenter.records;
        // The records list bo first and aria second, in the order the shares were opened, each
        // with its coins.
        assertEquals(List.of(bo.uid, aria), records.stream().map(x -> x.uid).collect(Collectors.toList()));
        assertEquals(List.of(coin, 100 - coin), records.stream().map(x -> x.coins).collect(Collectors.toList()));
    }

    @Test
    public void thePresenterFindsTheRoomsSoundEffects() throws Exception {
        KtvLiveActivity live = KtvLiveJobsTest.enterRoom();
        live.findViewById(R.id.btn_choose_song).performClick();
        ChosenSongDialogFragment[] pick = new ChosenSongDialogFragment[1];
        StandIn.await("the song picker", () -> (pick[0] = (ChosenSongDialogFragment) live.fragment.getChildFragmentManager()
                .findFragmentByTag("ChosenSongDialogFragment")) != null && pick[0].playButton != null);
        // Playing a song puts aria on the mic, and only then does presenterUid equal her uid.
        pick[0].playButton.performClick();
        int aria = UserInfoManager.getInstance().myUid;
        StandIn.await("aria on the mic", () -> KtvDataManager.instance.presenterUid == aria);
        try {
            // The finally clause takes aria off the queue even when an assertion fails, so later
            // tests do not start with her still on the mic.
            KtvLiveJobsTest.roomMenuItem(live, 0);
            KtvSoundsDialog[] sounds = new KtvSoundsDialog[1];
            StandIn.await("the sound effects", () -> (sounds[0] = (KtvSoundsDialog) live.getSupportFragmentManager()
                    .findFragmentByTag("KtvSoundsDialog")) != null && sounds[0].adapter != null && sounds[0].adapter.getItemCount() == 3);
            // The dialog must list exactly three effects, with Applause first.
            assertEquals("Applause", sounds[0].adapter.getItem(0).name);
        } finally {
            KtvProtoController.getInstance().leaveQueue();
        }
    }

    /** The vote entry of the owner's room menu. */
    private static KtvVoteSettingDialog voteDialog(KtvLiveActivity live) {
        live.findViewById(R.id.action_menu).performClick();
        KtvShareCompatDialog[] menu = new KtvShareCompatDialog[1];
        // !isRemoving() skips a menu dialog that is still being dismissed from an earlier opening.
        StandIn.await("the room menu", () -> (menu[0] = (KtvShareCompatDialog) live.fragment.getChildFragmentManager()
                .findFragmentByTag("KtvShareCompatDialog")) != null && !menu[0].isRemoving() && menu[0].menuList != null);
        ((KtvShareCompatDialog.ItemAdapter) menu[0].menuList.getAdapter()).listener.onItemClick(menu[0].menuList, 3);
        KtvVoteSettingDialog[] vote = new KtvVoteSettingDialog[1];
        StandIn.await("the vote settings", () -> (vote[0] = (KtvVoteSettingDialog) live.getSupportFragmentManager()
                .findFragmentByTag("KtvVoteSettingDialog")) != null && !vote[0].isRemoving() && vote[0].titleInput != null);
        return vote[0];
    }

    /** Picks the candidates on the vote's user screen: each nick searched, added and its row checked out of the search, then back out of the screen. */
    private static void chooseCandidates(KtvLiveActivity live, KtvVoteSettingDialog vote, String... nicks) {
        // The click only records an intent. The select screen is built from that intent because
        // Robolectric does not start it.
        vote.getView().findViewById(R.id.tv_vote_users).performClick();
        ActivityController<KtvVoteUserSelectActivity> screen = Robolectric.buildActivity(KtvVoteUserSelectActivity.class,
                Shadows.shadowOf(live).getNextStartedActivity()).setup();
        KtvVoteUserSelectActivity select = screen.get();
        SearchFriendsController search = select.searchController;
        for (String nick : nicks) {
            search.searchEditText.setText(nick);
            search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The search counts as done when loadStatus is 2 and there is exactly one result,
            // whose nickname matches the searched nick ignoring case.
            StandIn.await(nick + " found", () -> search.loadStatus == 2 && search.userAdapter.getCount() == 1
                    && search.userAdapter.inviteInfos.get(0).nickname.equalsIgnoreCase(nick));
            // getView inflates a fresh row, and its accept button adds that user to the selection.
            search.userAdapter.getView(0, null, search.resultListView).findViewById(R.id.accept).performClick();
            select.findViewById(R.id.action_back).performClick();
            // Each visible row's button tag must equal its data item, which checks that the rows
            // are bound in list order after every addition.
            for (int i = 0; i < select.userAdapter.dataList.size(); i++) {
                assertEquals(select.userAdapter.dataList.get(i), StandIn.row(select.findViewById(R.id.im_add_fri_layout), i).findViewById(R.id.btn).getTag());
            }
        }
        // The second back finishes the screen. Its result is then handed to the room by hand,
        // since Robolectric does not deliver it.
        select.findViewById(R.id.action_back).performClick();
        assertTrue(select.isFinishing());
        Shadows.shadowOf(live).receiveResult(select.getIntent(), Shadows.shadowOf(select).getResultCode(), Shadows.shadowOf(select).getResultIntent());
        screen.pause().stop().destroy();
    }

    @Test
    public void theOwnerHoldsAVoteAndItsRecordListsTheCandidates() throws Exception {
        KtvLiveActivity live = enterWithBo();
        int aria = UserInfoManager.getInstance().myUid;
        KtvVoteSettingDialog vote = voteDialog(live);
        vote.titleInput.setText("Best voice");
        chooseCandidates(live, vote, "aria", "bo");
        // The users label ends with the count of chosen candidates.
        assertTrue(vote.usersView.getText().toString().endsWith("(2)"));
        vote.getView().findViewById(R.id.tv_submit).performClick();
        assertEquals("Best voice", bo.await("the vote at bo", "type", "kara::onVoteStart").getJSONObject("data").getString("title"));
        StandIn.await("the vote settings closed", () -> !vote.isAdded());
        // Reopening the vote dialog while a vote runs and pressing cancel ends the vote, which bo
        // then sees as onVoteEnd.
        voteDialog(live).getView().findViewById(R.id.tv_cancel).performClick();
        bo.await("the vote's end at bo", "type", "kara::onVoteEnd");

        // The record list is opened directly for the room by its ROOM_ID extra.
        Intent room = new Intent(RuntimeEnvironment.getApplication(), KtvVoteRecordListActivity.class).putExtra("ROOM_ID", KtvLiveJobsTest.roomId());
        KtvVoteRecordListActivity records = Robolectric.buildActivity(KtvVoteRecordListActivity.class, room).setup().get();
        KtvVote.KtvVoteHistory[] record = new KtvVote.KtvVoteHistory[1];
        StandIn.await("the vote's record", () -> records.recordListFragment.dataAdapter != null
                && !records.recordListFragment.dataAdapter.dataList.isEmpty()
                && (record[0] = (KtvVote.KtvVoteHistory) records.recordListFragment.dataAdapter.dataList.get(0)) != null);
        // The history's type field must hold aria's uid, and the screen must have no
        // btn_del_contract view.
        assertEquals(aria, record[0].type);
        assertNull(records.findViewById(R.id.btn_del_contract));
        View row = StandIn.row(records.recordListFragment.controller.recyclerView, 0);
        assertEquals(record[0].title, ((TextView) row.findViewById(R.id.nick)).getText().toString());
        // The row's time must start with today's date in yyyy/MM/dd form.
        assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().startsWith(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
        row.performClick();
        KtvVoteDetailsActivity result = (KtvVoteDetailsActivity) StandIn.follow(records);
        StandIn.await("the candidates", () -> result.voteDetailsFragment.dataAdapter != null
                && result.voteDetailsFragment.dataAdapter.dataList.size() == 2);
        // The second candidate is bo, following the order in which the candidates were chosen.
        KtvVote.KtvVoteUser candidate = (KtvVote.KtvVoteUser) result.voteDetailsFragment.dataAdapter.dataList.get(1);
        assertEquals(bo.uid, candidate.userId);
        assertEquals(candidate.nickname, ((TextView) StandIn.row(result.voteDetailsFragment.controller.recyclerView, 1)
                .findViewById(R.id.nick)).getText().toString());
    }

    @Test
    public void theRoomSearchFindsTheEveningRoom() throws Exception {
        // Only signs in, without entering the room, because the search runs from its own screen.
        StandIn.signIn("aria", "aria-pass");
        KtvRoomSearchActivity search = Robolectric.buildActivity(KtvRoomSearchActivity.class).setup().get();
        search.mSearchInput.setText("evening");
        search.findViewById(R.id.search_go_btn).performClick();
        KtvRoomInfo2[] found = new KtvRoomInfo2[1];
        // The search text "evening" must bring back the room named "Evening Room", and that room's
        // id must match the test room.
        StandIn.await("the found room", () -> (found[0] = search.mPresenter.adapter.items.stream()
                .filter(i -> "Evening Room".equals(i.roomName)).findFirst().orElse(null)) != null);
        assertEquals(KtvLiveJobsTest.roomId(), found[0].roomId);
    }
}
