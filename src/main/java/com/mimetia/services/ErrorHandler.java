package com.mimetia.services;

/**
 * The Class ErrorHandler.
 */
public class ErrorHandler {

	/** The Constant PARSE_EXCP. */
	public static final String PARSE_EXCP = "Unable to get drugs data right now.";

	/** The Constant SERVER_NOT_RESPONDING. */
	public static final String SERVER_NOT_RESPONDING = "We are unable to connect the internet. Please check your connection and try again.";
}
