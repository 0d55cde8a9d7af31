package com.drararix.cto.database;

import com.drararix.conf.ConnectionAttributes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * This class establishes JDBC connections.
 * 
 */
public class ConnectionManager
{
    /**
     * The one shared instance, created lazily by getInstance. The private constructor stops other
     * classes from creating more. The class keeps no other state, so behaviour does not depend on
     * which reference is used.
     */
    private static ConnectionManager instance = null;
    /**
     * Must stay lowercase: hasServiceNamePlaceHolder lowercases the input before comparing it with
     * this prefix, so "ServiceName=orcl" still matches.
     */
    private static final String      SERVICE_NAME_PLACEHOLDER = "servicename=";

    private ConnectionManager()
    {}

    /**
     * Gives you the ConnectionManager instance. Calling this method should be
     * the first before gaining access to the usable functions.
     * 
     * @return ConnctionManager instance
     */
    public static ConnectionManager getInstance()
    {
        // Created on the first call; every later call returns the same object.
        return instance == null ? (instance = new ConnectionManager())
                                : instance;
    }

    /**
     * Check whether initial string is with a placeholder that indicates oracle service name.
     * 
     * @param input the input string to be checked
     * @return true if it is with the placeholder, false otherwise
     */
    public static boolean hasServiceNamePlaceHolder(String input) {
        // A null input throws NullPointerException.
        return input.toLowerCase().startsWith(SERVICE_NAME_PLACEHOLDER);
    }

    /**
     * Prepend a new placeholder for a service name.
     * 
     * @param input the input string
     * @return the string with a placeholder
     */
    private static String prependServiceNamePlaceHolder(String input) {
        return new StringBuilder(SERVICE_NAME_PLACEHOLDER).append(input).toString();
    }

    /**
     * Removes the service name placeholder from the given input.
     * 
     * @param input the input string from which the placeholder should be removed
     * @return the input string without the service name placeholder if it was
     *         present, otherwise the original input string
     */
    private static String removeServiceNamePlaceHolder(String input) {
        // split("=") keeps only the text between the first and second "=", so "servicename=orcl"
        // gives "orcl". A bare "servicename=" splits into a one-element array, so index 1 throws
        // ArrayIndexOutOfBoundsException.
        return (hasServiceNamePlaceHolder(input)) ? input.split("=")[1] : input;
    }

    /**
     * Parses the given database name/oracle service name and returns an array of strings containing the database name and the 
     * placeholder value. If the string is determined to be a placeholder, the returned array will contain 
     * the database name extracted from the placeholder and the string value "true". If not, the original database name from 
     * the <tt>serviceNameOrSid</tt> param will be returned in the array along with "false".
     *
     * @param serviceNameOrSid the database name or the oracle service name with a placeholder
     * @return A string array containing the database name and placeholder value. 
     */ 
    public static String[] parseOraServiceName(String serviceNameOrSid) {
        // The flag is returned as text, and callers turn it back with Boolean.parseBoolean.
        // Examples: "SERVICENAME=orcl" gives {"orcl", "true"}; "orcl" gives {"orcl", "false"}.
        String[] dbNameAndPlaceHolder = {serviceNameOrSid, "false"};
        if (ConnectionManager.hasServiceNamePlaceHolder(serviceNameOrSid)) {
            dbNameAndPlaceHolder[0] = ConnectionManager.removeServiceNamePlaceHolder(serviceNameOrSid);
            dbNameAndPlaceHolder[1] = "true";
        }
        return dbNameAndPlaceHolder;
    }

    /**
     * Loads the database driver which is defined with the type passed as
     * parameter.
     * 
     * @param databaseType Loads driver class for this DatabaseType.
     * @throws SQLException Drive class cannot be loaded. Driver file may be not
     *             exists. CLASSPATH may be wrong.
     */
    public void loadDBDriver(DatabaseType databaseType) throws SQLException
    {
        // No driver class is loaded explicitly for MYSQL.
        if (databaseType != DatabaseType.MYSQL)
        {
            // Class.forName runs the driver's static initialiser, which registers the driver with
            // DriverManager. For UNKNOWN, getDatabaseDriverClassName throws AssertionError, an
            // Error that is not turned into SQLException.
            try
            {
                Class.forName(databaseType.getDatabaseDriverClassName());
            }
            catch (ClassNotFoundException e)
            {
                // Only the message is carried over; the ClassNotFoundException is not attached as
                // the cause.
                throw new SQLException(e.getMessage());
            }
        }
    }

    /**
     * Gives the database information which is defined at a file that its path
     * is given through infoFilePath parameter. Content of the file could be
     * described as below.
     * <code>
     * dbms={type like 'ENTERPRISEDB' or 'POSTGRESQL'}
     * host={hostname like 'localhost'}
     * port={port like '5444'}
     * database={database like 'edb'}
     * user=username
     * password=password
     * urloptions={options for JDBC URL}
     * </code>
     * <br />
     * 
     * @param infoFilePath Path of the file contains some database connection
     *                information.
     * @return Database information defined at infoFilePath file in the
     *         DatabaseInformation object.
     * @throws SQLException Any type of error enumerated below:
     *             <ul>
     *             <li>File cannot be read/does not exist.</li>
     *             </ul>
     */
    public DatabaseInformation getDatabaseInformationFor(String infoFilePath)
            throws SQLException
    {
        // Declared outside the try so the finally block can close it whether or not loading
        // succeeded. It stays null if the file cannot be opened.
        FileInputStream fileInput = null;
        try
        {
            // Load connection info file.
            fileInput = new FileInputStream(new File(infoFilePath));
            Properties properties = new Properties();
            properties.load(fileInput);

            // Read values from properties file.
            String dbmsName               = properties.getProperty("dbms");
            String database               = properties.getProperty("database");
            boolean useOraServiceName     = false;
            // A missing "dbms" key leaves dbmsName null, which throws NullPointerException here
            // rather than SQLException. Only ORACLE values are checked for the service-name
            // prefix; other types keep the database value verbatim.
            if (dbmsName.equalsIgnoreCase("ORACLE")) {
                String[] dbNameAndPlaceHolder = ConnectionManager.parseOraServiceName(database);
                database = dbNameAndPlaceHolder[0];
                useOraServiceName = Boolean.parseBoolean(dbNameAndPlaceHolder[1]);
            }
            // Missing keys reach DatabaseInformation as null. Host and port defaults are applied
            // later, in getConnection. An unrecognised dbms becomes UNKNOWN here instead of
            // failing.
            return new DatabaseInformation(dbmsName, properties.getProperty("host"),
                                           properties.getProperty("port"), database,
                                           properties.getProperty("user"),
                                           properties.getProperty("password"),
                                           useOraServiceName,
                                           properties.getProperty("urloptions"));
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException must be caught before its supertype IOException; with the
            // order reversed this clause would be unreachable and would not compile.
            throw new SQLException(e.getMessage());
        }
        catch (IOException e)
        {
            throw new SQLException(e.getMessage());
        }
        finally
        {
            // Close connection info file anyway.
            closeConnectionInfoFile(fileInput);
        }
    }

    /**
     * Gives the database information which is held in the given
     * ConnectionAttributes object.
     * 
     * @param connAttrs Connection attributes containing the database
     *                connection information.
     * @return Database information taken from connAttrs in the
     *         DatabaseInformation object.
     * @throws SQLException Database type is null.
     */
    public DatabaseInformation getDatabaseInformationFor(ConnectionAttributes connAttrs) throws SQLException
    {
        // A null database type throws NullPointerException at the ORACLE check, before
        // DatabaseInformation can raise its SQLException.
        String dbName = connAttrs.getDbName();
        boolean useOraServiceName     = false;
        if (connAttrs.getDbType().equalsIgnoreCase("ORACLE")) {
            String[] dbNameAndPlaceHolder = ConnectionManager.parseOraServiceName(dbName);
            dbName = dbNameAndPlaceHolder[0];
            useOraServiceName = Boolean.parseBoolean(dbNameAndPlaceHolder[1]);
        }        
        // String.valueOf gives the port as text, matching the String port read from a properties
        // file.
        return new DatabaseInformation(connAttrs.getDbType(), connAttrs.getDbHost(),
                                       String.valueOf(connAttrs.getPort()), dbName,
                                       connAttrs.getDbUser(),
                                       connAttrs.getDbPassword(),
                                       useOraServiceName,
                                       connAttrs.getUrlOptions());
    }

    /**
     * Gives a Connection object using database connection information defined
     * at a file that its path is given through infoFilePath parameter.
     * 
     * @param infoFilePath Path of the file contains some database connection
     *                information.
     * @return Connection object which was opened with database connection
     *         information defined at infoFilePath file.
     * @throws SQLException Any type of error enumerated below:
     * <ul>
     *             <li>File cannot be read/does not exist.</li>
     *             <li>Type of database is invalid.</li>
     *             <li>User name or password is wrong.</li>
     *             <li>Connection establishment fails.</li>
     *             </ul> 
     *             
     */
    public Connection getConnection(String infoFilePath) throws SQLException
    {
        // The file is read and closed before the connection attempt starts.
        return getConnection(getDatabaseInformationFor(infoFilePath));
    }

    /**
     * Gives a Connection object that is set with the database information given
     * at the first parameter.
     * 
     * @param databaseInformation Database information which will be used for
     *                connection.
     * @return Connection object which was opened with database information
     *         given as databaseInformation parameter.
     * @throws SQLException Any type of error enumerated below:
     * <ul>
     *             <li>Type of database is invalid.</li>
     *             <li>User name or password is wrong.</li>
     *             <li>Connection establishment fails.</li>
     *             </ul> 
     */
    public Connection getConnection(DatabaseInformation databaseInformation)
            throws SQLException
    {
        return getConnection(databaseInformation.getDatabaseType(),
                             databaseInformation.getHost(),
                             databaseInformation.getPort(),
                             databaseInformation.getDatabase(),
                             databaseInformation.getUser(),
                             databaseInformation.getPassword(),
                             databaseInformation.isUseOraServiceName(),
                             databaseInformation.getUrlOptions());
    }

    /**
     * Gives a Connection object using database connection information defined
     * at a file that its path is given through infoFilePath parameter and user
     * name and password information defined at a file that its path is given
     * through userInfoPath parameter.
     * 
     * @param infoFilePath Path of the file contains some database connection
     *                information.
     * @param userInfoPath File path which contains some connection information
     *                like user name and password.
     * @return Connection object which was opened with database connection
     *         information defined at infoFilePath file and user information
     *         defined at userInfoPath file.
     * @throws SQLException Any type of error enumerated below:
     * <ul>
     *             <li>File cannot be read/does not exist.</li>
     *             <li>Type of database is invalid.</li>
     *             <li>User name or password is wrong.</li>
     *             <li>Connection establishment fails.</li>
     *             </ul> 
     */
    public Connection getConnection(String infoFilePath, String userInfoPath)
            throws SQLException
    {
        // The same variable serves both files. The first stream is closed before the variable is
        // reassigned, so the finally block has only the second stream left to close. If the second
        // file fails to open, the finally block closes the first stream again, which has no
        // effect.
        FileInputStream fileInput = null;
        try
        {
            // Load connection info file.
            fileInput = new FileInputStream(new File(infoFilePath));
            Properties properties = new Properties();
            properties.load(fileInput);

            // Read values from properties file.
            String dbmsName = properties.getProperty("dbms");
            String host     = properties.getProperty("host"    );
            String port     = properties.getProperty("port"    );
            String database = properties.getProperty("database");
            String urlOptions = properties.getProperty("urloptions");
            boolean useOraServiceName = false;

            // Close properties file.
            closeConnectionInfoFile(fileInput);

            // Load user info file.
            fileInput = new FileInputStream(new File(userInfoPath));
            // The whole user file goes to the driver as connection properties. Its keys must
            // therefore be the driver's own property names, such as "user" and "password"; any
            // other keys are passed along as well.
            properties = new Properties();
            properties.load(fileInput);
            if (dbmsName.equalsIgnoreCase("ORACLE")) {
                String[] dbNameAndPlaceHolder = ConnectionManager.parseOraServiceName(database);
                database = dbNameAndPlaceHolder[0];
                useOraServiceName = Boolean.parseBoolean(dbNameAndPlaceHolder[1]);
            }            
            // An unrecognised dbms becomes UNKNOWN here and later fails with AssertionError, when
            // the default port or the driver class is looked up.
            return getConnection(DatabaseType.getDatabaseType(dbmsName),
                                 host, port,
                                 database,
                                 properties,
                                 useOraServiceName,
                                 urlOptions);
        }
        catch (FileNotFoundException e)
        {
            throw new SQLException(e.getMessage());
        }
        catch (IOException e)
        {
            throw new SQLException(e.getMessage());
        }
        finally
        {
            // Close file descriptor anyway.
            closeConnectionInfoFile(fileInput);
        }
    }

    /**
     * Creates a Connection object for given details.
     * 
     * @param databaseType Defines which database will be used for connection.
     * @param host Database server host name.
     * @param port Database server port number.
     * @param database Database name.
     * @param connectionProperties Connection properties like user name and
     *                password.
     * @param useOraServiceName Whether database is an oracle service name.
     * @param urlOptions Options for the JDBC URL.
     * @return A Connection object which was opened with given parameters.
     * @throws SQLException Any type of error enumerated below:
     * <ul>
     *             <li>Type of database is invalid.</li>
     *             <li>User name or password is wrong.</li>
     *             <li>Connection establishment fails.</li>
     *             </ul> 
     */
    public Connection getConnection(
            final DatabaseType databaseType,
            final String host,
            final String port,
            final String database,
            final Properties connectionProperties,
            final boolean useOraServiceName,
            final String urlOptions
            ) throws SQLException
    {
        final String localHost = ((host != null)
                ? host
                : "127.0.0.1");
        // For UNKNOWN with no port, this throws AssertionError before any driver is loaded.
        final String localPort = ((port != null)
                ? port
                : databaseType.getDatabaseDefaultPort());

        // Load related driver and pass parameters to generate jdbc URL.
        loadDBDriver(databaseType);
        // The driver is loaded before the URL is handed to DriverManager, so a driver able to
        // accept the URL is registered by then.
        return DriverManager
               .getConnection(databaseType.getDatabaseURL(localHost, localPort,
                                                          database,
                                                          useOraServiceName,
                                                          urlOptions),
                              connectionProperties);
    }

    /**
     * Creates a Connection object for given details.
     * 
     * @param databaseType Defines which database will be used for connection.
     * @param host Database server host name.
     * @param port Database server port number.
     * @param database Database name.
     * @param user User name for establishing connection.
     * @param password Related user's password.
     * @param useOraServiceName Whether database is an oracle service name.
     * @param urlOptions Options for the JDBC URL.
     * @return A Connection object which was opened with given parameters.
     * @throws SQLException Any type of error enumerated below:
     * <ul>
     *             <li>Type of database is invalid.</li>
     *             <li>User name or password is wrong.</li>
     *             <li>Connection establishment fails.</li>
     *             </ul> 
     */
    public Connection getConnection(
            final DatabaseType databaseType,
            final String host,
            final String port,
            final String database,
            final String user,
            final String password,
            final boolean useOraServiceName,
            final String urlOptions
            ) throws SQLException
    {
        // Same defaults and ordering as the Properties overload; here user and password go to
        // DriverManager as separate arguments.
        final String localHost = ((host != null)
                ? host
                : "127.0.0.1");
        final String localPort = ((port != null)
                ? port
                : databaseType.getDatabaseDefaultPort());

        // Load related driver and pass parameters to generate jdbc URL.
        loadDBDriver(databaseType);
        return DriverManager
               .getConnection(databaseType.getDatabaseURL(localHost, localPort,
                                                          database,
                                                          useOraServiceName,
                                                          urlOptions),
                              user, password);
    }

    /**
     * Closes file descriptor of the connection information file.
     * 
     * @param fileInput FileInputStream object which must be closed.
     */
    private void closeConnectionInfoFile(FileInputStream fileInput)
    {
        // Accepts null so callers can pass a stream that never opened. Close errors are ignored,
        // so they cannot replace an exception already thrown from the try block.
        if (fileInput != null)
        {
            try
            {
                fileInput.close();
            }
            catch (Exception e1)
            {
                // Do nothing.
            }
        }
    }

    /**
     * Closes the given result set.
     * 
     * @param resultSet The object to be closed.
     */
    public static void closeResultSet(ResultSet resultSet)
    {
        // Null is ignored and any SQLException from close is swallowed, so this can run in a
        // finally block without hiding an earlier exception.
        if (resultSet != null)
        {
            try
            {
                resultSet.close();
            }
            catch (SQLException e)
            {
                // Do nothing.
            }
        }
    }

    /**
     * Closes the given statement.
     * 
     * @param statement The object to be closed.
     */
    public static void closeStatement(Statement statement)
    {
        // Same null and error handling as closeResultSet.
        if (statement != null)
        {
            try
            {
                statement.close();
            }
            catch (SQLException e)
            {
                // Do nothing.
            }
        }
    }

    /**
     * Closes the given connection.
     * 
     * @param connection The object to be closed.
     */
    public static void closeConnection(Connection connection)
    {
        // Same null and error handling as closeResultSet.
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (SQLException e)
            {
                // Do nothing.
            }
        }
    }
}
