package com.drararix.cto.core;

import com.drararix.cto.common.FileComparisonStatus;
import com.drararix.cto.common.TestCase;
import com.drararix.cto.common.TestScenario;
import com.drararix.cto.common.Utilities;

import java.util.Date;

/**
 * Reports result summary on standard output file. While Logging Manager
 * logs application output in the appropriate logging files
 * 
 */
public class ReportingManager {
    
    /**
     * There are six right-aligned columns with widths 5, 50, 8, 11, 21 and 15. The header,
     * separator and result rows all use this format so the columns line up. Values wider than a
     * column are not truncated.
     */
    private static final String LINE_FORMAT = "%5s %50s %8s %11s %21s %15s \n";
    private static int testcasesCount = 0;
    private static int failedTestcasesCount = 0;
    private static int scenarioNumber = 1;
    
    private static FileComparisonStatus comparisonStatus = null;
    
    // Test execution starting time
    private static Date startTime = null;
    
    // Holds the current test scenario object, starting from the 1st scenario
    private static TestScenario testScenario;
    
    private ReportingManager() {}
    
    /**
     * Returns test execution starting time.
     * @return String instance containing currently set start time 
     */
    public static String getExecutionStartTime() {
    	
    	// This returns "unknown" until startFormatting has been called.
    	return startTime != null ? startTime.toString() : "unknown";
    }

    /**
     * Returns total test cases count.
     * @return total test cases count
     */
    public static int getTotalTestCasesCount() {
    	
    	return testcasesCount;
    }

    /**
     * Returns the count of failed test cases.
     * @return failed test cases count
     */
    public static int getFailedTestCasesCount() {
    	
    	return failedTestcasesCount;
    }
    
    /**
     * Captures the start time and outputs header to the specified format
     */
    public static void startFormatting() {
        
        // Capturing start time
        startTime = new Date();
        
        System.out.println("");
        System.out.println("****************************************************************************************************");
        System.out.println("");
        System.out.println(  "           ********************** Command-line Test Orchestrator ************************           " );
        System.out.println("");
        
        System.out.printf(LINE_FORMAT, "#", "Test case name", "Test ID", "Scenario#" , "Result", "Execution time"  ); 
        // The last dash string carries its own "\n", so a blank line follows the separator.
        System.out.printf(LINE_FORMAT, "------", "-------------------------------------------------", "--------", "-----------" , "---------------------", "---------------\n" );
    }
    
    /**
     * Outputs test case result to the specified format
     *  
     * @param tc test case that has just finished execution
     */
    public static void displayTestCaseResult(TestCase tc) {
        
        // The test case number is printed on the first scenario row only. Later rows leave that
        // column blank.
        boolean firstTime = true;
        String result = null;
        boolean comparisonFailure = false;
        
        // Scenario numbers restart at 1 for each test case.
        scenarioNumber = 1;
        testcasesCount++;
        
        // The status is updated before the scenarios are examined, so a comparison failure set
        // below (FAILED) overrides it.
        tc.updateTestResultStatus();
        
        // The loop ends only when getTestScenario returns null.
        while((testScenario = tc.getTestScenario()) != null) {  
            
            if(testScenario.isValidationModeFileComparison()) {
                
                // When expected files are being created, no comparison is made, and the row shows
                // only whether the file was created.
                if(TestSuiteManager.createExpectedOutputFiles()) {
                    
                    result = Utilities.createExpectedOutputFilesFor(testScenario) ? "File created" : "File not created";                    
                }
                else {
                    
                    comparisonStatus = Utilities.compareTestResultFilesFor(testScenario);
                    
                    if(comparisonStatus.getFileComparisonStatus()) result = "Passed";
                    else {
                        
                        comparisonFailure = true;
                        tc.setTestResultStatus(TestCase.FAILED);
                        result = "(Comparison) Failed";
                        LoggingManager.logTestCaseFileComparisonFailure(testScenario, comparisonStatus);
                    }
                }
            }
            else {
                
                result = testScenario.isTestScenarioStatusPassed() ? "Passed" : "(Test) Failed";
            }
            
            System.out.printf(LINE_FORMAT, 
                    firstTime ? testcasesCount : "",
                    tc.getName(),
                    tc.getId(),
                    scenarioNumber++,
                    result,
                    tc.getExecutionTime() + " seconds"
            );
            
            firstTime = false;
        }
        
        // A test case is counted as failed at most once.
        if(tc.hasFailedStatus() || comparisonFailure) failedTestcasesCount++;
    }
    
    /**
     * Outputs footer to the specified format with test summary 
     */
    public static void endFormatting() {
        
        // Capturing end time        
        Date endTime = new Date();
        
        // Calculating execution time        
        long exectime = endTime.getTime() - startTime.getTime();
        
        // Hours wrap at 24, so whole days are dropped. For example, 3,725,000 ms gives 1 hour, 2
        // minutes, 5 seconds, shown as "1 hour,2 minutes,5 seconds". Zero parts are omitted, so a
        // run under one second shows an empty time. startFormatting must have been called first,
        // or startTime is null.
        long hours   = (exectime / (1000 * 60 * 60)) % 24;
        long minutes = (exectime / (1000 * 60)) % 60;
        long seconds = (exectime / (1000)) % 60;

        String execTimeFormatted = "";
        
        if(hours > 0) execTimeFormatted = hours + " hour,";
        if(minutes > 0) execTimeFormatted += minutes + " minutes,";
        if(seconds > 0) execTimeFormatted += seconds + " seconds";
        
        System.out.println("");
        System.out.println("");
        System.out.println(  "           *****************  Command-line Test Orchestrator - Summary  ******************           " );
        System.out.println("");
        System.out.printf("%48s    " + TestSuiteManager.getTestSuiteFileName() + "\n", "Test suite file:");
        System.out.printf("%48s    " +  startTime.toString() + "\n", "Start time:" );
        System.out.printf("%48s    " + endTime.toString() + "\n", "End time:" );
        System.out.printf("%48s    " + execTimeFormatted + "\n", "Total execution time:" );
        System.out.println("");
        System.out.printf("%48s %5d \n", "Test cases count:", testcasesCount);
        System.out.printf("%48s %5d \n", "Passed test cases count:", (testcasesCount - failedTestcasesCount) );
        System.out.printf("%48s %5d \n", "Failed test cases count:", failedTestcasesCount );
        System.out.println("");        
        System.out.println(  "****************************************************************************************************" );
    }
    
    /**
     * Reports test case result to be "Failed" due to some errors.
     * Some of the causes for this may be:
     * <LI> The test case's test statements contain SQL syntax errors,
     * <LI> Test case contains a mismatched number of placeholder,
     * <LI> Logging error occurred,
     * <LI> etc. 
     * 
     * @param tc TestCase for which this report is to be written.
     */
    public static void displayError(TestCase tc) {
    	
    	// "?" fills the scenario column because no per-scenario result is known. Every caller has
    	// set a failure status, so the test case is counted here as failed.
    	testcasesCount++;
    	failedTestcasesCount++;
    	System.out.printf(LINE_FORMAT, 
                 
                testcasesCount,
                tc.getName(),
                tc.getId(),
                "?",
                getTestCasesResultMessage(tc),
                ""
        		);
    	
    }

	/**
     * Gets text related to the supplied test case's result
     * 
     * @param tc test case in question
     * @return String related to the supplied test case's result
     */
    public static String getTestCasesResultMessage(TestCase tc) {
        
        // PASSED to FAILED_DUE_TO_WRITING_APP_OUTPUT have their own text. Any other value gives
        // plain "Failed".
        switch(tc.getTestResultStatus()) {
            
            case TestCase.PASSED: return "Passed";
            case TestCase.FAILED: return "(Test) Failed";
            case TestCase.FAILED_DUE_TO_DEPENDENCY: return "(Dependency) Failed";
            case TestCase.FAILED_DUE_TO_EXISTENCE: return "(Existence) Failed";
            case TestCase.FAILED_DUE_TO_SYNTAX_ERROR: return "(Syntax) Failed";
            case TestCase.FAILED_DUE_TO_WRITING_APP_OUTPUT: return "(Logging) Failed";
        }
        
        return "Failed";
    }
}
