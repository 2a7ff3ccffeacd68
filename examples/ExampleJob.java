/**
 * Example job jar: reads its parameter file with Options and writes its result with
 * Options.saveResultToFile, as UFRunner expects.
 */
public class ExampleJob {

	public static void main(String[] args) throws Exception {
		Options.loadXML(args[0]);
		double alpha = Double.parseDouble(Options.getOption("alpha"));
		double accuracy = 1 - (alpha - 0.7) * (alpha - 0.7);
		System.out.println("alpha " + alpha + " gives accuracy " + accuracy);
		Options.saveResultToFile(Options.getOption("resultPath"), "accuracy", accuracy);
	}
}
