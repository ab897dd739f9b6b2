/*
 * Supplies an OkHttpClient in one of two ways: the no-argument constructor builds its own client
 * with fixed timeouts, while InstanceHolder creates an instance through the Int constructor and
 * then assigns the client taken from SongDataMgr. The client field stays null until one of these
 * paths sets it.
 */
package app.alravex.http

import com.obtalin.manager.SongDataMgr

import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

import network.RequestInterceptor
import network.TrustAllManager

import okhttp3.OkHttpClient

open class RxHttp {

    var client: OkHttpClient? = null

    // Holds an instance that shares the client of SongDataMgr.
    object InstanceHolder {

        @JvmField
        val instance = RxHttp(0).apply {
            this.client = SongDataMgr.getInstance().httpClient
        }
    }

    constructor() {

        val clientBuilder = OkHttpClient.Builder().apply {
            connectTimeout(15L, TimeUnit.SECONDS)
            readTimeout(20L, TimeUnit.SECONDS)
            writeTimeout(20L, TimeUnit.SECONDS)
            pingInterval(20L, TimeUnit.SECONDS)

            val trustManager = TrustAllManager()
            val trustManagers: Array<TrustManager> = arrayOf(trustManager)
            var sslContext: SSLContext? = null

            try {
                sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, trustManagers, SecureRandom())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (sslContext == null) {
                return@apply
            }

            sslSocketFactory(sslContext.socketFactory, trustManager)

            // Reached only when the TLS context was created, because the early return after a
            // failure also skips adding this interceptor.
            addNetworkInterceptor(RequestInterceptor())
        }
        client = clientBuilder.build()
    }

    // Leaves the client unset so that it can be assigned afterwards.
    constructor(unused: Int)
}
