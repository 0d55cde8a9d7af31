package com.drararix.cto.common;

public final class Constants 
{
	// the following is the application version.
	public static final String TEST_SUITE_APP_VERSION = "EnterpriseDB Command-line Test Orchestrator - Build 5.0.0";
	
	//database type indecators.
	public static final int DB_TYPE_UNKNOWN = 1;
	
	/**
	 * Both names hold the value 1.
	 */
	public static final int DB_TYPE_EDB = DB_TYPE_UNKNOWN;
	public static final int DB_TYPE_ORCL = 2;
	
	// test scenario status.
	public static final int TEST_SCENARIO_PASSED = 1;
	/**
	 * These scenario values differ from the TestCase status constants, where NOT_DETERMINED is 0.
	 * Don't mix the two sets.
	 */
	public static final int TEST_SCENARIO_FAILED = 2;
	public static final int TEST_SCENARIO_NOT_DETERMINED = 3;
	
	// this constant is used when extractig the expected output files.
	public static final int CREATE_EXPECTED_OUTPUT = 0;
	
	// common directories used in CTO.
	public static final int CONF_DIR = 1;
	/**
	 * Directory ids 1-6 and the file-name ids 7-9 below form one numbering, so no two of them
	 * share a value.
	 */
	public static final int TESTS_DIR = 2;
	public static final int RESULT_DIR = 3;
	public static final int EXPECTED_DIR = 4;
	public static final int APPLICATIONS_DIR = 5;
	public static final int ERROR_LOGGING_DIR = 6;
	
	// test-case configuration files name
	public static final int TEST_CASE_FILE_NAME = 7;
	public static final int TEST_SUITE_FILE_NAME = 8;
	public static final int TEST_SUITE_SUMMARY_FILE_NAME = 9;
	
	// application in action (data validator or file comparison).
	public static final int DATA_VALADATOR_UTIL = 1;
	public static final int FILE_COMPARISON = 2;
}
