/*
 * Defers a call to one of eleven static helpers until run() is invoked, carrying its three
 * arguments as untyped fields. The creator picks the helper by tag and must put objects of the
 * matching types in the matching slots. Nothing is checked at construction, so a wrong pairing
 * only shows up when run() executes, as a ClassCastException, or as a null-cast exception for a
 * null slot. Instances hold no mutable state, so the same object can be posted or run more than
 * once and each run repeats the same call.
 */
package androidx.webkit.internal

import android.content.Context
import android.os.Bundle
import android.webkit.WebView

import androidx.webkit.WebViewRenderProcess
import androidx.webkit.WebViewRenderProcessClient

import com.facebook.appevents.iap.InAppPurchaseAutoLogger
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV2V4
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV5V7
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV8Plus
import com.facebook.appevents.iap.InAppPurchaseUtils
import com.facebook.appevents.ondeviceprocessing.OnDeviceProcessingManager
import com.facebook.login.CustomTabLoginMethodHandler
import com.facebook.login.LoginClient
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore

import kotlin.jvm.internal.Ref

import org.libpag.PAGFile
import org.libpag.PAGView

// Runs one of several deferred callbacks, chosen by tag, with the three stored objects.
class TaggedCallbackRunnable(
    val taggedObject1: Any?,
    val tag: Int,
    val taggedObject2: Any?,
    val taggedObject3: Any?,
) : Runnable {
    /**
     * Each branch casts all three fields before calling, so every cast must succeed for the helper
     * to be reached. Casts to generic types such as SettableFuture<*> only check the raw class.
     */
    override fun run() {
        // Tags 0 to 10 pick a named branch, and any other value, negatives included, lands in the
        // PAGView branch; for example, tag 11 and tag -1 both treat slot 1 as a PAGView.
        when (tag) {
            // Slot 1 is the client, slot 2 the WebView and slot 3 the render process, the same
            // slot-to-parameter order that every branch except tag 9 follows.
            0 -> WebViewRenderProcessClientAdapter.a(
                taggedObject1 as WebViewRenderProcessClient,
                taggedObject2 as WebView,
                taggedObject3 as WebViewRenderProcess
            )
            1 -> InAppPurchaseAutoLogger.d(
                taggedObject1 as Ref.ObjectRef<*>,
                taggedObject2 as InAppPurchaseUtils.BillingClientVersion,
                taggedObject3 as Context
            )
            2 -> InAppPurchaseBillingClientWrapperV2V4.a(
                taggedObject1 as InAppPurchaseBillingClientWrapperV2V4,
                taggedObject2 as InAppPurchaseUtils.IAPProductType,
                taggedObject3 as Runnable
            )
            3 -> InAppPurchaseBillingClientWrapperV5V7.a(
                taggedObject1 as InAppPurchaseBillingClientWrapperV5V7,
                taggedObject2 as InAppPurchaseUtils.IAPProductType,
                taggedObject3 as Runnable
            )
            4 -> InAppPurchaseBillingClientWrapperV8Plus.g(
                taggedObject1 as InAppPurchaseBillingClientWrapperV8Plus,
                taggedObject2 as InAppPurchaseUtils.IAPProductType,
                taggedObject3 as InAppPurchaseBillingClientWrapperV8Plus.PurchaseQueryResultCallback
            )
            5 -> OnDeviceProcessingManager.a(
                taggedObject1 as Context,
                taggedObject2 as String,
                taggedObject3 as String
            )
            6 -> CustomTabLoginMethodHandler.a(
                taggedObject1 as CustomTabLoginMethodHandler,
                taggedObject2 as LoginClient.Request,
                taggedObject3 as Bundle
            )
            7 -> AudioRendererEventListener.EventDispatcher.d(
                taggedObject1 as AudioRendererEventListener.EventDispatcher,
                taggedObject2 as Format,
                taggedObject3 as DecoderReuseEvaluation
            )
            8 -> DrmSessionEventListener.EventDispatcher.e(
                taggedObject1 as DrmSessionEventListener.EventDispatcher,
                taggedObject2 as DrmSessionEventListener,
                taggedObject3 as Exception
            )
            // Here slot order differs from parameter order: taggedObject2 is the DrmSession passed
            // first and taggedObject1 is the OfflineLicenseHelper passed second, so the creator
            // must store them that way round.
            9 -> OfflineLicenseHelper.b(
                taggedObject2 as DrmSession,
                taggedObject1 as OfflineLicenseHelper,
                taggedObject3 as SettableFuture<*>
            )
            10 -> CrashlyticsCore.k(
                taggedObject1 as CrashlyticsCore,
                taggedObject2 as String,
                taggedObject3 as String
            )
            else -> PAGView.a(
                taggedObject1 as PAGView,
                taggedObject2 as String,
                taggedObject3 as PAGFile.LoadListener
            )
        }
    }
}
