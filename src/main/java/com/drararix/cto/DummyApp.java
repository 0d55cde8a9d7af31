/*
 * Prints a not-found message naming its argument, only when given exactly one argument.
 */
package com.drararix.cto;

public class DummyApp {

	public static void main(String[] args) {

		if(args.length == 1)
		{
			System.out.println("Command-line Test Orchestrator could not find: "+args[0]);
		}
	}

}
