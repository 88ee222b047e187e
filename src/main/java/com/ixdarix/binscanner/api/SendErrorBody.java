/*
 * Data holder that Gson serializes as the JSON body of the SendError request.
 */
package com.ixdarix.binscanner.api;

public class SendErrorBody
{
	public String exceptionStackTrace, logLevel, logMessage, serialNumber;
}
