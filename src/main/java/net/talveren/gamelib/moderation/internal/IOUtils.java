package net.talveren.gamelib.moderation.internal;

import java.io.Closeable;
import java.io.IOException;

/**
 * Byte and stream helpers for the moderation storage.
 */
public final class IOUtils
{
    private IOUtils()
    {
    }

    /**
     * The value as 8 bytes, most significant first.
     */
    public static byte[] longToBytes(final long value)
    {
        final byte[] ret = new byte[8];
        for (int i = 0; i < 8; i++) {
            // For 258 the bytes are 00 00 00 00 00 00 01 02.
            ret[i] = (byte) (value >>> (56 - 8 * i));
        }
        return ret;
    }

    /**
     * Reads the first 8 bytes as written by {@link #longToBytes(long)}.
     */
    public static long bytesToLong(final byte[] bytes)
    {
        long ret = 0;
        for (int i = 0; i < 8; i++) {
            // Masking with 0xFF stops a negative byte from filling the high bits with ones. Bytes
            // past the eighth are ignored, and fewer than eight throw
            // ArrayIndexOutOfBoundsException.
            ret = (ret << 8) | (bytes[i] & 0xFF);
        }
        return ret;
    }

    public static void closeQuietly(final Closeable closeable)
    {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                // nothing to do
            }
        }
    }
}
