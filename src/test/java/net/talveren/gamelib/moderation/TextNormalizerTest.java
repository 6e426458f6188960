/*
 * Checks changeNormalizedText on three kinds of input: full-width ASCII and full-width yen are
 * folded to ASCII and U+00A5, half-width kana are widened with a following voiced mark merged into
 * one character, and other text comes back unchanged.
 */
package net.talveren.gamelib.moderation;

import static org.junit.Assert.assertEquals;

import net.talveren.gamelib.moderation.internal.TextNormalizer;

import org.junit.Test;

public class TextNormalizerTest
{
    private final TextNormalizer mNormalizer = new TextNormalizer();

    @Test
    public void fullWidthAsciiAndYenBecomeAscii()
    {
        assertEquals("Abc1!\u00A5", mNormalizer.changeNormalizedText("Ａｂｃ１！\uFFE5"));
    }

    @Test
    public void halfWidthKanaBecomesFullWidthWithVoicedPairs()
    {
        // Each half-width kana followed by a voiced or semi-voiced mark becomes one full-width
        // character, and the half-width period becomes 。.
        assertEquals("ガパヴアッー。", mNormalizer.changeNormalizedText("ｶﾞﾊﾟｳﾞｱｯｰ｡"));
        // A newline passes through unchanged between the converted parts.
        assertEquals("A\nバカ", mNormalizer.changeNormalizedText("Ａ\nﾊﾞｶ"));
    }

    @Test
    public void otherTextIsUnchanged()
    {
        assertEquals("plain テキスト 漢字", mNormalizer.changeNormalizedText("plain テキスト 漢字"));
    }
}
