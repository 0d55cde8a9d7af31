/*
 * Holds the outcome of comparing files: a pass/fail flag and a failure reason, which the
 * one-argument constructor sets to an empty string.
 */
package com.drararix.cto.common;

public class FileComparisonStatus 
{
	private boolean status;
	private String reason;
	
	public FileComparisonStatus(boolean status, String reason)
	{
		this.status = status;
		this.reason = reason;
	}
	
	public FileComparisonStatus(boolean status)
	{
		this(status, "");
	}
	
	public boolean getFileComparisonStatus()
	{
		return this.status;
	}
	
	public String getFailureReason()
	{
		return this.reason;
	}
}
