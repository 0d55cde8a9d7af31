package com.drararix.conf;

/**
 * One app entry; its name and path elements map to these two fields.
 */
public class AppPropertiesAttributes {
	private String appName;
	private String appPath;
	
	public String getAppName() {
		return appName;
	}
	public String getAppPath() {
		return appPath;
	}
}
