/*
 * Runs the IM module's rules under Robolectric against one server that is started once for the
 * class. It checks how sent message types map to received types and to list row kinds, how stored
 * history comes in by pages, how unread counts add up, show and persist, and how push payloads
 * become notification text. Each test signs in first and only then takes the ChatMsgHelper
 * singleton, so helper belongs to the signed-in session. chat() returns only after a
 * conversation's first history load, and message() builds rows that tests put straight into the
 * adapter.
 */
package com.obtalin.im;

import static com.obtalin.im.ChatJobsTest.controller;
import static com.obtalin.StandIn.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.database.ThreadDbHandler;
import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.im.adapter.ChatAdapter;
import com.obtalin.im.controller.ChatController;
import com.obtalin.im.fragments.IMFragment;
import com.obtalin.im.fragments.MessageFragment;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.model.ChatMessage;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.ChatRecordHelper;
import com.obtalin.im.utils.IMDBHelper;
import com.obtalin.im.utils.PushStruct;
import com.obtalin.model.NoticeWorkInfo;

import chatlistener.ChatPtrHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Chat rules: message types and their rows, history pages, unread counts, push lines. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /**
     * The ChatMsgHelper singleton, fetched again in every setup after the sign-in.
     */
    ChatMsgHelper helper;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Before
    public void conversations() {
        ChatJobsTest.signIn();
        helper = ChatMsgHelper.getInstance();
    }

    /**
     * Opens ChatActivity for uid under the name "u" plus uid, so 601 gives "u601", and runs it
     * through setup() to the resumed state. It then waits until the controller's loading flag
     * drops, so the adapter already holds the first history page.
     */
    static ActivityController<ChatActivity> chat(int uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", uid).putExtra("name", "u" + uid);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        StandIn.await("the chat history", () -> !controller(chat).loading);
        return chat;
    }

    /**
     * Builds a ChatInfo that is already marked as sent and fully uploaded, so the rows under test
     * carry no pending send or upload state.
     */
    static ChatInfo message(int uid, int type, String content) {
        ChatInfo info = new ChatInfo();
        info.uid = uid;
        info.type = type;
        info.content = content;
        info.send_state = ChatInfo.SEND_STATE_SUCCESS;
        info.uploadState = ChatInfo.UPLOAD_COMPELETE;
        return info;
    }

    /**
     * Wraps the JSON in a NoticeWorkInfo, encodes it with the push type into a push string, then
     * renders the notification line; the result can be null, as for type 9 below.
     */
    static String push(int type, String json) throws Exception {
        return PushStruct.buildPushText(RuntimeEnvironment.getApplication(),
                PushStruct.toPushString(new NoticeWorkInfo(new JSONObject(json)), type));
    }

    @Test
    public void eachMessageTypeGetsItsRow() {
        // Sent types map to received ones: 1, 15, 17 and 21 drop by one, 7 rises to 8, and 3 stays
        // 3.
        assertEquals(0, ChatMsgHelper.receivedType(1));
        assertEquals(14, ChatMsgHelper.receivedType(15));
        assertEquals(16, ChatMsgHelper.receivedType(17));
        assertEquals(8, ChatMsgHelper.receivedType(7));
        assertEquals(20, ChatMsgHelper.receivedType(21));
        assertEquals(3, ChatMsgHelper.receivedType(3));

        ChatController controller = controller(chat(601));
        // Each row holds the message type, its content, the expected holder class and the expected
        // view type. Both type-3 rows use tab-separated content and differ only in the first
        // field, 3 versus 8, which selects view type 18 or 19.
        Object[][] rows = {{0, "hi", ChatAdapter.MessageViewHolder.class, 0}, {1, "hello", ChatAdapter.MessageViewHolder.class, 1},
                {14, "/v.aac", ChatAdapter.VoiceViewHolder.class, 14}, {15, "/w.aac", ChatAdapter.VoiceViewHolder.class, 15},
                {16, "http://127.0.0.1/p.png", ChatAdapter.PhotoViewHolder.class, 16}, {17, "/q.png", ChatAdapter.PhotoViewHolder.class, 17},
                {3, "3\t7\t101\tbo\tsong\tartist\tnice\tphoto\t9\t", ChatAdapter.CommentViewHolder.class, 18},
                {3, "8\t7\t101\tbo\tsong\tartist\tRose 3\tphoto\t0\t", ChatAdapter.CommentViewHolder.class, 19}};
        for (Object[] r : rows) {
            // Inserting at index 0 reverses the table: with 8 rows, row 0 ends at position 7 and
            // row 7 at position 0, which is why the check loop uses rows.length - 1 - i.
            controller.adapter.items.add(0, message(601, (Integer) r[0], (String) r[1]));
        }
        controller.adapter.notifyDataSetChanged();
        for (int i = 0; i < rows.length; i++) {
            int position = rows.length - 1 - i;
            assertEquals("type " + rows[i][0], rows[i][3], controller.adapter.getItemViewType(position));
            // Scrolling first lays the position out, because findViewHolderForAdapterPosition
            // gives null for a position that is not laid out.
            controller.listView.scrollToPosition(position);
            row(controller.listView, position);
            RecyclerView.ViewHolder holder = controller.listView.findViewHolderForAdapterPosition(position);
            assertEquals("type " + rows[i][0], rows[i][2], holder.getClass());
        }
    }

    @Test
    public void historyComesThirtyAtATimeNewestFirstUntilNoneAreLeft() {
        ThreadDbHandler db = IMDBHelper.getInstance().dbHandler;
        // The 35 messages go straight into the database as handler message 1, with times 1000 to
        // 1034, so m34 is the newest and m0 the oldest.
        for (int i = 0; i < 35; i++) {
            ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
            ChatInfo info = message(602, 1, "m" + i);
            info.timeMillis = 1000L + i;
            params.data = info;
            db.obtainMessage(1, params).sendToTarget();
        }
        ChatController controller = controller(chat(602));
        // The first page holds 30 of the 35, newest at index 0, so it runs from m34 down to m5.
        assertEquals(30, controller.adapter.getItemCount());
        assertEquals("m34", controller.adapter.getItem(0).content);
        ChatPtrHandler pull = new ChatPtrHandler(controller);
        assertTrue(pull.checkCanDoRefresh(null, null, null));
        pull.onRefreshBegin(null);
        StandIn.await("the older page", () -> !controller.loading);
        // The second page adds the last 5, making 35 with m0 at the end; since nothing older is
        // left, a further refresh is refused.
        assertEquals(35, controller.adapter.getItemCount());
        assertEquals("m0", controller.adapter.getItem(34).content);
        assertFalse(pull.checkCanDoRefresh(null, null, null));
    }

    @Test
    public void unreadCountsSkipTheOpenChatClearWhenReadAndStayCleared() {
        // 120 messages arrive from 603 and 2 from 604. Then one arrives from 605 while 605 is the
        // open chat, and it is not counted: 120 + 2 = 122 in total.
        for (int i = 0; i < 120; i++) helper.receiveMessage(new ChatMessage(603, "c", 2000L + i, 1, "n" + i));
        helper.receiveMessage(new ChatMessage(604, "d", 3000L, 1, "x"));
        helper.receiveMessage(new ChatMessage(604, "d", 3001L, 1, "y"));
        helper.chatingUid = 605;
        helper.receiveMessage(new ChatMessage(605, "e", 3002L, 1, "seen"));
        assertEquals(120, helper.getUnreadCount(603));
        assertEquals(0, helper.getUnreadCount(605));
        assertEquals(122, ChatRecordHelper.instance.unreadCount);

        IMFragment tabs = (IMFragment) Robolectric.buildActivity(IMActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.content);
        MessageFragment messages = (MessageFragment) tabs.fragments[0];
        StandIn.await("the conversation list", () -> messages.adapter != null && messages.adapter.getItemCount() == 3);
        // The count of 120 is shown as "99", so the badge is capped while the stored count is not.
        assertEquals("99", ((TextView) row(messages.recyclerView, 2).findViewById(R.id.im_chat_item_unread)).getText().toString());

        // Reading 604 takes its 2 off the total: 122 - 2 = 120.
        helper.readRecord(604);
        assertEquals(120, ChatRecordHelper.instance.unreadCount);
        // Reloading the records from storage and waiting for state 2 shows that the cleared count
        // of 604 was stored, while 603 keeps its 120.
        ChatRecordHelper.instance.loadRecords();
        StandIn.await("the stored conversations", () -> ChatRecordHelper.instance.state == 2);
        assertEquals(0, helper.getUnreadCount(604));
        assertEquals(120, helper.getUnreadCount(603));
    }

    @Test
    public void pushLinesNameWhoDidWhat() throws Exception {
        assertEquals("B\bo followed you", push(1, "{\"fromUid\":7,\"fromNick\":\"B\\to\"}"));
        assertEquals("Commented on your song: nice", push(3, "{\"fromUid\":7,\"fromNick\":\"bo\",\"songId\":101,\"text\":\"nice\"}"));
        assertEquals("bo sent you Rosex3", push(8, "{\"fromUid\":7,\"fromNick\":\"bo\",\"text\":\"Rose 3\"}"));
        assertNull(push(9, "{\"fromUid\":7}"));
    }
}
