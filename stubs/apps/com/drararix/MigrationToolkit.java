/*
 * Plain stand-in for the migration toolkit (com.drararix.MigrationToolkit), which no registry
 * serves: it prints what the orchestrator handed it, then the completion line, or an error line
 * as its last when a file cannot be read.
 */
package com.drararix;

import com.drararix.stubs.StandIn;

public class MigrationToolkit
{
	public static void main(String[] args)
	{
		if (StandIn.report("Migration toolkit", args, "ERROR: cannot read "))
			System.out.println("Migration process completed successfully.");
	}
}
