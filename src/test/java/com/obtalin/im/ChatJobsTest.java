/*
 * Drives the app's chat screens under Robolectric against the local server from StandIn.server(),
 * while Peer objects act as a second user through that server's HTTP API and its line-based chat
 * socket. Each test first sets the two accounts' server state through Peer.call (unfollow, off the
 * black list, or mutual follow), then signs the app in with signIn, opens screens through
 * IntentHelper and openChat, and polls with StandIn.await until the app or a peer's collected
 * events match. Server-side results are read straight from the Api object by reflection
 * (inServerSet, friendGroupOf, remarksOf). Peer.connect has to run before Peer.send, because send
 * writes to the socket that connect opens.
 */
package com.obtalin.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.obtalin.AppCacheDir;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.activity.BlackListActivity;
import com.obtalin.activity.UserInfoActivity;
import com.obtalin.activity.WalletTest;
import com.obtalin.activity.WebViewActivity;
import com.obtalin.activity.WorkActivity;
import com.obtalin.adapter.BlackListAdapter;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.dialog.InputDialog;
import com.obtalin.fragments.ContentEditFragment;
import com.obtalin.im.adapter.ChatAdapter;
import com.obtalin.im.controller.ChatController;
import com.obtalin.im.fragments.IMChatFragment;
import com.obtalin.im.fragments.IMFragment;
import com.obtalin.im.fragments.IMGroupManageFragment;
import com.obtalin.im.fragments.IMGroupMoveToFragment;
import com.obtalin.im.fragments.MessageFragment;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.model.IMFriendGroup;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.ChatRecordHelper;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.AppUtils;
import com.obtalin.util.IntentHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import stubs.server.Api;

/** Chat: photos and voices through im.upload, history from SQLite, push lines, unread counts, follow and black list from a chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Runs once before the tests so the server is up before any Peer logs in; later code calls
     * StandIn.server() again for its chat port, base URL and api field.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** A user of the stand-in server talking plain HTTP (and, once connected, the plain chat protocol). */
    public static final class Peer {
        public final int uid;
        public final String nick;
        final String token;
        /**
         * Written by the reader thread from connect and read by the test thread through events, so
         * it is a concurrent queue; nothing ever removes from it, so counts taken through events
         * are cumulative since this Peer connected.
         */
        final ConcurrentLinkedQueue<JSONObject> got = new ConcurrentLinkedQueue<>();
        /**
         * Null until connect runs; line and send fail before that.
         */
        Socket socket;

        /**
         * Logs in over http with no token; the password travels Base64-encoded inside the query,
         * and uid, nick and token all come from the response's user object.
         */
        public Peer(String account, String password) throws Exception {
            JSONObject user = http(null, "cmd=user._login&type=1&user=" + account + "&pwd="
                    + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8))).getJSONObject("user");
            uid = user.getInt("uid");
            // Takes nickname if present, else nick, else an empty string.
            nick = user.optString("nickname", user.optString("nick"));
            token = user.getString("token");
        }

        /**
         * Opens a raw socket to the server's chat port and starts a reader before sending the
         * login line, then blocks until the server's im::onLogined event has arrived in got.
         */
        void connect() throws Exception {
            socket = new Socket("127.0.0.1", StandIn.server().imPort());
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    // Each server message is one JSON object per line; any exception, including
                    // the socket closing or a line that is not JSON, ends the loop.
                    for (String line; (line = in.readLine()) != null; ) got.add(new JSONObject(line));
                } catch (Exception ended) {
                    // socket closed
                }
            });
            // A daemon thread does not keep the JVM alive after the tests finish, even though the
            // socket is never closed here.
            reader.setDaemon(true);
            reader.start();
            // The reader is already running, so the login reply is collected into got, which the
            // await below polls through events.
            line(new JSONObject().put("t", "login").put("uid", uid).put("token", token));
            StandIn.await("the peer's chat login", () -> events("im::onLogined").size() > 0);
        }

        void line(JSONObject line) throws Exception {
            // Appends the newline that frames one message per line for the server's reader.
            socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }

        void send(int to, int type, String msg) throws Exception {
            // Wraps im::sendMessage as a cmd line; time is System.nanoTime(), so two sends in a
            // row still carry different values.
            line(new JSONObject().put("t", "cmd").put("cmd", "im::sendMessage").put("args", new JSONObject()
                    .put("toUid", to).put("type", type).put("msg", msg).put("time", System.nanoTime())));
        }

        /**
         * Scans the whole queue on every call and keeps the data object of each line whose type
         * matches; a matching line without data adds a null entry.
         */
        List<JSONObject> events(String type) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : got) if (type.equals(l.optString("type"))) out.add(l.optJSONObject("data"));
            return out;
        }

        public JSONObject call(String query) throws Exception {
            // The same http call, but with this Peer's token appended to the query.
            return http(token, query);
        }
    }

    public static JSONObject http(String token, String query) throws Exception {
        // The query, plus &token=… when a token is given, is Base64-encoded as a whole and then
        // URL-encoded so that + and / survive as a form value.
        String b64 = Base64.getEncoder().encodeToString((query + (token == null ? "" : "&token=" + token)).getBytes(StandardCharsets.UTF_8));
        HttpURLConnection http = (HttpURLConnection) new URL(StandIn.server().baseUrl() + "/").openConnection();
        // Enabling output makes HttpURLConnection send a POST whose body is the single param
        // field.
        http.setDoOutput(true);
        http.getOutputStream().write(("param=" + URLEncoder.encode(b64, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // The whole response body is parsed as one JSON object, so the caller reads fields such as
        // code or user from it.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static byte[] fetch(String url) throws Exception {
        // Plain GET of the whole body, used to check that an uploaded file can be downloaded
        // again.
        return new URL(url).openStream().readAllBytes();
    }

    /** Whether the server's per-user set field ("focus", "black") of uid holds member. */
    @SuppressWarnings("unchecked")
    static boolean inServerSet(String field, int uid, int member) {
        try {
            // Reads a non-public Map<Integer, Set<Integer>> field of the server's Api by name,
            // keyed by the owner's uid.
            Field f = Api.class.getDeclaredField(field);
            f.setAccessible(true);
            Set<Integer> s = ((Map<Integer, Set<Integer>>) f.get(StandIn.server().api)).get(uid);
            // A uid with no set yet counts as not holding the member.
            return s != null && s.contains(member);
        } catch (Exception e) {
            // Reflection failures fail the test instead of reading as false.
            throw new AssertionError(e);
        }
    }

    /**
     * Logs the app in as aria, then waits for the chat connection and for ChatRecordHelper to
     * reach state 2 before any chat screen is opened.
     */
    static void signIn() {
        WalletTest.login("aria", "aria-pass");
        StandIn.await("the chat login", () -> IMProtoControler.getInstance().isLogined());
        StandIn.await("the conversations", () -> ChatRecordHelper.instance.state == 2);
    }

    /** Opens the chat the top screen asked for. */
    static ActivityController<ChatActivity> openChat() {
        Activity top = ActivityManager.getInstance().getTopActivity();
        // getNextStartedActivity removes the intent it returns, so each openChat consumes the chat
        // start queued by the preceding IntentHelper call or row click.
        Intent next = Shadows.shadowOf(top).getNextStartedActivity();
        // setup() runs the activity through create, start and resume, so IMChatFragment and its
        // controller exist afterwards.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next).setup();
        // Waits until the controller exists and has finished loading history, so adapter counts
        // read after this include stored messages.
        StandIn.await("the chat history", () -> controller(chat) != null && !controller(chat).loading);
        return chat;
    }

    static ChatController controller(ActivityController<ChatActivity> chat) {
        // The chat fragment sits in R.id.content of ChatActivity; the cast fails if another
        // fragment is there.
        return ((IMChatFragment) chat.get().getSupportFragmentManager().findFragmentById(R.id.content)).controller;
    }

    static ChatInfo item(ChatAdapter adapter, int type) {
        // First item of the given type in list order, or null; the tests pass type numbers the
        // server and app use, and only compare them.
        for (Object o : adapter.items) if (((ChatInfo) o).type == type) return (ChatInfo) o;
        return null;
    }

    /** The laid-out row of a friend group list that shows this name, or null. */
    static View groupRow(RecyclerView list, String name) {
        // Returns null on a missing or empty adapter, so callers can poll until the row appears.
        if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return null;
        // Makes the list lay out from the first position, so getChildCount below reflects real
        // rows.
        StandIn.row(list, 0);
        // Only laid-out children are searched, so a group far enough down the list to have no
        // child view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The profile's options, from its more button. */
    private static BottomOptionsDialog options(UserInfoActivity info) {
        // Clicking the more button shows the dialog asynchronously, so the fragment is polled by
        // its tag until it exists and its optionsList has been built.
        info.findViewById(R.id.user_info_more).performClick();
        // A one-element array lets the lambda store the found dialog for use after await returns.
        BottomOptionsDialog[] menu = new BottomOptionsDialog[1];
        StandIn.await("the options", () -> (menu[0] = (BottomOptionsDialog) info.getSupportFragmentManager()
                .findFragmentByTag("BottomOptionsDialog_Actions")) != null && menu[0].optionsList != null);
        return menu[0];
    }

    /**
     * Sends a picked photo and a recorded voice to bo, checks that bo receives URLs serving the
     * same files, has bo send them back, then reopens the chat to check that all four messages
     * came back from storage.
     */
    @Test
    public void b_photosAndVoicesTravelAsUploadedFilesAndTheChatKeepsThem() throws Exception {
        Peer bo = boOnlineAndAriaSignedIn();
        Activity main = ActivityManager.getInstance().getTopActivity();
        IntentHelper.startChatActivity(bo.uid, bo.nick);
        ActivityController<ChatActivity> chat = openChat();
        ChatController controller = controller(chat);
        // Baseline count, since history from earlier tests may already be in this chat.
        int before = controller.adapter.getItemCount();

        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 64×48 PNG so the upload has a decodable image.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // Calls the picker callback directly with one LocalMedia, as if the user had picked the
        // file.
        controller.pickerListener.onResult(new ArrayList<>(List.of(media)));
        File voice = new File(main.getCacheDir(), "voice.aac");
        byte[] voiceBytes = "voice of aria".getBytes(StandardCharsets.UTF_8);
        Files.write(voice.toPath(), voiceBytes);
        // The 3 passed here is expected back as the time field of the voice message bo receives.
        controller.recordListener.onRecordFinished(3, voice.getPath());

        // Exactly two messages at bo: the photo and the voice, since bo connected fresh in this
        // test.
        StandIn.await("the photo and the voice at bo", () -> bo.events("im::onChatMessage").size() == 2);
        JSONObject sentPhoto = null;
        JSONObject sentVoice = null;
        for (JSONObject m : bo.events("im::onChatMessage")) {
            if (m.getInt("type") == 17) sentPhoto = new JSONObject(m.getString("msg"));
            if (m.getInt("type") == 15) sentVoice = new JSONObject(m.getString("msg"));
        }
        // Only a non-empty length is checked for the photo; the voice below must match byte for
        // byte.
        assertTrue(fetch(sentPhoto.getString("url")).length > 0);
        assertArrayEquals(voiceBytes, fetch(sentVoice.getString("url")));
        assertEquals(3, sentVoice.getInt("time"));
        // Polls until the app marks both of its own messages (types 17 and 15) as sent
        // successfully.
        StandIn.await("both sent", () -> item(controller.adapter, 17).send_state == ChatInfo.SEND_STATE_SUCCESS
                && item(controller.adapter, 15).send_state == ChatInfo.SEND_STATE_SUCCESS);

        // getLastUid is aria's uid, so bo sends the same JSON payloads back to her.
        bo.send(Configure.getInstance().getLastUid(), 17, sentPhoto.toString());
        bo.send(Configure.getInstance().getLastUid(), 15, sentVoice.toString());
        // bo's messages are expected in the chat as types 16 and 14.
        StandIn.await("bo's photo and voice in the chat", () -> item(controller.adapter, 16) != null && item(controller.adapter, 14) != null);
        assertEquals(sentPhoto.getString("url"), item(controller.adapter, 16).url);
        // The content of the type-14 item must be a local file path holding the same bytes, so the
        // app has saved the voice to disk.
        assertArrayEquals(voiceBytes, Files.readAllBytes(new File(item(controller.adapter, 14).content).toPath()));
        // Four new items: the two sent and the two received.
        assertEquals(before + 4, controller.adapter.getItemCount());

        // Destroys the chat so the reopened one has to load everything from history again.
        chat.pause().stop().destroy();
        IntentHelper.startChatActivity(bo.uid, bo.nick);
        ChatController reopened = controller(openChat());
        assertEquals(before + 4, reopened.adapter.getItemCount());
        assertEquals(sentPhoto.getString("url"), item(reopened.adapter, 16).url);
        // After reloading, the sent photo's upload state must still read as complete.
        assertEquals(ChatInfo.UPLOAD_COMPELETE, item(reopened.adapter, 17).uploadState);
    }

    @Test
    public void a_anOfflineFollowBecomesAPushLineAndUnreadCountsClearWhenTheChatOpens() throws Exception {
        Peer aria = new Peer("aria", "aria-pass");
        Peer bo = new Peer("bo", "bo-pass");
        // Undoes any follow or blocking left by other tests, so bo's follow below is new and his
        // messages are not refused.
        aria.call("cmd=user.cancelFocus&focusUid=" + bo.uid);
        aria.call("cmd=blacklist.pushUserOut&objUser=" + bo.uid);
        // Code 0 means the server accepted the follow.
        assertEquals(0, bo.call("cmd=user.addFocus&focusUid=" + aria.uid).getInt("code"));
        bo.connect();
        signIn();
        ChatMsgHelper helper = ChatMsgHelper.getInstance();
        // The follow notice is awaited as the entry under key -2 in chatInfos.
        StandIn.await("the follow notice", () -> helper.chatInfos.get(-2) != null);
        bo.send(aria.uid, 1, "one");
        bo.send(aria.uid, 1, "two");
        // Two unread messages from bo must be counted before the message list is built.
        StandIn.await("bo's messages", () -> helper.getUnreadCount(bo.uid) == 2);

        IMActivity im = Robolectric.buildActivity(IMActivity.class).setup().get();
        IMFragment tabs = (IMFragment) im.getSupportFragmentManager().findFragmentById(R.id.content);
        // The first tab fragment is expected to be the MessageFragment.
        MessageFragment messages = (MessageFragment) tabs.fragments[0];
        // Two rows: bo's conversation and the follow notice.
        StandIn.await("the conversation list", () -> messages.adapter != null && messages.adapter.getItemCount() == 2);
        View boRow = StandIn.row(messages.recyclerView, 0);
        // Row 0 is bo's conversation, with the badge showing the 2 unread texts.
        assertEquals("2", ((TextView) boRow.findViewById(R.id.im_chat_item_unread)).getText().toString());
        View pushRow = StandIn.row(messages.recyclerView, 1);
        // Row 1 shows the follow notice text built from info_push_focus with bo's nick.
        assertEquals(im.getString(R.string.info_push_focus, bo.nick),
                ((TextView) pushRow.findViewById(R.id.im_chat_item_content)).getText().toString());
        assertEquals(View.VISIBLE, pushRow.findViewById(R.id.im_chat_item_unread).getVisibility());

        // Clicking the row queues the chat intent that openChat consumes.
        boRow.performClick();
        ActivityController<ChatActivity> chat = openChat();
        // Both texts are in this chat after loading.
        assertEquals(2, controller(chat).adapter.getItemCount());
        assertEquals(0, helper.getUnreadCount(bo.uid));
        // Row 0 is laid out again after the chat opened, and its badge must now be hidden.
        assertEquals(View.INVISIBLE, StandIn.row(messages.recyclerView, 0).findViewById(R.id.im_chat_item_unread).getVisibility());
    }

    @Test
    public void c_theChatOpensTheProfileThatFollowsAndBlocks() throws Exception {
        Peer aria = new Peer("aria", "aria-pass");
        Peer bo = new Peer("bo", "bo-pass");
        aria.call("cmd=user.cancelFocus&focusUid=" + bo.uid);
        aria.call("cmd=blacklist.pushUserOut&objUser=" + bo.uid);
        bo.connect();
        signIn();
        IntentHelper.startChatActivity(bo.uid, bo.nick);
        ActivityController<ChatActivity> chat = openChat();
        chat.get().findViewById(R.id.action_menu).performClick();
        Activity[] profile = new Activity[1];
        // StandIn.follow is polled until it yields a UserInfoActivity started from the chat.
        StandIn.await("bo's profile", () -> (profile[0] = StandIn.follow(chat.get())) instanceof UserInfoActivity);
        UserInfoActivity info = (UserInfoActivity) profile[0];
        StandIn.await("bo's info", () -> info.controller.userInfo != null);
        info.controller.attentionButton.performClick();
        // The follow is checked in the server's focus set, not in the app.
        StandIn.await("the follow", () -> inServerSet("focus", aria.uid, bo.uid));
        BottomOptionsDialog menu = options(info);
        // The black list row is found by its string resource rather than by a fixed position.
        int row = java.util.stream.IntStream.range(0, menu.optionValues.length)
                .filter(i -> menu.optionValues[i] == R.string.blacklist_put_user_in).findFirst().getAsInt();
        menu.optionsList.performItemClick(null, row, row);
        // Waits for the confirmation dialog's view too, so its confirmButton exists before the
        // click.
        StandIn.await("the black list question", () -> info.getSupportFragmentManager().findFragmentByTag("clearDialog") != null
                && info.getSupportFragmentManager().findFragmentByTag("clearDialog").getView() != null);
        ((AlertDialog) info.getSupportFragmentManager().findFragmentByTag("clearDialog")).confirmButton.performClick();
        StandIn.await("bo on the black list", () -> inServerSet("black", aria.uid, bo.uid));
        RecyclerView rows = Robolectric.buildActivity(BlackListActivity.class).setup().get().findViewById(R.id.list);
        // A new BlackListActivity loads the list, which should hold bo as its only entry.
        StandIn.await("the black list screen", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(bo.nick, ((BlackListAdapter) rows.getAdapter()).getItem(0).name);
        bo.send(aria.uid, 1, "refused");
        // The refusal comes to bo as an im::onSendResult event; only one is expected since bo
        // connected in this test.
        StandIn.await("the refused send", () -> bo.events("im::onSendResult").size() == 1);
        // The result must be Api.NOT_ALLOWED.
        assertEquals(Api.NOT_ALLOWED, bo.events("im::onSendResult").get(0).getInt("result"));
    }

    /** bo, off aria's black list and online, with aria signed in to the app. */
    private static Peer boOnlineAndAriaSignedIn() throws Exception {
        // Shared setup: bo logs in and connects, and a throwaway aria Peer is used only to take bo
        // off her black list before the app signs in.
        Peer bo = new Peer("bo", "bo-pass");
        new Peer("aria", "aria-pass").call("cmd=blacklist.pushUserOut&objUser=" + bo.uid);
        bo.connect();
        signIn();
        return bo;
    }

    /** bo, off aria's black list, and a friend of hers: they follow each other. */
    private static Peer friendOf(Peer aria) throws Exception {
        // Shared setup for friend tests: both accounts follow each other and bo is off aria's
        // black list; bo is not connected here.
        Peer bo = new Peer("bo", "bo-pass");
        aria.call("cmd=blacklist.pushUserOut&objUser=" + bo.uid);
        aria.call("cmd=user.addFocus&focusUid=" + bo.uid);
        bo.call("cmd=user.addFocus&focusUid=" + aria.uid);
        return bo;
    }

    @Test
    public void d_aFriendsSongCardOpensTheWorkAndTheFriendMovesToANewGroup() throws Exception {
        Peer aria = new Peer("aria", "aria-pass");
        Peer bo = friendOf(aria);
        bo.connect();
        signIn();
        StandIn.await("bo among the friends", () -> IMFriendsManager.getInstance().getFriend(bo.uid) != null);
        IMGroupManageFragment groups = new IMGroupManageFragment();
        // Adds the group management fragment over the top activity's content view.
        AppUtils.addFragment(ActivityManager.getInstance().getTopActivity(), android.R.id.content, groups);
        StandIn.await("the groups", () -> groups.dataAdapter != null && groups.dataAdapter.getDataCount() > 0);
        // The adapter's header view is clicked here to ask for a new group name.
        groups.dataAdapter.headerView.performClick();
        InputDialog[] name = new InputDialog[1];
        StandIn.await("the group name input", () -> (name[0] = (InputDialog) groups.getChildFragmentManager()
                .findFragmentByTag("new_friend_group_dialog")) != null && name[0].getView() != null);
        name[0].inputView.setText("Band");
        name[0].getView().findViewById(R.id.btn_confirm).performClick();
        // The new group has to appear as a row before the test moves on.
        StandIn.await("the new group", () -> groupRow(groups.controller.recyclerView, "Band") != null);

        IntentHelper.startChatActivity(bo.uid, bo.nick);
        ActivityController<ChatActivity> chat = openChat();
        ChatController controller = controller(chat);
        bo.send(aria.uid, 9, new JSONObject().put("shareTitle", "a song for you").put("shareContent", "Quiet Engine")
                .put("shareImageUrl", "").put("shareUrl", "5004").put("shareSinger", "Bo").toString());
        // bo's share is expected in the chat as a type-10 item.
        StandIn.await("bo's song card", () -> item(controller.adapter, 10) != null);
        // Lays out the row at that item's position to get its content view.
        View card = StandIn.row(controller.listView, controller.adapter.items.indexOf(item(controller.adapter, 10))).findViewById(R.id.im_chat_item_content);
        assertEquals("Quiet Engine", ((TextView) card.findViewById(R.id.item_name)).getText().toString());
        card.performClick();
        Intent work = Shadows.shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(5004, work.getLongExtra("songId", 0));
        // Only one activity may start from the click, so no second intent is queued.
        assertNull(Shadows.shadowOf(chat.get()).getNextStartedActivity());

        chat.get().findViewById(R.id.action_menu).performClick();
        Activity[] profile = new Activity[1];
        StandIn.await("bo's profile", () -> (profile[0] = StandIn.follow(chat.get())) instanceof UserInfoActivity);
        UserInfoActivity info = (UserInfoActivity) profile[0];
        // Waits for imFriend too, since the friend options depend on bo being known as a friend.
        StandIn.await("bo's info", () -> info.controller.userInfo != null && info.controller.imFriend != null);
        BottomOptionsDialog menu = options(info);
        // Position 1 of the options is expected to be choosing a friend group.
        assertEquals(R.string.friend_choose_group, menu.optionValues[1]);
        menu.optionsList.performItemClick(null, 1, 1);
        IMGroupMoveToFragment[] move = new IMGroupMoveToFragment[1];
        // The move fragment is found by class among the profile's fragments, and polled until its
        // adapter exists and the Band row is laid out.
        StandIn.await("the groups to move to", () -> (move[0] = (IMGroupMoveToFragment) info.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IMGroupMoveToFragment).findFirst().orElse(null)) != null
                && move[0].dataAdapter != null && groupRow(move[0].controller.recyclerView, "Band") != null);
        groupRow(move[0].controller.recyclerView, "Band").performClick();
        // Selecting Band and then pressing action_right confirms the move.
        move[0].getView().findViewById(R.id.action_right).performClick();
        int[] band = new int[1];
        // Band's groupId is looked up in the app's own group list; if no group has that name it
        // stays 0 and the await below fails.
        for (Object g : IMFriendsManager.getInstance().friendGroups) if ("Band".equals(((IMFriendGroup) g).name)) band[0] = ((IMFriendGroup) g).groupId;
        // friendGroupOf(aria's uid) is read once; the await then polls that same map for bo's
        // entry.
        Map<Integer, Integer> moved = ReflectionHelpers.callInstanceMethod(StandIn.server().api, "friendGroupOf",
                ReflectionHelpers.ClassParameter.from(int.class, aria.uid));
        StandIn.await("bo in the new group", () -> Integer.valueOf(band[0]).equals(moved.get(bo.uid)));
    }

    @Test
    public void e_aFriendsProfileOffersTheRemarkAndSavesIt() throws Exception {
        Peer aria = new Peer("aria", "aria-pass");
        Peer bo = friendOf(aria);
        signIn();
        StandIn.await("the friends", () -> IMFriendsManager.getInstance().getFriend(bo.uid) != null);
        IntentHelper.startUserInfoActivity(bo.uid, bo.nick);
        Activity[] next = new Activity[1];
        StandIn.await("bo's profile", () -> (next[0] = StandIn.follow(ActivityManager.getInstance().getTopActivity())) instanceof UserInfoActivity);
        UserInfoActivity info = (UserInfoActivity) next[0];
        StandIn.await("bo's info", () -> info.controller.userInfo != null);
        BottomOptionsDialog menu = options(info);
        assertEquals(R.string.friend_set_remark, menu.optionValues[2]);
        menu.optionsList.performItemClick(null, 2, 2);
        ContentEditFragment[] edit = new ContentEditFragment[1];
        StandIn.await("the remark editor", () -> (edit[0] = (ContentEditFragment) info.getSupportFragmentManager()
                .findFragmentById(R.id.main_layout)) != null && edit[0].getView() != null);
        edit[0].inputEdit.setText("Bobby");
        edit[0].requireView().findViewById(R.id.action_right).performClick();
        // remarksOf(aria's uid) is fetched once and then polled for bo's entry.
        Map<Integer, String> remarks = ReflectionHelpers.callInstanceMethod(StandIn.server().api, "remarksOf",
                ReflectionHelpers.ClassParameter.from(int.class, aria.uid));
        StandIn.await("the stored remark", () -> "Bobby".equals(remarks.get(bo.uid)));
    }

    @Test
    public void e_aPhotoFromTheHistoryDownloadsUnderItsOwnNameOnATap() throws Exception {
        Peer bo = boOnlineAndAriaSignedIn();
        IntentHelper.startChatActivity(bo.uid, bo.nick);
        ActivityController<ChatActivity> chat = openChat();
        // A name unique to this run, so the file checked below can only come from this tap.
        String name = "tap-" + System.nanoTime() + ".png";
        // The URL points at the server's /files/img/ path with that name.
        String url = StandIn.server().baseUrl() + "/files/img/" + name;
        bo.send(Configure.getInstance().getLastUid(), 17, new JSONObject().put("url", url).toString());
        StandIn.await("bo's photo in the chat", () -> ((List<ChatInfo>) controller(chat).adapter.items).stream()
                .anyMatch(i -> url.equals(i.url)));
        chat.pause().stop().destroy();
        IntentHelper.startChatActivity(bo.uid, bo.nick);
        ChatController reopened = controller(openChat());
        ChatAdapter adapter = reopened.adapter;
        // The photo is found by its URL, since the reopened list also holds history from other
        // tests.
        ChatInfo photo = ((List<ChatInfo>) adapter.items).stream().filter(i -> url.equals(i.url)).findFirst().get();
        int at = adapter.items.indexOf(photo);
        // A view holder is created and bound for that position directly, so the row exists without
        // scrolling the list.
        RecyclerView.ViewHolder row = adapter.createViewHolder(reopened.listView, adapter.getItemViewType(at));
        adapter.bindViewHolder(row, at);
        row.itemView.findViewById(R.id.img_container).performClick();
        // The expected file is the URL's last segment inside .chat_pictures under the external
        // files directory.
        File saved = new File(AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, ".chat_pictures"), name);
        // Polls for download state 3 on the same ChatInfo object the row was bound to.
        StandIn.await("the photo downloaded", () -> photo.downloadState == 3);
        assertEquals(saved.getPath(), photo.content);
        assertTrue(saved.length() > 0);
    }

    @Test
    public void f_theFacePanelListsFacesAndOneGoesIntoTheMessage() throws Exception {
        Peer bo = boOnlineAndAriaSignedIn();
        IntentHelper.startChatActivity(bo.uid, bo.nick);
        ActivityController<ChatActivity> chat = openChat();
        ChatController controller = controller(chat);
        chat.get().findViewById(R.id.emojiBtn).performClick();
        // The first page of the face panel is a GridView.
        GridView faces = (GridView) controller.emojiController.pages.get(0);
        assertEquals(5, faces.getAdapter().getCount()); // four faces and the delete key
        // Clicking position 0 puts that face's code into the input before the send button is
        // pressed.
        faces.performItemClick(null, 0, 0);
        controller.inputBar.sendButton.performClick();
        StandIn.await("the face at bo", () -> bo.events("im::onChatMessage").size() == 1);
        // bo must receive the face as the text [smile].
        assertEquals("[smile]", bo.events("im::onChatMessage").get(0).getString("msg"));
    }

    @Test
    public void g_aLinkToAnotherSiteInAShareCardOpensWithoutTheSession() throws Exception {
        Peer bo = boOnlineAndAriaSignedIn();
        IntentHelper.startChatActivity(bo.uid, bo.nick);
        ActivityController<ChatActivity> chat = openChat();
        ChatController controller = controller(chat);
        bo.send(Configure.getInstance().getLastUid(), 9, new JSONObject().put("shareTitle", "a page").put("shareContent", "Elsewhere")
                .put("shareImageUrl", "").put("shareUrl", "https://elsewhere.example/page").toString());
        StandIn.await("bo's link card", () -> item(controller.adapter, 10) != null);
        StandIn.row(controller.listView, controller.adapter.items.indexOf(item(controller.adapter, 10))).findViewById(R.id.im_chat_item_content).performClick();
        Intent page = Shadows.shadowOf(chat.get()).getNextStartedActivity();
        // The intent queued by the tap is fed to a new WebViewActivity to see what it loads.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The loaded URL must equal the shared link with nothing appended.
        assertEquals("https://elsewhere.example/page", Shadows.shadowOf(web.webView).getLastLoadedUrl());
    }
}
