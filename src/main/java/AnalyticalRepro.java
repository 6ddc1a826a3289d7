/*
 * Runs a colored motif search from the command line: flags are parsed, the network and query set
 * are read through FileManager, and MotifManager counts query occurrences in the real network. An
 * EDDModel built from that network then drives two p-value stages, first simulation over random
 * variants and then analytical. Results go to a file or the console, an optional precision-recall
 * plot is saved as PDF, and each stage's timing is printed. Every later stage reads the single
 * setMotifs collection returned by the census, which the p-value stages receive as an argument.
 */
import gnu.trove.set.hash.TCustomHashSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.HashMap;
import java.util.Iterator;

import org.jfree.chart.JFreeChart;

public class AnalyticalRepro {
	public static void main(String[] args) {
		// Wall-clock start in milliseconds, kept as a double so the elapsed total divides to
		// fractional seconds.
		double inizio = System.currentTimeMillis();

		// Parameters
		String netFile = null, queryFile = null;
		int numRandVars = 100, minFreq = 1;
		double pvalSimulThresh = 1.0, pvalAnalThresh = 1.0;
		String outputFile = null, outputFilePlot = null, randomFolder = null;
		boolean approx = false, append = false;

		// Each flag that takes a value consumes the next argument through ++i, so a value flag
		// given as the last argument raises ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "-n":
				netFile = args[++i];
				break;
			case "-q":
				queryFile = args[++i];
				break;
			case "-nr":
				// Integer and double values are parsed directly, and a malformed number throws
				// NumberFormatException instead of showing the help.
				numRandVars = Integer.parseInt(args[++i]);
				break;
			case "-ps":
				pvalSimulThresh = Double.parseDouble(args[++i]);
				break;
			case "-pa":
				pvalAnalThresh = Double.parseDouble(args[++i]);
				break;
			case "-f":
				minFreq = Integer.parseInt(args[++i]);
				break;
			case "-or":
				outputFile = args[++i];
				break;
			case "-op":
				outputFilePlot = args[++i];
				break;
			case "-rf":
				randomFolder = args[++i];
				break;
			case "-ap":
				approx = true;
				break;
			case "-af":
				append = true;
				break;
			// Any unknown token, including a stray value, prints the help and ends the process
			// with status 1.
			default:
				System.out.println("Error! Unrecognizable command '" + args[i] + "'");
				printHelp();
				System.exit(1);
				break;
			}
		}

		// Only the network and query files are required; every other setting keeps the default set
		// above.
		if (netFile == null) {
			System.out.println("Error! No input network has been specified!\n");
			printHelp();
			System.exit(1);
		}
		if (queryFile == null) {
			System.out.println("Error! No query has been specified!\n");
			printHelp();
			System.exit(1);
		}

		/* Read input network */

		System.out.println("\nReading graph file...");

		FileManager fm = new FileManager();
		Graph net = fm.readGraph(netFile);

		boolean directed = net.isDirected();
		// The network's directedness and largest edge multiplicity are passed on so the queries
		// are parsed to match the network.
		int maxMultiplicity = net.getMaxMultiplicity();

		HashMap<String, TCustomHashSet<TIntHashSet>> condEdgeColors = net.getCondEdgeColors();

		/* Build motif set */

		System.out.println("Building motif set...");

		TCustomHashSet<Query> setQueries = fm.readQueries(queryFile, directed, maxMultiplicity);

		System.out.println("-----------------------");
		System.out.println("Searching for colored non-induced injective motifs with color-topology dependence...");

		/* Search for motifs */

		double startCommon = System.currentTimeMillis();

		int maxMotifSize = 0;
		// One pass prepares each query with setMatMachine and records the largest node count. With
		// queries of 3 and 4 nodes, maxMotifSize is 4, so EDDModel stores degree moments up to
		// order 6 (2*4-2), or only up to order 3 (4-1) with -ap.
		Iterator iterator = setQueries.iterator();
		while (iterator.hasNext()) {
			Query q = (Query) iterator.next();
			q.setMatMachine();
			int motSize = q.getNumNodes();
			if (motSize > maxMotifSize)
				maxMotifSize = motSize;
		}

		MotifManager mm = new MotifManager(net, setQueries);

		// The census returns the motif set that the later p-value stages, the output and the plot
		// all work on.
		TCustomHashSet<Motif> setMotifs = mm.censusGraph(minFreq, condEdgeColors);

		double endCommon = System.currentTimeMillis();
		double totalTimeCommon = (endCommon - startCommon) / 1000;

		/* Compute p-values */

		double timeSimul = 0.0;
		double timeAnal = 0.0;

		// When no query has any node, for example with an empty query file, both p-value stages
		// are skipped and their times stay 0.0.
		if (maxMotifSize > 0) {

			double startSimul = System.currentTimeMillis();

			System.out.println("Setting up EDD model...");
			EDDModel edd = new EDDModel(net, maxMotifSize, approx);

			// randomFolder stays null unless -rf is given, and it is passed on together with the
			// FileManager.
			mm.censusRandom(edd, numRandVars, setMotifs, pvalSimulThresh, randomFolder, fm);

			double endSimul = System.currentTimeMillis();
			timeSimul = (endSimul - startSimul) / 1000;

			double startAnal = System.currentTimeMillis();

			mm.computeAnalyticalPVals(edd, setMotifs, pvalAnalThresh, approx);

			double endAnal = System.currentTimeMillis();
			timeAnal = (endAnal - startAnal) / 1000;
		}

		// PRINT RESULTS ON FILE OR MONITOR

		if (outputFile != null) {
			fm.writeResults(outputFile, setMotifs, directed, true, append);
			System.out.println("Results written to " + outputFile);
		} else
			fm.printResults(setMotifs, directed, true);

		// PRECISION-RECALL PLOT

		if (outputFilePlot != null) {
			System.out.println("Making precision-recall plot... ");
			PlotManager pm = new PlotManager(netFile, maxMotifSize);
			// The plot uses a fixed 0.05 threshold that does not depend on the -ps or -pa values.
			double thresholdPVal = 0.05;
			JFreeChart chart = pm.createPRPlot(setMotifs, thresholdPVal);
			fm.savePlotToPDFFile(chart, outputFilePlot);
			System.out.println("Done! Plot saved in " + outputFilePlot);
		}

		// END

		System.out.println("Running time for estimating motif frequencies: " + totalTimeCommon + " secs");
		// The analytical time is printed before the simulation time even though the simulation
		// stage runs first.
		System.out.println("Running time of analytical p-values computation: " + timeAnal + " secs");
		System.out.println("Running time of simulation p-values computation: " + timeSimul + " secs");

		double fine = System.currentTimeMillis();

		double totalTime = (fine - inizio) / 1000;

		System.out.println("\nTotal time elapsed: " + totalTime + " secs");

	}

	private static void printHelp() {
		String help = "Usage: java -jar AnalyticalRepro.jar -n <networkFile> -q <queryFile> [-nr <numRandomVariants> -ps <pvalSimulThresh> -pa <pvalAnalThresh> -f <minFrequency> -or <resultsFile> -op <plotFile> -rf <randomFolder> -ap -af]\n\n";
		help += "REQUIRED PARAMETERS:\n";
		help += "-n\tInput network file\n";
		help += "-q\tQuery file\n\n";
		help += "OPTIONAL PARAMETERS:\n";
		help += "-nr\tNumber of random variants used for computing simulation-based p-value (default=100)\n";
		help += "-ps\tReturn only motifs with simulation-based p-value below this threshold (default=1.0)\n";
		help += "-pa\tReturn only motifs with analytical-based p-value below this threshold (default=1.0)\n";
		help += "-f\tReturn only motifs whose frequency in the input network is greater than or equals to this value (default=1)\n";
		help += "-or\tOutput file where results will be saved (default=results.txt)\n";
		help += "-op\tOutput file where Precision-Recall plot will be saved (default=prPlot.pdf)\n";
		help += "-rf\tRandom folder with prevoiusly built random graphs\n";
		help += "-ap\tCompute approximate p-values\n";
		help += "-af\tAppend results to the output file\n";
		System.out.println(help);
	}

}
