package com.drararix.conf;

/**
 * One database entry; its id, type, host, port, name, user, password and urloptions elements map
 * to these fields.
 */
public class ConnectionAttributes {
	private String dbID;
	private String dbType;
	private String dbHost;
	private int port;
	private String dbName;
	private String dbUser;
	private String dbPassword;
	private String urlOptions;
	
	public String getDbID() {
		return dbID;
	}
	public String getDbType() {
		return dbType;
	}
	public String getDbHost() {
		return dbHost;
	}
	public int getPort() {
		return port;
	}
	public String getDbName() {
		return dbName;
	}
	public String getDbUser() {
		return dbUser;
	}
	public String getDbPassword() {
		return dbPassword;
	}
	public String getUrlOptions() {
		return urlOptions;
	}
}
