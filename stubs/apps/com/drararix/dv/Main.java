/*
 * Plain stand-in for the data validator (com.drararix.dv.Main), which no registry serves: it
 * prints what the orchestrator handed it, and a FAILURE line when a file cannot be read.
 */
package com.drararix.dv;

import com.drararix.stubs.StandIn;

public class Main
{
	public static void main(String[] args)
	{
		StandIn.report("Data validator", args, "Result: FAILURE, cannot read ");
	}
}
