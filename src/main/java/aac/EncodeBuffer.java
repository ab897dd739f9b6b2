/*
 * Supplies the pool's new byte arrays, each allocated at exactly the size asked for.
 */
package aac;

import com.obtalin.util.DynamicCachePool;

/**
 * Pool of byte buffers by size for an AacAudioEncoder's packets.
 */
public final class EncodeBuffer extends DynamicCachePool<byte[]> {
    @Override
    public final byte[] create(int size) {
        return new byte[size];
    }
}
