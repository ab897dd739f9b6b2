/*
 * Stores three untyped objects and a tag, and on run() casts them and hands them to the call the
 * tag selects, mostly static helpers. Several branches reorder the slots, so the creator must
 * know, for each tag, which slot feeds which parameter. The fallback branch does its own work: it
 * logs a completion line for an SVGA parse and notifies an optional completion callback. A value
 * of the wrong type in any slot fails with a cast exception only when run() is reached.
 */
package androidx.webkit.internal

import android.content.Context
import android.os.Bundle
import android.webkit.WebView

import androidx.webkit.WebViewRenderProcess
import androidx.webkit.WebViewRenderProcessClient

import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV2V4
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV5V7
import com.facebook.appevents.iap.InAppPurchaseUtils
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.login.LoginClient
import com.facebook.login.NativeAppLoginMethodHandler
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.utils.log.LogUtils

// Runs one of several deferred callbacks, chosen by tag, with the three stored objects.
class TaggedRunnable(
    val taggedObject1: Any?,
    val tag: Int,
    val taggedObject2: Any?,
    val taggedObject3: Any?,
) : Runnable {
    override fun run() {
        // Tags 0 to 9 select named branches, and every other value goes to the SVGA completion
        // branch.
        when (tag) {
            0 -> WebViewRenderProcessClientAdapter.b(
                taggedObject1 as WebViewRenderProcessClient,
                taggedObject2 as WebView,
                taggedObject3 as WebViewRenderProcess
            )
            1 -> InAppPurchaseBillingClientWrapperV2V4.b(
                taggedObject1 as InAppPurchaseBillingClientWrapperV2V4,
                taggedObject2 as InAppPurchaseUtils.IAPProductType,
                taggedObject3 as Runnable
            )
            // Slots 2 and 3 swap roles here: slot 3 supplies the IAPProductType and slot 2 the
            // Runnable.
            2 -> InAppPurchaseBillingClientWrapperV5V7.c(
                taggedObject1 as InAppPurchaseBillingClientWrapperV5V7,
                taggedObject3 as InAppPurchaseUtils.IAPProductType,
                taggedObject2 as Runnable
            )
            3 -> FetchedAppSettingsManager.a(
                taggedObject1 as Context,
                taggedObject2 as String,
                taggedObject3 as String
            )
            4 -> NativeAppLoginMethodHandler.a(
                taggedObject1 as NativeAppLoginMethodHandler,
                taggedObject2 as LoginClient.Request,
                taggedObject3 as Bundle
            )
            // The arguments come from slots 3, 1 and 2 in that order, so slot 3 holds the
            // DrmSession and slot 2 the SettableFuture.
            5 -> OfflineLicenseHelper.a(
                taggedObject3 as DrmSession,
                taggedObject1 as OfflineLicenseHelper,
                taggedObject2 as SettableFuture<*>
            )
            6 -> MediaSourceEventListener.EventDispatcher.e(
                taggedObject1 as MediaSourceEventListener.EventDispatcher,
                taggedObject2 as MediaSourceEventListener,
                taggedObject3 as MediaLoadData
            )
            // These generic casts only check that the objects are a ListenableFuture, a
            // SettableFuture and an AsyncFunction. Their type arguments are not verified.
            7 -> Util.e(
                taggedObject1 as ListenableFuture<*>,
                taggedObject2 as SettableFuture<*>,
                taggedObject3 as AsyncFunction<*, *>
            )
            8 -> VideoRendererEventListener.EventDispatcher.i(
                taggedObject1 as VideoRendererEventListener.EventDispatcher,
                taggedObject2 as Format,
                taggedObject3 as DecoderReuseEvaluation
            )
            9 -> CrashlyticsCore.g(
                taggedObject1 as CrashlyticsCore,
                taggedObject2 as String,
                taggedObject3 as String
            )
            else -> {
                // Path and completion are cast as nullable, so either slot may be null. The video
                // entity in slot 3 must be non-null, or its cast throws.
                val path = taggedObject1 as String?
                val completion = taggedObject2 as SVGAParser.ParseCompletion?
                val videoItem = taggedObject3 as SVGAVideoEntity
                // With a null path the string template inserts the text null, so the log line is
                // written in every case.
                LogUtils.c("SVGAParser", "================ $path parser complete ================")
                // The safe call skips notification when no completion callback was given, while
                // the log line above still runs.
                completion?.onComplete(videoItem)
            }
        }
    }
}
