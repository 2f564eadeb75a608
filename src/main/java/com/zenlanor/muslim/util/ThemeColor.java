/*
 * Names a fixed set of theme colors, each carrying its color as a "#RRGGBB" hex string.
 */
package com.zenlanor.muslim.util;

public enum ThemeColor
{
    GreenBright("#64bb12"),
    Black("#000000"),
    Red("#FF0000"),
    White("#EEEEEE"),
    Orange("#e82213"),
    Yellow("#fed626"),
    LightYellow("#b88b36"),
    WarningYellow("#FFB523"),
    Gray("#606367"),
    Green("#319400"),
    WarningOrange("#BF6000"),
    Blue("#0077CD"),
    WarningRed("#C54B01"),
    RiskOrange("#efa500"),
    DangerRed("#dc3c00");


    /**
     * Kept as text, so callers must parse it into a color int before drawing.
     */
    public final String colorValue;


    private ThemeColor(String value)
    {
        colorValue = value;
    }
}
