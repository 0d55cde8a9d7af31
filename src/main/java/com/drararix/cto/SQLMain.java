/*
 * Runs a single SQL script through SQLScriptExecutor, either as a standalone program through main
 * or inside a test suite through exectueSQLMain. Both paths parse options into static fields with
 * initializeSQLScriptExecutorParameter and pass them to the executor. They then run the script,
 * clean up the executor in a finally block, and record a SUCCESS or FAILURE report in
 * outputBuilder. main prints that report and exits with 1 after an SQLException. exectueSQLMain
 * leaves the report to be read through getInputStream, whose stream clearInputStream closes
 * afterwards.
 */
package com.drararix.cto;

import com.drararix.cto.core.SQLScriptExecutor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Runs one SQL script from the command line. All state is static; the option fields are reset
 * before each run's arguments are read.
 */
public class SQLMain
{
    /**
     * Option values are filled only by initializeSQLScriptExecutorParameter and passed in this
     * order to initializeDatabaseRelatedEntities.
     */
    private static String connFile = null;
    private static String scriptFile = null;
    private static String placeHolderFile = null;
    private static boolean usePlaceHolder = false;
    private static boolean testAutomation = false;
    private static boolean ignoreSQLErrros = false;
    // Set by exectueSQLMain: inside a test suite, invalid arguments fail the step instead of ending the JVM.
    private static boolean inProcess = false;
    
    /**
     * Holds the stream last created by getInputStream so that clearInputStream can close it.
     */
    private static InputStream inputStream = null;
    /**
     * Report text for a run. exectueSQLMain empties it first, while main only appends to it.
     */
    private static final StringBuilder outputBuilder = new StringBuilder();
    
    public static void main(String[] args)
    {
        // Three arguments is the fewest that can carry -c, its file and a .sql script. With fewer,
        // the run ends with the usage text and code -1.
        if (args.length < 3) {
            showErrorMessageAndExit();
        }

        initializeSQLScriptExecutorParameter(args);

        SQLScriptExecutor executor = null;
        try {

            executor = SQLScriptExecutor.getInstance();

            executor.initializeDatabaseRelatedEntities(connFile, scriptFile, placeHolderFile, usePlaceHolder, testAutomation, ignoreSQLErrros);
            executor.executeSQLScript();
            
            // Returning still runs the finally block, which prints the report, but skips
            // System.exit(1), so a successful run ends main normally.
            displayExitMessage(true, "SQL command(s) executed successfully.");
            return;
        }
        catch (SQLException e) {
            displayExitMessage(false, e.getMessage());
        }
        finally {
            // Runs after success and after SQLException; any other exception leaves no result
            // message to print but still reaches cleanup.
            if (executor != null)
                executor.cleanupDatabaseRelatedEntities();
            // Printed in the finally block so that both the success report and the SQLException
            // report appear after cleanup.
            System.out.println(outputBuilder);
        }
        // Only a failed script gets here.
        System.exit(1);
    }
    
    public static void exectueSQLMain (String[] args)
    {
        // Makes showUsageMessageAndExit throw IllegalArgumentException, which is caught below,
        // instead of ending the JVM that hosts the test suite.
        inProcess = true;
        // Empties the shared report so that getInputStream returns only this run's text.
        outputBuilder.setLength (0);
        try {
            if (args.length < 3) {
                showErrorMessageAndExit();
            }

            initializeSQLScriptExecutorParameter(args);
        }
        catch (IllegalArgumentException e) {
            // Gives the report Result: FAILURE, then on the next line ERROR: Invalid arguments. No
            // executor is created in this case.
            displayExitMessage(false, e.getMessage());
            return;
        }

        SQLScriptExecutor executor = null;
        
        try {

            executor = SQLScriptExecutor.getInstance();

            executor.initializeDatabaseRelatedEntities(connFile, scriptFile, placeHolderFile, usePlaceHolder, testAutomation, ignoreSQLErrros);
            executor.executeSQLScript();
            
            // Nothing is printed on this path, so the caller sees the report only through
            // getInputStream.
            displayExitMessage(true, "SQL command(s) executed successfully.\n");
            return;
        }
        catch (SQLException e) {
            displayExitMessage(false, e.getMessage());
            // Returns rather than exiting, so the hosting process keeps running with the FAILURE
            // report ready to read.
            return;
        }
        finally {
            if (executor != null)
                executor.cleanupDatabaseRelatedEntities();
        }
    }
    
    public static void initializeSQLScriptExecutorParameter(String[] args)
    {
        connFile = scriptFile = placeHolderFile = null;
        usePlaceHolder = testAutomation = ignoreSQLErrros = false;
        // Value options pre-increment i to take the next argument, so a value is never read as an
        // option. Any other argument ending in .sql becomes the script, and the last one wins;
        // anything else is ignored. Example: {-c, db.xml, -uph, true, -phf, ph.txt, run.sql} sets
        // connFile db.xml, usePlaceHolder true, placeHolderFile ph.txt and scriptFile run.sql.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-h") || args[i].equals("--help")) {
                showUsageMessageAndExit(0);
            } else if (args[i].equals("-c") || args[i].equals("--connection-info")) {
                if (++i < args.length) {
                    connFile = args[i];
                } else {
                    showErrorMessageAndExit();
                }
            } else if (args[i].equals("--use-place-holder") || args[i].equals("-uph")) {
                if (++i < args.length) {
                    // Only the exact lower-case string true turns the flag on, so True, yes or 1
                    // leave it false. The same rule holds for -ta and -ise.
                    usePlaceHolder = ((args[i] != null) && args[i].equals("true")) ? true : false;
                } else {
                    showErrorMessageAndExit();
                }
            } else if (args[i].equals("--place-holder-file") || args[i].equals("-phf")) {
                if (++i < args.length) {
                    placeHolderFile = args[i];
                } else {
                    showErrorMessageAndExit();
                }
            } else if (args[i].equals("--test-automation") || args[i].equals("-ta")) {
                if (++i < args.length) {
                    testAutomation = ((args[i] != null) && args[i].equals("true")) ? true : false;
                } else {
                    showErrorMessageAndExit();
                }
            } else if (args[i].equals("--ignore-sql-errors") || args[i].equals("-ise")) {
                if (++i < args.length) {
                    ignoreSQLErrros = ((args[i] != null) && args[i].equals("true")) ? true : false;
                } else {
                    showErrorMessageAndExit();
                }
            } else if (args[i].endsWith(".sql")) {
                scriptFile = args[i];
            }
        }

        // The connection file and the script are the only settings that must always be present.
        if (connFile == null || scriptFile == null) {
            showErrorMessageAndExit();
        }

        // A place holder file given without the flag is accepted and passed on, but the flag
        // without a file is an error.
        if (usePlaceHolder == true && placeHolderFile == null) {
            showErrorMessageAndExit();
        }
    }
    
    public static void showErrorMessageAndExit()
    {
        // This line goes to standard error and prints even in process, where the throw in
        // showUsageMessageAndExit suppresses the usage text.
        System.err.println("ERROR: Invalid arguments.");
        showUsageMessageAndExit(-1);
    }
    
    /**
     * Prints the usage text, one line each, and System.exit ends the JVM, so callers never get
     * control back. Inside a test suite it throws IllegalArgumentException instead.
     */
    public static void showUsageMessageAndExit(int exitCode)
    {
        // The throw comes before any printing, so in-process callers get no usage text, only the
        // exception message in the report.
        if (inProcess)
            throw new IllegalArgumentException("Invalid arguments.");
        System.out.println("Usage:");
        System.out.println( "\t SQLScriptMain (-c|--connection-info) CONNECTION_INFO_FILE [OPTIONS] SQL_SCRIPT_FILE");
        System.out.println( "" );
        System.out.println( "OPTIONS:" );
        System.out.println( "" );
        System.out.println( "\t (-uph | --use-place-holder)  (true | false)" );
        System.out.println( "\t (-phf | --place-holder-file) PLACE_HOLDER_FILE_NAME" );

        // The exit code is -1 when called from showErrorMessageAndExit and 0 for -h or --help.
        System.exit(exitCode);
    }
    
    /**
     * Appends a header line and then the message, with no trailing newline added. For example, a
     * failure with the message table missing adds Result: FAILURE, a line break, then ERROR: table
     * missing.
     */
    private static void displayExitMessage(boolean success, String message)
    {
        if (success) {
            outputBuilder.append ("Result: SUCCESS\n");
            outputBuilder.append (message);
        } else {
            outputBuilder.append ("Result: FAILURE\n");
            outputBuilder.append ("ERROR: ").append (message);
        }  
    }
    
    public static InputStream getInputStream()
    {
        // Takes a snapshot of the report in the platform default charset, so text appended later
        // is not in the returned stream. Each call also replaces the stream held for
        // clearInputStream.
        inputStream = new ByteArrayInputStream(outputBuilder.toString().getBytes());
        return inputStream;
    }
    
    public static void clearInputStream()
    {
        try {
            // Needs an earlier getInputStream call, since inputStream starts null. A failure to
            // close is ignored.
            inputStream.close();
        } catch (IOException e) {}
    }
    
}
