/*
 * Turns connection, benchmark and application settings into properties files under the
 * configuration directory, builds the classpath and executable paths, assembles the command line
 * for each test step, and manages the result, expected-output and error-log files. Everything
 * lives in static fields. The initilize... methods must run before getPreparedOptionsFor, because
 * the command builders read the classpath, the script directory, the executable paths and the
 * benchmark defaults that those methods set. The file writers share one static buffer, and each
 * clears it before use. getPlaceHolderValueFor replaces @name@ tokens using the table from
 * initilizePlaceHoldersList and per-connection files cached on first use.
 */
package com.drararix.cto.common;

import com.drararix.conf.AppProperties;
import com.drararix.conf.AppPropertiesAttributes;
import com.drararix.conf.BenchmarkPropertiesAttributes;
import com.drararix.conf.ConnectionAttributes;
import com.drararix.conf.PlaceHolderAttributes;
import com.drararix.cto.core.TestSuiteManager;
import com.drararix.cto.database.ConnectionManager;
import com.drararix.cto.database.DatabaseType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Has no instance state; every member is static, so any value one caller sets is seen by all later
 * callers in the same JVM.
 */
public final class Utilities
{
	/**
	 * Keys are stored lowercased and map to their replacement text. While this is null,
	 * getPlaceHolderValueFor returns its input unchanged.
	 */
	private static Properties placeHoldersList = null;

	/**
	 * Caches connection name to properties with lowercased keys, filled by getConnInformation on
	 * first lookup. A name whose file failed to load is not stored, so each later lookup reads the
	 * file again.
	 */
	private static final Hashtable<String, Properties> customConnInforList = new Hashtable<String, Properties>();

	/**
	 * The list of connections details for Benchmark and Migration details
	 */
	public static List<ConnectionAttributes> connectionList = null;

	//The longest Place holder name's length
	private static int longestPlaceHolderStrLength;

	//The classpath for all java applications appearing in test suite
	private static String testSuiteClassPath = "";

	//The full path of CTO configuration directory, ending with a separator
	private static final String confDirPath = TestSuiteManager.getConfigurationDir() + File.separator;

	//A reusable buffer
	private static final StringBuffer buffer = new StringBuffer();

	//Connection details for source and target db
	private static DatabaseType sourceDbms, targetDbms;
	/**
	 * The source* and target* strings are written as text by createSQLConfigurationFiles, so any
	 * that is still null shows up there as the word null.
	 */
	private static String sourceType, targetType;
	private static String sourceHost, targetHost;
	private static String sourcePort, targetPort;
	private static String sourceDatabase, targetDatabase;
	private static String sourceUser, targetUser;
	private static String sourcePasswd, targetPasswd;

	//The java executable used to launch java applications
	private static final String JAVA_APP = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

	// Advanced SQL Utilities application path
	private static String edbpsqlApp = null;
	/**
	 * Each path stays null until initilizeApplicationPathForAdvancedSQL finds its key. A null path
	 * makes getNonJavaAppPreparedOptionsFor return null, and the step then falls back to the
	 * DummyApp command.
	 */
	private static String psqlApp = null;
	private static String isqlApp = null;
	private static String sqlplusApp = null;
	private static String sqlcmdApp = null;
	private static String osqlApp = null;
	private static String mysqlApp = null;

	//The directory for all Benchmark SQL scripts appearing in test suite
	private static String benchmarksqlScriptDir = "";

	//Bash Executor application path
	private static String bashApp = null;

	//Default connection information
	private static final Properties defaultConnInfo = new Properties();
	/**
	 * Filled from the benchmark attribute list and changed by the -d, -t and -w step parameters.
	 * It is never cleared, so an override from one step stays in effect for later steps until
	 * another value replaces it.
	 */
	private static final Properties benchmarkSQLDefaultConf = new Properties();

	/**
	 * Scratch values for getPlaceHolderValueFor. Because they are static, they keep the last match
	 * after a call returns and are shared by all callers.
	 */
	private static String originalValue;
	private static String placeHolder;
	private static String placeHolderValue;
	/**
	 * Holds the last result of getConnInformation, which getPlaceHolderValueFor assigns again and
	 * then reads during substitution.
	 */
	private static Properties connInformation = null;

	/**
	 * Returns the stored Properties object itself, so edits a caller makes to it change later
	 * substitutions.
	 */
	public static Properties getPlaceHoldersList()
	{
		return Utilities.placeHoldersList;
	}

	/**
	 * Passing null turns substitution off, because getPlaceHolderValueFor returns early when the
	 * table is null.
	 */
	public static void setPlaceHoldersList(Properties placeHoldersList)
	{
		Utilities.placeHoldersList = placeHoldersList;
	}

	public static List<ConnectionAttributes> getConnectionList()
	{
		return connectionList;
	}

	/**
	 * Stores the caller's list by reference, as loadConnectionInfo does.
	 */
	public static void setConnectionList(List<ConnectionAttributes> connectionList)
	{
		Utilities.connectionList = connectionList;
	}

	/**
	 * Reads the first list entry whatever its dbID is. A null list gives a NullPointerException
	 * and an empty one an IndexOutOfBoundsException.
	 */
	public static DatabaseType getSourceDatabaseType()
	{
		return DatabaseType.getDatabaseType(connectionList.get(0).getDbType());
	}

	/**
	 * Loads source and target db connection details used for migration test
	 * @param connectionList - the list of db connections
	 * @throws TestSuiteException
	 */
	private static void loadConnectionInfo(List<ConnectionAttributes> connectionList) throws TestSuiteException
	{
		FileInputStream fileIn = null;
		try
		{
			// The list passed in is kept by reference, so later changes the caller makes to it
			// show up here.
			Utilities.connectionList = connectionList;
		}
		catch (Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
		finally
		{
			closeFile(fileIn);
			fileIn = null;
		}
	}

	/**
	 * Loads the BenchmarkSQL default configuration.
	 * @param benchmarksqlPropertyList - the list of benchmark properties
	 * @throws TestSuiteException
	 */
	private static void loadBenchmarkSQLDefaultConfiguration(List<BenchmarkPropertiesAttributes> benchmarksqlPropertyList)
		throws TestSuiteException
	{
		// setProperty overwrites existing keys, so a later attribute with the same name wins over
		// earlier ones. Values from earlier calls stay unless they are overwritten. Properties
		// rejects a null name or value with a NullPointerException.
		for(BenchmarkPropertiesAttributes attributes : benchmarksqlPropertyList)
		{
			benchmarkSQLDefaultConf.setProperty(attributes.getPropertyName(), attributes.getPropertyValue());
		}
	}

	/**
	 * Create Data Validator configuration file which will be used for CTO test suite.
	 */
	private static void createDataValidatorConfigurationFile(List<ConnectionAttributes> connectionList)
	throws TestSuiteException
	{
		FileOutputStream fileOut = null;
		try
		{
			// The buffer is shared with the other writers and may still hold their text, so it
			// must be emptied first.
			buffer.setLength(0);
			// Opening the stream truncates any existing file before the loop starts, so a failure
			// inside the loop leaves the file empty or partly written.
			fileOut = new FileOutputStream(confDirPath + "data_validator.properties");
			for(int i=0; i<connectionList.size(); i++)
			{
				ConnectionAttributes connectionAttributes = connectionList.get(i);
				// dbID is compared without case, and entries with any other id add nothing. Two
				// source entries produce two source blocks. When the file is later loaded as
				// Properties, the later key wins, so the last entry takes effect.
				if (connectionAttributes.getDbID().equalsIgnoreCase("source"))
				{
					// The key names match those that createMTKConfigurationFile(String) reads when
					// a step names this file. No source_urloptions key is written, so that reader
					// gets null for the URL options.
					buffer.append("source_dbms=").append(connectionAttributes.getDbType()).append("\n")
						  .append("source_host=").append(connectionAttributes.getDbHost()).append("\n")
						  .append("source_port=").append(connectionAttributes.getPort()).append("\n")
						  .append("source_database=").append(connectionAttributes.getDbName()).append("\n")
						  .append("source_user=").append(connectionAttributes.getDbUser()).append("\n")
						  .append("source_password=").append(connectionAttributes.getDbPassword()).append("\n").append("\n\n");
				}
				if (connectionAttributes.getDbID().equalsIgnoreCase("target"))
				{
					buffer.append("target_dbms=").append(connectionAttributes.getDbType()).append("\n")
						  .append("target_host=").append(connectionAttributes.getDbHost()).append("\n")
						  .append("target_port=").append(connectionAttributes.getPort()).append("\n")
						  .append("target_database=").append(connectionAttributes.getDbName()).append("\n")
						  .append("target_user=").append(connectionAttributes.getDbUser()).append("\n")
						  .append("target_password=").append(connectionAttributes.getDbPassword()).append("\n").append("\n\n");
				}
			}
			// getBytes uses the platform default charset.
			fileOut.write(buffer.toString().getBytes());
		}
		catch (Exception e)
		{
			// Only the message is kept; the original exception type and stack trace are dropped.
			throw new TestSuiteException(e.getMessage());
		}
		finally
		{
			closeFile(fileOut);
			fileOut = null;
		}
	}

	/**
	* Creates requisite test suite specific migration toolkit configuration file.
	* @throws Exception
	*/
	private static void createMTKConfigurationFile(List<ConnectionAttributes> connectionList) throws TestSuiteException
	{
		FileOutputStream fileOut = null;
		try
		{
			// This shared toolkit.properties is the file MIGRATION_TOOLKIT steps get when they
			// name no connection file.
			String filename = confDirPath + "toolkit.properties";
			fileOut = new FileOutputStream(filename);
			buffer.setLength(0);

			ConnectionAttributes connectionAttribs;
			boolean isPrimaryServiceName;
			String[] serviceNameAttribs;
			String serviceName;
			DatabaseType dbtype;
			for(int i=0; i<connectionList.size(); i++)
			{
				connectionAttribs = connectionList.get(i);
				if (connectionAttribs.getDbID().equalsIgnoreCase("source"))
				{
					// For the ORACLE type, parseOraServiceName splits the configured name into the
					// service name and a flag. Boolean.parseBoolean gives true only for the text
					// true in any case, and false for anything else, null included.
					dbtype = DatabaseType.getDatabaseType(connectionAttribs.getDbType());
					serviceName = connectionAttribs.getDbName();
					isPrimaryServiceName = false;
					if (dbtype == DatabaseType.ORACLE)
					{
						serviceNameAttribs = ConnectionManager.parseOraServiceName(serviceName);
						serviceName = serviceNameAttribs[0];
						isPrimaryServiceName = Boolean.parseBoolean(serviceNameAttribs[1]);
					}
					// The URL is built from host, port as text, service name, flag and URL
					// options. Entries appear in the file in list order.
					buffer.append("SRC_DB_URL=")
						  .append(dbtype.getDatabaseURL(connectionAttribs.getDbHost(), String.valueOf(connectionAttribs.getPort()), serviceName, isPrimaryServiceName, connectionAttribs.getUrlOptions())).append("\n");
					buffer.append("SRC_DB_USER=").append(connectionAttribs.getDbUser()).append("\n");
					// Only the source block ends with a blank line; the target block ends with a
					// single newline.
					buffer.append("SRC_DB_PASSWORD=").append(connectionAttribs.getDbPassword()).append("\n").append("\n");
				}
				else if (connectionAttribs.getDbID().equalsIgnoreCase("target"))
				{
					dbtype = DatabaseType.getDatabaseType(connectionAttribs.getDbType());
					serviceName = connectionAttribs.getDbName();
					isPrimaryServiceName = false;
					if (dbtype == DatabaseType.ORACLE)
					{
						serviceNameAttribs = ConnectionManager.parseOraServiceName(serviceName);
						serviceName = serviceNameAttribs[0];
						isPrimaryServiceName = Boolean.parseBoolean(serviceNameAttribs[1]);
					}
					buffer.append("TARGET_DB_URL=")
						  .append(dbtype.getDatabaseURL(connectionAttribs.getDbHost(), String.valueOf(connectionAttribs.getPort()), serviceName, isPrimaryServiceName, connectionAttribs.getUrlOptions())).append("\n");
					buffer.append("TARGET_DB_USER=").append(connectionAttribs.getDbUser()).append("\n");
					buffer.append("TARGET_DB_PASSWORD=").append(connectionAttribs.getDbPassword()).append("\n");
				}
			}

			fileOut.write(buffer.toString().getBytes());

			//change file permission
			if (!System.getProperty("os.name").toLowerCase().contains("windows"))
				Runtime.getRuntime().exec("chmod 600 "+filename);
		}
		catch (IOException e)
		{
			throw new TestSuiteException(e.getMessage());
		}
		finally
		{
			closeFile(fileOut);
			fileOut = null;
		}
	}

	/**
	* Creates a requisite migration toolkit configuration file to be picked up with the '-Dprop' option.
	* @param propFilename the name of the connection configuration file, without extension
	* @return the name of the migration toolkit configuration file
	* @throws Exception
	*/
	private static String createMTKConfigurationFile(String propFilename) throws TestSuiteException
	{
		// The existence check uses a path relative to the working directory, while the file below
		// is written under confDirPath. When the check passes, only the name is returned and
		// nothing is read or written. For example, "conn1" checks toolkit_conn1.properties, reads
		// conn1.properties from the configuration directory, writes toolkit_conn1.properties there
		// and returns that name.
		File file = new File("toolkit_"+propFilename+".properties");
		if (file.exists())
			return file.getName();
		else
			propFilename = propFilename+".properties";

		FileInputStream fNameIn = null;
		String database, host, port, dbname, dbuser, dbpw, dburlopt;
		String database2, host2, port2, dbname2, dbuser2, dbpw2, dburlopt2;
		DatabaseType dbtype, dbtype2;
		try
		{
			fNameIn = new FileInputStream(confDirPath + propFilename);
			Properties fileProperties = new Properties();
			fileProperties.load(fNameIn);

			// trim on a missing key throws a NullPointerException, which the catch wraps.
			// Passwords and URL options are not trimmed and may be null.
			database = fileProperties.getProperty("source_dbms").trim();
			host = fileProperties.getProperty("source_host").trim();
			port = fileProperties.getProperty("source_port").trim();
			dbname = fileProperties.getProperty("source_database").trim();
			dbuser = fileProperties.getProperty("source_user").trim();
			dbpw = fileProperties.getProperty("source_password");
			dburlopt = fileProperties.getProperty("source_urloptions");

			database2 = fileProperties.getProperty("target_dbms").trim();
			host2 = fileProperties.getProperty("target_host").trim();
			port2 = fileProperties.getProperty("target_port").trim();
			dbname2 = fileProperties.getProperty("target_database").trim();
			dbuser2 = fileProperties.getProperty("target_user").trim();
			dbpw2 = fileProperties.getProperty("target_password");
			dburlopt2 = fileProperties.getProperty("target_urloptions");

			dbtype = DatabaseType.getDatabaseType(database);
			dbtype2 = DatabaseType.getDatabaseType(database2);
		}
		catch (Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
		finally
		{
			closeFile(fNameIn);
			fNameIn = null;
		}

		FileOutputStream fileOut = null;
		try
		{
			String filename = confDirPath + file.getName();
			fileOut = new FileOutputStream(filename);
			String serviceName;
			boolean isPrimaryServiceName = false;
			String[] serviceNameAttribs;

			serviceName = dbname;
			// Here the ORACLE test compares the raw dbms text without case rather than the
			// resolved type.
			if (database.equalsIgnoreCase("ORACLE"))
			{
				serviceNameAttribs = ConnectionManager.parseOraServiceName(serviceName);
				serviceName = serviceNameAttribs[0];
				isPrimaryServiceName = Boolean.parseBoolean(serviceNameAttribs[1]);
			}
			// The buffer is cleared only now, just before this method starts writing into it.
			buffer.setLength(0);
			buffer.append("SRC_DB_URL=").append(dbtype.getDatabaseURL(host, port, serviceName, isPrimaryServiceName, dburlopt)).append("\n");
			buffer.append("SRC_DB_USER=").append(dbuser).append("\n");
			buffer.append("SRC_DB_PASSWORD=").append(dbpw).append("\n\n");

			serviceName = dbname2;
			isPrimaryServiceName = false;
			if (database2.equalsIgnoreCase("ORACLE"))
			{
				serviceNameAttribs = ConnectionManager.parseOraServiceName(serviceName);
				serviceName = serviceNameAttribs[0];
				isPrimaryServiceName = Boolean.parseBoolean(serviceNameAttribs[1]);
			}
			buffer.append("TARGET_DB_URL=").append(dbtype2.getDatabaseURL(host2, port2, serviceName, isPrimaryServiceName, dburlopt2)).append("\n");
			buffer.append("TARGET_DB_USER=").append(dbuser2).append("\n");
			buffer.append("TARGET_DB_PASSWORD=").append(dbpw2).append("\n");

			fileOut.write(buffer.toString().getBytes());

			//change file permission
			if (!System.getProperty("os.name").toLowerCase().contains("windows"))
				Runtime.getRuntime().exec("chmod 600 "+filename);
		}
		catch (IOException e)
		{
			throw new TestSuiteException(e.getMessage());
		}
		finally
		{
			closeFile(fileOut);
			fileOut = null;
		}
		// Only the bare file name is returned; the MIGRATION_TOOLKIT branch adds confDirPath in
		// front of it.
		return file.getName();
	}

	/**
	 * Creates two property files, "source_db_conn.properties" and "target_db_conn.properties", to contain the source and target db connection info respectively.
	 * @throws Exception
	 */
	private static void createSQLConfigurationFiles() throws TestSuiteException
	{
		// Writes the two files one after the other. If the first write fails, the second file is
		// never opened.
		FileOutputStream fileOut = null;
		try
		{
			fileOut = new FileOutputStream(confDirPath + "source_db_conn.properties");
			buffer.setLength(0);
			buffer.append("dbms=").append(sourceType).append("\n");
			buffer.append("host=").append(sourceHost).append("\n");
			buffer.append("port=").append(sourcePort).append("\n");
			buffer.append("database=").append(sourceDatabase).append("\n");
			buffer.append("user=").append(sourceUser).append("\n");
			buffer.append("password=").append(sourcePasswd).append("\n");
			fileOut.write(buffer.toString().getBytes());

			// The first stream is closed here because the finally block closes only the stream
			// fileOut refers to at that point, which will be the second one.
			closeFile(fileOut);
			fileOut = null;

			fileOut = new FileOutputStream(confDirPath + "target_db_conn.properties");
			buffer.setLength(0);
			buffer.append("dbms=").append(targetType).append("\n");
			buffer.append("host=").append(targetHost).append("\n");
			buffer.append("port=").append(targetPort).append("\n");
			buffer.append("database=").append(targetDatabase).append("\n");
			buffer.append("user=").append(targetUser).append("\n");
			buffer.append("password=").append(targetPasswd).append("\n");
			fileOut.write(buffer.toString().getBytes());
		}
		catch (Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
		finally
		{
			closeFile(fileOut);
			fileOut = null;
		}
	}

	/**
	 * Creates two benchmark property file, "source_db_benchmark.properties" and "target_db_benchmark.properties", 
	 * to contain source db and target db connection information for Benchmark SQL.
	 * @throws Exception
	 */
	private static void createBenchmarkSQLConfigurationFiles(List<ConnectionAttributes> connectionList, List<BenchmarkPropertiesAttributes> propertiesList)
	throws TestSuiteException
	{
		FileOutputStream fileOut = null;
		try
		{
			// Each source or target entry gets its own file, opened and closed inside its branch.
			// A second entry with the same id overwrites the file written by the first.
			for(ConnectionAttributes connectionAttributes : connectionList)
			{
				if(connectionAttributes.getDbID().equalsIgnoreCase("source"))
				{
					DatabaseType databaseType = DatabaseType.getDatabaseType(connectionAttributes.getDbType());
					fileOut = new FileOutputStream(confDirPath + "source_db_benchmark.properties");
					buffer.setLength(0);
					// The driver class name and the URL come from DatabaseType. This static
					// getDatabaseURL takes the type as its fourth argument.
					buffer.append("driver=").append(DatabaseType.getDatabaseDriverClassName(databaseType)).append("\n");

					String service_name = connectionAttributes.getDbName();
					boolean isPrimaryServiceName = false;
					String[] temp;
					// The ORACLE test uses the raw type text without case, as in the other
					// writers.
					if(connectionAttributes.getDbType().equalsIgnoreCase("ORACLE")) {
						temp = ConnectionManager.parseOraServiceName(service_name);
						service_name = temp[0];
						isPrimaryServiceName = Boolean.parseBoolean(temp[1]);
					}

					buffer.append("conn=")
						.append(DatabaseType.getDatabaseURL(connectionAttributes.getDbHost(), String.valueOf(connectionAttributes.getPort()), service_name, databaseType, isPrimaryServiceName, connectionAttributes.getUrlOptions())).append("\n");
					buffer.append("user=").append(connectionAttributes.getDbUser()).append("\n");
					buffer.append("password=").append(connectionAttributes.getDbPassword()).append("\n");
					fileOut.write(buffer.toString().getBytes());

					// Closing inside the branch leaves the finally block only the last stream to
					// close.
					closeFile(fileOut);
					fileOut = null;
				}
				
				else if(connectionAttributes.getDbID().equalsIgnoreCase("target"))
				{
					DatabaseType databaseType = DatabaseType.getDatabaseType(connectionAttributes.getDbType());
					fileOut = new FileOutputStream(confDirPath + "target_db_benchmark.properties");
					buffer.setLength(0);
					buffer.append("driver=").append(DatabaseType.getDatabaseDriverClassName(databaseType)).append("\n");

					String service_name = connectionAttributes.getDbName();
					boolean isPrimaryServiceName = false;
					String[] temp;
					if(connectionAttributes.getDbType().equalsIgnoreCase("ORACLE")) {
						temp = ConnectionManager.parseOraServiceName(service_name);
						service_name = temp[0];
						isPrimaryServiceName = Boolean.parseBoolean(temp[1]);
					}

					buffer.append("conn=")
						.append(DatabaseType.getDatabaseURL(connectionAttributes.getDbHost(), String.valueOf(connectionAttributes.getPort()), service_name, databaseType, isPrimaryServiceName, connectionAttributes.getUrlOptions())).append("\n");
					buffer.append("user=").append(connectionAttributes.getDbUser()).append("\n");
					buffer.append("password=").append(connectionAttributes.getDbPassword()).append("\n");
					fileOut.write(buffer.toString().getBytes());

					closeFile(fileOut);
					fileOut = null;
				}

				else
				{
					// Entries whose dbID is neither source nor target produce no file.
					continue;
				}
			}

			//then the benchmark property file
			buffer.setLength(0);
			// Written as plain name=value lines from the raw list, without Properties escaping. A
			// BENCHMARKSQL step later overwrites this file through Properties.store in
			// initializeBenchmarkSQLConfiguration.
			fileOut = new FileOutputStream(confDirPath+"benchmark_conf.properties");
			for(BenchmarkPropertiesAttributes attributes : propertiesList)
			{
				buffer.append(attributes.getPropertyName()).append("=").append(attributes.getPropertyValue()).append("\n");
			}
			fileOut.write(buffer.toString().getBytes());
		}
		catch (Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
		finally
		{
			closeFile(fileOut);
			fileOut = null;
		}
	}

	/**
	 * The steps run in order. The benchmark defaults are loaded before any step can override them,
	 * and the three writers use the shared buffer one after another. A TestSuiteException from any
	 * step skips the files after it.
	 */
	public static void initilizeConfigurationFiles(List<ConnectionAttributes> connectionList, List<BenchmarkPropertiesAttributes> propertyList) throws TestSuiteException
	{
		//load the source and target DB connection info
		loadConnectionInfo(connectionList);

		loadBenchmarkSQLDefaultConfiguration(propertyList);
		
		//create migration toolkit configuration file
		createMTKConfigurationFile(connectionList);

		//create data validator configuration file
		createDataValidatorConfigurationFile(connectionList);

		//create the test suite Benchmark SQL configuration files
		createBenchmarkSQLConfigurationFiles(connectionList, propertyList);
	}

	/** 
	* Sets up the path of all java applications used in all test cases.
	* @throws Exception
	*/
	public static void initilizeTestSuiteJavaApplicationsPath(AppProperties appProperties) throws TestSuiteException
	{
		//get the whole class path from the system property
		testSuiteClassPath = System.getProperty("java.class.path");

		// The classpath was reset to the JVM's own value just above, so calling this method again
		// rebuilds it instead of adding the entries twice.
		try
		{
			List<AppPropertiesAttributes> appPropertiesList = appProperties.getAppAttributes();
			AppPropertiesAttributes appAttributes;
			for(int i=0; i<appPropertiesList.size(); i++)
			{
				appAttributes = appPropertiesList.get(i);
				// getApplicationType is evaluated for every entry, before the APP_DIR_PATH name
				// test. Matching entries add their jars to the classpath.
				if (ApplicationType.getApplicationType(appAttributes.getAppName()).isJavaApplication() || "APP_DIR_PATH".equalsIgnoreCase(appAttributes.getAppName()))
				{
					addApplicationPath(appAttributes);
				}
				else if ("BMS_SCRIPT_PATH".equalsIgnoreCase(appAttributes.getAppName()))
				{
					// Both script-path names set the same directory, so the later entry in the
					// list wins. The trailing separator lets BENCHMARKSQL_SQL append a script name
					// directly.
					benchmarksqlScriptDir = appAttributes.getAppPath() + File.separator;
				}
				else if("BENCHMARKSQL_SCRIPT_PATH".equalsIgnoreCase(appAttributes.getAppName()))
				{
					benchmarksqlScriptDir = appAttributes.getAppPath() + File.separator;
				}
			}
		}
		catch (Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
	}

	/**
	 * Adds a java application path to the test suite application classpath.
	 * @param appAttributes - the java application name and path
	 */
	private static void addApplicationPath(AppPropertiesAttributes appAttributes)
	{
		String appName = appAttributes.getAppName();
		String appPath = appAttributes.getAppPath();
		String[] files = null;

		// BENCHMARKSQL jars sit directly in appPath. Every other application contributes jars from
		// its bin directory and, when bin exists, from lib.
		if ("BENCHMARKSQL".equalsIgnoreCase(appName))
		{
			File jars = new File(appPath + File.separator);
			if (jars.exists())
			{
				// File.list gives no ordering guarantee, so the classpath order of these jars
				// follows whatever order the listing returns. The listing returns null if the
				// directory cannot be read.
				files = jars.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".jar");
					}
				});

				String file;
				for (int i=0; i<files.length; i++)
				{
					file = files[i];
					// These entries keep appPath as given, while the bin and lib branch uses
					// absolute paths. For example, on a Unix system appPath /opt/bms with a.jar
					// adds :/opt/bms/a.jar.
					testSuiteClassPath += (File.pathSeparator + appPath + File.separator + file);
				}
			}
			files = null;
			return;
		}

		// lib is examined only inside this branch, so an application with lib but no bin adds
		// nothing.
		File file = new File(appPath + File.separator + "bin");
		if (file.exists())
		{
			String binPath = file.getAbsolutePath();
			String jarName;
			files = file.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".jar");
				}
			});

			for (int i=0; i<files.length; i++)
			{
				jarName = files[i];
				// For example, an absolute bin path /opt/app/bin holding x.jar adds
				// :/opt/app/bin/x.jar on Unix, or ;...\x.jar on Windows.
				testSuiteClassPath += (File.pathSeparator + binPath + File.separator + jarName);
			}

			file = new File(appPath + File.separator + "lib");
			if (file.exists())
			{
				String libPath = file.getAbsolutePath();
				files = file.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".jar");
					}
				});

				for (int i=0; i<files.length; i++)
				{
					jarName = files[i];
					testSuiteClassPath += (File.pathSeparator + libPath + File.separator + jarName);
				}
			}
		}
	}

	/**
	* Set up application path for Oracle SQL*Plus, SQL Server SQLCMD, and PostgreSQL/Enterprise DB PSQL.
	* @throws Exception
	*/
	public static void initilizeApplicationPathForAdvancedSQL(HashMap envList) throws TestSuiteException
	{
		try
		{
			// isWindows holds the lowercased OS name, not a boolean. ext becomes .exe when that
			// name contains windows.
			String path, isWindows = System.getProperty("os.name").toLowerCase();
			String fileSeparator = File.separator;
			String ext = (isWindows.indexOf("windows") >= 0 ? ".exe" : "");

			// A missing key leaves the field at its earlier value rather than resetting it. For
			// example, SQLPLUS_PATH=/usr/bin on Linux gives /usr/bin/sqlplus. A key mapped to null
			// throws on toString, and the catch wraps that.
			path = (envList.containsKey("SQLPLUS_PATH") ? envList.get("SQLPLUS_PATH").toString() : null);
			if (path != null)
				sqlplusApp = path + fileSeparator + "sqlplus" + ext;

			path = (envList.containsKey("SQLCMD_PATH") ? envList.get("SQLCMD_PATH").toString() : null);
			if (path != null)
				sqlcmdApp = path + fileSeparator + "sqlcmd" + ext;

			path = (envList.containsKey("EDBPSQL_PATH") ? envList.get("EDBPSQL_PATH").toString() : null);
			if (path != null)
				edbpsqlApp = path + fileSeparator + "edb-psql" + ext;

			path = (envList.containsKey("BASH_PATH") ? envList.get("BASH_PATH").toString() : null);
			if (path != null)
				bashApp = path + fileSeparator + "bash" + ext;

			path = (envList.containsKey("PSQL_PATH") ? envList.get("PSQL_PATH").toString() : null);
			if (path != null)
				psqlApp = path + fileSeparator + "psql" + ext;

			path = (envList.containsKey("ISQL_PATH") ? envList.get("ISQL_PATH").toString() : null);
			if (path != null)
				isqlApp = path + fileSeparator + "isql" + ext;

			path = (envList.containsKey("OSQL_PATH") ? envList.get("OSQL_PATH").toString() : null);
			if (path != null)
				osqlApp = path + fileSeparator + "osql" + ext;

			path = (envList.containsKey("MYSQL_PATH") ? envList.get("MYSQL_PATH").toString() : null);
			if (path != null)
				mysqlApp = path + fileSeparator + "mysql" + ext;
		}
		catch (Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
	}

	/**
	* Prepares all required directories based on the parsed configuration.
	* @throws Exception
	*/
	public static void initilizeTestSuiteRequiredDirs() throws TestSuiteException
	{
		String fname, dirPath;
		File file;
		File subFile;
		File[] list;
		String[] files;
		FileInputStream in = null;
		File tmpFile = null;
		try
		{
			//check the result directory
			//if it exists, then remove all test case result files inside it,
			//and create it again if not existing
			dirPath = TestSuiteManager.getActualResultsDir();
			// Only .txt files are deleted, so other files and subdirectories in the results
			// directory survive. mkdir creates only the last path level and reports failure by
			// returning false, which is not checked.
			file = new File(dirPath);
			if (file.exists())
			{
				files = file.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".txt");
					}
				});

				for (int i=0; i<files.length; i++)
				{
					fname = files[i];
					subFile = new File(dirPath + File.separator + fname);
					subFile.delete();
				}
			}
			else
			{
				file.mkdir();
			}

			//check the expected result directory when it is required to generate by TestSuite
			//if it exists, then remove all test case result files inside it,
			//and create it again if not existing
			if (TestSuiteManager.createExpectedOutputFiles())
			{
				// The expected-results directory is emptied only when the suite is going to
				// regenerate it; otherwise its files are kept for comparison.
				dirPath = TestSuiteManager.getExpectedResultsDir();
				file = new File(dirPath);
				if (file.exists())
				{
					files = file.list(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.endsWith(".txt");
						}
					});

					for (int i=0; i<files.length; i++)
					{
						fname = files[i];
						subFile = new File(dirPath + File.separator + fname);
						subFile.delete();
					}
				}
				else
				{
					file.mkdir();
				}
			}

			//check the output error log directory,
			//if it exists, then remove all sub-directories and files
			//and create it again if not existing
			dirPath = TestSuiteManager.getTestCasesErrorLoggingDir();
			// The cleanup goes one level deep: the files inside each subdirectory are deleted,
			// then the subdirectory itself. A subdirectory that contains its own subdirectories
			// stays, because delete fails on a non-empty directory and the result is not checked.
			file = new File(dirPath);
			if (file.exists())
			{
				list = file.listFiles();
				for (int i=0; i<list.length; i++)
				{
					subFile = list[i];
					if (subFile.isDirectory())
					{
						fname = null;
						files = subFile.list();
						for (int j=0; j<files.length; j++)
						{
							fname = files[j];
							tmpFile = new File(subFile.getAbsolutePath() + File.separator + fname);
							tmpFile.delete();
						}
						subFile.delete();
					}
					else
					{
						subFile.delete();
					}
				}
			}
			else
			{
				file.mkdir();
			}
		}
		catch (Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
		finally
		{
			fname = null;
			dirPath = null;
			file = null;
			subFile = null;
			list = null;
			files = null;
			closeFile(in);
			in = null;
			tmpFile = null;
		}
	}

	/**
	 * The parsed parameters are used to perform the BenchmarkSQL testing with different scale and test duration on different db.
	 * This method creates the BenchmarkSQL configuration file based on program parameters.
	 * @param program the BenchmarkSQL application type
	 * @param parameters the program parameters
	 * @return the path of the connection description file, or null if none was given
	 * @throws TestSuiteException
	 */
	private static String initializeBenchmarkSQLConfiguration(ApplicationType program, String[] parameters) throws TestSuiteException
	{
		// If no -c option appears this stays null, and the caller's string concatenation produces
		// -DpropDB=null.
		String descriptionFile = null;

		for(int i=0; i<parameters.length; i++)
		{
			// source and target select the generated benchmark files, and any other value ending
			// in .properties is taken relative to the configuration directory. Other values, or a
			// flag with no value after it, leave descriptionFile unchanged. For example, -c target
			// -d 60 selects target_db_benchmark.properties and sets runSeconds to 60.
			if(parameters[i].equals("-c") || parameters[i].equals("--connection-info"))
			{
				++i;
				if(i<parameters.length)
				{
					if(parameters[i].equals("source"))
						descriptionFile = confDirPath + "source_db_benchmark.properties";
					else if(parameters[i].equals("target"))
						descriptionFile = confDirPath + "target_db_benchmark.properties";
					else if(parameters[i].endsWith(".properties"))
						descriptionFile = confDirPath + parameters[i];
				}

				continue;
			}

			if(parameters[i].equals("-d") || parameters[i].equals("--duration"))
			{
				++i;
				if(i<parameters.length)
					benchmarkSQLDefaultConf.setProperty("runSeconds", parameters[i]);

				continue;
			}

			if(parameters[i].equals("-t") || parameters[i].equals("--terminals"))
			{
				++i;
				if(i<parameters.length)
					benchmarkSQLDefaultConf.setProperty("terminals", parameters[i]);

				continue;
			}

			if(parameters[i].equals("-w") || parameters[i].equals("--warehouses"))
			{
				++i;
				if(i<parameters.length)
					benchmarkSQLDefaultConf.setProperty("warehouses", parameters[i]);

				continue;
			}
		}

		//Create property file containing the benchmark test configurations
		if(program == ApplicationType.BENCHMARKSQL)
		{
			// Only plain BENCHMARKSQL writes the file. The SQL and loader variants still apply
			// their overrides to the shared properties, and the next BENCHMARKSQL write stores
			// them. store escapes special characters and adds a comment line and a timestamp line
			// before the entries.
			FileOutputStream fileOut = null;
			try
			{
				fileOut = new FileOutputStream(confDirPath + "benchmark_conf.properties");
				benchmarkSQLDefaultConf.store(fileOut, "");
			}
			catch(Exception e)
			{
				throw new TestSuiteException(e.getMessage());
			}
			finally
			{
				closeFile(fileOut);
				fileOut = null;
			}
		}

		return descriptionFile;
	}

	/**
	* Cleanup reports associated with Benchmark SQL Runs.
	* @throws Exception
	*/
	public static void cleanupBenchmarkSQLReports() throws TestSuiteException
	{
		File file;
		File[] list;
		File[] list2;
		File subFile;
		File resultFile;
		try
		{
			// The reports directory is resolved against the working directory and is itself kept.
			// Each entry has its files deleted one level deep and is then deleted. Delete results
			// are not checked.
			file = new File("reports");
			if(file.exists() && file.isDirectory())
			{
				list = file.listFiles();
				for(int i=0; i<list.length; i++)
				{
					resultFile = list[i];
					if(resultFile.isDirectory())
					{
						list2 = resultFile.listFiles();
						for(int j=0; j<list2.length; j++)
						{
							subFile = list2[j];
							subFile.delete();
							subFile = null;
						}
					}

					resultFile.delete();
					resultFile = null;
				}
			}
			file = null;
		}
		catch(Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
	}

	/**
	* Cleanup configuration files.
	* @throws Exception
	*/
	public static void cleanupConfigurationFiles() throws TestSuiteException
	{
		File file = null;
		File[] list = null;
		try
		{
			file = new File(confDirPath);

			if(file.exists())
			{
				list = file.listFiles(
					new FilenameFilter()
					{
						public boolean accept(File dir, String name)
						{
							// Matches toolkit.properties and every toolkit_<name>.properties, the
							// fixed generated names, and any name ending in
							// db_benchmark.properties or data_validator.properties.
							// place_holders.properties and other connection files are kept.
							return (name.startsWith("toolkit") || 
									name.equals("source_db_conn.properties") || 
									name.equals("target_db_conn.properties") || 
									name.equals("benchmark_conf.properties") || 
									name.equals("source_db_benchmark.properties") || 
									name.equals("target_db_benchmark.properties")) || 
									name.endsWith("db_benchmark.properties") || 
									name.endsWith("data_validator.properties");
						}
					}
				);

				for(int i=0; i<list.length; i++)
				{
					list[i].delete();
				}
				
			}
		}
		catch(Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
		finally
		{
			file = null;
			list = null;
		}
	}

	public static String[] getPreparedOptionsFor(TestExecutionStep testStep)
	throws TestSuiteException
	{
		ApplicationType application = null;
		String[] prepOptions = null;

		// Java applications get a JVM command line with memory flags and a classpath; other
		// applications get their configured executable followed by the step parameters.
		application = testStep.getApplicationType();
		if(application.isJavaApplication())
			prepOptions = getJavaAppPreparedOptionsFor(testStep);
		else
			prepOptions = getNonJavaAppPreparedOptionsFor(testStep);

		// Null comes from missing run parameters, an unsupported application, an unconfigured
		// executable or a wrong BenchmarkSQL argument count. The step then runs
		// com.drararix.cto.DummyApp with the application name as its only argument. The relative
		// edb-cto.jar resolves against the working directory.
		if(prepOptions == null)
		{
			prepOptions = new String[4];
			prepOptions[0] = JAVA_APP;
			prepOptions[1] = "-classpath";
			prepOptions[2] = "edb-cto.jar";
			prepOptions[3] = "com.drararix.cto.DummyApp";
			prepOptions = Arrays.copyOf(prepOptions, prepOptions.length+1);
			prepOptions[prepOptions.length-1] = application.getApplicationName();
		}
		return prepOptions;
	}

	public static String[] getJavaAppPreparedOptionsFor(TestExecutionStep testStep)
	throws TestSuiteException
	{
		String[] runOptions, options;
		ApplicationType application;
		int j;

		runOptions = testStep.getProgramParameters();
		if(runOptions == null)
			return null;

		options = null;
		application = testStep.getApplicationType();
		// Slots 0 to 4 are filled after the switch with the java executable, two heap flags,
		// -classpath and the classpath, so each case writes only from slot 5 on.
		switch(application)
		{
			case CTO_SQL_EXECUTOR:
				// 10+n holds the 5 fixed slots, the class, n options and four trailing values. For
				// n=2, the class goes in 5, the options in 6 and 7, and the trailing values in 8
				// to 11.
				options = new String[10 + runOptions.length];
				options[5] = testStep.getProgramJavaClassName();
				for(j=0; j<runOptions.length; j++)
					options[6+j] = runOptions[j];
				// After the copy loop j equals n, and each post-increment moves to the next free
				// slot.
				options[6+j++] = "--test-automation";
				options[6+j++] = "true";
				options[6+j++] = "--place-holder-file";
				options[6+j++] = confDirPath + "place_holders.properties";
				break;

			case MIGRATION_TOOLKIT:
				String connection = testStep.getConnectionFileName();
				// A step without a connection name uses the shared toolkit.properties. Otherwise a
				// per-connection file is created or reused, and its name is prefixed with
				// confDirPath in the -Dprop value.
				String propfile = (connection == null ? "toolkit.properties" : createMTKConfigurationFile(connection));
				options = new String[7 + runOptions.length];
				options[5] = "-Dprop=" + confDirPath + propfile;
				options[6] = testStep.getProgramJavaClassName();
				for(j=0; j<runOptions.length; j++)
					options[7+j] = runOptions[j];
				break;

			case DATA_VALIDATOR:
				String dvalidatorConnection = testStep.getConnectionFileName();
				if(dvalidatorConnection == null)
					dvalidatorConnection = "data_validator";

				boolean connectionMissing = false;
				String connDesc = null;
				// Finding any explicit source or target connection flag among the options sets
				// connectionMissing to true, and then no configuration file is appended. For
				// example, -sdbms x gives 8+2=10 slots and no file.
				for(j=0; j<runOptions.length; j++)
				{
					connDesc = runOptions[j];
					if(connDesc.equalsIgnoreCase("-sdbms") || 
						connDesc.equalsIgnoreCase("-sh") || 
						connDesc.equalsIgnoreCase("-sp") || 
						connDesc.equalsIgnoreCase("-sdb") || 
						connDesc.equalsIgnoreCase("-su") || 
						connDesc.equalsIgnoreCase("-spw") || 
						connDesc.equalsIgnoreCase("-tdbms") || 
						connDesc.equalsIgnoreCase("-th") || 
						connDesc.equalsIgnoreCase("-tp") || 
						connDesc.equalsIgnoreCase("-tdb") || 
						connDesc.equalsIgnoreCase("-tu") || 
						connDesc.equalsIgnoreCase("-tpw"))
					{
						connectionMissing = true;
						break;
					}
				}

				// 8+n is 5 fixed slots, the class, n options and 2 flags; the configuration file
				// takes one more.
				if(connectionMissing)
					options = new String[8 + runOptions.length];
				else
					options = new String[9 + runOptions.length];
				for(j=0; j<runOptions.length; j++)
					options[6+j] = runOptions[j];
				// The class slot is filled after the options, which is fine because it is a
				// different slot.
				options[5] = testStep.getProgramJavaClassName();
				options[6+j++] = "--test-automation";
				options[6+j++] = "true";
				//ALWAYS put this configuration file as last parameter inside the list
				if(!connectionMissing)
					options[6+j++] = confDirPath + dvalidatorConnection + ".properties";
				break;

			case REPLICATION_SERVER_CLI:
				// 6+n holds the 5 fixed slots, the class and n options.
				options = new String[6 + runOptions.length];
				options[5] = testStep.getProgramJavaClassName();
				for(j=0; j<runOptions.length; j++)
					options[6+j] = runOptions[j];
				break;

			case BENCHMARKSQL:
				// The run options are not passed to the program;
				// initializeBenchmarkSQLConfiguration consumes them and writes
				// benchmark_conf.properties before -DpropRun names it.
				options = new String[8];
				options[5] = "-DpropDB=" + initializeBenchmarkSQLConfiguration(ApplicationType.BENCHMARKSQL, runOptions);
				options[6] = "-DpropRun=" + confDirPath + "benchmark_conf.properties";
				options[7] = testStep.getProgramJavaClassName();
				break;

			case BENCHMARKSQL_SQL:
				// Exactly three options are required. All three are scanned as flags, and the
				// third is also used as a script name under benchmarksqlScriptDir. Any other count
				// leaves options null, which leads to the DummyApp fallback.
				if(runOptions.length == 3)
				{
					options = new String[8];
					options[5] = "-DpropDB=" + initializeBenchmarkSQLConfiguration(ApplicationType.BENCHMARKSQL_SQL, runOptions);
					options[6] = "-DcommandFile=" + benchmarksqlScriptDir + runOptions[2];
					options[7] = testStep.getProgramJavaClassName();
				}
				break;

			case BENCHMARKSQL_LOADER:
				// Exactly four options are required. The third and fourth follow the class as
				// program arguments; any other count leads to the fallback.
				if(runOptions.length == 4)
				{
					options = new String[9];
					options[5] = "-DpropDB=" + initializeBenchmarkSQLConfiguration(ApplicationType.BENCHMARKSQL_LOADER, runOptions);
					options[6] = testStep.getProgramJavaClassName();
					options[7] = runOptions[2];
					options[8] = runOptions[3];
				}
				break;

			default:
				return null;
		}

		if(options != null)
		{
			options[0] = JAVA_APP;

			//for running test suite, set the memory configuration
			long maxMemory = Runtime.getRuntime().maxMemory();
			// 128 * 1024 * 1024 is 134217728 bytes. Above that limit the child gets this JVM's
			// maxMemory in bytes; for example, 536870912 gives -Xmx536870912, since a bare number
			// is read as bytes.
			if(maxMemory <= 128 * 1024 * 1024)
			{ //if memory is less than or equal to 128M
				options[1] = "-Xms64m";
				options[2] = "-Xmx128m";
			}
			else
			{
				options[1] = "-Xms128m";
				options[2] = "-Xmx" + maxMemory;
			}
			options[3] = "-classpath";
			// This is the classpath built by initilizeTestSuiteJavaApplicationsPath; before that
			// call it is the empty string.
			options[4] = testSuiteClassPath;
		}

		return options;
	}

	public static String[] getNonJavaAppPreparedOptionsFor(TestExecutionStep testStep)
	throws TestSuiteException
	{
		String[] runOptions, options;
		runOptions = testStep.getProgramParameters();
		if(runOptions == null)
			return null;

		// Slot 0 holds the executable and the parameters follow it unchanged.
		options = new String[1 + runOptions.length];
		ApplicationType application = testStep.getApplicationType();
		switch(application)
		{
			case ORACLE_SQLPLUS:
				options[0] = sqlplusApp;
				break;

			case POSTGRESQL_PSQL:
				options[0] = psqlApp;
				break;

			case ENTERPRISEDB_EDBPSQL:
				options[0] = edbpsqlApp;
				break;

			case SQLSERVER_SQLCMD:
				options[0] = sqlcmdApp;
				break;

			case SQLSERVER_OSQL:
				options[0] = osqlApp;
				break;

			case SYBASE_ISQL:
				options[0] = isqlApp;
				break;

			case BASH_EXECUTOR:
				options[0] = bashApp;
				break;

			case MYSQL_CTL:
				options[0] = mysqlApp;
				break;
				
			default:
				return null;
		}

		// On success this also switches the parent scenario to file comparison validation. A null
		// executable path makes the method return null without changing anything.
		if(options[0] != null)
		{
			for(int j=0; j<runOptions.length; j++)
				options[1+j] = runOptions[j];
			testStep.getParentTestScenario().setValidationMode(Constants.FILE_COMPARISON);
			return options;
		}

		return null;
	}

	/**
	* Returns the test suite summary file when gets executed.
	* @throws Exception
	*/
	public static FileOutputStream getTestSuiteSummaryFile() throws TestSuiteException
	{
		try
		{
			// Opening the stream truncates any earlier summary. The caller owns the returned
			// stream and must close it.
			File file = new File(TestSuiteManager.getTestSuiteSummaryFileName());
			return new FileOutputStream(file);
		}
		catch (Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
	}

	public static FileOutputStream openTestCaseOutputFileFor(TestExecutionStep testStep)
	throws TestSuiteException
	{
		// All steps of one scenario write to that scenario's single output file.
		return openTestCaseOutputFileFor(testStep.getParentTestScenario());
	}

	/**
	* Returns the test case file when gets executed.
	* @param testcase
	* @throws Exception
	*/
	public static FileOutputStream openTestCaseOutputFileFor(TestScenario testcase)
	throws TestSuiteException
	{
		try
		{
			String name = testcase.getParentTestCase().getName();
			String fileName = null;
			// Scenario 1 uses name.txt, and other scenarios add their index; test case tc5,
			// scenario 3 gives tc5_3.txt. The file is opened for appending, so output from several
			// steps adds up, while initilizeTestSuiteRequiredDirs clears old .txt files at
			// startup.
			if(testcase.getScenarioIndex() == 1)
				fileName = name + ".txt";
			else
				fileName = name + "_" + testcase.getScenarioIndex() + ".txt";
			
			File file = new File(TestSuiteManager.getActualResultsDir() + File.separator + fileName);
			return new FileOutputStream(file, true);
		}
		catch (Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
	}

	public static FileOutputStream openTestCaseErrorLogFileFor(TestScenario testcase)
	throws TestSuiteException
	{
		try
		{
			// The file is named after the test case only, so all its scenarios append to one .err
			// file in the error-log directory.
			File file = new File(TestSuiteManager.getTestCasesErrorLoggingDir() + File.separator + testcase.getParentTestCase().getName() + ".err");
			return new FileOutputStream(file, true);
		}
		catch (Exception e)
		{
			throw new TestSuiteException(e.getMessage());
		}
	}

	public static void closeFile(FileInputStream fileIn)
	{
		// Close errors are ignored, and setting the parameter to null does not change the caller's
		// variable.
		if (fileIn != null)
			try{fileIn.close(); fileIn = null;} catch(Exception e){}
	}

	public static void closeFile(FileOutputStream fileOut)
	{
		if (fileOut != null)
			try{fileOut.close(); fileOut = null;} catch(Exception e){}
	}

	public static void closeFile(RandomAccessFile raf)
	{
		if (raf != null)
			try{raf.close(); raf = null;} catch(Exception e){}
	}

	/**
	* Generates the expected output file for a given test case based on the generated actual test case output file.
	* This expected file can be edited in comparison to actual file.
	* @param testcase
	* @return true if the expected output file was written
	*/
	public static boolean createExpectedOutputFilesFor(TestScenario testcase)
	{
		if (testcase == null)
			return false;

		String name = testcase.getParentTestCase().getName();

		String fname = null;
		if(testcase.getScenarioIndex() == 1)
			fname = name + ".txt";
		else
			fname = name + "_" + testcase.getScenarioIndex() + ".txt";

		// The names follow the same index rule as openTestCaseOutputFileFor, so each actual file
		// is copied to the expected file of the same name.
		RandomAccessFile fileIn = null, fileOut = null;
		try
		{
			File file1 = new File(TestSuiteManager.getActualResultsDir() + File.separator + fname);
			File file2 = new File(TestSuiteManager.getExpectedResultsDir() + File.separator + fname);
			fileIn = new RandomAccessFile(file1, "r");
			fileOut = new RandomAccessFile(file2, "rw");
			String inputLine = null;
			// readLine strips \n, \r or \r\n, and each line is written back with \n. For example,
			// a\r\nb becomes a\nb\n, so a last line without a terminator gains one.
			while((inputLine = fileIn.readLine()) != null)
			{
				fileOut.write((inputLine + "\n").getBytes());
			}
			return true;
		}
		catch (Exception e)
		{
			// Any failure, such as a missing actual file, gives false instead of an exception.
			return false;
		}
		finally
		{
			closeFile(fileIn);
			closeFile(fileOut);
		}
	}

	/**
	* Compares the output generated actual test results with the corresponding expected test results.
	* @param testcase
	* @return the comparison status
	*/
	public static FileComparisonStatus compareTestResultFilesFor(TestScenario testcase)
	{
		Process process = null;
		BufferedReader reader = null;

		String name = testcase.getParentTestCase().getName();

		String fname = null;
		if(testcase.getScenarioIndex() == 1)
			fname = name + ".txt";
		else
			fname = name + "_" + testcase.getScenarioIndex() + ".txt";

		// Runs the diff utility in a child JVM with a fixed heap, taking lib/DiffUtility.jar
		// relative to the working directory. The actual file is passed first and the expected file
		// second.
		String[] classparams = {
			JAVA_APP, "-Xms64m", "-Xmx128m", "-classpath", "lib/DiffUtility.jar",
			"utility.Diff", TestSuiteManager.getActualResultsDir() + File.separator + fname,
			TestSuiteManager.getExpectedResultsDir() + File.separator + fname};

		try
		{
			///Use diff
			ProcessBuilder pb = new ProcessBuilder(classparams);
			// Merging stderr into stdout means error text from the utility also becomes the status
			// message.
			pb.redirectErrorStream(true);
			process = pb.start();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String status = null;
			String line = null;
			if((status = reader.readLine()) != null)
			{
				// Only the first output line decides the result, compared after trimming. Any
				// other first line causes all of the output to be collected as the difference
				// report.
				if(status.trim().equals("Result: Files are identical."))
					return new FileComparisonStatus(true);
				else
				{
					// The temporary buffer belongs to TestSuiteManager, and its contents are
					// copied out by toString before this method returns.
					StringBuffer tempBuffer = TestSuiteManager.getTempBuffer();
					tempBuffer.setLength(0);
					tempBuffer.append(status).append("\n");
					while((line = reader.readLine()) != null)
					{
						tempBuffer.append(line).append("\n");
						line = null;
					}
					return new FileComparisonStatus(false, tempBuffer.toString());
				}
			}
			else
			{
				// No output at all counts as a failed comparison.
				return new FileComparisonStatus(false, "No diff utility output.");
			}
		}
		catch (IOException e)
		{
			// Only IOException is turned into a failed status; other exceptions propagate.
			return new FileComparisonStatus(false, e.getMessage());
		}
		finally
		{
			try
			{
				if(reader != null)
					reader.close();
			}catch (Exception e){}
			classparams = null;
		}
	}

	/**
	* Loads frequently used constants (Place holders) and their values from the given list.
	* @return true if the place holders were loaded
	*/
	public static boolean initilizePlaceHoldersList(List<PlaceHolderAttributes> placeHoldersAttributesList)
	{
		FileInputStream fileIn = null;
		try
		{
			// A fresh table is created on each call, but longestPlaceHolderStrLength is never
			// reset, so it keeps the largest key length seen across calls.
			placeHoldersList = new Properties();

			for(PlaceHolderAttributes placeHolder : placeHoldersAttributesList)
			{
				placeHoldersList.setProperty(placeHolder.getPlaceHolderKey().toLowerCase(),placeHolder.getPlaceHolderValue());
				// The length is taken from the key before lowercasing. For example, keys host and
				// db_name give 7.
				longestPlaceHolderStrLength = Math.max(longestPlaceHolderStrLength, placeHolder.getPlaceHolderKey().length());
			}

			setPlaceHoldersList(placeHoldersList);

			return true;
		}
		catch (Exception e)
		{
			// The table assigned above stays in place, so a failure such as a null key leaves it
			// partly filled.
			return false;
		}
		finally
		{
			closeFile(fileIn);
			fileIn = null;
		}
	}

	/**
	* Returns the connection information of 'default' or other database.
	*/
	private static Properties getConnInformation(String connName)
	{
		if (connName == null)
		{
			// A null name selects the shared defaultConnInfo, which is never null, so substitution
			// then goes ahead.
			connInformation = defaultConnInfo;
		}
		else
		{
			// When the name is not cached, <name>.properties is read from the configuration
			// directory, its keys are lowercased and the result is cached; SOURCE_HOST=h is stored
			// as source_host. If loading fails, the error is swallowed, connInformation stays null
			// and the caller returns the text unchanged.
			connInformation = customConnInforList.get(connName);
			if (connInformation == null)
			{
				FileInputStream fileIn = null;
				Properties connInfo = null;
				try
				{
					fileIn = new FileInputStream(confDirPath + connName + ".properties");
					connInfo = new Properties();
					connInfo.load(fileIn);

					connInformation = new Properties();
					String key = null;
					for (Object key1 : connInfo.keySet())
					{
						key = key1.toString();
						connInformation.setProperty(key.toLowerCase(), connInfo.getProperty(key));
					}

					customConnInforList.put(connName, connInformation);
				}
				catch(Exception e)
				{
				}
				finally
				{
					closeFile(fileIn);
					fileIn = null;
				}
			}
		}

		return connInformation;
	}

	/**
	* Returns the actual place holder value for its constant name.
	* @param connName the connection name, or null for the default connection
	* @param value the text containing place holders
	* @return the text with the place holders replaced by their values
	*/
	public static String getPlaceHolderValueFor(String connName, String value)
	{
		// With no placeholder table or no connection information, the text is returned exactly as
		// given.
		if (placeHoldersList == null)
			return value;

		connInformation = getConnInformation(connName);
		if (connInformation == null) //the connection information is not available
			return value;

		// Shorter values cannot hold a placeholder. The check just below searches for '@' from
		// index 1, because a placeholder needs a closing '@' after its opening one.
		if (value.length() > 1)
		{
			//place holder and it's value can be like @place_holder_name@.
			if(value.indexOf("@", 1) < 0)
				return value;

			StringBuffer tempBuffer = TestSuiteManager.getTempBuffer();
			tempBuffer.setLength(0);

			int len = value.length();
			for(int i=0; i<len; ++i)
			{
				char c = value.charAt(i);

				// Straightforward case
				if(c != '@')
				{
					tempBuffer.append(c);
					continue;
				}

				// Seek an '@' to retrieve and replace a place holder for its value
				int j = i+1;
				// The closing '@' must lie within longest+1 characters after the opening one. With
				// a longest length of 7 and i=0, j runs up to 8, so the closing '@' of @db_name@
				// at index 8 is found, while longer names are copied through as plain text.
				int needlemax = i+longestPlaceHolderStrLength+2;
				for(; j<len && j<needlemax; ++j)
				{
					if(value.charAt(j) == '@')
						break;
				}

				if(j<len && value.charAt(j) == '@') // The place holder was found:
				{
					// The name is looked up lowercased in the placeholder table first, then in the
					// connection properties. Setting i to j skips the closing '@'. For example,
					// x@host@y with host mapped to h gives xhy, and an unknown name keeps its
					// original text and case.
					originalValue = value.substring(i+1, j);
					placeHolder = originalValue.toLowerCase();
					// Check the place_holders.properties file.
					placeHolderValue = getPlaceHoldersList().getProperty(placeHolder);
					if(placeHolderValue == null) // If not found, check from their connection property.
						placeHolderValue = connInformation.getProperty(placeHolder);

					// If it is not found in any property files, backs to its place holder name.
					tempBuffer.append(placeHolderValue==null?"@"+originalValue+"@":placeHolderValue);

					// Moves forward to seek next possible place holder.
					i = j;
				}
				else // Otherwise, echoes the whole string what it has been scanned previously.
				{
					// The loop's ++i then goes on at j, so no character is dropped.
					tempBuffer.append(value.substring(i,j));
					// For example, a@b: at i=1 the search reaches j=3, which equals the length, so
					// @b is copied, i becomes 2 and the loop ends with a@b unchanged.
					i = j - 1;
				}
			}

			// The result is copied out before the shared buffer is cleared, so the buffer holds no
			// leftover text.
			value = tempBuffer.toString();
			tempBuffer.setLength(0);
			tempBuffer = null; //release the memory
		}

		return value;
	}
}
