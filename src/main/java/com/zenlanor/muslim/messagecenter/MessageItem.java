/*
 * Plain holder for one message: its id, type and text content.
 */
package com.zenlanor.muslim.messagecenter;

public final class MessageItem {

	public int messageId;
	public int messageType;
	public String content;

}
