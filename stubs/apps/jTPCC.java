/*
 * Plain stand-in for the BenchmarkSQL transactions program (jTPCC), which no registry serves: it
 * prints what the orchestrator handed it, and a FAILURE line when a file cannot be read.
 */
import com.drararix.stubs.StandIn;

public class jTPCC
{
	public static void main(String[] args)
	{
		StandIn.report("BenchmarkSQL transactions program", args, "Result: FAILURE, cannot read ");
	}
}
