/*
 * Plain stand-in for the BenchmarkSQL SQL program (ExecJDBC), which no registry serves: it prints
 * what the orchestrator handed it, and a FAILURE line when a file cannot be read.
 */
import com.drararix.stubs.StandIn;

public class ExecJDBC
{
	public static void main(String[] args)
	{
		StandIn.report("BenchmarkSQL SQL program", args, "Result: FAILURE, cannot read ");
	}
}
