package net.talveren.gamelib.moderation.internal;

import java.text.Normalizer;

/**
 * This class normalizes input text for keyword filtering.
 */
public class TextNormalizer
{
    /**
     * Half-width katakana sequences and their full-width equivalents.
     */
    private static final String KANA_HAN_ZEN_TBL[][] = {
            {"\uFF76\uFF9E", "\u30AC"}, {"\uFF77\uFF9E", "\u30AE"}, {"\uFF78\uFF9E", "\u30B0"}, {"\uFF79\uFF9E", "\u30B2"}, {"\uFF7A\uFF9E", "\u30B4"}, // voiced and semi-voiced
            {"\uFF7B\uFF9E", "\u30B6"}, {"\uFF7C\uFF9E", "\u30B8"}, {"\uFF7D\uFF9E", "\u30BA"}, {"\uFF7E\uFF9E", "\u30BC"}, {"\uFF7F\uFF9E", "\u30BE"},
            {"\uFF80\uFF9E", "\u30C0"}, {"\uFF81\uFF9E", "\u30C2"}, {"\uFF82\uFF9E", "\u30C5"}, {"\uFF83\uFF9E", "\u30C7"}, {"\uFF84\uFF9E", "\u30C9"},
            {"\uFF8A\uFF9E", "\u30D0"}, {"\uFF8B\uFF9E", "\u30D3"}, {"\uFF8C\uFF9E", "\u30D6"}, {"\uFF8D\uFF9E", "\u30D9"}, {"\uFF8E\uFF9E", "\u30DC"},
            {"\uFF8A\uFF9F", "\u30D1"}, {"\uFF8B\uFF9F", "\u30D4"}, {"\uFF8C\uFF9F", "\u30D7"}, {"\uFF8D\uFF9F", "\u30DA"}, {"\uFF8E\uFF9F", "\u30DD"},
            {"\uFF73\uFF9E", "\u30F4"}, // vu

            {"\uFF71", "\u30A2"}, {"\uFF72", "\u30A4"}, {"\uFF73", "\u30A6"}, {"\uFF74", "\u30A8"}, {"\uFF75", "\u30AA"} , // a
            {"\uFF76", "\u30AB"}, {"\uFF77", "\u30AD"}, {"\uFF78", "\u30AF"}, {"\uFF79", "\u30B1"}, {"\uFF7A", "\u30B3"} , // ka
            {"\uFF7B", "\u30B5"}, {"\uFF7C", "\u30B7"}, {"\uFF7D", "\u30B9"}, {"\uFF7E", "\u30BB"}, {"\uFF7F", "\u30BD"} , // sa
            {"\uFF80", "\u30BF"}, {"\uFF81", "\u30C1"}, {"\uFF82", "\u30C4"}, {"\uFF83", "\u30C6"}, {"\uFF84", "\u30C8"} , // ta
            {"\uFF85", "\u30CA"}, {"\uFF86", "\u30CB"}, {"\uFF87", "\u30CC"}, {"\uFF88", "\u30CD"}, {"\uFF89", "\u30CE"} , // na
            {"\uFF8A", "\u30CF"}, {"\uFF8B", "\u30D2"}, {"\uFF8C", "\u30D5"}, {"\uFF8D", "\u30D8"},	{"\uFF8E", "\u30DB"} , // ha
            {"\uFF8F", "\u30DE"}, {"\uFF90", "\u30DF"}, {"\uFF91", "\u30E0"}, {"\uFF92", "\u30E1"}, {"\uFF93", "\u30E2"} , // ma
            {"\uFF94", "\u30E4"}, {"\uFF95", "\u30E6"}, {"\uFF96", "\u30E8"}, // ya
            {"\uFF97", "\u30E9"}, {"\uFF98", "\u30EA"}, {"\uFF99", "\u30EB"}, {"\uFF9A", "\u30EC"}, {"\uFF9B", "\u30ED"} , // ra
            {"\uFF9C", "\u30EF"}, {"\uFF66", "\u30F2"}, // wa, wo
            {"\uFF9D", "\u30F3"}, // nn

            {"\uFF67", "\u30A1"}, {"\uFF68", "\u30A3"}, {"\uFF69", "\u30A5"}, {"\uFF6A", "\u30A7"}, {"\uFF6B", "\u30A9"}, // small a
            {"\uFF6C", "\u30E3"}, {"\uFF6D", "\u30E5"}, {"\uFF6E", "\u30E7"}, {"\uFF6F", "\u30C3"}, // small y
            {"\uFF61", "\u3002"}, {"\uFF62", "\u300C"}, {"\uFF63", "\u300D"}, {"\uFF64", "\u3001"}, {"\uFF65", "\u30FB"}, // punctuation
            {"\uFF70", "\u30FC"}, // Extend sound

            /* Sentinel */
            {"", ""},
    };

    /**
     * Quick pre-check so that text with no full-width or half-width forms is returned unchanged.
     * Full-width ASCII from U+FF01 to U+FF60 falls inside this range. (?s) lets the dots match
     * line breaks too, so text over several lines is checked whole.
     */
    private static final String NORMALIZE_CHAR = "(?s).*[[\uFF01-\uFF9D][\uFFE5]].*";

    /**
     * Normalize Japanese text. Full-width ascii and the full-width yen symbol are NFKC-normalized,
     * Han-kana is converted to full-width katakana.
     */
    public String changeNormalizedText (String text)
    {
        // A null text throws NullPointerException.
        if (text.matches(NORMALIZE_CHAR)) {
            StringBuffer newbuf = new StringBuffer();

            for (int i = 0; i < text.length(); i++) {
                Character c = text.charAt(i);

                // Full-width ascii letters
                if ((c.compareTo(Character.valueOf('\uFF01')) >= 0
                        && c.compareTo(Character.valueOf('\uFF60')) <= 0)
                        || c.compareTo(Character.valueOf('\uFFE5')) == 0) { //yen
                    // NFKC maps full-width forms to ASCII, for example U+FF21 becomes "A", and
                    // U+FFE5 becomes the ASCII yen sign.
                    newbuf.append(Normalizer .normalize(String.valueOf(c), Normalizer.Form.NFKC));
                }
                // Han-kana
                else if (c.compareTo(Character.valueOf('\uFF61')) >= 0
                         && c.compareTo(Character.valueOf('\uFF9D')) <= 0) {
                    int j;

                    // Two-character voiced pairs come first in the table, so they match before the
                    // single base character. Reordering the table would split voiced kana.
                    String targetStr = text.substring(i);
                    for (j = 0; j < KANA_HAN_ZEN_TBL.length; j++) {
                        if (targetStr.startsWith(KANA_HAN_ZEN_TBL[j][0])) {
                            newbuf.append(KANA_HAN_ZEN_TBL[j][1]);
                            // Advances past the extra characters of a two-character match. The
                            // loop's own increment moves past the first character.
                            i += KANA_HAN_ZEN_TBL[j][0].length() - 1;
                            break;
                        }
                    }

                    // Only reached when no entry matched. The empty sentinel matches any text, so
                    // this branch is not taken.
                    if (j >= KANA_HAN_ZEN_TBL.length) {
                        newbuf.append(c);
                    }
                } else {
                    newbuf.append(c);
                }
            }
            text = newbuf.toString();
        }

        return text;
    }
}
