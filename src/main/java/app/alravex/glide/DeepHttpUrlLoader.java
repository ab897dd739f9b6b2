/*
 * Glide model loader that fetches any GlideUrl as an InputStream through an OkHttp call factory.
 * Factory hands each built loader the same client it was given. Before each load, URLs that look
 * like nine-patch images are flagged in the request Options using the NinePatchChunk keys, so
 * later stages reading those options can tell them apart.
 */
package app.alravex.glide;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * A simple model loader for fetching media over http/https using OkHttp.
 */
public class DeepHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    public final Call.Factory callFactory;

    /**
     * The default factory for {@link DeepHttpUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        public final Call.Factory callFactory;


        /**
         * The OkHttpClient is used as the Call.Factory, so all loaders built here share its
         * connection pool and settings.
         */
        public Factory(@NonNull OkHttpClient client) {
            this.callFactory = client;
        }


        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new DeepHttpUrlLoader(callFactory);
        }

        @Override
        public void teardown() {
        }

    }

    public DeepHttpUrlLoader(@NonNull Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Accepts every GlideUrl, so once registered this loader is offered all URL models.
        return true;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height,
                                   @NonNull Options options) {

        String s = model.toStringUrl();
        // flag nine-patch urls in the request options
        if (!TextUtils.isEmpty(s) && (s.contains("9patch") || s.contains(".9.png"))) {
            // Writes into the Options passed in, and the URL is stored so it travels with the
            // flag.
            options.set(NinePatchChunk.IS_NINE_PATCH, true);
            options.set(NinePatchChunk.URL, s);
        }
        return new LoadData<InputStream>(model, new OkHttpStreamFetcher(callFactory, model));
    }

}
