/*
 * Carries a failure cause text plus an optional message code and parameters; getMessage always
 * reports the cause text, not the code.
 */
package com.drararix.cto.common;

public class TestSuiteException extends Exception
{
	// instances of this class hold a message code and its parameters for the error message.
	private String exceptionCause;
	private String messageCode;
	private Object[] messageParams;
	
	public TestSuiteException(Exception ex)
	{
		this(ex, null, null);
	}	
	
	public TestSuiteException(Exception ex, String messageCode, Object[] messageParams)
	{
		super(ex);
		
		// The cause text is copied from the wrapped exception, so a null ex throws
		// NullPointerException here and an ex without a message gives "Reason: null".
		this.exceptionCause = ex.getMessage();
		
		this.messageCode = messageCode;
		this.messageParams = messageParams; 
	}
	
	public TestSuiteException(String cause)
	{
		this(cause, null, null);
	}
	
	public TestSuiteException(String cause, String messageCode, Object[] messageParams)
	{
		// The cause is not passed to Exception, so getCause is null, but the overridden getMessage
		// still shows it.
		this.exceptionCause = cause;
		this.messageCode = messageCode;
		this.messageParams = messageParams;
	}
	
	public void setMessageCode(String messageCode)
	{
		this.messageCode = messageCode;
	}
	
	public void setMessageCode(String messageCode, Object[] params)
	{
		this.messageCode = messageCode;
		this.messageParams = params;
	}
	
	public String getMessageCode() { return this.messageCode; }
	public boolean isMessageCodeEqual(String messageCode) { return (this.messageCode != null && this.messageCode.equals(messageCode)); }
		
	public String getMessage()
	{
		String retVal = "CTO failed. \n"
				+ "Reason: " + exceptionCause;
		return retVal;
	}
}
