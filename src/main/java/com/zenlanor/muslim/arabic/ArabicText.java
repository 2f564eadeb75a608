/*
 * Prepares text for Arabic display. shapeText splits the input on whitespace and runs each word
 * through ArabicShaper; a mixed word is split into Arabic and non-Arabic runs, each run is shaped
 * on its own, and the words are rejoined with single spaces. toArabicDigits writes a number with
 * Arabic-Indic digits. A char counts as an Arabic letter by looking it up in ArabicShaper's
 * letterForms and nonJoining tables.
 */
package com.zenlanor.muslim.arabic;

import java.util.ArrayList;
import java.util.List;

public final class ArabicText{
    /**
     * Index i holds the Arabic-Indic digit for value i, so toArabicDigits can index it directly
     * with a value from i % 10.
     */
    private static String[] arabicDigits;
    
    static {
        ArabicText.arabicDigits = new String[] { "٠", "١", "٢", "٣", "٤", "٥", "٦", "٧", "٨", "٩" };
    }
    
    /**
     * A char matches only if it equals the first column of some letterForms row or an entry of
     * nonJoining; anything else, including chars in neither table, is treated as non-Arabic.
     */
    private static boolean isArabicLetter(final char input) {
        for (int k = 0; k < ArabicShaper.letterForms.length; ++k) {
            if (input == ArabicShaper.letterForms[k][0]) {
                return true;
            }
        }
        for (int k = 0; k < ArabicShaper.nonJoining.length; ++k) {
            if (input == ArabicShaper.nonJoining[k]) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean containsArabic(final String input) {
        boolean ret = false;
        for (int i = 0; i < input.length(); ++i) {
            if (isArabicLetter(input.charAt(i))) { ret = true; break; }
        }
        return ret;
    }
    
    /**
     * An empty string returns true because the loop never runs, which is why splitRuns checks for
     * an empty run before calling this.
     */
    private static boolean isAllArabic(final String input) {
        boolean ret = true;
        for (int i = 0; i < input.length(); ++i) {
            if (!isArabicLetter(input.charAt(i))) {
                ret = false;
                break;
            }
        }
        return ret;
    }
    
    // splits a word into runs of Arabic and non-Arabic characters
    private static String[] splitRuns(final String text) {
        // A new run starts whenever the next char's class differs from the current run's; for
        // example "ab" + Arabic A + "c" gives the runs "ab", "A", "c".
        final List<String> runs = new ArrayList<String>();
        String temp = "";
        for (int i = 0; i < text.length(); ++i) {
            if (isArabicLetter(text.charAt(i))) {
                // The current run is Arabic exactly when isAllArabic(temp) holds, so an Arabic
                // char extends it; otherwise the finished run is stored and a new one starts.
                if (temp.equals("") || isAllArabic(temp)) {
                    temp += text.charAt(i);
                    continue;
                }
                runs.add(temp);
                temp = "" + text.charAt(i);
            }
            else {
                if (temp.equals("") || !isAllArabic(temp)) {
                    temp += text.charAt(i);
                    continue;
                }
                runs.add(temp);
                temp = "" + text.charAt(i);
            }
        }
        // Flushes the last run; empty text yields an empty array.
        if (!temp.equals("")) {
            runs.add(temp);
        }
        return runs.toArray(new String[runs.size()]);
    }

    /**
     * Takes in a string with Arabic letters
     * and returns the shaped version, capable
     * of joining Arabic letters
     **/

    public static String shapeText(final String input) {
        // Splitting on single whitespace chars turns repeated spaces into empty words, which are
        // appended unchanged, so "a  b" keeps both spaces; tabs and newlines come back as spaces,
        // and trailing whitespace is dropped by split. Null input yields "".
        final String[] words = (input != null) ? input.split("\\s") : new String[0];
        final StringBuffer buffer = new StringBuffer("");
        for (int i = 0; i < words.length; ++i) {
            if (containsArabic(words[i])) {
                if (isAllArabic(words[i])) {
                    buffer.append(new ArabicShaper(words[i]).shape());
                }
                else {
                    // Each run is shaped separately, so letters only join with neighbours inside
                    // the same Arabic run.
                    final String[] runs = splitRuns(words[i]);
                    for (int j = 0; j < runs.length; ++j) {
                        buffer.append(new ArabicShaper(runs[j]).shape());
                    }
                }
            }
            else {
                buffer.append(words[i]);
            }
            // The separator goes between words only, never after the last one.
            if (i < words.length - 1) {
                buffer.append(" ");
            }
        }
        return buffer.toString();
    }
    
    public static String toArabicDigits(final int number) {
        String result;
        if (number == 0) {
            result = ArabicText.arabicDigits[0];
        }
        else {
            final StringBuffer buffer = new StringBuffer(1);
            // Takes the lowest digit each pass and prepends it: 305 inserts the digit for 5, then
            // i becomes 30 and inserts 0, then 3 inserts 3. A negative number skips the loop and
            // gives an empty string.
            for (int i = number; i > 0; i = (i - i % 10) / 10) {
                buffer.insert(0, ArabicText.arabicDigits[i % 10]);
            }
            result = buffer.toString();
        }
        return result;
    }
}
