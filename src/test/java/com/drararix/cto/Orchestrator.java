package com.drararix.cto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Runs the built orchestrator as a user does: as a child process in the run directory scripts/,
 * since it keeps static state and ends with System.exit.
 */
final class Orchestrator
{
	static final Path SCRIPTS = Paths.get("scripts").toAbsolutePath();

	private Orchestrator() {}

	/** Runs a command in the run directory and returns all that it printed, then its exit status. */
	static String run(String... command) throws Exception
	{
		Process process = new ProcessBuilder(command).directory(SCRIPTS.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(5, TimeUnit.MINUTES));
		return output + "Exit status: " + process.exitValue() + "\n";
	}

	/**
	 * Lays out a suite in a new folder: the sample config.xml, then the given files, each a path
	 * below the folder followed by its text.
	 */
	static Path suite(String... files) throws IOException
	{
		Path dir = Files.createTempDirectory("cto-suite");
		Files.createDirectories(dir.resolve("conf"));
		Files.copy(SCRIPTS.resolve("conf/config.xml"), dir.resolve("conf/config.xml"));
		for (int i = 0; i < files.length; i += 2)
		{
			Path file = dir.resolve(files[i]);
			Files.createDirectories(file.getParent());
			Files.writeString(file, files[i + 1]);
		}
		return dir;
	}

	/** Runs the orchestrator on a suite laid out by suite(), with all its folders there. */
	static String runSuite(Path dir, String... options) throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList("./runTestSuite.sh",
			"-cd", dir + "/conf", "-td", dir + "/testcases", "-ard", dir + "/actual",
			"-erd", dir + "/expected", "-eld", dir + "/logs", "-s", dir + "/summary.txt"));
		command.addAll(Arrays.asList(options));
		return run(command.toArray(new String[0]));
	}

	/** Asserts that the results table has this row: test case, scenario number and result. */
	static void assertRow(String output, String testCase, String scenario, String result)
	{
		assertTrue(Pattern.compile("\\s" + testCase + "\\s+\\d+\\s+" + Pattern.quote(scenario) + "\\s+" + Pattern.quote(result) + "\\s")
			.matcher(output).find(), testCase + " " + scenario + " " + result + " in\n" + output);
	}

	/** Asserts the three counts of the summary on screen. */
	static void assertCounts(String output, int count, int passed, int failed)
	{
		assertTrue(Pattern.compile("Test cases count:\\s+" + count + "\\s+Passed test cases count:\\s+" + passed
			+ "\\s+Failed test cases count:\\s+" + failed + "\\s").matcher(output).find(), output);
	}
}
