/*
 * Translates the short tool name at the start of a test step into an enum constant and, per
 * constant, tells whether it is launched as a Java class, which class to launch and what name to
 * show. Lookup upper-cases the given name, so it is case-insensitive, and any name not in the
 * table yields UNKWON_APPLICATION. The three instance methods cover different subsets of
 * constants: seven are Java applications, eight have a class name, and the rest fall back to
 * generic text or throw.
 */
package com.drararix.cto.common;

import java.util.Hashtable;

public enum ApplicationType 
{
	WAIT,
	CTO_SQL_EXECUTOR,
	DATA_VALIDATOR,
	MIGRATION_TOOLKIT,
	REPLICATION_SERVER_CLI,
	BENCHMARKSQL,
	BENCHMARKSQL_SQL,
	BENCHMARKSQL_LOADER,
	ORACLE_SQLPLUS,
	SQLSERVER_SQLCMD,
	ENTERPRISEDB_EDBPSQL,
	POSTGRESQL_PSQL,
	SYBASE_ISQL,
	SQLSERVER_OSQL,
	MYSQL_CTL, 	
	BASH_EXECUTOR,
	UNKWON_APPLICATION;

	// application enumumerations and their corresponding letter form.
	private static Hashtable<String, ApplicationType> programNamesList = null;
	
	/**
	 * The table is filled on the first call and reused afterwards; its keys are upper case to
	 * match the upper-cased lookup name. For example, "psql" becomes "PSQL" and returns
	 * POSTGRESQL_PSQL, while "bms_loader" and "BenchmarkSQL_Loader" both reach
	 * BENCHMARKSQL_LOADER. A null name throws NullPointerException from toUpperCase.
	 */
	public static ApplicationType getApplicationType(String applicationName)
	{
		if(programNamesList == null)
		{
			programNamesList = new Hashtable<String, ApplicationType>();
			programNamesList.put("WAIT", WAIT);
			programNamesList.put("SQL", CTO_SQL_EXECUTOR);
			programNamesList.put("DV", DATA_VALIDATOR);
			programNamesList.put("MTK", MIGRATION_TOOLKIT);
			programNamesList.put("RS", REPLICATION_SERVER_CLI);
			programNamesList.put("SQLPLUS", ORACLE_SQLPLUS);
			programNamesList.put("SQLCMD", SQLSERVER_SQLCMD);
			programNamesList.put("ISQL", SYBASE_ISQL);
			programNamesList.put("EDBPSQL", ENTERPRISEDB_EDBPSQL);
			programNamesList.put("PSQL", POSTGRESQL_PSQL);
			programNamesList.put("OSQL", SQLSERVER_OSQL);
			programNamesList.put("MYSQL", MYSQL_CTL);
			programNamesList.put("BMS", BENCHMARKSQL);
			programNamesList.put("BENCHMARKSQL", BENCHMARKSQL);
			programNamesList.put("BMS_SQL", BENCHMARKSQL_SQL);
			programNamesList.put("BENCHMARKSQL_SQL", BENCHMARKSQL_SQL);
			programNamesList.put("BMS_LOADER", BENCHMARKSQL_LOADER);
			programNamesList.put("BENCHMARKSQL_LOADER", BENCHMARKSQL_LOADER);
			programNamesList.put("BASH", BASH_EXECUTOR);
		}
	
		ApplicationType value = programNamesList.get(applicationName.toUpperCase());
		if(value == null) value = UNKWON_APPLICATION;
		
		return value;	
	}

	/**
	 * BASH_EXECUTOR returns false here even though getProgramJavaClassName gives it a class name.
	 * WAIT, the command-line tools and UNKWON_APPLICATION also return false.
	 */
	public boolean isJavaApplication()
	{
		switch(this)
        {
        	case CTO_SQL_EXECUTOR:
        	case DATA_VALIDATOR:
        	case MIGRATION_TOOLKIT:
        	case REPLICATION_SERVER_CLI:
        	case BENCHMARKSQL:
        	case BENCHMARKSQL_SQL:
			case BENCHMARKSQL_LOADER:
        		return true;
        }
        return false;
	}
	
	/**
	 * WAIT, the command-line tools and UNKWON_APPLICATION have no case here, so they fall through
	 * to the AssertionError. Every constant for which isJavaApplication is true does have a case.
	 */
	public String getProgramJavaClassName() 
    {
        switch(this)
        {
      		case BENCHMARKSQL: {return "jTPCC";}
        	case BENCHMARKSQL_SQL: {return "ExecJDBC";}
			case BENCHMARKSQL_LOADER: {return "LoadTPCC";}
        	case CTO_SQL_EXECUTOR: {return "com.drararix.cto.SQLMain";}
			case DATA_VALIDATOR: {return "com.drararix.dv.Main";}
        	case MIGRATION_TOOLKIT: {return "com.drararix.MigrationToolkit";}
        	case REPLICATION_SERVER_CLI: {return "com.drararix.replication.frontend.console.RepCLI";}
        	case BASH_EXECUTOR: {return "BashExecutor";}
        		
        }
        throw new AssertionError("Unknown java application : " + this);        
    }
	
	/**
	 * WAIT and UNKWON_APPLICATION have no case and get the fallback text, e.g. "Unknown
	 * application type: WAIT". SQLSERVER_SQLCMD and SQLSERVER_OSQL share one display name.
	 */
	public String getApplicationName()
    {     
        switch(this)
        {
        	case BENCHMARKSQL: {return "BenchmarkSQL Transactions Utility";}
        	case BENCHMARKSQL_SQL: {return "BenchmarkSQL SQL Utility";}
			case BENCHMARKSQL_LOADER: {return "BenchmarkSQL Data Loader Utility";}
        	case CTO_SQL_EXECUTOR: {return "EnterpriseDB SQL Utility";}
			case DATA_VALIDATOR: {return "DataValidator Utility";}
        	case MIGRATION_TOOLKIT: {return "Migration Toolkit Utility";}
        	case REPLICATION_SERVER_CLI: {return "Replication Server CLI Utility";}
        	case BASH_EXECUTOR: {return "Bash Command Processor";}
        	case ENTERPRISEDB_EDBPSQL: {return "EnterpriseDB Command-Line SQL Tool";}
        	case POSTGRESQL_PSQL: {return "PostgreSQL Command-Line SQL Tool";}        		
        	case ORACLE_SQLPLUS: {return "Oracle Command-Line SQL Tool";}        		
			case SQLSERVER_SQLCMD: {return "SQL Server Command-Line Utility";}        		
        	case MYSQL_CTL: {return "MySQL Command-Line SQL Tool";}        		
        	case SYBASE_ISQL: {return "Sybase Command-Line SQL Tool";}        		
        	case SQLSERVER_OSQL: {return "SQL Server Command-Line Utility";}        		
        }     
        return "Unknown application type: " + this;
    }	
}
