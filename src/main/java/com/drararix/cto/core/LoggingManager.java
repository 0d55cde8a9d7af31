package com.drararix.cto.core;

import com.drararix.cto.common.ApplicationType;
import com.drararix.cto.common.FileComparisonStatus;
import com.drararix.cto.common.TestExecutionStep;
import com.drararix.cto.common.TestScenario;
import com.drararix.cto.common.TestSuiteException;
import com.drararix.cto.common.Utilities;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Logs test case results in respective logging files
 * 
 */
public class LoggingManager {
    
    /**
     * StringBuffer instance.
     */
    private static StringBuffer buffer = new StringBuffer();
    
    /**
     * Opens logging files and prefixes them with appropriate texts
     * 
     * @param scenario test scenario instance
     */
    public static void setComparisonFileHeaderFor(TestScenario scenario) {
        
        // The header, step blocks and footer are written by separate calls that each open the file
        // again. Their order in the file follows the order in which callers invoke these methods.
        FileOutputStream actual = null; 
        
        try {
            
            actual = Utilities.openTestCaseOutputFileFor(scenario);
            
            /** Write scenario number */
            actual.write(("Scenario :\t " + scenario.getScenarioIndex() + "\n").getBytes());
            
            /** Output label */
            actual.write("Output: \n".getBytes());
            
            /** Output seperator */
            actual.write("============================================================================\n\n".getBytes());
            
        }
        catch(Exception e) {}
        finally{
            
            Utilities.closeFile(actual); 
        }
    }
    
    /**
     * Writes a special marker to indicate the end-of-logging
     * at the end of test cases output file
     * 
     * @param scenario test scenario instance
     */
    public static void setComparisonFileFooterFor(TestScenario scenario) {
        
        FileOutputStream actual = null; 
        
        try {            
            actual = Utilities.openTestCaseOutputFileFor(scenario);
            actual.write("\n--- end-of-logging ---\n\n".getBytes());
        }
        catch(Exception e) {}
        finally {
            
            Utilities.closeFile(actual);
        }
    }
    
    /**
     * Logs waiting time issued (if any) in the test case logging file
     * 
     * @param step test execution step instance
     * @return TRUE if logged successfully or FALSE
     */
    public static boolean logTestExecutionWaitTime(TestExecutionStep step) {
        
        FileOutputStream actual = null; 
        
        try {
            actual = Utilities.openTestCaseOutputFileFor(step);
            /** Write test scenario step execution wait string */
            actual.write(("\nTest execution is waiting for " + step.getWaitDurationInSeconds() + " seconds.\n").getBytes());
                        
            actual.write("----------------------------------------------------------------------------\n\n".getBytes());
            
            return true;
        }
        catch(Exception e) {
            
            return false;
        }
        finally {
            
            Utilities.closeFile(actual); 
        }    
    }
    
    /**
     * Logs test execution step output in the test case logging file 
     * 
     * @param step test execution step instance
     * @param reader actual data reader instance
     * @return TRUE if successful or FALSE
     */
    public static boolean logTestExecutionStepOutput(TestExecutionStep step, BufferedReader reader) {
        
        FileOutputStream actual = null; 
        
        try {
           
            actual = Utilities.openTestCaseOutputFileFor(step);
            
            String line = null;
            String tempLine = null;
             
            /** Logs actual data */
            switch(step.getApplicationType()) {
                case MIGRATION_TOOLKIT:
                case REPLICATION_SERVER_CLI:
                
                    // Lines carrying connection details or a password are dropped before anything
                    // reaches the output file.
                    while((line = reader.readLine()) != null) {
                        
                        // If the following text appears in a line, skip the whole line from the log files
                        if(         line.contains("database connectivity info...") ||
                                    line.contains("conn =") ||
                                    line.contains("user =") ||
                                    line.contains("password=") ||
                                    line.contains("Migration logs have been saved")) continue;
                        
                        // Mask everything after "): " except a trailing "Total Rows" part
                        int index;
                        // Lines with "): " after the first character are masked so that varying
                        // text after the colon does not take part in file comparison. For example,
                        // "Data copied (t1): 12 rows, Total Rows 12" is written as "Data copied
                        // (t1): ***** Total Rows 12". A line that starts with "): " is left as it
                        // is.
                        if((index = line.indexOf("): ")) > 0) {
                            tempLine = line.substring(0, index);
                            tempLine += "): ***** ";
                            
                            // The search starts at the "): " position, so only a "Total Rows" part
                            // after the colon is kept.
                            if((index = line.indexOf("Total Rows", index)) > 0) tempLine += line.substring(index);
                            line = tempLine;
                        }
                        else if((index = line.indexOf("Creating Constraint: ")) >= 0) {
                            // For SYBASE and SQLSERVER sources, every constraint line becomes the
                            // same fixed text. For other sources, only lines containing "SYS_" are
                            // masked, and any other constraint line is written unchanged.
                            switch(Utilities.getSourceDatabaseType()) {
                                case SYBASE:
                                case SQLSERVER:{
                                    
                                    line = "Creating Constraint: *****";
                                    
                                    break;
                                }  
                                default:{
                                    
                                    if((index = line.indexOf("SYS_")) >= 0) 
                                        line = "Creating Constraint: SYS_*****";
                                }                                
                            }
                        }                        
                        actual.write((line + "\n").getBytes());
                    }
                    
                    break;
                
                case ORACLE_SQLPLUS:{
                    
                    while((line = reader.readLine()) != null) {
                       
                        // Lines are trimmed before filtering, so they are written without
                        // surrounding whitespace. Any line containing "Oracle" is dropped, data
                        // lines included.
                        line = line.trim();
                                            
                        // Skip blank lines and SQL*Plus banner/connection lines
                        if( line.equals("") ||
                            line.contains("SQL*Plus") ||
                            line.contains("Oracle") ||
                            line.contains("Connected") ||
                            line.contains("Disconnected")) continue;
                        
                        actual.write((line + "\n").getBytes());
                    }
                    
                    break;                
                }
                default: {
                    
                    while((line = reader.readLine()) != null){ 
                        
                        actual.write((line + "\n").getBytes());
                    }
                }                  
            }    
            
            // This step footer is written only after the reader has been read to its end.
            actual.write("\nFinished test scenario step.\n".getBytes());
            actual.write("----------------------------------------------------------------------------\n\n".getBytes());
             
            return true;
        }
        catch(Exception e) {
            
            // Any exception gives false. Lines already written stay in the output file.
            return false;
        }
        finally {
            
            // The file, when it could be opened, is flushed before it is closed. A flush error is
            // ignored so that the close still runs.
            try {
                
                if(actual != null) actual.flush();
            }
            catch(IOException ioe) {}
            
            Utilities.closeFile(actual);
        }    
    }
    
    /**
     * Logs test case file comparison failure in the specific log file
     * 
     * @param scenario test scenario instance
     * @param compStatus file comparison status instance
     */
    public static boolean logTestCaseFileComparisonFailure(TestScenario scenario, FileComparisonStatus compStatus) {
        
        FileOutputStream error = null; 
        
        try {
            error = Utilities.openTestCaseErrorLogFileFor(scenario);
            
            /** Writing scenario number */
            error.write(("Scenario :   \t" + scenario.getScenarioIndex() + "\n").getBytes());
            error.write("File Comparison error: \n\n".getBytes());
            // The failure reason is written as returned. The separator's leading newline ends it.
            error.write(compStatus.getFailureReason().getBytes());
            error.write("\n------------------------------------------\n\n".getBytes());
            
            return true;
        }
        catch(Exception e) {
            
            return false;
        }
        finally {
            
            Utilities.closeFile(error);
        }            
    }
    
    /**
     * Logs failed test scenario (due to one of its steps failure) in the specific log file
     * 
     * @param step test execution step instance
     * @param reader actual data reader instance
     * @throws TestSuiteException in case of error
     */
    public static boolean logTestScenarioWhenExecutionStepFailed(TestExecutionStep step, BufferedReader reader) throws TestSuiteException {
        
        // All calls share this static buffer, so it is cleared first to keep only this step's
        // output.
        buffer.setLength(0);
        FileOutputStream error = null;
        boolean errorOccured = false; 
        
        try{
            TestScenario parent = step.getParentTestScenario();           
                        
            String tempLine = null;
            // The first line is read before the application type is checked. With an empty reader
            // or a non-Java application nothing is logged, and the method returns true.
            String line = reader.readLine();
            ApplicationType appType = step.getApplicationType();
            
            if(appType.isJavaApplication() && line != null){
                
                // Only the first line is checked for NoClassDefFoundError, and the rest of the
                // reader is left unread.
                if(line.indexOf("NoClassDefFoundError") >= 0){                
                    errorOccured = true;                
                    buffer.append("'" + step.getApplicationName() + "' binary executable not found.").append("\n");
                }
                
                else if(ApplicationType.REPLICATION_SERVER_CLI == appType){
                
                    // A line fails the step when its trimmed, upper-cased text starts with ERROR.
                    // Every line is kept in the message, whether it matches or not.
                    if(line.trim().toUpperCase().startsWith("ERROR")) errorOccured = true;
                    buffer.append(line).append("\n");
                    
                    while((line = reader.readLine()) != null){
                        
                        if(line.trim().toUpperCase().startsWith("ERROR")) errorOccured = true;
                        buffer.append(line).append("\n");
                    }
                }
                
                else if(ApplicationType.MIGRATION_TOOLKIT == appType){
                    
                    do{                    

                        buffer.append(line).append("\n");
                        // Line will be used below to determine if Migration process completed successfully or not
                        tempLine = line;
                    }while((line = reader.readLine()) != null);
                    
                    // Success is decided only by the last line, compared ignoring case. Any line
                    // after the completion message, even an empty one, marks the step as failed.
                    // The do-while runs at least once because line is not null here, so tempLine
                    // is always set.
                    if(!tempLine.equalsIgnoreCase("Migration process completed successfully.")) errorOccured = true;
                    
                }
                
                else{
                    
                    do{                    
                        
                        // FAILURE is matched anywhere in the line, ignoring case.
                        if(line.trim().toUpperCase().indexOf("FAILURE") >= 0) errorOccured = true;
                        buffer.append(line).append("\n");
                    }while((line = reader.readLine()) != null);
                }
                                
                buffer.append("\n");
                
                // The error log is written only when a failure was detected, and it holds the
                // whole buffered output of the step.
                if(errorOccured){
                    
                    error = Utilities.openTestCaseErrorLogFileFor(parent);
                    
                    error.write(("Scenario :   \t" + parent.getScenarioIndex() + "\n").getBytes());
                    error.write(("Application: \t" + step.getApplicationName() + "\n").getBytes());                
                    error.write("Message: \n\n".getBytes());
                    error.write(buffer.toString().getBytes());
                    error.write("------------------------------------------\n\n".getBytes());
                }
               
            }
            
        }catch(IOException ioe){ throw new TestSuiteException(ioe.getMessage()); }
        finally{ Utilities.closeFile(error); }

        // True means no failure was detected, including when nothing was read.
        return !errorOccured; 
    }

    /**
     * Creates the test suite summary file and writes the test suite summary in it.
     */
    public static void logTestSuiteBriefSummary() {
    	
    	FileOutputStream summary = null; 
        
        try {
        	summary = Utilities.getTestSuiteSummaryFile();
        	
        	int totalTestCases  = ReportingManager.getTotalTestCasesCount();
        	int failedCount = ReportingManager.getFailedTestCasesCount();
        	// Passed is derived from the two counters. For example, 10 total and 3 failed gives 7
        	// passed.
        	int passedCount = totalTestCases - failedCount;
            
        	/** Test suite summary file header */
        	summary.write("\n*************************  Summary  ****************************\n\n".getBytes());
            
        	/** Test suite file name */
        	summary.write(("Test suite file:            " + TestSuiteManager.getTestSuiteFileName() + "\n").getBytes());
        	
        	/** Test execution time */
        	summary.write(("Test execution time:        " + ReportingManager.getExecutionStartTime()  + "\n\n").getBytes());
        	
        	summary.write(("Test cases count:           " + totalTestCases  + "\n").getBytes());
        	summary.write(("Passed test cases count:    " + passedCount + "\n").getBytes());
        	summary.write(("Failed test cases count:    " + failedCount + "\n").getBytes());
            
        	/** Test suite summary file footer */
        	summary.write("\n****************************************************************\n".getBytes());
        }
        catch(Exception e) {
        	
        	// The failure is only printed to standard output, and the caller is not told.
        	System.out.println("Error occured while writing in test suite summary file.");
        }
        finally {
            
            Utilities.closeFile(summary); 
        }    
	}
}
