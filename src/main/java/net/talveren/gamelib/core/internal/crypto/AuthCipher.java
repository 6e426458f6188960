package net.talveren.gamelib.core.internal.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * A reversible scramble, so that stored data is not kept in plain text. The UTF-8 bytes are
 * XORed with a fixed mask and the result is Base64 text, which survives any byte charset.
 */
public final class AuthCipher
{
    /**
     * Repeated over the data, so byte i is XORed with MASK[i % 16]. Changing any byte makes values
     * scrambled before descramble to different text.
     */
    private static final byte[] MASK = {
            0x5A, (byte) 0xC3, 0x17, (byte) 0x8E, 0x21, 0x6B, (byte) 0xF4, 0x39,
            (byte) 0xA2, 0x4D, 0x70, (byte) 0x96, 0x0F, (byte) 0xE8, 0x33, (byte) 0xB5,
    };

    private AuthCipher()
    {
    }

    public static String scramble(final String text)
    {
        return Base64.encodeToString(mask(utf8Bytes(text)), Base64.NO_WRAP);
    }

    /**
     * Gives back the text that {@link #scramble(String)} was given. "" and text that no scramble
     * gave both give "", which no reader takes for data.
     */
    public static String descramble(final String scrambled)
    {
        try {
            return new String(mask(Base64.decode(scrambled, Base64.NO_WRAP)), "UTF-8");
        } catch (final IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on text that is not Base64.
            return "";
        } catch (final UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8Bytes(final String text)
    {
        try {
            return text.getBytes("UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] mask(final byte[] data)
    {
        final byte[] ret = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // XORing with the same byte twice gives the byte back, so this one step both scrambles
            // and descrambles.
            ret[i] = (byte) (data[i] ^ MASK[i % MASK.length]);
        }
        return ret;
    }
}
