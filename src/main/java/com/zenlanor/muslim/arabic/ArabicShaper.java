package com.zenlanor.muslim.arabic;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Shapes one run of Arabic text into its joined presentation forms. The marks are taken out
 * (CharPositionMap), the letters are shaped by the platform's ArabicShaping, and the marks are put
 * back at their places.
 */
public final class ArabicShaper {
    /**
     * One row per joining letter: the letter, then its isolated, final, initial and medial forms.
     */
    static final char[][] letterForms;

    /**
     * The marks (harakat and Quranic signs). They count as Arabic but take no part in joining.
     */
    static final char[] nonJoining;

    private static final ArabicShaping shaping = new ArabicShaping(ArabicShaping.LETTERS_SHAPE
            | ArabicShaping.TEXT_DIRECTION_LOGICAL | ArabicShaping.LENGTH_FIXED_SPACES_NEAR);

    static {
        String letters = range(0x0621, 0x063A) + range(0x0640, 0x064A)
                + "\u0671\u067E\u0686\u0698\u06A9\u06AF\u06CC";
        letterForms = new char[letters.length()][];
        for (int i = 0; i < letters.length(); ++i) {
            char c = letters.charAt(i);
            // U+0640 (tatweel) on either side makes the final, initial and medial contexts.
            letterForms[i] = new char[] { c, shapeLetters("" + c).charAt(0),
                    shapeLetters("\u0640" + c).charAt(1), shapeLetters(c + "\u0640").charAt(0),
                    shapeLetters("\u0640" + c + "\u0640").charAt(1) };
        }
        nonJoining = (range(0x064B, 0x065F) + "\u0670" + range(0x06D6, 0x06DC) + range(0x06DF, 0x06E4)
                + "\u06E7\u06E8" + range(0x06EA, 0x06ED)).toCharArray();
    }

    private final String text;

    public ArabicShaper(final String text) {
        this.text = text;
    }

    private static String range(int first, int last) {
        StringBuilder builder = new StringBuilder();
        for (int c = first; c <= last; ++c) {
            builder.append((char) c);
        }
        return builder.toString();
    }

    private static String shapeLetters(final String letters) {
        try {
            return shaping.shape(letters);
        } catch (ArabicShapingException e) {
            return letters;
        }
    }

    static boolean isMark(final char c) {
        for (int i = 0; i < nonJoining.length; ++i) {
            if (c == nonJoining[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same length as the input, less one char for each lam-alef ligature.
     */
    public final String shape() {
        final CharPositionMap map = new CharPositionMap(this, text);
        final String rebuilt = map.rebuild(shapeLetters(new String(map.letters)));
        // A lam-alef ligature leaves a space in the alef's place; it is dropped.
        final StringBuilder result = new StringBuilder(rebuilt.length());
        for (int i = 0; i < rebuilt.length(); ++i) {
            if (rebuilt.charAt(i) != ' ' || text.charAt(i) == ' ') {
                result.append(rebuilt.charAt(i));
            }
        }
        return result.toString();
    }
}
