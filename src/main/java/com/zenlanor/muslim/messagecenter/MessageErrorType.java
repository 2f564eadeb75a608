package com.zenlanor.muslim.messagecenter;

/**
 * Error codes carried by MessageException.
 */
public final class MessageErrorType {

	public static final int NO_PID = 1;
	public static final int NO_PRODUCT = 2;
	public static final int NOT_INITIALIZED = 3;

}
