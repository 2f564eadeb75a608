package com.zenlanor.muslim.cache;

/**
 * Plain holder for the server splash that SplashImageHelper parses from a message's JSON. name is
 * the image file's name in the config dir and url the image to download.
 */
public class SplashInfo {
    public int id;
    public String name;
    public String url;
    public boolean useLogo;
    public String slogan;
    public String sloganColor;
    public String dateText;
    public String dateTextColor;
}
