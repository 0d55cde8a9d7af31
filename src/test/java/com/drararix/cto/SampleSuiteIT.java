/*
 * Runs the sample suite once before all tests and keeps its console output and the java_tools
 * result file in static fields; each test then checks a row, the counts, or what a launched
 * program printed about its arguments and files. The tests also read other files that this single
 * run leaves under scripts/.
 */
package com.drararix.cto;

import static com.drararix.cto.Orchestrator.SCRIPTS;
import static com.drararix.cto.Orchestrator.assertCounts;
import static com.drararix.cto.Orchestrator.assertRow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sample suite of scripts/, run with `./runTestSuite.sh` as the README says.
 */
class SampleSuiteIT
{
	/**
	 * Set only in runSampleSuite, which JUnit calls once before any test of the class.
	 */
	private static String output;
	private static String javaTools;

	@BeforeAll
	static void runSampleSuite() throws Exception
	{
		output = Orchestrator.run("./runTestSuite.sh");
		javaTools = Files.readString(SCRIPTS.resolve("actual-results/java_tools.txt"));
	}

	@Test
	void everyScenarioPassesAndTheSummaryIsWritten() throws Exception
	{
		assertRow(output, "sql_steps", "1", "Passed");
		assertRow(output, "sql_steps", "2", "Passed");
		assertRow(output, "sql_steps", "3", "Passed");
		assertRow(output, "tool_steps", "1", "Passed");
		assertRow(output, "tool_steps", "2", "Passed");
		assertRow(output, "java_tools", "1", "Passed");
		assertCounts(output, 3, 3, 0);
		assertTrue(Files.readString(SCRIPTS.resolve("summary.txt")).contains("Passed test cases count:    3"));
	}

	@Test
	void optionWithoutItsValueExitsWithAnError() throws Exception
	{
		// -s with no value after it makes the script print the usage error and exit with status
		// 255.
		String usage = Orchestrator.run("./runTestSuite.sh", "-s");
		assertTrue(usage.startsWith("ERROR: Invalid arguments.") && usage.endsWith("Exit status: 255\n"), usage);
	}

	@Test
	void sqlStepConnectionComesFromAPlaceHolder() throws Exception
	{
		String scenario = Files.readString(SCRIPTS.resolve("actual-results/sql_steps_2.txt"));
		assertTrue(scenario.contains("Result: SUCCESS"), scenario);
		// The leading space and the newline make ALPHA match as a whole printed value, not part of
		// a longer word.
		assertTrue(scenario.contains(" ALPHA\n"), scenario);
	}

	@Test
	void toolWithNoPathFallsBackToDummyApp() throws Exception
	{
		String scenario = Files.readString(SCRIPTS.resolve("actual-results/tool_steps_2.txt"));
		assertTrue(scenario.contains("Command-line Test Orchestrator could not find: SQL Server Command-Line Utility"), scenario);
	}

	@Test
	void dataValidatorGetsTheGeneratedConfigurationFile()
	{
		// The two indented lines are the program's arguments, true and then the file path,
		// followed by that file's entries, so the generated file must name POSTGRESQL as source.
		assertTrue(javaTools.contains("  true\n  conf/data_validator.properties\nFile conf/data_validator.properties:\n  source_dbms=POSTGRESQL\n"), javaTools);
	}

	@Test
	void dataValidatorGetsTheCustomConnectionFile()
	{
		assertTrue(javaTools.contains("File conf/custom_conn.properties:\n  source_dbms=POSTGRESQL\n"), javaTools);
		assertTrue(javaTools.contains("  target_dbms=MYSQL\n"), javaTools);
	}

	@Test
	void migrationToolkitGetsAFileMadeFromTheCustomConnection()
	{
		// The password shows as ***** because the launched program masks the value of any key
		// containing password before printing it.
		assertTrue(javaTools.contains("Arguments:\n  public\nFile conf/toolkit_custom_conn.properties:\n"
			+ "  SRC_DB_URL=jdbc:postgresql://127.0.0.1:5432/test\n  SRC_DB_USER=postgres\n  SRC_DB_PASSWORD=*****\n"
			+ "  TARGET_DB_URL=jdbc:mysql://127.0.0.1:3306/test\n"), javaTools);
		assertTrue(javaTools.contains("Migration process completed successfully."), javaTools);
	}

	@Test
	void replicationServerCliGetsPlaceHolderAndPropertiesArguments()
	{
		assertTrue(javaTools.contains("  -uptime\n  source\n  conf/postgres_conn.properties\nFile conf/postgres_conn.properties:\n  dbms=POSTGRESQL\n"), javaTools);
	}

	@Test
	void benchmarkProgramsGetTheirConnectionAndRunFiles()
	{
		assertTrue(javaTools.contains("BenchmarkSQL transactions program (stand-in)\nArguments:\nFile conf/source_db_benchmark.properties:\n"
			+ "  driver=org.postgresql.Driver\n  conn=jdbc:postgresql://127.0.0.1:5432/test\n"), javaTools);
		// Checked one at a time, so their order in the printed run file does not matter.
		assertTrue(javaTools.contains("  runSeconds=5\n") && javaTools.contains("  warehouses=2\n") && javaTools.contains("  terminals=1\n"), javaTools);
		assertTrue(javaTools.contains("File testcases/java_tools/tables.sql:\n  SELECT 1;\n"), javaTools);
		assertTrue(javaTools.contains("BenchmarkSQL data loader (stand-in)\nArguments:\n  numWarehouses\n  1\n"), javaTools);
	}
}
