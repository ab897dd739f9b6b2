/*
 * Returns a Cursor for a Uri; ContentFetcher holds one as cursorQuery.
 */
package content;

import android.database.Cursor;
import android.net.Uri;

public interface ContentQuery {

    Cursor query(Uri uri);
}
