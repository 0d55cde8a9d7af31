/*
 * Plain stand-in for the replication server CLI (com.drararix.replication.frontend.console.RepCLI),
 * which no registry serves: it prints what the orchestrator handed it, and an ERROR line when a
 * file cannot be read.
 */
package com.drararix.replication.frontend.console;

import com.drararix.stubs.StandIn;

public class RepCLI
{
	public static void main(String[] args)
	{
		StandIn.report("Replication server CLI", args, "ERROR: cannot read ");
	}
}
