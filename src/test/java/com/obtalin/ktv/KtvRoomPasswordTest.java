package com.obtalin.ktv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obtalin.StandIn;
import com.obtalin.activity.MainActivity;
import com.obtalin.ktv.fragments.KtvPasswordDialog;
import com.obtalin.util.IntentHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A room with a password refuses bo until he gives it in the password dialog the refusal opens. */
@RunWith(RobolectricTestRunner.class)
public class KtvRoomPasswordTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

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
        int roomId = call("cmd=room._getAllRoom&type=1&page=0&qty=20&token=" + owner).getJSONArray("data").getJSONObject(0).getInt("id");
        call("cmd=room.changeRoomPassword&roomId=" + roomId + "&pwd=1234&token=" + owner);
        try {
            Activity[] next = {StandIn.signIn("bo", "bo-pass")};
            IntentHelper.startKtvLiveActivity(roomId);
            StandIn.await("the live room", () -> (next[0] = StandIn.follow(next[0])) instanceof KtvLiveActivity);
            KtvLiveActivity live = (KtvLiveActivity) next[0];
            KtvPasswordDialog[] dialog = new KtvPasswordDialog[1];
            StandIn.await("the password dialog", () -> live.fragment != null && (dialog[0] = (KtvPasswordDialog)
                    live.fragment.getChildFragmentManager().findFragmentByTag("KtvPasswordDialog")) != null);
            assertFalse(live.fragment.joinedRoom);

            dialog[0].callback.onPasswordEntered("1234");
            StandIn.await("the join", () -> live.fragment.joinedRoom);
            assertTrue(KtvProtoController.getInstance().joined);
        } finally {
            call("cmd=room.changeRoomPassword&roomId=" + roomId + "&pwd=&token=" + owner);
        }
    }
}
