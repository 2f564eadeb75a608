/*
 * Holds one message entry; its id and version name the splash JSON file.
 */
package com.zenlanor.muslim.cache;

public final class MessageItem {
    public int id;
    public int type;
    public String title;
    public String url;
    public String version;
}
