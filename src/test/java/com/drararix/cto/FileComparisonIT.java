/*
 * Runs a one-scenario suite whose bash step echoes two lines, first with -cef to record that
 * output as the expected file, then after editing that file, to see the comparison fail and the
 * differing line written to the test case's .err log.
 */
package com.drararix.cto;

import static com.drararix.cto.Orchestrator.assertRow;
import static com.drararix.cto.Orchestrator.runSuite;
import static com.drararix.cto.Orchestrator.suite;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Expected result files made with -cef, then compared through lib/DiffUtility.jar.
 */
class FileComparisonIT
{
	@Test
	void expectedFileIsCreatedAndAChangedLineFailsTheComparison() throws Exception
	{
		Path dir = suite(
			"conf/test_cases_list.txt", "[id:1;name:echo]\n",
			"testcases/echo/test_case.txt", "[test_start,validation_mode:file_comparison]\nbash: -c \"echo first; echo second\"\n[test_end]\n");
		assertRow(runSuite(dir, "-cef"), "echo", "1", "File created");
		Path expected = dir.resolve("expected/echo.txt");
		assertTrue(Files.readString(expected).contains("\nfirst\nsecond\n"));

		// Changing "second" to "2nd" keeps the line count, so the diff reports exactly one line,
		// the sixth of the file.
		Files.writeString(expected, Files.readString(expected).replace("second", "2nd"));
		assertRow(runSuite(dir), "echo", "1", "(Comparison) Failed");
		String log = Files.readString(dir.resolve("logs/echo.err"));
		assertTrue(log.contains("Result: Files differ.\nLine 6:\n  actual:   second\n  expected: 2nd\n"), log);

		// An actual results folder that cannot be made fails the scenario, and the suite still ends.
		assertRow(runSuite(dir, "-ard", dir + "/missing/actual"), "echo", "1", "(Comparison) Failed");
	}
}
