/*
 * Pools byte arrays whose size is at least 256 bytes.
 */
package com.obtalin.ktv.sound;

import com.obtalin.util.DynamicCachePool;

public final class ByteArrayPool extends DynamicCachePool<byte[]> {

	@Override
	public byte[] create(int hashKey) {
		// For example, a request for 100 gets 256 bytes and a request for 1000 gets exactly 1000.
		if (hashKey < 256) {
			return new byte[256];
		} else {
			return new byte[hashKey];
		}
	}

}
