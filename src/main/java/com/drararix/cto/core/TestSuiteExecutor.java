/*
 * Runs a whole test suite: TestSuiteManager first loads the parameters, the configuration and the
 * suite list, and then hands back test cases one at a time. Each case's scenarios are run step by
 * step, and results go out through ReportingManager and LoggingManager. A step either pauses, runs
 * the SQL executor inside this JVM, or launches an external command whose captured output is then
 * checked. The first failing step stops its scenario and sets the status of the parent case. All
 * state is held in static fields, so every call shares one current case and scenario.
 */
package com.drararix.cto.core;

import com.drararix.cto.SQLMain;
import com.drararix.cto.common.ApplicationType;
import com.drararix.cto.common.TestCase;
import com.drararix.cto.common.TestExecutionStep;
import com.drararix.cto.common.TestScenario;
import com.drararix.cto.common.TestSuiteException;
import com.drararix.cto.common.Utilities;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.time.Duration;
import java.time.Instant;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteStreamHandler;
import org.apache.commons.exec.PumpStreamHandler;

public class TestSuiteExecutor
{
	/**
	 * The current case and scenario are static and are overwritten by each loop iteration, so they
	 * only describe the item being run right now.
	 */
	private static TestCase tc = null;
	private static TestScenario ts = null;	
	
	private TestSuiteExecutor() {}
	
	/**
	 * Initialization must come before openTestSuite, because opening reads the configuration
	 * directory and the suite file name that initialization stores. Closing and configuration
	 * cleanup sit in finally so they still run when initialization or any case throws.
	 */
	public static void executeTestSuit(String[] programParameters) throws TestSuiteException, FileNotFoundException
	{
		try{
			TestSuiteManager.initilizeTestSuite(programParameters);
			TestSuiteManager.openTestSuite();
			
			ReportingManager.startFormatting();
			
			while((tc = TestSuiteManager.getNextTestCase()) != null)
			{
				executeTestCase(tc);
			}
			
			ReportingManager.endFormatting();
			
			LoggingManager.logTestSuiteBriefSummary();
		}
		finally{
			TestSuiteManager.closeTestSuite();
			TestSuiteManager.cleanupTestSuite();
		}
	}
	
	/**
	 * Execution time is taken from Duration.getSeconds, which truncates, so a run of 2.9 seconds
	 * is recorded as 2. A TestSuiteException raised while opening, running or reporting the case
	 * is turned into a status here and is not passed on.
	 */
	private static void executeTestCase(TestCase tc) throws TestSuiteException
	{
		try
		{
			// getNextTestCase sets FAILED_DUE_TO_DEPENDENCY when a listed dependency is missing,
			// failed or not determined; such a case is reported and counted there, without
			// opening its file or running any scenario.
			if(tc.getTestResultStatus() != TestCase.FAILED_DUE_TO_DEPENDENCY)
			{
				TestSuiteManager.openTestCase(tc);
				Instant start = Instant.now();
				
				while((ts = TestSuiteManager.getNextTestScenario()) != null)
				{
					// In file-comparison mode the scenario's output is framed by a header and a
					// footer in the comparison file; if executeTestScenario throws, the footer is
					// not written.
					if(ts.isValidationModeFileComparison())
					{
						LoggingManager.setComparisonFileHeaderFor(ts);
						executeTestScenario(ts);
						LoggingManager.setComparisonFileFooterFor(ts);
					}
					else
					{
						executeTestScenario(ts);
					}					
				}
				Instant end = Instant.now();
				tc.setExecutionTime(Duration.between(start, end).getSeconds());
				
				ReportingManager.displayTestCaseResult(tc);
			}
		}
		catch(TestSuiteException e)
		{
			// Error code mapping: a missing test case file gives FAILED_DUE_TO_EXISTENCE, a process
			// execution error gives FAILED_DUE_TO_WRITING_APP_OUTPUT, and anything else gives FAILED.
			if(e.isMessageCodeEqual("test_case_does_not_exist"))
				tc.setTestResultStatus(TestCase.FAILED_DUE_TO_EXISTENCE);
			else if(e.isMessageCodeEqual("process_execution_error"))
				tc.setTestResultStatus(TestCase.FAILED_DUE_TO_WRITING_APP_OUTPUT);
			else
				tc.setTestResultStatus(TestCase.FAILED);
			
			ReportingManager.displayError(tc);
		}
		finally
		{
			TestSuiteManager.closeTestCase();
		}
	}
	
	/**
	 * Steps are taken until none remain or one fails. Wait steps skip the counter increment, so in
	 * a scenario of wait, command, failing command, the failed step id recorded is 2.
	 */
	private static void executeTestScenario(TestScenario ts) throws TestSuiteException
	{
		TestExecutionStep tes = null;
		BufferedReader br = null;
		int executionStepCounter = 1;
		boolean isSQLExecuted = false;
		// One buffer serves every step; it is reset before each external command so that one
		// command's output never carries over into the next.
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		boolean isTestScenarioContinue = true;
		
		while(isTestScenarioContinue && (tes = ts.getExecutionStep()) != null) 
		{
			//Wait step
			if(ApplicationType.WAIT == tes.getApplicationType())
			{
				suspendTestExecutionFor(tes.getWaitDurationInSeconds());
				
				if(ts.isValidationModeFileComparison())
					LoggingManager.logTestExecutionWaitTime(tes);
				continue;
			}
			
			//Execution of CTO_SQL_EXECUTOR and other external applications
			try
			{						
				//If we are executing advanced SQL CTO_SQL_EXECUTOR
				if(ApplicationType.CTO_SQL_EXECUTOR == tes.getApplicationType())
				{
					isSQLExecuted = true;
					// The SQL executor runs in this process; its output is read later from
					// SQLMain.getInputStream once isSQLExecuted is set.
					SQLMain.exectueSQLMain(Utilities.getPreparedOptionsFor(tes));
				}
				else  //Or we are executing shell, Java applications
				{
					outstream.reset();
					String[] cmd = Utilities.getPreparedOptionsFor(tes);
					CommandLine cmdLine = new CommandLine(cmd[0]);
					for(int i = 1; i < cmd.length; i++)
					{
						// Passing false for quoting hands each prepared option to the process
						// exactly as given, so arguments that contain spaces are not wrapped in
						// quotes.
						cmdLine.addArgument(cmd[i], false);
					}
					
					DefaultExecutor executor = new DefaultExecutor();
					// A PumpStreamHandler given a single stream sends both the standard output and
					// the standard error of the child process into outstream.
					ExecuteStreamHandler streamHandler = new PumpStreamHandler(outstream);
					executor.setStreamHandler(streamHandler);
					// Blocks until the process ends; an exit value other than zero throws
					// ExecuteException, which is an IOException and so lands in the catch below.
					executor.execute(cmdLine);
					br = new BufferedReader(new StringReader(outstream.toString()));
				}
			}
			catch(IOException e)
			{
				// The output captured before the failure is still logged for this step.
				LoggingManager.logTestExecutionStepOutput(tes, new BufferedReader(new StringReader(outstream.toString())));
				// A step that could not run or exited non-zero has no reader, so the check below
				// fails the scenario at this step.
				br = null;
			}
			
			//Dealing with the test scenario result
			try
			{
				// Any SQL step reads its result from the SQL executor's stream, including one that
				// threw above.
				if(isSQLExecuted)
					br = new BufferedReader(new InputStreamReader(SQLMain.getInputStream()));
				
				if(ts.isValidationModeFileComparison())
				{
					// A false return means the step output could not be written to the comparison
					// file, so the whole case is marked FAILED_DUE_TO_WRITING_APP_OUTPUT.
					if(!LoggingManager.logTestExecutionStepOutput(tes, br))
					{
						isTestScenarioContinue = false;
						ts.getParentTestCase().setTestResultStatus(TestCase.FAILED_DUE_TO_WRITING_APP_OUTPUT);
						ts.setTestScenarioStatusPassed(false);
						ts.setFailedExecutionStepId(executionStepCounter);
					}
				}
				else
				{
					// Without file comparison, a missing reader or a false result from the logger
					// marks the case FAILED and records which step failed.
					if(br == null || !LoggingManager.logTestScenarioWhenExecutionStepFailed(tes, br))
					{
						isTestScenarioContinue = false;
						ts.getParentTestCase().setTestResultStatus(TestCase.FAILED);
						ts.setTestScenarioStatusPassed(false);
						ts.setFailedExecutionStepId(executionStepCounter);
					}					
				}				
			}
			finally
			{
				// The flag is cleared so that the next step reads SQL output only if it is itself
				// a SQL step; errors raised while closing the reader are ignored.
				isSQLExecuted = false;
				try
				{
					if(br!=null){br.close();}
				}
				catch(Exception e){}
			}			
			executionStepCounter++;
		}
	}
	
	/**
	 * Sleeps for secs seconds on a helper thread and joins it. An interruption of the helper
	 * restarts its full sleep, and an interruption of the caller is swallowed and the join
	 * retried, so the pause cannot be cut short by interrupts.
	 */
	private static void suspendTestExecutionFor(final int secs) 
	{
		Thread t = new Thread(new Runnable() {
			
			boolean wait = true;
			@Override
			public void run() {
				while(wait)
				{
					try {
						Thread.sleep(secs * 1000);
						wait = false;
					} catch (InterruptedException e) {
						continue;
					}
				}
			}
		});
		t.start();
		boolean wait = true;
		while(wait)
		{
			try {
				t.join();
				wait = false;
			} catch (InterruptedException e) {
				continue;
			}
		}
	}
}
