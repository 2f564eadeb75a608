/*
 * Splits a string into the chars ArabicShaper.isMark reports as marks and all other chars, storing
 * each char together with its original index. The letters can then be shaped without the marks,
 * and rebuild puts the shaped letters and the untouched marks back into their old slots. The
 * constructor makes two passes over the text: the first counts marks so that every array is
 * allocated at its exact size, and the second fills the arrays.
 */
package com.zenlanor.muslim.arabic;

final class CharPositionMap{
    int[] markIndices;
    char[] markChars;
    int[] letterIndices;
    char[] letters;
    final ArabicShaper shaper;
    CharPositionMap(final ArabicShaper shaper, final String text) {
        this.shaper = shaper;
        int markCount = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (ArabicShaper.isMark(text.charAt(i))) {
                ++markCount;
            }
        }
        this.markIndices = new int[markCount];
        this.markChars = new char[markCount];
        this.letterIndices = new int[text.length() - markCount];
        this.letters = new char[text.length() - markCount];
        int letterIndex = 0;
        // The counter is reset so it can serve as the write position for the mark arrays in the
        // second pass.
        markCount = 0;
        for (int j = 0; j < text.length(); ++j) {
            if (ArabicShaper.isMark(text.charAt(j))) {
                this.markIndices[markCount] = j;
                this.markChars[markCount] = text.charAt(j);
                ++markCount;
            }
            else {
                this.letterIndices[letterIndex] = j;
                this.letters[letterIndex] = text.charAt(j);
                ++letterIndex;
            }
        }
    }
    
    /**
     * shaped must hold one char per letter, in letter order. Example: a 3-char text with a mark at
     * index 1 gives letterIndices {0,2} and markIndices {1}, so rebuild("XY") yields X, mark, Y.
     */
    final String rebuild(final String shaped) {
        final char[] buffer = new char[shaped.length() + this.markChars.length];
        for (int i = 0; i < this.letterIndices.length; ++i) {
            // letterIndices and markIndices together cover every original index once, so each slot
            // of buffer is written exactly once.
            buffer[this.letterIndices[i]] = shaped.charAt(i);
        }
        for (int i = 0; i < this.markIndices.length; ++i) {
            buffer[this.markIndices[i]] = this.markChars[i];
        }
        return new String(buffer);
    }
}
