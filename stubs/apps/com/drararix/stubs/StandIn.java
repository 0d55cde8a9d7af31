/*
 * Shared by the plain stand-ins in this folder for the outside Java programs that the orchestrator
 * launches (data validator, migration toolkit, replication server CLI and the BenchmarkSQL
 * programs). None of them holds any logic of the real program: each only shows what it was handed.
 */
package com.drararix.stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class StandIn
{
	private StandIn() {}

	/**
	 * Prints the program's name, its arguments one per line and the entries of each configuration
	 * file it was handed (the -Dprop, -DpropDB, -DpropRun and -DcommandFile system properties, or a
	 * trailing .properties argument), password values masked.
	 * @param failure the text printed before the name of a file that cannot be read
	 * @return true if every file was read
	 */
	public static boolean report(String name, String[] args, String failure)
	{
		System.out.println(name + " (stand-in)");
		System.out.println("Arguments:");
		for (String arg : args)
			System.out.println("  " + arg);

		List<String> files = new ArrayList<String>();
		for (String property : new String[] {"prop", "propDB", "propRun", "commandFile"})
		{
			if (System.getProperty(property) != null)
				files.add(System.getProperty(property));
		}
		if (args.length > 0 && args[args.length - 1].endsWith(".properties"))
			files.add(args[args.length - 1]);

		for (String file : files)
		{
			List<String> lines;
			try
			{
				lines = Files.readAllLines(Paths.get(file));
			}
			catch (IOException e)
			{
				System.out.println(failure + file);
				return false;
			}
			System.out.println("File " + file + ":");
			for (String line : lines)
			{
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				int equals = line.indexOf('=');
				if (equals > 0 && line.substring(0, equals).toLowerCase().contains("password"))
					line = line.substring(0, equals + 1) + "*****";
				System.out.println("  " + line);
			}
		}
		return true;
	}
}
