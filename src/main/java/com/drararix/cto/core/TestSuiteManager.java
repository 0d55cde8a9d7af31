/*
 * Holds the state of one running suite in static fields and parses its two text formats.
 * initilizeTestSuite stores directories and file names and loads the configuration. openTestSuite
 * reads the suite file into an ordered id list and an id-to-case table, and getNextTestCase walks
 * that list while checking dependencies. openTestCase opens one case's file, and
 * getNextTestScenario reads one bracketed scenario block from it per call. Each of these reads
 * fields set by the one before, so they must be called in that order; tempStr is shared scratch
 * space for both parsers.
 */
package com.drararix.cto.core;

import com.drararix.conf.AppProperties;
import com.drararix.conf.AppPropertiesAttributes;
import com.drararix.conf.BenchmarkProperties;
import com.drararix.conf.ConfigurationHandler;
import com.drararix.conf.Connection;
import com.drararix.conf.PlaceHolder;
import com.drararix.cto.common.Constants;
import com.drararix.cto.common.TestCase;
import com.drararix.cto.common.TestExecutionStep;
import com.drararix.cto.common.TestScenario;
import com.drararix.cto.common.TestSuiteException;
import com.drararix.cto.common.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class TestSuiteManager
{
	private static boolean createExpectedOutputFiles;
	/**
	 * Zero-based position in testcasesIdsList of the next case that getNextTestCase will return.
	 */
	private static int currentTestCaseIndex;
	/**
	 * One-based number given to the next scenario; set back to 1 only when a runnable case is
	 * returned.
	 */
	private static int currentTestScenarioIndex;
	/**
	 * The case to which getNextTestScenario attaches each scenario it finishes reading.
	 */
	private static TestCase currentTestCase;
	private static String testSuiteSummaryFileName;
	private static String testCaseFileName;
	private static String testSuiteFileName;	
	/**
	 * The suite file stays open from openTestSuite until closeTestSuite; testCaseFile is replaced
	 * on each openTestCase call.
	 */
	private static RandomAccessFile testSuitFile = null;
	private static RandomAccessFile testCaseFile = null;
	private static String tempStr;
	private static StringBuffer tempBuffer = new StringBuffer();
	private static String confDir;
	private static String allTestsDir;
	private static String resultsDir;
	private static String expectedResultsDir;
	private static String applicationsDir;
	private static String errorLoggingDir;	
	/**
	 * The list keeps the cases in suite-file order, while the table lets dependencies be looked up
	 * by id.
	 */
	private static ArrayList<Integer> testcasesIdsList = new ArrayList<Integer>();
	private static Hashtable<Integer, TestCase> testcasesLookupTable = new Hashtable<Integer, TestCase>();
		
	private TestSuiteManager() {}
	
	public static StringBuffer getTempBuffer()
	{
		return tempBuffer;
	}
	
	public static boolean createExpectedOutputFiles()
	{
		return createExpectedOutputFiles;
	}
	
	public static String getTestSuiteFileName()
	{
		return testSuiteFileName;
	}
	
	public static String getTestSuiteSummaryFileName()
	{
		return testSuiteSummaryFileName;
	}
	
	public static String getConfigurationDir()
	{
		return confDir;
	}
	
	public static String getAllTestCasesDir()
	{
		return allTestsDir;
	}
	
	public static String getActualResultsDir()
	{
		return resultsDir;
	}
	
	public static String getExpectedResultsDir()
	{
		return expectedResultsDir;
	}
	
	public static String getApplicationsDir()
	{
		return applicationsDir;
	}
	
	public static String getTestCasesErrorLoggingDir()
	{
		return errorLoggingDir;
	}
	
	public static void initilizeTestSuite(String[] programParameters) throws TestSuiteException, FileNotFoundException
	{
		// At least 10 parameters are required; any non-null value at CREATE_EXPECTED_OUTPUT turns
		// on expected-file creation.
		createExpectedOutputFiles = programParameters[Constants.CREATE_EXPECTED_OUTPUT] != null;
		confDir = programParameters[Constants.CONF_DIR];
		allTestsDir = programParameters[Constants.TESTS_DIR];
		resultsDir = programParameters[Constants.RESULT_DIR];
		expectedResultsDir = programParameters[Constants.EXPECTED_DIR];
		applicationsDir = programParameters[Constants.APPLICATIONS_DIR];
		errorLoggingDir = programParameters[Constants.ERROR_LOGGING_DIR];
		testSuiteSummaryFileName = programParameters[Constants.TEST_SUITE_SUMMARY_FILE_NAME];
		testCaseFileName = programParameters[Constants.TEST_CASE_FILE_NAME];
		testSuiteFileName = programParameters[Constants.TEST_SUITE_FILE_NAME];
		
		Utilities.cleanupBenchmarkSQLReports();
		
		// The casts depend on loadConfiguration's list order: connection at 0, applications at 1,
		// placeholders at 2, benchmark at 3.
		List listConfigurations = ConfigurationHandler.getInstance().loadConfiguration(confDir);
		Utilities.initilizeTestSuiteJavaApplicationsPath((AppProperties)listConfigurations.get(1));
		for(AppPropertiesAttributes appattr : ((AppProperties)listConfigurations.get(1)).getAppAttributes())
		{
			// The first APP_DIR_PATH entry, in any letter case, replaces the directory given at
			// APPLICATIONS_DIR.
			if(appattr.getAppName().equalsIgnoreCase("APP_DIR_PATH"))
			{
				applicationsDir = appattr.getAppPath();
				break;
			}
		}
		Utilities.initilizeApplicationPathForAdvancedSQL(createAppsHashMap((AppProperties)listConfigurations.get(1)));
		Utilities.initilizePlaceHoldersList(((PlaceHolder)listConfigurations.get(2)).getPlaceHolderAttributes());
		Utilities.initilizeConfigurationFiles(((Connection)listConfigurations.get(0)).getConnectionAttributes(),
											  ((BenchmarkProperties)listConfigurations.get(3)).getBenchmarkAttributes());
		Utilities.initilizeTestSuiteRequiredDirs();		
	}
	
	/**
	 * Maps each application name to its path; when a name appears more than once, the later entry
	 * overwrites the earlier one.
	 */
	public static HashMap createAppsHashMap(AppProperties apps)
	{
		HashMap appsHashMap = new HashMap();
		for(AppPropertiesAttributes appattr : apps.getAppAttributes())
		{
			appsHashMap.put(appattr.getAppName(), appattr.getAppPath());
		}
		return appsHashMap;
	}
	
	public static void cleanupTestSuite() throws TestSuiteException
	{
		Utilities.cleanupConfigurationFiles();
	}
	
	/**
	 * Reads the suite file line by line and registers one TestCase for each valid bracketed line,
	 * with fields split on ';' and on ':'. For example, "[id:3;name:login]" gives id 3 and name
	 * "login". An optional third "depends-on:" field is passed unparsed to setDependencyList.
	 * Malformed lines are skipped silently, while a duplicate id throws and ends parsing.
	 */
	public static void prepareTestCasesList() throws TestSuiteException
	{
		try
		{
			String[] tempStrTokens = null; 
	        boolean error_occured = false; 
	        boolean completed = false;
	        int id = -1;
	        String test_case_name = null;
	        String dependent_on_test_cases = null;
	        
	        while(true) 
	        { 	        	
	        	// Check if we have reached end of file 
	            if((tempStr = testSuitFile.readLine()) == null) 
	            { 
	                completed = true; 
	                break; 
	            } 
	            // Because all spaces and tabs are removed, "[ id : 3 ; name : a b ]" yields the
	            // name "ab".
	            tempStr = tempStr.replaceAll(" ", "");
	            tempStr = tempStr.replaceAll("\t", "");
	            int tempStrLen = tempStr.length();
	            
	            // Only lines enclosed in '[' and ']' describe test cases, 
	            // so skip all others 
	            if ((tempStr.equals("")) || 
	            	(tempStr.charAt(0) != '[') || (tempStr.charAt(tempStrLen - 1) != ']')) 
	            { 
	                continue; 
	            } 
	            
	            tempStrTokens = tempStr.substring(1,tempStrLen-1).split(";");
	            	            	        
	            if(tempStrTokens.length >= 2)
	            {	            	
	            	String[] tokens = tempStrTokens[0].split(":");
	            	if(tokens.length == 2  && tokens[0].equals("id"))
	            	{
	            		try
	            		{
	            			// A non-numeric id such as "x" sets the error flag, and the line is
	            			// skipped.
	            			id = Integer.valueOf(tokens[1]);
	            		}
	            		catch(NumberFormatException e)
	            		{
	            			error_occured = true;
	            		}
	            	}
	            	else
	            	{
	            		error_occured = true;
	            	}
	            	
	            	if(!error_occured)
	            	{	            		
	            		tokens = tempStrTokens[1].split(":");
	            		if(tokens.length == 2 && tokens[0].equals("name"))
	            		{	            			
	            			test_case_name = tokens[1];	            					            			
	            		}
	            		else
	            			error_occured = true;
	            	}
	            	
	            	if(!error_occured && tempStrTokens.length == 3)   
	            	{	            		
	            		tokens = tempStrTokens[2].split(":");
	            		if(tokens.length == 2 && tokens[0].equals("depends-on"))
	            		{
	            			dependent_on_test_cases = tokens[1];
	            		}
	            		else
	            			error_occured = true;
	            	}  	            	
	            	
	            	if(!error_occured)
	            	{	            		
	            		if(testcasesLookupTable.containsKey(id))
	            			throw new TestSuiteException("Test case id <" + id + "> has been used more than once.");
	            		else
	            		{
	            			TestCase tc = new TestCase();
	            			tc.setId(id);
	            			tc.setName(test_case_name);
	            			tc.setDependencyList(dependent_on_test_cases);
	            			
	            			testcasesIdsList.add(id);
	            			testcasesLookupTable.put(id, tc);
	            		}	            		
	            	}  	            	
	            }
	            // Per-line values are reset so that nothing from a skipped line leaks into the
	            // next one.
	            error_occured = false;
	            id = -1;
	        	test_case_name = null;
	        	dependent_on_test_cases = null;
	            if(completed)
	            	break;
	        } 
	        
	        currentTestCaseIndex = 0;
		}
		catch(IOException e)
		{
			throw new TestSuiteException(e.getMessage());
		}	
	}
	
	public static void openTestSuite() throws TestSuiteException
	{
        try
		{
			// The suite file is read from the configuration directory, not from the tests
			// directory.
			testSuitFile = new RandomAccessFile(new File(confDir + File.separator + testSuiteFileName),"r");
			prepareTestCasesList();
		}
		catch(FileNotFoundException e)
		{
			throw new TestSuiteException(e.getMessage());
		}
	}
	
	/**
	 * Returns cases in suite-file order and null once the list is used up. Each parent's status is
	 * read at the moment of the call, so the check relies on parents listed earlier having already
	 * run. For example, if case 5 depends on case 2 and case 2 failed or is unknown, case 5 comes
	 * back marked FAILED_DUE_TO_DEPENDENCY.
	 */
	public static TestCase getNextTestCase() throws TestSuiteException
	{
		while(currentTestCaseIndex < testcasesIdsList.size()) 
		{		
			currentTestCase = testcasesLookupTable.get(testcasesIdsList.get(currentTestCaseIndex++));
			if(currentTestCase.hasAnyDependencyList())
			{
				Iterator<Integer> dependencyIterator = currentTestCase.getDependencyList().iterator();
				while(dependencyIterator.hasNext())
				{
					int parentTestCaseId = dependencyIterator.next();
					if( (testcasesLookupTable.get(parentTestCaseId) == null) ||
						(testcasesLookupTable.get(parentTestCaseId).hasFailedStatus()) ||
						(testcasesLookupTable.get(parentTestCaseId).hasNotDeterminedStatus()))
					{
						// A blocked case is still returned, with FAILED_DUE_TO_DEPENDENCY, so the
						// executor reports it without running it.
						currentTestCase.setTestResultStatus(TestCase.FAILED_DUE_TO_DEPENDENCY);
						ReportingManager.displayError(currentTestCase);
						return currentTestCase;
					}
				}
			}
			
			currentTestScenarioIndex = 1;
			return currentTestCase;
		}
		return null;
	}
	
	public static void openTestCase(TestCase tc) throws TestSuiteException
	{
		try
		{
			// The path is the tests directory, then the case's own directory name, then the shared
			// test case file name.
			testCaseFile = new RandomAccessFile(new File(allTestsDir + File.separator +
														 tc.getTestCaseDirectoryName() + 
														 File.separator + testCaseFileName),"r");		
		}
		catch(FileNotFoundException e)
		{
			// The executor maps this message code to FAILED_DUE_TO_EXISTENCE.
			throw new TestSuiteException(e.getMessage(), "test_case_does_not_exist", null);
		}
	}
	
	/**
	 * Each call consumes the case file from the current position up to and including the next
	 * "[test_end]". Reaching end of file returns null, even after a start has been found, so an
	 * unterminated final scenario is dropped. The scenario number is taken before parsing and is
	 * used up even when null is returned.
	 */
	public static TestScenario getNextTestScenario() throws TestSuiteException
	{
		TestScenario ts = new TestScenario(currentTestScenarioIndex++);
		try
		{		
			// Skip ahead to the next scenario header
	        boolean testStartFound = true; 	       
	        while(testStartFound) 
	        { 
	        	// Set again for each line, so a malformed start does not hide the starts after it.
	        	boolean invalidTestStart = false;
	        	// Check if we have reached end of file 
	            if((tempStr = testCaseFile.readLine()) == null) 
	            	return null;
	            
	            tempStr = tempStr.trim();
	            
	            // Lines starting with '#' are considered comments
	            if (tempStr.equals("") || tempStr.startsWith("#"))
	            { 
	                continue; 
	            } 
	            
	            int tempStrLen = tempStr.length();
	            if ((tempStr.charAt(0) != '[') || (tempStr.charAt(tempStrLen - 1) != ']')) 
	            { 
	                continue; 
	            } 
	            
	            // Special case of start.
	            String[] tokens = tempStr.substring(1,tempStrLen-1).split(",");
	            if(tokens.length >= 1)   
	            {
	            	// "[test_start]" with no field keeps the default validation mode. Only
	            	// "validation_mode:file_comparison" sets FILE_COMPARISON; any other value also
	            	// keeps the default.
	            	if((tokens[0] != null) && tokens[0].trim().equals("test_start") && tokens.length == 2)
	            	{
	            		//test_start,validation_mode:output
	            		String[] validationModeTokens = tokens[1].split(":");
	            		if((validationModeTokens.length == 2) && (validationModeTokens[0] != null) && (validationModeTokens[0].trim().equals("validation_mode")))
	            		{
	            			if((validationModeTokens[1] != null) && (validationModeTokens[1].trim().equals("file_comparison")))
	            			{
	            				ts.setValidationMode(Constants.FILE_COMPARISON);
	            			}
	            		}
	            		else
	            		{	            				
	            			// A second field that is not validation_mode makes the line fail as a
	            			// start, so the search moves on to later lines.
	            			invalidTestStart = true;
	            		}
	            	}
	            	// Any other bracketed line, e.g. a stray "[test_end]", is not a start.
	            	testStartFound = invalidTestStart || !tokens[0].trim().equals("test_start");
	            }
	        } 
	        
			boolean testEndFound = true;
			while(testEndFound) 
	        { 
	        	// Check if we have reached end of file 
	            if((tempStr = testCaseFile.readLine()) == null) 
	            	return null;
	            
	            tempStr = tempStr.trim();
	            
	            // Lines starting with '#' are considered comments
	            if (tempStr.equals("")|| tempStr.startsWith("#"))
	            { 
	                continue; 
	            }
	            
	            // Special case of end. 
	            int tempStrLen = tempStr.length();           
	            // Only spaces are removed here, so "[ test_end ]" ends the block but a tab inside
	            // the brackets does not.
	            String tempStrWithNoWhiteSpace = tempStr.replaceAll(" ", ""); 
	            if(tempStrWithNoWhiteSpace.equals("[test_end]"))
	            {
	                //Test scenario reached its end	            	
	            	testEndFound = false;
	            }
	            else
	            {
	            	// The line is split at its first colon only, so "sh:ls a:b" gives "sh" and "ls
	            	// a:b". Lines with no colon, or with a colon at the very start, are dropped,
	            	// and neither part is trimmed.
	            	int colonIndex = tempStr.indexOf(':');
	            	if(colonIndex > 0)
	            	{
	            		String[] tokens = new String[]{tempStr.substring(0, colonIndex), tempStr.substring(colonIndex + 1)};
	            		TestExecutionStep tes = new TestExecutionStep(tokens);
	            		ts.addExecutionStep(tes);
	            	}
	            }
	        }					
			
	        // Only complete scenarios are attached to the current case.
	        currentTestCase.addTestScenario(ts);
			return ts;
		}
		catch(IOException e)
		{
			throw new TestSuiteException(e.getMessage());
		}		
	}
	
	/**
	 * Close errors are ignored, and the field keeps the closed handle until the next openTestCase.
	 */
	public static void closeTestCase() throws TestSuiteException
	{
		try
		{
			if(testCaseFile != null)
				testCaseFile.close();
		}
		catch(IOException e){}
	}
	
	public static void closeTestSuite() throws TestSuiteException
	{
		try
		{
			if(testSuitFile != null)
				testSuitFile.close();
		}
		catch(IOException e){}
	}
}
