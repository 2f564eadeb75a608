/*
 * Groups int constants into public static arrays that other classes index by position; the
 * contents are fixed literals, and no method here builds or changes them.
 */
package com.zenlanor.muslim;

public final class StyleableIds {

    /**
     * Names of the form ATTRS_ followed by hex digits are used as they stand; only
     * clipAnimationView below gives its entries a stated meaning.
     */
    public static final int[] ATTRS_7F010000 = {
            2130771968, 2130771969, 2130771970
    };

    public static final int[] ATTRS_7F010003 = {
            2130771971, 2130771972, 2130771973
    };

    /**
     * This same array object is also exposed as clipAnimationView at the end of the class, so an
     * element written through either name is seen through both.
     */
    public static final int[] ATTRS_7F010006 = {
            2130771974, 2130771975
    };

    public static final int[] ATTRS_7F010008 = {
            2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982,
            2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989
    };

    public static final int[] pagerSlidingTabStrip = {
            2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996,
            2130771997, 2130771998, 2130771999, 2130772000
    };

    public static final int[] roundProgressBar = {
            2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007,
            2130772008
    };

    public static final int[] autofitTextView = {
            2130772009, 2130772010, 2130772011
    };

    public static final int[] slidingUpPanelLayout = {
            2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018,
            2130772019, 2130772020
    };

    public static final int[] ATTRS_7F010035 = {
            2130772021, 2130772022, 2130772023, 2130772024
    };

    public static final int[] ATTRS_7F010039 = {
            2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031,
            2130772032, 2130772033, 2130772034, 2130772035
    };

    /** ClipAnimationView: [0] clipDrawable, [1] clipOrientation. */
    public static final int[] clipAnimationView = ATTRS_7F010006;
}
