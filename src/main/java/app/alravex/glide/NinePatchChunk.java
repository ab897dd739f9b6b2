/*
 * Parses a serialized nine-patch chunk, the byte block that describes a nine-patch's stretchable
 * divisions, padding and region colors, and holds Glide option keys used to mark nine-patch loads.
 * parse reads the array in native byte order: a byte flag and three counts, two skipped ints, four
 * padding ints, one skipped int, then the x divs, y divs and colors. It returns null when the flag
 * byte is zero or either div count is zero or odd.
 */
package app.alravex.glide;

import android.graphics.Rect;

import com.bumptech.glide.load.Option;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {

  /**
   * Memory options take effect in requests but are not part of Glide's disk cache key; defaults
   * are false and an empty string.
   */
  public static final Option<Boolean> IS_NINE_PATCH =
      Option.memory("app.alravex.glide.ninepath.isNinePatch", false);
  public static final Option<Boolean> IS_NINE_PATCH_FLIP_X =
      Option.memory("app.alravex.glide.ninepath.isNinePatchFlipX", false);
  public static final Option<String> URL =
      Option.memory("app.alravex.glide.ninepath.url", "");

  public int[] xDivs;

  public int[] yDivs;

  public int[] colors;

  public final Rect padding = new Rect();

  /**
   * The same array passed to parse, not a copy.
   */
  public byte[] data;

  public static NinePatchChunk parse(byte[] data) {
    ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
    if (buffer.get() == 0) return null;

    NinePatchChunk chunk = new NinePatchChunk();
    chunk.data = data;
    chunk.xDivs = new int[buffer.get()];
    chunk.yDivs = new int[buffer.get()];
    chunk.colors = new int[buffer.get()];

    // Div counts must be nonzero and even: 2 passes, while 0 or 3 makes parse return null.
    if (chunk.xDivs.length == 0
        || (chunk.xDivs.length & 0x01) != 0
        || chunk.yDivs.length == 0
        || (chunk.yDivs.length & 0x01) != 0) {
      return null;
    }

    // two header ints are not needed
    buffer.getInt();
    buffer.getInt();
    chunk.padding.left = buffer.getInt();
    chunk.padding.right = buffer.getInt();
    chunk.padding.top = buffer.getInt();
    chunk.padding.bottom = buffer.getInt();
    buffer.getInt(); // unused int

    // The divs start 32 bytes in (4 count bytes plus seven ints), so 2 x divs, 2 y divs and 9
    // colors need 32 + 13 * 4 = 84 bytes.
    for (int i = 0, len = chunk.xDivs.length; i < len; i++) {
      chunk.xDivs[i] = buffer.getInt();
    }
    for (int i = 0, len = chunk.yDivs.length; i < len; i++) {
      chunk.yDivs[i] = buffer.getInt();
    }
    for (int i = 0, len = chunk.colors.length; i < len; i++) {
      chunk.colors[i] = buffer.getInt();
    }

    return chunk;
  }
}
