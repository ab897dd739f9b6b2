/*
 * Sends the chosen gift through GiftGivingPresenter with the presenter's current count, posts a
 * gift event for the dialog's target users, and then disables the dialog's send button.
 */
package com.obtalin.controller;

import com.obtalin.dialog.GiftGivingDialog;
import com.obtalin.model.gson.GiftInfo;
import com.obtalin.util.EventNotify;

public final class GiftSendRunnable implements Runnable {
    public final GiftGivingPresenter presenter;
    public final GiftInfo gift;

    public GiftSendRunnable(GiftGivingPresenter presenter, GiftInfo gift) {
        this.presenter = presenter;
        this.gift = gift;
    }

    @Override
    public void run() {
        GiftInfo gift = this.gift;
        int giftId = gift.id;
        GiftGivingPresenter presenter = this.presenter;
        int number = presenter.count;

        GiftGivingDialog dialog = presenter.dialog;
        presenter.sendGift(giftId, number);
        int giftType = gift.giftType;
        // Gift types 4 and 5 pass false as the fourth argument of postGiftEvent and all other
        // types pass true; the remaining arguments are the same.
        if (giftType == 4 || giftType == 5) {
            EventNotify.postGiftEvent(gift, presenter.count, true, false, "", dialog.getTargetUserIds(), null);
        } else {
            EventNotify.postGiftEvent(gift, presenter.count, true, true, "", dialog.getTargetUserIds(), null);
        }

        dialog.setSendEnabled(false);
    }
}
