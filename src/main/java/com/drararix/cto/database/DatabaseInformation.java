package com.drararix.cto.database;

import java.sql.SQLException;

/**
 * Information class includes database connection and descriptor information.
 *
 */
public class DatabaseInformation
{

    /**
     * Never null after construction, because every constructor chain ends in the null check below.
     */
    private DatabaseType dbms;
    private String host;
    private String port;
    private String database;
    private String user;
    private String password;
    /**
     * Null until setTableName is called; no constructor sets it.
     */
    private String tableName;
    private String schemaName;
    private String urlOptions;

    private boolean useOraServiceName = false;

    /**
     * A constructor which is used when you want to keep database information
     * without a schema name in one instance.
     * 
     * @param dbmsName Database management system name.
     * @param host Database server host name which you want to connect.
     * @param port Listener port of database server.
     * @param database Database name which will be used for connection.
     * @param user User name which will be used for connection.
     * @param password Related user's password string.
     * @param useOraServiceName Whether database is an oracle service name.
     * @param urlOptions Options for the JDBC URL.
     * @throws SQLException Database type is null.
     */
    public DatabaseInformation(
            String dbmsName,
            String host,
            String port,
            String database,
            String user,
            String password,
            boolean useOraServiceName,
            String urlOptions
            ) throws SQLException
    {
        // getDatabaseType never returns null. An unrecognised name becomes UNKNOWN and passes the
        // null check, and a null dbmsName throws NullPointerException inside getDatabaseType. The
        // "Database type is null" SQLException is therefore never reached from the String-typed
        // constructors.
        this(DatabaseType.getDatabaseType(dbmsName),
             host, port, database, user, password, null, useOraServiceName,
             urlOptions);
    }

    /**
     * A constructor which is used when you want to keep database information
     * without a schema name in one instance.
     * 
     * @param dbms Database management system.
     * @param host Database server host name which you want to connect.
     * @param port Listener port of database server.
     * @param database Database name which will be used for connection.
     * @param user User name which will be used for connection.
     * @param password Related user's password string.
     * @param useOraServiceName Whether database is an oracle service name.
     * @param urlOptions Options for the JDBC URL.
     * @throws SQLException dbms parameter is null.
     */
    public DatabaseInformation(
            DatabaseType dbms,
            String host,
            String port,
            String database,
            String user,
            String password,
            boolean useOraServiceName,
            String urlOptions
            ) throws SQLException
    {
        // Passes null as schemaName, so getSchemaName returns null for objects built this way.
        this(dbms, host, port, database, user, password, null,
             useOraServiceName, urlOptions);
    }

    /**
     * A constructor which is used when you want to keep database
     * information in one instance.
     * 
     * @param dbmsName Database management system name.
     * @param host server host name which you want to connect.
     * @param port Listener port of database server.
     * @param database Database name which will be used for connection.
     * @param user User name which will be used for connection.
     * @param password Related user's password string.
     * @param schemaName Name of the current user/schema.
     * @param useOraServiceName Whether database is an oracle service name.
     * @param urlOptions Options for the JDBC URL.
     * @throws SQLException Database type is null.
     */
    public DatabaseInformation(
            String dbmsName,
            String host,
            String port,
            String database,
            String user,
            String password,
            String schemaName,
            boolean useOraServiceName,
            String urlOptions
            ) throws SQLException
    {
        this(DatabaseType.getDatabaseType(dbmsName),
             host, port, database, user, password, schemaName, useOraServiceName,
             urlOptions);
    }

    /**
     * A constructor which is used when you want to keep database information in
     * one instance.
     * 
     * @param dbms Database information.
     * @param host Server host name which you want to connect.
     * @param port Listener port of database server.
     * @param database Database name which will be used for connection.
     * @param user User name which will be used for connection.
     * @param password Related user's password string.
     * @param schemaName Name of the current user/schema.
     * @param useOraServiceName Whether database is an oracle service name.
     * @param urlOptions Options for the JDBC URL.
     * @throws SQLException dbms parameter is null.
     */
    public DatabaseInformation(
            DatabaseType dbms,
            String host,
            String port,
            String database,
            String user,
            String password,
            String schemaName,
            boolean useOraServiceName,
            String urlOptions
            ) throws SQLException
    {
        // Only a null enum is rejected. UNKNOWN is accepted, but the schema and table name getters
        // then throw AssertionError.
        if (dbms == null) {
            throw new SQLException("Database type is null.");
        } else {
            this.dbms       = dbms;
            this.host       = host;
            this.port       = port;
            this.database   = database;
            this.user       = user;
            this.password   = password;
            this.schemaName = schemaName;
            // ORACLE
            this.useOraServiceName = useOraServiceName;
            // SQLSERVER
            this.urlOptions = urlOptions;
        }
    }

    /**
     * @return the dbms
     */
    public DatabaseType getDatabaseType()
    {
        return dbms;
    }

    /**
     * @return the host
     */
    public String getHost()
    {
        return host;
    }

    /**
     * @return the port
     */
    public String getPort()
    {
        return port;
    }

    /**
     * @return the database
     */
    public String getDatabase()
    {
        return database;
    }

    /**
     * @return the user
     */
    public String getUser()
    {
        return user;
    }

    /**
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * @return info for Oracle service name or SID.
     */
    public boolean isUseOraServiceName() {
        return useOraServiceName;
    }

    /**
     * @return the schemaName
     */
    public String getSchemaName()
    {
        // The raw value is stored, and the case rule is applied on every read. For POSTGRESQL, a
        // stored "PUBLIC" reads as "public", while "MySchema" is returned unchanged.
        return dbms.getMetaDataWithPreparedCase(schemaName);
    }

    /**
     * @return the schemaName as a prepared entity which means that the schema
     *         name is enclosed into double quotes. Returns exactly the same
     *         value with getSchemaName() method if database server is MYSQL.
     */
    public String getSchemaNameAsPreparedEntity()
    {
        // With no schema name, the quoting types return the text "null" inside double quotes,
        // because concatenation turns null into "null"; MYSQL returns null.
        return dbms.getMetaDataAsPreparedEntity(schemaName);
    }

    /**
     * @param tableName
     *            the tableName to set
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * @return the tableName
     */
    public String getTableName()
    {
        return dbms.getMetaDataWithPreparedCase(tableName);
    }

    /**
     * @return the tableName as a prepared entity which means that the table
     *         name is enclosed into double quotes. Returns exactly the same
     *         value with getTableName() method if database server is MYSQL.
     */
    public String getTableNameAsPreparedEntity()
    {
        // Same null behaviour as getSchemaNameAsPreparedEntity when no table name has been set.
        return dbms.getMetaDataAsPreparedEntity(tableName);
    }

    /**
     * @return the urlOptions
     */
    public String getUrlOptions()
    {
        return urlOptions;
    }

    /**
     * @param urlOptions the urlOptions to set
     */
    public void setUrlOptions(String urlOptions)
    {
        // Takes effect for any later getConnection call made with this object.
        this.urlOptions = urlOptions;
    }
}
