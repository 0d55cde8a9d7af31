/*
 * Runs SQLMain as a child process on a temporary script and checks what it prints, then connects
 * to the database directly to confirm what the script changed. The tests share one test database,
 * so each script starts with DROP TABLE IF EXISTS and each check drops its table again.
 */
package com.drararix.cto;

import static com.drararix.cto.Orchestrator.SCRIPTS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * SQLMain run on its own, as the README shows, with the sample connection info file.
 */
class SQLMainIT
{
	/**
	 * Writes the script to a temporary .sql file and runs SQLMain with the sample PostgreSQL
	 * connection file; extra options come after that -c, and nestedBlockRunsAsOneCommand relies on
	 * its own later -c taking effect.
	 */
	private static String sqlMain(String script, String... options) throws Exception
	{
		Path file = Files.createTempFile("cto", ".sql");
		Files.writeString(file, script);
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp", "edb-cto.jar:lib/*", "com.drararix.cto.SQLMain",
			"-c", SCRIPTS.resolve("conf/postgres_conn.properties").toString()));
		command.addAll(Arrays.asList(options));
		command.add(file.toString());
		return Orchestrator.run(command.toArray(new String[0]));
	}

	/** Reads the one value in the table's first column, then drops the table. */
	private static int valueAndDrop(String table) throws Exception
	{
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
			 Statement stmt = conn.createStatement())
		{
			ResultSet rs = stmt.executeQuery("SELECT * FROM " + table);
			assertTrue(rs.next());
			int value = rs.getInt(1);
			stmt.execute("DROP TABLE " + table);
			return value;
		}
	}

	@Test
	void runsEveryStatementOfTheScript() throws Exception
	{
		String output = sqlMain("DROP TABLE IF EXISTS cto_sqlmain;\nCREATE TABLE cto_sqlmain (id INT);\nINSERT INTO cto_sqlmain VALUES (3);\n");
		assertTrue(output.contains("INSERT INTO cto_sqlmain VALUES (3);\nResult: SUCCESS\n"), output);
		assertEquals(3, valueAndDrop("cto_sqlmain"));
	}

	@Test
	void placeHoldersComeFromThePlaceHolderFile() throws Exception
	{
		Path placeHolders = Files.createTempFile("cto", ".properties");
		Files.writeString(placeHolders, "tab=cto_phf\nval=77\n");
		// @tab@ and @val@ are replaced from the placeholder file, also inside the INSERT split
		// over two lines; reading back 77 shows the substitution happened.
		String output = sqlMain("DROP TABLE IF EXISTS @tab@;\nCREATE TABLE @tab@ (v INT);\nINSERT INTO @tab@\nVALUES (@val@);\n",
			"-uph", "true", "-phf", placeHolders.toString());
		assertTrue(output.contains("Result: SUCCESS\n"), output);
		assertEquals(77, valueAndDrop("cto_phf"));

		// A placeholder file that cannot be read makes SQLMain print FAILURE followed by that
		// file's name.
		output = sqlMain("SELECT 1;\n", "-uph", "true", "-phf", "nothere.properties");
		assertTrue(output.contains("Result: FAILURE\nERROR: nothere.properties"), output);
	}

	@Test
	void failingScriptPrintsFailureAndTheError() throws Exception
	{
		String output = sqlMain("SELECT * FROM cto_missing_table;\n");
		// The doubled ERROR: is SQLMain's own prefix before the driver's message, which starts
		// with ERROR: as well; exit status 1 marks the failed script.
		assertTrue(output.contains("Result: FAILURE\nERROR: ERROR: relation \"cto_missing_table\" does not exist"), output);
		assertTrue(output.endsWith("Exit status: 1\n"), output);
	}

	@Test
	void nestedBlockRunsAsOneCommand() throws Exception
	{
		Path mysql = Files.createTempFile("cto", ".properties");
		Files.writeString(mysql, "dbms=MYSQL\nhost=127.0.0.1\nport=3306\ndatabase=test\nuser=root\npassword=\nurloptions=\n");
		// The inner BEGIN ... END; holds semicolons, so the block stays one command only if
		// splitting tracks the nesting; a count of three shows every insert ran.
		String output = sqlMain("DROP TABLE IF EXISTS cto_nested;\nCREATE TABLE cto_nested (id INT);\n"
			+ "BEGIN NOT ATOMIC\nINSERT INTO cto_nested VALUES (1);\nBEGIN\nINSERT INTO cto_nested VALUES (2);\nEND;\n"
			+ "INSERT INTO cto_nested VALUES (3);\nEND;\n", "-c", mysql.toString());
		assertTrue(output.contains("Result: SUCCESS\n"), output);
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
			 Statement stmt = conn.createStatement())
		{
			ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM cto_nested");
			assertTrue(rs.next() && rs.getInt(1) == 3);
			stmt.execute("DROP TABLE cto_nested");
		}
	}
}
