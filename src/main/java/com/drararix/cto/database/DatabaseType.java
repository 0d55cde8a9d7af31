package com.drararix.cto.database;

/**
 * Enumerates the supported database types.
 * 
 */
public enum DatabaseType
{
    /**
     * getDatabaseType returns UNKNOWN for unrecognised names. Every per-type switch below throws
     * AssertionError for it, except isSystemTable when given null.
     */
    POSTGRESQL, ENTERPRISEDB, MYSQL, ORACLE, SQLSERVER, SYBASE, UNKNOWN;

    /**
     * Converts the given database type string to the correct type and returns.
     * 
     * @param databaseName Database name whose type you want to get.
     * @return Database type of the given database name.
     */
    public static DatabaseType getDatabaseType(String databaseName)
    {
        // The comparisons ignore case, so "PostgreSQL" matches. A null name throws
        // NullPointerException. The method never returns null.
        if (databaseName.toUpperCase().equalsIgnoreCase("ENTERPRISEDB")) {
            return ENTERPRISEDB;
        } else if (databaseName.toUpperCase().equalsIgnoreCase("POSTGRESQL")) {
            return POSTGRESQL;
        } else if (databaseName.toUpperCase().equalsIgnoreCase("ORACLE")) {
            return ORACLE;
        } else if (databaseName.toUpperCase().equalsIgnoreCase("MYSQL")) {
            return MYSQL;
        } else if (databaseName.toUpperCase().equalsIgnoreCase("SQLSERVER")) {
            return SQLSERVER;
        } else if (databaseName.toUpperCase().equalsIgnoreCase("SYBASE")) {
            return SYBASE;
        } else {
            return UNKNOWN;
        }
    }

    /**
     * @param databaseType
     * @return driver class name.
     */
    public static String getDatabaseDriverClassName(DatabaseType databaseType)
    {
        // Static twin of the instance method below; the two driver tables must stay identical.
        switch (databaseType) {
            case ENTERPRISEDB: return "com.drararix.Driver";
            case POSTGRESQL: return "org.postgresql.Driver";
            case ORACLE: return "oracle.jdbc.driver.OracleDriver";
            case MYSQL: return "com.mysql.cj.jdbc.Driver";
            case SYBASE: return "net.sourceforge.jtds.jdbc.Driver";
            case SQLSERVER: return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            default:
                throw new AssertionError(
                        "Unknown database type: " + databaseType);
        }
    }

    /**
     * @return driver class name.
     */
    public String getDatabaseDriverClassName()
    {
        switch (this) {
            case ENTERPRISEDB: return "com.drararix.Driver";
            case POSTGRESQL: return "org.postgresql.Driver";
            case ORACLE: return "oracle.jdbc.driver.OracleDriver";
            case MYSQL: return "com.mysql.cj.jdbc.Driver";
            case SYBASE: return "net.sourceforge.jtds.jdbc.Driver";
            case SQLSERVER: return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            default:
                throw new AssertionError("Unknown database type: " + this);
        }
    }

    /**
     * Creates and returns jdbc url of the database using the given parameters.
     * 
     * @param host Host name of the database server.
     * @param port Listener port of the database server.
     * @param database Database name defined at the database server.
     * @param dbms Database type you want to connect.
     * @return jdbc url of the given database.
     */
    public static String getDatabaseURL(
            final String host,
            final String port,
            final String database,
            final DatabaseType dbms,
            final boolean useOraServiceName,
            final String urlOptions
            )
    {
        // Must stay in step with the instance getDatabaseURL below.
        switch (dbms) {
            case ENTERPRISEDB: return "jdbc:edb://" + host + ":" + port + "/" + database;
            case POSTGRESQL: return "jdbc:postgresql://" + host + ":" + port + "/" + database;
            case ORACLE: return (useOraServiceName)
                                ? "jdbc:oracle:thin:@" + host + ":" + port + "/" + database
                                : "jdbc:oracle:thin:@" + host + ":" + port + ":" + database;
            case MYSQL: return "jdbc:mysql://" + host + ":" + port + "/" + database;
            case SYBASE: return "jdbc:jtds:sybase://" + host + ":" + port + "/" + database;
            case SQLSERVER: return (urlOptions != null && !urlOptions.isEmpty())
                                ? "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + database + ";" + urlOptions
                                : "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + database + ";encrypt=false";
            default:
                throw new AssertionError("Unknown database type: " + dbms);
        }
    }

    /**
     * Creates and returns jdbc url of the database using the given parameters.
     * 
     * @param host Host name of the database server.
     * @param port Listener port of the database server.
     * @param database Database name defined at the database server.
     * @return jdbc url of the given database.
     */
    public String getDatabaseURL(
            final String host,
            final String port,
            final String database,
            final boolean useOraServiceName,
            final String urlOptions
            )
    {
        switch (this) {
            case ENTERPRISEDB: return "jdbc:edb://" + host + ":" + port + "/" + database;
            case POSTGRESQL: return "jdbc:postgresql://" + host + ":" + port + "/" + database;
            // Example with host db1 and database orcl: as a service name it gives
            // "jdbc:oracle:thin:@db1:1521/orcl", and as a SID "jdbc:oracle:thin:@db1:1521:orcl".
            // Only ORACLE reads useOraServiceName.
            case ORACLE: return (useOraServiceName)
                                ? "jdbc:oracle:thin:@" + host + ":" + port + "/" + database
                                : "jdbc:oracle:thin:@" + host + ":" + port + ":" + database;
            case MYSQL: return "jdbc:mysql://" + host + ":" + port + "/" + database;
            case SYBASE: return "jdbc:jtds:sybase://" + host + ":" + port + "/" + database;
            case SQLSERVER: return (urlOptions != null && !urlOptions.isEmpty())
                                ? "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + database + ";" + urlOptions
                                : "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + database + ";encrypt=false";
            default:
                throw new AssertionError("Unknown database type: " + this);
        }
    }

    /**
     * Returns default port number for the given database type.
     * 
     * @return Listener port number of the database server.
     */
    public String getDatabaseDefaultPort()
    {
        // Used by getConnection only when no port is given. Returned as text to match the String
        // ports used elsewhere.
        switch (this) {
            case ENTERPRISEDB: return "5444";
            case POSTGRESQL: return "5432";
            case ORACLE: return "1521";
            case MYSQL: return "3306";
            case SYBASE: return "5000";
            case SQLSERVER: return "1433";
            default:
                throw new AssertionError("Unknown database type: " + this);
        }
    }

    /**
     * Parses the string given as the first parameter and returns it according
     * to the rule that is defined by the database. For example, postgresql and
     * enterprisedb databases convert a single-case string to the lowercase and
     * oracle converts it to the uppercase, while mixed-case strings are kept
     * as they are. Sybase and sqlserver always convert it to the lowercase.
     * On the other hand, mysql returns exactly the same parameter.
     * 
     * @param parameter String that you want to be parsed.
     * @return Parsed parameter string.
     */
    public String getMetaDataWithPreparedCase(String parameter)
    {
        if (parameter == null) {
            return parameter;
        }

        // True only for mixed-case text. Text with no letters equals both its cases and counts as
        // single-case. Example: "Orders" is kept as is, while "ORDERS" becomes "orders" for
        // POSTGRESQL and "orders" becomes "ORDERS" for ORACLE.
        final boolean isQuoted = !(
                parameter.toLowerCase().equals(parameter)
                || parameter.toUpperCase().equals(parameter));

        switch (this) {
            case POSTGRESQL:
            case ENTERPRISEDB: return (isQuoted) ? parameter : parameter.toLowerCase();
            case MYSQL: return parameter;
            case ORACLE: return (isQuoted) ? parameter : parameter.toUpperCase();
            case SQLSERVER:
            // These lowercase even mixed-case names; isQuoted is ignored.
            case SYBASE: return parameter.toLowerCase();
            default:
                throw new AssertionError("Unknown database type: " + this);
        }
    }

    /**
     * Enclose the string given as the first parameter by the quotes which are
     * used by the database. For example, postgresql, enterprisedb, oracle,
     * sqlserver and sybase servers produce result strings enclosed into double
     * quotes. However, mysql returns the given string without quotes.
     * 
     * @param parameter String that you want to enclose by quotes.
     * @return Enclosed parameter string.
     */
    public String getMetaDataAsPreparedEntity(String parameter)
    {
        switch (this) {
            case POSTGRESQL:
            case ENTERPRISEDB:
            case ORACLE:
            case SQLSERVER:
            // Quotes are added after the case rule, so ORACLE turns orders into "ORDERS" with the
            // quotes included.
            case SYBASE: return "\"" + getMetaDataWithPreparedCase(parameter) + "\"";
            case MYSQL: return getMetaDataWithPreparedCase(parameter);
            default:
                throw new AssertionError("Unknown database type: " + this);
        }
    }

    /**
     * Returns true if the given tableName belongs to a system table,
     * otherwise returns false.
     * Please note that this method is case-insensitive.
     * 
     * @param tableName Name of the table.
     * @return Whether the given table is a system table or a normal user
     *         table.
     */
    public boolean isSystemTable(final String tableName)
    {
        // The null check comes before the switch, so even UNKNOWN returns false for null.
        if (tableName == null) {
            return false;
        }

        // Lowercasing makes the prefix test ignore case; for ORACLE, "BIN$X1" matches "bin$".
        final String name = tableName.toLowerCase();
        switch (this) {
            // The "rrep_" prefix counts as a system table only for ENTERPRISEDB and ORACLE.
            case ENTERPRISEDB: return name.startsWith("rrep_");
            case POSTGRESQL: return false;
            case MYSQL: return false;
            case SQLSERVER: return false;
            case ORACLE: return name.startsWith("rrep_")
                                || name.startsWith("bin$")
                                || name.startsWith("dm$")
                                || name.startsWith("dr$")
                                || name.startsWith("wk$")
                                || name.startsWith("wm$")
                                || name.startsWith("xdb$");
            case SYBASE: return false;
            default:
                throw new AssertionError("Unknown database type: " + this);
        }
    }
}
