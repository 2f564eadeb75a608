/*
 * Keeps one app-wide Typeface chosen by the font index saved in QuranPrefs. It also offers
 * maybeShape, which runs ArabicText.shapeText only when asked. getInstance stores the Context and
 * loads the font. getTypeface loads lazily, and loadTypeface reloads the font. Both read the
 * static context, so getInstance must have been called first. All of these fields are static and
 * shared by every caller.
 */
package com.zenlanor.muslim.arabic;

import android.content.Context;
import android.graphics.Typeface;

import com.zenlanor.muslim.prefs.QuranPrefs;

public final class FontManager{
    private static Context context;
    private static FontManager instance;
    private static Typeface typeface;
    
    /**
     * The static context is taken from the first caller of getInstance and is then used for all
     * later preference and asset reads.
     */
    private FontManager(final Context context) {
        super();
        FontManager.context = context;
        loadTypeface();
    }
    
    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static FontManager getInstance(final Context context) {
        if (FontManager.instance == null) {
            FontManager.instance = new FontManager(context);
        }
        return FontManager.instance;
    }
    
    /**
     * Loads only when nothing is cached yet, so a changed font preference takes effect only after
     * an explicit loadTypeface call.
     */
    public static Typeface getTypeface() {
        if (FontManager.typeface == null) {
        	FontManager.loadTypeface();
        }
        return FontManager.typeface;
    }
    
    public static String maybeShape(final String input, final boolean needShaping) {
        return needShaping ? ArabicText.shapeText(input) : input;
    }

    
    // load the typeface for the font selected in the preferences
    public static void loadTypeface() {
        // Index 0 and any index outside 1 to 4 give the system default font; each of 1 to 4 loads
        // its own font file from the app's assets.
        switch (QuranPrefs.getInstance(FontManager.context).getFontSelectedIndex()) {
       
            case 0:
                FontManager.typeface = Typeface.DEFAULT;
                break;
            case 1:
                // Any exception while creating the font from assets falls back to
                // Typeface.DEFAULT.
                try {
                    FontManager.typeface = Typeface.createFromAsset(FontManager.context.getAssets(), "fonts/DroidSansArabic.ttf");
                }
                catch (Exception e) {
                    FontManager.typeface = Typeface.DEFAULT;
                }
                break;
            case 2:
                try {
                    FontManager.typeface = Typeface.createFromAsset(FontManager.context.getAssets(), "fonts/DejaVuSans.ttf");
                }
                catch (Exception e) {
                    FontManager.typeface = Typeface.DEFAULT;
                }
                break;
            case 3:
                try {
                    FontManager.typeface = Typeface.createFromAsset(FontManager.context.getAssets(), "fonts/me_quran.ttf");
                 }
                catch (Exception e) {
                    FontManager.typeface = Typeface.DEFAULT;
                }
                break;
            case 4:
                try {
                    FontManager.typeface = Typeface.createFromAsset(FontManager.context.getAssets(), "fonts/suruma.ttf");
                }
                catch (Exception e) {
                    FontManager.typeface = Typeface.DEFAULT;
                }
                break;
                
            default:
                FontManager.typeface = Typeface.DEFAULT;
                break;
        }
    }
}
