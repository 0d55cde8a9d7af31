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

import org.junit.jupiter.api.Test;

/**
 * SQLMain run on its own, as the README shows, with the sample connection info file.
 */
class SQLMainIT
{
	private static String sqlMain(String script) throws Exception
	{
		Path file = Files.createTempFile("cto", ".sql");
		Files.writeString(file, script);
		return Orchestrator.run("java", "-cp", "edb-cto.jar:lib/*", "com.drararix.cto.SQLMain",
			"-c", SCRIPTS.resolve("conf/postgres_conn.properties").toString(), file.toString());
	}

	@Test
	void runsEveryStatementOfTheScript() throws Exception
	{
		String output = sqlMain("DROP TABLE IF EXISTS cto_sqlmain;\nCREATE TABLE cto_sqlmain (id INT);\nINSERT INTO cto_sqlmain VALUES (3);\n");
		assertTrue(output.contains("INSERT INTO cto_sqlmain VALUES (3);\nResult: SUCCESS\n"), output);
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
			 Statement stmt = conn.createStatement())
		{
			ResultSet rs = stmt.executeQuery("SELECT id FROM cto_sqlmain");
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(1));
			stmt.execute("DROP TABLE cto_sqlmain");
		}
	}

	@Test
	void failingScriptPrintsFailureAndTheError() throws Exception
	{
		String output = sqlMain("SELECT * FROM cto_missing_table;\n");
		assertTrue(output.contains("Result: FAILURE\nERROR: ERROR: relation \"cto_missing_table\" does not exist"), output);
	}
}
