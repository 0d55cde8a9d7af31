/*
 * Plain stand-in for the BenchmarkSQL data loader (LoadTPCC), which no registry serves: it prints
 * what the orchestrator handed it, and a FAILURE line when a file cannot be read.
 */
import com.drararix.stubs.StandIn;

public class LoadTPCC
{
	public static void main(String[] args)
	{
		StandIn.report("BenchmarkSQL data loader", args, "Result: FAILURE, cannot read ");
	}
}
