package com.ixdarix.binscanner.exception;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.ixdarix.binscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * The ExceptionHelper is responsible for writing the stack trace of the exception
 * to a text file in the DomesticMobileApp directory on the external storage
 * 
 */

public class ExceptionHelper {

	private static final String TAG = "ExceptionHelper";
	
	public static final String EXCEPTION = "Exception";
	public static final String LAST_EXCEPTION_FILE = "LastExceptionFile";
	
	/*
	 * 1. Writes the stack trace to a text file
	 */
	
	public static void writeStackTrace(Throwable e, Context context) {
		
		// The file name pattern decides how finely crash files are told apart. Two calls whose
		// dates format to the same name target the same file.
		SimpleDateFormat filenameDateFormat = new SimpleDateFormat(context.getString(R.string.filenameDateFormat));
		SimpleDateFormat fileDateFormat = new SimpleDateFormat(context.getString(R.string.fileContentsDateFormat));
		
		// One Date feeds both strings, so the file name and the "Exception Date" line always
		// describe the same moment.
		Date date = new Date();
		String filenameDateString = filenameDateFormat.format(date);
		String dateString = fileDateFormat.format(date);
		
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DomesticMobileApp");

		// mkdirs() also returns false when the folder already exists, so a logged false does not
		// by itself mean failure.
		boolean directoryCreated = folder.mkdirs();
		
		Log.d(TAG, "created directory DomesticMobileApp: " + directoryCreated);
		
		// Creates a new text file in the directory named "/DomesticMobileApp"
		
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DomesticMobileApp/exception_" + filenameDateString + ".txt";
		File file = new File(filePath);
				
		// A failure here is only logged. The write below still runs and reports its own failure.
		try {
			boolean created = file.createNewFile();
			Log.d(TAG, "createNewFile() in " + filePath + ": " + created);
			
		} catch (IOException io) {			
			Log.d(TAG, "IOException");
			io.printStackTrace();
		} catch(Exception ex) {
			Log.d(TAG, "Exception");
			ex.printStackTrace();
		}
				
		// These header lines are written in this order, each ended with CRLF, before the message
		// and stack trace.
		String[] output = new String[] { "Model: " + Build.MODEL, 
				"Product:" + Build.PRODUCT, 
				"Brand: " + Build.BRAND, 
				"Manufacturer: " + Build.MANUFACTURER,
				"Build Release: " + Build.VERSION.RELEASE,
				"SDK Version: " + Build.VERSION.SDK_INT, 
				"Exception Date: " + dateString 
		};
		
		// Write device info and error message to text file
		
		try {
			FileOutputStream fos = new FileOutputStream(file, true);
			PrintStream ps = new PrintStream (file);
			
			for(int i = 0; i < output.length; ++i) {
				
				String str = output[i] + "\r\n";
				ps.write(str.getBytes(Charset.forName("UTF-8")));
			}
			
			// getMessage() may be null, which string concatenation writes as "null".
			String errorMessage = "\r\n" + e.getMessage() + "\r\n\r";
			ps.write(errorMessage.getBytes(Charset.forName("UTF-8")));
			
			e.printStackTrace(ps);
			
			ps.close();
			fos.close();
		} catch(Exception ex) {

			// Write failures are logged and swallowed so the caller carries on. This matters when
			// called from the uncaught exception handler, which must still reach the default
			// handler.
			ex.printStackTrace();
			Log.d(TAG, "error printing stack trace to file");
		}
		
		// Display stack trace in log cat
		
		Log.d(TAG, String.valueOf(e.getMessage()));
		
		StackTraceElement[] stack = e.getStackTrace();
		
		for(StackTraceElement s : stack) {
			
			Log.d(TAG, s.toString());
		}
		
		// Scan the text file
		
		scanFile(context, file);
		Log.d(TAG, "end of writeStackTrace");
	} // end of writeStackTrace()
	
	/*
	 * 2. Scans the file at the given path with the media scanner
	 */
	
	public static void scanFile(Context context, String filePath) {
		
		// Null MIME types let the scanner infer the type, and the null callback means no
		// completion notice is delivered.
		MediaScannerConnection.scanFile(context, new String[] { filePath }, null, null);
		
	} // end of scanFile()
	
	/*
	 * 3. Requests a media scan of the given file via broadcast
	 */
	
	public static void scanFile(Context context, File file) {
		
		Uri contentUri = Uri.fromFile(file);
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}
} // end of ExceptionHelper class
