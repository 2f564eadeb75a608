package com.zenlanor.muslim.base;

import static org.junit.Assert.assertEquals;

import com.zenlanor.muslim.arabic.ArabicText;
import com.zenlanor.muslim.arabic.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Expected forms are the Arabic Presentation Forms-B code points for each letter's position. */
@RunWith(RobolectricTestRunner.class)
public class ArabicShapingTest {

    @Test
    public void plainWordBecomesJoinedForms() {
        // meem, hah, meem, dal: initial, medial, medial, final.
        assertEquals("\uFEE3\uFEA4\uFEE4\uFEAA", ArabicText.shapeText("\u0645\u062D\u0645\u062F"));
    }

    @Test
    public void marksStayInPlaceAndLamAlefJoins() {
        // bismi with kasra, sukun, kasra: the marks keep their places between the shaped letters.
        assertEquals("\uFE91\u0650\uFEB4\u0652\uFEE2\u0650",
                ArabicText.shapeText("\u0628\u0650\u0633\u0652\u0645\u0650"));
        // salam: lam and alef become one ligature, with no gap left behind.
        assertEquals("\uFEB3\uFEFC\uFEE1", ArabicText.shapeText("\u0633\u0644\u0627\u0645"));
    }

    @Test
    public void otherTextIsKeptAndWordsJoinWithSpaces() {
        // A digit run inside a word and a Latin word stay as they are; a non-joining letter
        // (dal) breaks the join before the next letter.
        assertEquals("Sura \uFE8D\uFEDF\uFEA4\uFEE4\uFEAA 1", FontManager.maybeShape("Sura \u0627\u0644\u062D\u0645\u062F 1", true));
        assertEquals("\uFEA9\uFE8D\uFEAD12", ArabicText.shapeText("\u062F\u0627\u063112"));
    }
}
