/*
 * Stand-in for the diff utility (utility.Diff in lib/DiffUtility.jar) that the orchestrator runs to
 * compare a scenario's actual result file with its expected one. Written from that caller alone:
 * it compares the two files line by line and prints "Result: Files are identical." when they are
 * equal; otherwise a first line that says they differ, then each differing line.
 */
package utility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class Diff
{
	public static void main(String[] args)
	{
		List<String> actual, expected;
		try
		{
			actual = Files.readAllLines(Paths.get(args[0]));
			expected = Files.readAllLines(Paths.get(args[1]));
		}
		catch (IOException e)
		{
			System.out.println("Result: Files differ.");
			System.out.println("Cannot read file: " + e.getMessage());
			return;
		}

		StringBuilder differences = new StringBuilder();
		for (int i = 0; i < Math.max(actual.size(), expected.size()); i++)
		{
			String actualLine = i < actual.size() ? actual.get(i) : "<no line>";
			String expectedLine = i < expected.size() ? expected.get(i) : "<no line>";
			if (!actualLine.equals(expectedLine))
			{
				differences.append("Line ").append(i + 1).append(":\n")
					.append("  actual:   ").append(actualLine).append("\n")
					.append("  expected: ").append(expectedLine).append("\n");
			}
		}

		if (differences.length() == 0)
			System.out.println("Result: Files are identical.");
		else
		{
			System.out.println("Result: Files differ.");
			System.out.print(differences);
		}
	}
}
