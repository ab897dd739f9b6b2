/*
 * Runs the app under Robolectric against the server from StandIn, using call for direct API
 * requests. After a first visit to the open room, the password is set over the API and the
 * server's room read is held back. The second entry therefore works from the room as the app last
 * knew it, and the refusal it meets must open KtvPasswordDialog rather than close the activity.
 */
package com.obtalin.ktv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.obtalin.StandIn;
import com.obtalin.ktv.fragments.KtvPasswordDialog;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A room with a password refuses bo until he gives it in the password dialog the refusal opens, also when the
 * room got the password after his last visit.
 */
@RunWith(RobolectricTestRunner.class)
public class KtvRoomPasswordTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Posts the query to the server root as the form field param, Base64-encoded and then
     * URL-encoded, and parses the whole reply as one JSON object; an HTTP error status makes
     * getInputStream throw, which fails the test.
     */
    private static JSONObject call(String query) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(StandIn.server().baseUrl() + "/").openConnection();
        http.setDoOutput(true);
        String b64 = Base64.getEncoder().encodeToString(query.getBytes(StandardCharsets.UTF_8));
        http.getOutputStream().write(("param=" + URLEncoder.encode(b64, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void joiningWithoutThePasswordIsRefusedAndThePasswordDialogJoins() throws Exception {
        String owner = call("cmd=user._login&type=1&user=aria&pwd=" + Base64.getEncoder().encodeToString("aria-pass".getBytes(StandardCharsets.UTF_8)))
                .getJSONObject("user").getString("token");
        int roomId = KtvLiveJobsTest.roomId();
        KtvLiveActivity first = KtvLiveJobsTest.open(StandIn.signIn("bo", "bo-pass"), roomId); // bo's visit while the room has no password
        StandIn.await("bo in the room", () -> first.fragment.joinedRoom);
        KtvLiveJobsTest.leave(first);
        // The password is set over the API and not through the app, so what the app holds of the
        // room from the first visit is now stale.
        call("cmd=room.changeRoomPassword&roomId=" + roomId + "&pwd=1234&token=" + owner);
        // The server keeps one handler per command name; replacing an entry changes that command
        // until the finally block puts the original back.
        Map<String, Object> handlers = ReflectionHelpers.getField(StandIn.server().api, "handlers");
        Object read = handlers.get("room._getRoom");
        CountDownLatch late = new CountDownLatch(1); // the room read answers once bo has acted on the room he knew
        // The proxy waits on late for at most 60 seconds and then invokes the same method on the
        // original handler. setAccessible stops Java access checks from refusing that call when
        // the handler's interface is not public.
        handlers.put("room._getRoom", Proxy.newProxyInstance(read.getClass().getClassLoader(), read.getClass().getInterfaces(), (p, m, a) -> {
            late.await(60, TimeUnit.SECONDS);
            m.setAccessible(true);
            return m.invoke(read, a);
        }));
        try {
            KtvLiveActivity live = KtvLiveJobsTest.open(first, roomId);
            // pendingRoomLoad shows that the app has acted on the room it knew while the fresh
            // read is still held. The read is let through only after that.
            StandIn.await("bo's entry on the room he knew", () -> live.isFinishing() || live.presenter.pendingRoomLoad);
            late.countDown();
            KtvPasswordDialog[] dialog = new KtvPasswordDialog[1];
            StandIn.await("the password dialog", () -> live.isFinishing() || (dialog[0] = (KtvPasswordDialog)
                    live.fragment.getChildFragmentManager().findFragmentByTag("KtvPasswordDialog")) != null);
            assertFalse(live.isFinishing());
            assertFalse(live.fragment.joinedRoom);

            dialog[0].callback.onPasswordEntered("1234");
            StandIn.await("the join", () -> live.fragment.joinedRoom);
            assertTrue(KtvProtoController.getInstance().joined);
        } finally {
            // Releases a proxy call still waiting if the test failed before the release above; a
            // countDown on a latch already at zero does nothing.
            late.countDown();
            handlers.put("room._getRoom", read);
            call("cmd=room.changeRoomPassword&roomId=" + roomId + "&pwd=&token=" + owner);
        }
    }
}
