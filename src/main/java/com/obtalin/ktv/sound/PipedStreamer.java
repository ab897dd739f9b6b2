/*
 * Cuts a byte stream of any write sizes into chunks of chunkSize bytes, queued on chunkQueue for a
 * consumer. write appends to a staging buffer and, each time the buffer fills, copies it into a
 * pooled Chunk and queues it; flush queues any remainder as a shorter chunk. Both do nothing until
 * enabled is set to true.
 */
package com.obtalin.ktv.sound;

import com.obtalin.util.StaticCachePool;

import java.util.concurrent.LinkedBlockingQueue;

public class PipedStreamer {

    /**
     * length counts the valid bytes in data; it equals chunkSize except for chunks queued by
     * flush.
     */
    public static final class Chunk {
        public byte[] data;
        public int length;
    }

    public final int chunkSize;

    /**
     * createInstance gives each new chunk its own chunkSize array; onRecycle drops the array
     * reference.
     */
    public final StaticCachePool pool = new StaticCachePool() {

        @Override
        public final Object createInstance() {
            Chunk chunk = new Chunk();
            chunk.data = new byte[PipedStreamer.this.chunkSize];
            chunk.length = 0;
            return chunk;
        }

        @Override
        public final void onRecycle(Object obj) {
            Chunk chunk = (Chunk) obj;
            chunk.data = null;
        }

    };
    public LinkedBlockingQueue<Chunk> chunkQueue = new LinkedBlockingQueue<>();
    public final byte[] buffer;
    public int bufferedLength;

    public boolean enabled = false;

    public PipedStreamer(int chunkSize) {
        this.chunkSize = chunkSize;
        buffer = new byte[chunkSize];
        bufferedLength = 0;
        enabled = false;
    }

    public final void write(int length, byte[] data) {
        if (!enabled || length <= 0) {
            return;
        }

        int offsetToWrite = 0;
        // Runs while the incoming data reaches or passes the free space, so an exact fit is queued
        // at once. Example: chunkSize 1024 with 1000 buffered and 100 written: 24 bytes fill the
        // buffer and are queued as a chunk, then the remaining 76 start the next buffer.
        while (length >= buffer.length - bufferedLength) {
            int len = buffer.length - bufferedLength;
            System.arraycopy(data, offsetToWrite, buffer, bufferedLength, len);
            offsetToWrite += len;
            bufferedLength += len;

            length -= len;

            if (bufferedLength == buffer.length) {
                Chunk chunk = (Chunk) pool.acquire();
                System.arraycopy(buffer, 0, chunk.data, 0, buffer.length);
                chunk.length = buffer.length;
                try {
                    // The queue is unbounded, so put does not block here.
                    chunkQueue.put(chunk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bufferedLength = 0;
            }
        }
        System.arraycopy(data, offsetToWrite, buffer, bufferedLength, length);
        bufferedLength += length;
    }

    /**
     * Queues the partial buffer as a short chunk and empties the buffer.
     */
    public final void flush() {
        if (!enabled || bufferedLength <= 0) {
            return;
        }

        Chunk chunk = (Chunk) pool.acquire();
        if (bufferedLength > chunkSize) {
            bufferedLength = chunkSize;
        }
        System.arraycopy(buffer, 0, chunk.data, 0, bufferedLength);
        chunk.length = bufferedLength;
        try {
            chunkQueue.put(chunk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bufferedLength = 0;
    }
}
