/*
 * Runs a two-way chat between the app, signed in as aria, and bo, who logs in through the HTTP API
 * and then speaks newline-delimited JSON on his own socket to the server's IM port. A reader
 * thread collects bo's incoming lines into a queue that the test polls. bo's message must reach
 * aria's ChatMsgHelper, aria's reply must reach bo and end as sent, and a send to an unknown uid
 * must end as failed.
 */
package com.obtalin.im;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obtalin.Configure;
import com.obtalin.StandIn;
import com.obtalin.activity.MainActivity;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.utils.ChatMsgHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Chat between aria (the app) and bo (a plain client of the chat protocol) through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void messagesTravelBothWaysAndASendToNobodyFails() throws Exception {
        Activity[] next = {StandIn.signIn("aria", "aria-pass")};
        StandIn.await("the chat login", () -> IMProtoControler.getInstance().isLogined());
        int aria = Configure.getInstance().getLastUid();

        // The password is Base64-encoded inside the query, and the whole query is Base64-encoded
        // again and sent URL-encoded as the param form field.
        String b64 = Base64.getEncoder().encodeToString(("cmd=user._login&type=1&user=bo&pwd="
                + Base64.getEncoder().encodeToString("bo-pass".getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));
        HttpURLConnection http = (HttpURLConnection) new URL(StandIn.server().baseUrl() + "/").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("param=" + URLEncoder.encode(b64, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // The reply's user object carries bo's uid and the token he needs for the socket login.
        JSONObject user = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("user");
        int bo = user.getInt("uid");

        try (Socket s = new Socket("127.0.0.1", StandIn.server().imPort())) {
            OutputStream out = s.getOutputStream();
            ConcurrentLinkedQueue<JSONObject> got = new ConcurrentLinkedQueue<>();
            // Each line read becomes one JSON object in a concurrent queue, so the test thread can
            // scan it while the reader is still adding to it. The loop ends when the socket is
            // closed at the end of the try block.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) got.add(new JSONObject(line));
                } catch (Exception ended) {
                    // socket closed
                }
            });
            // As a daemon thread, the reader cannot keep the JVM alive if it stays blocked in a
            // read.
            reader.setDaemon(true);
            reader.start();
            // The login line goes out first, and commands are sent only after the im::onLogined
            // reply has been seen.
            out.write((new JSONObject().put("t", "login").put("uid", bo).put("token", user.getString("token")) + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            StandIn.await("bo's login", () -> got.stream().anyMatch(l -> "im::onLogined".equals(l.optString("type"))));

            out.write((new JSONObject().put("t", "cmd").put("cmd", "im::sendMessage").put("args", new JSONObject()
                    .put("toUid", aria).put("type", 1).put("msg", "hi aria").put("time", 1L)) + "\n").getBytes(StandardCharsets.UTF_8));
            ChatMsgHelper helper = ChatMsgHelper.getInstance();
            // bo's type 1 arrives as type 0, the received form that ChatMsgHelper.receivedType
            // gives, and counts as one unread message.
            StandIn.await("bo's message at aria", () -> helper.chatInfos.get(bo) != null);
            assertEquals("hi aria", helper.chatInfos.get(bo).content);
            assertEquals(0, helper.chatInfos.get(bo).type);
            assertEquals(1, helper.getUnreadCount(bo));

            ChatInfo reply = new ChatInfo();
            reply.uid = bo;
            reply.type = 1;
            reply.content = "hi bo";
            helper.enqueueSend(reply, true);
            StandIn.await("aria's message at bo", () -> got.stream().anyMatch(l -> "im::onChatMessage".equals(l.optString("type"))));
            // The first im::onChatMessage line carries the message in its data object, with the
            // sender's uid as fromUid.
            JSONObject msg = got.stream().filter(l -> "im::onChatMessage".equals(l.optString("type"))).findFirst().get().getJSONObject("data");
            assertEquals(aria, msg.getInt("fromUid"));
            assertEquals("hi bo", msg.getString("msg"));
            StandIn.await("the send result", () -> reply.send_state == ChatInfo.SEND_STATE_SUCCESS);

            ChatInfo lost = new ChatInfo();
            // No account is expected to have this uid, so the send must end as failed rather than
            // stay pending.
            lost.uid = 99999999;
            lost.type = 1;
            lost.content = "anyone?";
            helper.enqueueSend(lost, true);
            StandIn.await("the failed send", () -> lost.send_state == ChatInfo.SEND_STATE_FAILED);
        }
    }
}
