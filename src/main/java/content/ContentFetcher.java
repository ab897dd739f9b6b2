/*
 * Bundles what a content fetch needs: a ContentQuery that returns cursors, a Glide ArrayPool, a
 * ContentResolver, a FileService and a list of items, all fixed at construction.
 */
package content;

import android.content.ContentResolver;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.util.ArrayList;

public final class ContentFetcher {

  /**
   * One FileService shared by every ContentFetcher; the constructor always assigns it to pool.
   */
  public static final FileService defaultInstance = new FileService();

  public final ContentQuery cursorQuery;
  public final ArrayPool arrayPool;
  public final ContentResolver resolver;
  public final FileService pool;
  public final ArrayList items;

  public ContentFetcher(ArrayList items, ContentQuery cursorQuery, ArrayPool arrayPool,
      ContentResolver resolver) {
    this.cursorQuery = cursorQuery;
    this.arrayPool = arrayPool;
    this.resolver = resolver;
    this.pool = defaultInstance;
    this.items = items;
  }

}
