package com.ixdarix.binscanner.exception;

import android.content.Context;

/*
 * The UnhandledExceptionHandler is the object that is registered to the Thread that is making the uncaught exception
 * 
 */

public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "UnhandledException";
	
	private Context context;
	/**
	 * Read once when this class is initialized, so it holds the default handler in place at that
	 * moment, not the one in place at crash time.
	 */
	private final static Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
	
	public UnhandledExceptionHandler(Context context) {
		
		this.context = context;
	}
	
	/*
	 * uncaughtException is called when the thread creates an uncaught exception.
	 * 1. Writes the stack trace to a text file in the DomesticMobileApp directory
	 * 2. Passes the exception info to the default exception handler
	 * (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		
		// The file is written first because the default handler on Android ends the process.
		ExceptionHelper.writeStackTrace(e, context);
		
		handler.uncaughtException(thread, e);	
	}
}
