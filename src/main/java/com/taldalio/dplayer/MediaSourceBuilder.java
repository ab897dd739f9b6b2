/*
 * Chooses an ExoPlayer media source for a URI and holds lazily created shared helpers.
 * createMediaSource first picks the data source factory from the URI scheme. It then picks the
 * source type from Util.inferContentType: DASH, SmoothStreaming and HLS get their adaptive
 * sources, anything else a progressive source.
 */
package com.taldalio.dplayer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.Util;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

public final class MediaSourceBuilder {
    public static DefaultDataSource.Factory defaultDataSourceFactory;
    /**
     * Matched by substring, so https and sftp also count as network schemes.
     */
    public static final String[] SUPPORTED_SCHEMES = {"http", "ftp"};
    public static OkHttpClient httpClient;

    /**
     * One client for the player's network reads; hosts are checked against certificates.
     */
    public static synchronized OkHttpClient getHttpClient() {
        // Created once under the class lock; every later caller shares the same client.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier()).build();
        }
        return httpClient;
    }

    /**
     * Reads local files, assets and network URIs.
     */
    public static synchronized DefaultDataSource.Factory getDefaultDataSourceFactory(Context context) {
        if (defaultDataSourceFactory == null) {
            // The application context keeps the shared factory from holding the first caller's
            // activity or service; contexts from later calls are ignored.
            defaultDataSourceFactory = new DefaultDataSource.Factory(context.getApplicationContext());
        }
        return defaultDataSourceFactory;
    }

    @NonNull
    public static BaseMediaSource createMediaSource(@NonNull Uri uri, @NonNull DataSource.Factory dataSourceFactory, @NonNull DataSource.Factory upstreamFactory) {
        // The type is inferred from the URI, for example a .m3u8 path as HLS and a .mpd path as
        // DASH.
        int type = Util.inferContentType(uri);
        String scheme = uri.getScheme();
        // Network schemes use the first factory, everything else the second one.
        DataSource.Factory factory = upstreamFactory;
        if (scheme != null) {
            // Example: HTTPS lowers to https, which contains http, so dataSourceFactory is used;
            // file or content URIs, or a URI without a scheme, keep upstreamFactory.
            String lowerScheme = scheme.toLowerCase();
            for (String supported : SUPPORTED_SCHEMES) {
                if (lowerScheme.contains(supported)) {
                    factory = dataSourceFactory;
                    break;
                }
            }
        }

        MediaItem item = new MediaItem.Builder().setUri(uri).build();
        switch (type) {
            case C.TYPE_DASH:
                // DASH and HLS items carry an explicit MIME type; SmoothStreaming and progressive
                // items carry only the URI.
                item = new MediaItem.Builder().setUri(uri)
                        .setMimeType("application/dash+xml")
                        .build();
                return new DashMediaSource.Factory(factory).createMediaSource(item);

            case C.TYPE_SS:
                item = new MediaItem.Builder().setUri(uri).build();
                return new SsMediaSource.Factory(factory).createMediaSource(item);

            case C.TYPE_HLS:
                item = new MediaItem.Builder().setUri(uri)
                        .setMimeType("application/x-mpegURL")
                        .build();
                return new HlsMediaSource.Factory(factory).createMediaSource(item);

            default:
                return new ProgressiveMediaSource.Factory(factory).createMediaSource(item);

        }


    }


}
