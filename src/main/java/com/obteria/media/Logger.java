/*
 * Logging facade whose methods have empty bodies, so every log call in this package does nothing.
 */
package com.obteria.media;

class Logger
{
	private static final boolean loggingEnabled = false;

	public static void logError(String tag, String message)
	{
	}

	public static void logWarning(String tag, String message)
	{
	}

	public static void logInfo(String tag, String message)
	{
	}

	public static void logVerbose(String tag, String message)
	{
	}

	public static void logDebug(String tag, String message)
	{
	}

}
