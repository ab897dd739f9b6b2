// Stand-in for libpag PAGFile (com.tencent.tav:libpag): the served AAR needs libpag.so, which can't load on the JVM.
// Only the embedded audio is read: a PAG file keeps its soundtrack as MP3 bytes, found here by their ID3 header
// and returned up to the end of the file.
package org.libpag;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PAGFile {
    private final byte[] data;

    private PAGFile(byte[] data) {
        this.data = data;
    }

    public static PAGFile Load(String path) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(path));
            if (data.length < 3 || data[0] != 'P' || data[1] != 'A' || data[2] != 'G') {
                return null;
            }
            return new PAGFile(data);
        } catch (IOException e) {
            return null;
        }
    }

    public ByteBuffer audioBytes() {
        for (int i = 3; i + 3 <= data.length; i++) {
            if (data[i] == 'I' && data[i + 1] == 'D' && data[i + 2] == '3') {
                return ByteBuffer.wrap(data, i, data.length - i).slice();
            }
        }
        return null;
    }
}
