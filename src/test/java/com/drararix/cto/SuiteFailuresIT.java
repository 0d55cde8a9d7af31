/*
 * Builds small temporary suites whose steps fail in different ways, runs the orchestrator on each,
 * and checks the results table, the counts on screen or in summary.txt, and the .err logs. A case
 * placed after a failing one shows that the run goes on; the last test reads a table back through
 * PostgreSQL.
 */
package com.drararix.cto;

import static com.drararix.cto.Orchestrator.assertCounts;
import static com.drararix.cto.Orchestrator.assertRow;
import static com.drararix.cto.Orchestrator.runSuite;
import static com.drararix.cto.Orchestrator.suite;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Suites whose steps fail, run through the built orchestrator: each failure stays in its test
 * case, the suite goes on, and the summary counts it.
 */
class SuiteFailuresIT
{
	/**
	 * One scenario whose only step waits zero seconds, used wherever a case expected to pass is
	 * needed.
	 */
	private static final String PASSING_CASE = "[test_start]\nwait: 0\n[test_end]\n";

	@Test
	void stepExitingNonZeroFailsItsScenarioAndTheSuiteGoesOn() throws Exception
	{
		Path dir = suite(
			"conf/test_cases_list.txt", "[id:1;name:no_dv]\n[id:2;name:after]\n",
			"testcases/no_dv/test_case.txt", "[test_start]\ndv: -tables t\n[test_end]\n",
			"testcases/after/test_case.txt", PASSING_CASE);
		Path config = dir.resolve("conf/config.xml");
		// Without the stand-ins' entries the data validator's class is not found, and its java exits with 1.
		Files.writeString(config, Files.readString(config).replaceAll("(?s)<app>\\s*<name>(DV|MTK|RS|BENCHMARKSQL)</name>.*?</app>", ""));
		String output = runSuite(dir);
		assertRow(output, "no_dv", "1", "(Test) Failed");
		assertRow(output, "after", "1", "Passed");
		assertCounts(output, 2, 1, 1);
		assertTrue(Files.readString(dir.resolve("summary.txt")).contains("Failed test cases count:    1"));
	}

	@Test
	void summaryCountsFailedAndMissingTestCases() throws Exception
	{
		Path dir = suite(
			"conf/test_cases_list.txt", "[id:1;name:compared]\n[id:2;name:bad_sql]\n[id:3;name:missing]\n",
			"testcases/compared/test_case.txt", "[test_start,validation_mode:file_comparison]\nbash: -c \"echo compared\"\n[test_end]\n",
			"testcases/bad_sql/test_case.txt", "[test_start]\nsql: -c source bad.sql\n[test_end]\n",
			"testcases/bad_sql/bad.sql", "SELECT * FROM cto_missing_table;\n");
		// This -cef run writes the expected file for compared; only the second run's output is
		// checked.
		runSuite(dir, "-cef");
		String output = runSuite(dir);
		assertRow(output, "compared", "1", "Passed");
		assertRow(output, "bad_sql", "1", "(Test) Failed");
		// missing has no test case folder, so no scenario is read and its scenario column shows ?.
		assertRow(output, "missing", "?", "(Existence) Failed");
		assertCounts(output, 3, 1, 2);
	}

	@Test
	void sqlStepLeavesNeitherOptionsNorTextToTheNext() throws Exception
	{
		// Scenario 1 ignores the SQL error with -ise true, scenario 2 fails only if that option
		// did not carry over, and scenario 3 passes only if the unterminated SELECT 2 does not
		// join good.sql's text.
		Path dir = suite(
			"conf/test_cases_list.txt", "[id:1;name:ignored]\n",
			"testcases/ignored/test_case.txt", "[test_start]\nsql: -c source -ise true bad.sql\n[test_end]\n"
				+ "[test_start]\nsql: -c source bad.sql\n[test_end]\n"
				+ "[test_start]\nsql: -c source unterminated.sql\nsql: -c source good.sql\n[test_end]\n",
			"testcases/ignored/bad.sql", "SELECT * FROM cto_missing_table;\n",
			"testcases/ignored/unterminated.sql", "SELECT 1;\nSELECT 2\n",
			"testcases/ignored/good.sql", "SELECT 3;\n");
		String output = runSuite(dir);
		assertRow(output, "ignored", "1", "Passed");
		assertRow(output, "ignored", "2", "(Test) Failed");
		assertRow(output, "ignored", "3", "Passed");
		String log = Files.readString(dir.resolve("logs/ignored.err"));
		assertTrue(log.contains("Scenario :   \t2") && log.contains("cto_missing_table"), log);
	}

	@Test
	void invalidSqlStepFailsItsStepOnly() throws Exception
	{
		// An unknown connection id, no -c at all, and no arguments each fail only their own test
		// case, while after still passes.
		Path dir = suite(
			"conf/test_cases_list.txt", "[id:1;name:unknown_id]\n[id:2;name:no_connection]\n[id:3;name:blank]\n[id:4;name:after]\n",
			"testcases/unknown_id/test_case.txt", "[test_start]\nsql: -c nosuchid t.sql\n[test_end]\n",
			"testcases/unknown_id/t.sql", "SELECT 1;\n",
			"testcases/no_connection/test_case.txt", "[test_start]\nsql: t.sql\n[test_end]\n",
			"testcases/blank/test_case.txt", "[test_start]\nsql:\n[test_end]\n",
			"testcases/after/test_case.txt", PASSING_CASE);
		String output = runSuite(dir);
		assertRow(output, "unknown_id", "1", "(Test) Failed");
		assertRow(output, "no_connection", "1", "(Test) Failed");
		assertRow(output, "blank", "1", "(Test) Failed");
		assertRow(output, "after", "1", "Passed");
		assertTrue(Files.readString(dir.resolve("logs/blank.err")).contains("Result: FAILURE\nERROR: Invalid arguments."));
		String log = Files.readString(dir.resolve("logs/unknown_id.err"));
		// The unknown id is treated as a path, so the log shows the file-not-found message with
		// that id as the name.
		assertTrue(log.contains("nosuchid (No such file or directory)"), log);
	}

	@Test
	void onlyAWellFormedStartHeaderStartsAScenario() throws Exception
	{
		// The first header lacks validation_mode: and [section] is no start header, so only the
		// middle scenario runs and both nosuchid steps are skipped.
		Path dir = suite(
			"conf/test_cases_list.txt", "[id:1;name:headers]\n",
			"testcases/headers/test_case.txt", "[test_start,file_comparison]\nsql: -c nosuchid t.sql\n[test_end]\n"
				+ PASSING_CASE + "[section]\nsql: -c nosuchid t.sql\n[test_end]\n");
		String output = runSuite(dir);
		assertRow(output, "headers", "1", "Passed");
		assertCounts(output, 1, 1, 0);
	}

	@Test
	void standInFailuresFailTheirSteps() throws Exception
	{
		// mtk gets a connection file with only two entries, rs a file that does not exist, and dv
		// a placeholder tag that has no value.
		Path dir = suite(
			"conf/test_cases_list.txt", "[id:1;name:mtk_broken]\n[id:2;name:rs_error]\n[id:3;name:dv_tag]\n",
			"conf/broken.properties", "source_dbms=POSTGRESQL\nsource_port=5432\n",
			"testcases/mtk_broken/test_case.txt", "[test_start]\nmtk: -cc broken.properties public\n[test_end]\n",
			"testcases/rs_error/test_case.txt", "[test_start]\nrs: -uptime missing.properties\n[test_end]\n",
			"testcases/dv_tag/test_case.txt", "[test_start]\ndv: -tables @nosuch@\n[test_end]\n");
		String output = runSuite(dir);
		assertRow(output, "mtk_broken", "?", "(Test) Failed");
		assertRow(output, "rs_error", "1", "(Test) Failed");
		assertRow(output, "dv_tag", "?", "(Test) Failed");
		String log = Files.readString(dir.resolve("logs/rs_error.err"));
		// The missing file is resolved under the suite's conf folder before being passed to rs,
		// which reports that it cannot read it.
		assertTrue(log.contains("ERROR: cannot read " + dir + "/conf/missing.properties"), log);
	}

	@Test
	void sqlStepRunsOnAnEnterpriseDbConnection() throws Exception
	{
		Path dir = suite(
			"conf/test_cases_list.txt", "[id:1;name:edb]\n",
			"testcases/edb/test_case.txt", "[test_start]\nsql: -c edb edb.sql\n[test_end]\n",
			"testcases/edb/edb.sql", "DROP TABLE IF EXISTS cto_edb_check;\nCREATE TABLE cto_edb_check (id INT);\nINSERT INTO cto_edb_check VALUES (7);\n");
		assertRow(runSuite(dir), "edb", "1", "Passed");
		// The row is read back through PostgreSQL directly, so the edb connection must have
		// reached that same database.
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
			 Statement stmt = conn.createStatement())
		{
			ResultSet rs = stmt.executeQuery("SELECT id FROM cto_edb_check");
			assertTrue(rs.next() && rs.getInt(1) == 7);
			stmt.execute("DROP TABLE cto_edb_check");
		}
	}
}
