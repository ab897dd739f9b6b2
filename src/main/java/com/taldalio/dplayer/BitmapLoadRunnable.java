/*
 * Loads one notification artwork bitmap away from the main thread and hands it back to the
 * notification. It runs on the service job's executor and blocks on a Glide request for iconUri.
 * It then posts the result to the owning DNotificationManager's handler, where it is stored on the
 * adapter and passed to the callback only if the adapter still wants that same URI.
 */
package com.taldalio.dplayer;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestFutureTarget;
import com.bumptech.glide.util.Executors;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

public final class BitmapLoadRunnable implements Runnable {

    public final DNotificationManager.NotificationDescriptionAdapter adapter;

    public final Uri iconUri;
    public final PlayerNotificationManager.BitmapCallback callback;
    public BitmapLoadRunnable(DNotificationManager.NotificationDescriptionAdapter adapter,
                       Uri uri,
                       PlayerNotificationManager.BitmapCallback callback) {
        this.adapter=adapter;
        iconUri=uri;
        this.callback=callback;


    }
    @Override
    public void run() {
        final DNotificationManager owner=adapter.getOwner();
        try {
            final RequestBuilder<Bitmap> builder = Glide
                    .with(owner.service)
                    .applyDefaultRequestOptions(adapter.requestOptions)
                    .asBitmap()
                    .load(iconUri);
            // submit returns a future for a 144 by 144 bitmap built with the adapter's request
            // options.
            final RequestFutureTarget<Bitmap> future = (RequestFutureTarget<Bitmap>) builder.submit(144, 144);

            // get blocks this pool thread until Glide finishes; a failed load throws into the
            // catch below and the callback is never called.
            final Bitmap bitmap=future.get();
            if (null != bitmap) {
            // Posting keeps every read and write of lastIconUri and lastBitmap on the handler's
            // thread rather than on the pool thread.
            owner.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (iconUri.equals(adapter.lastIconUri)) {
                        // Set the bitmap on the notification only if the icon for this notification has not
                        // changed in the meantime. Otherwise nothing will be done.

                        adapter.lastBitmap=bitmap;

                        callback.onBitmap(bitmap);
                    }
                }



            });

        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
