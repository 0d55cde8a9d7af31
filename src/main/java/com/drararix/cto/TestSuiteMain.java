/*
 * Command-line entry point for a test suite run. main fills a fixed array of settings with default
 * file and directory names, lets command-line options override them, and then passes the array to
 * TestSuiteExecutor.executeTestSuit. The run exits with 0 when the executor returns, and with -1
 * when it throws TestSuiteException, whose message goes to standard error. Help, version and
 * invalid arguments each print and end the JVM from inside the parsing loop, so the executor is
 * never reached in those cases.
 */
package com.drararix.cto;

import com.drararix.cto.common.Constants;
import com.drararix.cto.common.TestSuiteException;
import com.drararix.cto.core.TestSuiteExecutor;

import java.io.FileNotFoundException;

public final class TestSuiteMain {

    /**
     * Positional settings passed to TestSuiteExecutor, indexed by the Constants directory and
     * file name ids. CREATE_EXPECTED_OUTPUT stays null unless -cef is given.
     */
    private static final String[] testSuiteInfo = new String[10];

    /**
     * Defaults are written before setArgumentsValue runs so that any option overwrites them;
     * assigning them afterwards would discard the user's values. An option left out keeps its
     * default here, so without -td, TESTS_DIR stays testcases.
     */
    public static void main(String[] args) throws FileNotFoundException {
        
        /** Default arguments value */
        testSuiteInfo[Constants.TEST_SUITE_SUMMARY_FILE_NAME] = "summary.txt";  // summary file
        testSuiteInfo[Constants.TEST_CASE_FILE_NAME] = "test_case.txt";         // test case file
        testSuiteInfo[Constants.TEST_SUITE_FILE_NAME] = "test_cases_list.txt";  // test suite file
        testSuiteInfo[Constants.CONF_DIR] = "conf";                             // configuration dir
        testSuiteInfo[Constants.TESTS_DIR] = "testcases";                       // all test cases dir
        testSuiteInfo[Constants.RESULT_DIR] = "actual-results";                 // actual results dir
        testSuiteInfo[Constants.EXPECTED_DIR] = "expected-results";             // expected results dir
        testSuiteInfo[Constants.APPLICATIONS_DIR] = "apps";                     // applications dir
        testSuiteInfo[Constants.ERROR_LOGGING_DIR] = "logs";                    // log dir
        
        try {
            setArgumentsValue(args);
            
            // The executor gets every setting through this one array, so adding a setting means
            // both parsing it in setArgumentsValue and giving it a slot in the array.
            TestSuiteExecutor.executeTestSuit(testSuiteInfo);     
            
            // Exit code 0 is reached only when executeTestSuit returns without throwing.
            System.exit(0);
        }

        catch (TestSuiteException e) {
            // Only TestSuiteException is caught here. Any other exception, including the declared
            // FileNotFoundException, leaves main uncaught.
            System.err.println(e.getMessage());
            System.exit(-1);
        }
    }

    /**
     * Walks the arguments once with a single index. An option that takes a value advances the
     * index inside its case to consume that value, and the shared i++ at the end moves past it.
     * Trace for {-s, x.txt, -cef}: i=0 matches -s, ++i makes 1 and sets the summary file to x.txt,
     * i++ makes 2, -cef sets the flag, and i++ makes 3, ending the loop. A repeated option keeps
     * its last value.
     */
    public static void setArgumentsValue(String[] args) {
        
        int i = 0;
        while (i < args.length) {
            switch (args[i]) {

                case "-h":
                case "--help":
                    // Never returns, because System.exit ends the JVM, so the break and any later
                    // arguments are not reached. The same holds for -v.
                    showUsageMessageAndExit(0);
                    break;
                case "-v":
                case "--version":
                    displayVersionInfoAndExit();
                    break;
                case "-cef":
                case "--create-expected-output":
                    // Takes no value; this is the only place where CREATE_EXPECTED_OUTPUT gets set.
                    testSuiteInfo[Constants.CREATE_EXPECTED_OUTPUT] = "true";
                    break;
                case "-s":
                case "--summary-file":
                    // When the option is the last argument, ++i equals args.length and the run
                    // stops with the error message. For {-s}, i becomes 1, which is not less than
                    // 1.
                    if (++i < args.length) {
                        testSuiteInfo[Constants.TEST_SUITE_SUMMARY_FILE_NAME] = args[i];
                    } else {
                        showErrorMessageAndExit();
                    }
                    break;
                case "-ts":
                case "--test-suite-file":
                    if (++i < args.length) {
                        testSuiteInfo[Constants.TEST_SUITE_FILE_NAME] = args[i];
                    } else {
                        showErrorMessageAndExit();
                    }
                    break;
                case "-tc":
                case "--test-case-file":
                    if (++i < args.length) {
                        testSuiteInfo[Constants.TEST_CASE_FILE_NAME] = args[i];
                    } else {
                        showErrorMessageAndExit();
                    }
                    break;
                case "-cd":
                case "--configuration-dir":
                    if (++i < args.length) {
                        testSuiteInfo[Constants.CONF_DIR] = args[i];
                    } else {
                        showErrorMessageAndExit();
                    }
                    break;
                case "-td":
                case "--testcases-dir":
                    if (++i < args.length) {
                        testSuiteInfo[Constants.TESTS_DIR] = args[i];
                    } else {
                        showErrorMessageAndExit();
                    }
                    break;
                case "-ad":
                case "--applications-dir":
                    if (++i < args.length) {
                        testSuiteInfo[Constants.APPLICATIONS_DIR] = args[i];
                    } else {
                        showErrorMessageAndExit();
                    }
                    break;
                case "-ard":
                case "--actual-results-dir":
                    if (++i < args.length) {
                        testSuiteInfo[Constants.RESULT_DIR] = args[i];
                    } else {
                        showErrorMessageAndExit();
                    }
                    break;
                case "-erd":
                case "--expected-results-dir":
                    if (++i < args.length) {
                        testSuiteInfo[Constants.EXPECTED_DIR] = args[i];
                    } else {
                        showErrorMessageAndExit();
                    }
                    break;
                case "-eld":
                case "--error-logging-dir":
                    if (++i < args.length) {
                        testSuiteInfo[Constants.ERROR_LOGGING_DIR] = args[i];
                    } else {
                        showErrorMessageAndExit();
                    }
                    break;
                // Unrecognised arguments, and any value that follows an unrecognised option, are
                // skipped without an error.
                default:
                    break;
            }
            // Moves past the current option, or past its value when the case has already advanced
            // i.
            i++;
        }
    }

    /**
     * Invalid arguments exit with code -1, seen as 255 by POSIX shells, as a failed run does.
     */
    public static void showErrorMessageAndExit() {
        // The error line goes to standard output, ahead of the usage text.
        System.out.println("ERROR: Invalid arguments.\n");
        showUsageMessageAndExit(-1);
    }

    public static void showUsageMessageAndExit(int exitCode) {

        // Picks the script suffix from the os.name property: a lower-cased name starting with
        // windows prints runTestSuite.bat, and any other name prints runTestSuite.sh.
        System.out.println("Usage: runTestSuite"
                + (System.getProperty("os.name").toLowerCase().startsWith("windows") ? ".bat" : ".sh") + " [OPTIONS]");
        System.out.println("OPTIONS:");
        System.out.println("");
        System.out.println("[ Command-line Test Orchestrator - Usage Options ]");
        System.out.println("");
        System.out.println("\t (-h | --help)            [ Help ]");
        System.out.println("\t (-v | --version)         [ Command-line Test Orchestrator application version information ]");
        System.out.println("");
        System.out.println("[ Test suite control options ]");
        System.out.println("");
        System.out.println("\t (-s  | --summary-file)    summary.txt               [ Test suite summary file ]");
        System.out.println("\t (-ts | --test-suite-file) test_cases_list.txt       [ Test suite file ]");
        System.out.println("\t (-tc | --test-case-file)  test_case.txt             [ Test case file ]");
        System.out.println("");
        System.out.println("\t (-ard | --actual-results-dir)   ./actual-results    [ Test cases actual results directory ]");
        System.out.println("\t (-ad  | --applications-dir)     ./apps              [ Applications directory ]");
        System.out.println("\t (-cd  | --configuration-dir)    ./conf              [ Tests configuration directory ]");
        System.out.println("\t (-eld | --error-logging-dir)    ./logs              [ Test cases error logging directory ]");
        System.out.println("\t (-erd | --expected-results-dir) ./expected-results  [ Test cases expected results directory ]");
        System.out.println("\t (-td  | --testcases-dir)        ./testcases         [ All test cases directory ]");

        // The exit code is 0 for -h and -1 when called from showErrorMessageAndExit.
        System.exit(exitCode);
    }
    
    /**
     * Prints a fixed build line and exits with 0 as soon as -v is met during parsing, so options
     * after it are never applied and no suite runs.
     */
    public static void displayVersionInfoAndExit()
    {
        System.out.println ("Acme Command-line Test Orchestrator - Build 5.0.0");
        System.exit (0);
    }
} // End of TestSuiteMain class
