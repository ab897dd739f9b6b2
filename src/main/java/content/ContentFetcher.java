package content;

import android.content.ContentResolver;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.manager.d;

import java.util.ArrayList;

public final class ContentFetcher {

  /**
   * One shared instance is used as the pool by every fetcher.
   */
  public static final d defaultInstance = new d();

  public final ContentQuery cursorQuery;
  public final ArrayPool arrayPool;
  public final ContentResolver resolver;
  public final d pool;
  public final ArrayList items;

  public ContentFetcher(ArrayList items, ContentQuery cursorQuery, ArrayPool arrayPool,
      ContentResolver resolver) {
    this.cursorQuery = cursorQuery;
    this.arrayPool = arrayPool;
    this.resolver = resolver;
    // Every fetcher gets the same shared pool rather than one of its own.
    this.pool = defaultInstance;
    this.items = items;
  }

}
