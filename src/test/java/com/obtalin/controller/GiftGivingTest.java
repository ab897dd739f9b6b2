/*
 * Drives the gift dialog against the server from StandIn. openDialog logs in, uses reflection to
 * find a work owned by someone else, opens its gift list and waits until the dialog holds three
 * gifts and a positive gold count. pick lays out the gift grid and taps one gift. Each test then
 * taps send and compares the screen with the server-side balance: one test sends an affordable
 * gift, the other a gift that the point balance can't cover.
 */
package com.obtalin.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.activity.GiftGivingListActivity;
import com.obtalin.activity.WalletTest;
import com.obtalin.dialog.GiftGivingDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.server.Api;

/** Sending a gift on someone else's work from the gift dialog (GiftGivingPresenter). */
@RunWith(RobolectricTestRunner.class)
public class GiftGivingTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** Logs in as aria and opens the gift dialog of one of bo's works, its gift list loaded. */
    @SuppressWarnings("unchecked")
    public static GiftGivingDialog openDialog() throws Exception {
        WalletTest.login("aria", "aria-pass");
        // This is the uid of the account just logged in, used to skip its own works.
        int me = Configure.getInstance().getLastUid();
        Field works = Api.class.getDeclaredField("works");
        works.setAccessible(true);
        // Reads the server's private works map by reflection and takes the first work whose uid
        // differs from the caller's; get() throws if there is no such work.
        long song = (Long) ((Map<Long, Map<String, Object>>) works.get(StandIn.server().api)).values().stream()
                .filter(w -> !w.get("uid").equals(me)).findFirst().get().get("id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftGivingListActivity.class).putExtra("songId", song);
        GiftGivingListActivity list = Robolectric.buildActivity(GiftGivingListActivity.class, intent).setup().get();
        list.findViewById(R.id.tv_gift_giving).performClick();
        GiftGivingDialog[] dialog = new GiftGivingDialog[1];
        // The dialog is found among the activity's fragments by type, retried until its presenter
        // has loaded the list and the balance.
        StandIn.await("the gift list", () -> {
            for (Fragment f : list.getSupportFragmentManager().getFragments()) {
                if (f instanceof GiftGivingDialog) dialog[0] = (GiftGivingDialog) f;
            }
            // and the gold the dialog counts with (the user's info comes in its own reply)
            return dialog[0] != null && dialog[0].presenter.adapter != null && dialog[0].presenter.adapter.getItemCount() == 3
                    && dialog[0].presenter.beans > 0;
        });
        return dialog[0];
    }

    public static void pick(GiftGivingDialog dialog, int position) {
        // A RecyclerView built in a test has no size, so it is measured at 1080×600 and laid out;
        // without this, findViewHolderForAdapterPosition has no holder to return.
        dialog.giftList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        dialog.giftList.layout(0, 0, 1080, 600);
        dialog.giftList.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void sendingARoseTakesItsPriceFromTheGold() throws Exception {
        GiftGivingDialog dialog = openDialog();
        int me = Configure.getInstance().getLastUid();
        int before = WalletTest.balance(me, "bean");
        pick(dialog, 0);
        dialog.sendView.performClick();
        // Waits for the gold view to show the balance minus 10, then checks that the server
        // charged the same amount.
        StandIn.await("the new gold shown", () -> String.valueOf(before - 10).contentEquals(dialog.goldView.getText()));
        assertEquals(before - 10, WalletTest.balance(me, "bean"));
    }

    @Test
    public void aGiftDearerThanTheDiamondsIsNotSent() throws Exception {
        GiftGivingDialog dialog = openDialog();
        int me = Configure.getInstance().getLastUid();
        int before = WalletTest.balance(me, "point");
        // The test assumes the account holds fewer than 200 points.
        assertTrue(before < 200);
        pick(dialog, 2);
        dialog.sendView.performClick();
        // Runs the pending main-looper work, so any response to the tap is handled before the
        // checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The send button is still enabled and the point balance is unchanged, so nothing was
        // sent.
        assertTrue(dialog.sendView.isEnabled());
        assertEquals(before, WalletTest.balance(me, "point"));
    }
}
