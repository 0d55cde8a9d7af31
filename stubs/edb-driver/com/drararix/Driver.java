/*
 * Stand-in for the ENTERPRISEDB JDBC driver (com.drararix.Driver), which no registry serves. It
 * accepts jdbc:edb:// URLs and hands every call on to the PostgreSQL driver with the URL rewritten
 * to jdbc:postgresql://, since that server follows PostgreSQL's URL form and behaviour.
 */
package com.drararix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
	private static final String PREFIX = "jdbc:edb:";

	private final java.sql.Driver postgresql = new org.postgresql.Driver();

	static
	{
		try
		{
			DriverManager.registerDriver(new Driver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	private static String toPostgreSQL(String url)
	{
		return "jdbc:postgresql:" + url.substring(PREFIX.length());
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		return acceptsURL(url) ? postgresql.connect(toPostgreSQL(url), info) : null;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		return postgresql.getPropertyInfo(toPostgreSQL(url), info);
	}

	public int getMajorVersion()
	{
		return postgresql.getMajorVersion();
	}

	public int getMinorVersion()
	{
		return postgresql.getMinorVersion();
	}

	public boolean jdbcCompliant()
	{
		return postgresql.jdbcCompliant();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		return postgresql.getParentLogger();
	}
}
