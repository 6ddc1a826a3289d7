/*
 * Command-line entry point that reads a network and a query file, counts colored motif occurrences
 * and scores them with analytical p-values. Arguments are parsed first, and the run stops with the
 * help text when the network or query path is absent. The graph's directedness and maximum edge
 * multiplicity shape how queries are read. Every query gets its matching machine, and the largest
 * query size is recorded, before the census runs. The census result set then goes to the p-value
 * step and is finally written to a file or printed, followed by two wall-clock timings in seconds.
 */
import gnu.trove.set.hash.TCustomHashSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.HashMap;
import java.util.Iterator;

public class MultiMotif 
{   
    public static void main(String args[])
    {
        String netFile = null;
        String queryFile = null;
        int minFreq = 1;
        double pvalAnalThresh = 1;
        String outputFile = null;
        boolean approx = false;
        boolean append = false;
        
        // Flags that take a value advance i to consume the next argument, so each value must
        // directly follow its flag; an unknown token prints the help and exits with status 1.
        for(int i = 0; i < args.length; i++)
        {
            switch (args[i]) 
            {
                // Input network
                case "-n":
                    i++;
                    netFile = args[i];
                    break;
                // Input query file
                case "-q":
                    i++;
                    queryFile = args[i];
                    break;
                // Analytical p-value threshold
                case "-pa":
                    i++;
                    pvalAnalThresh = Double.parseDouble(args[i]);
                    break;
                // Frequency threshold
                case "-f":
                    i++;
                    minFreq = Integer.parseInt(args[i]);
                    break;
                // Output file for results
                case "-or":
                    i++;
                    outputFile = args[i];
                    break;
                // Use approximate method for analytical p-values computation
                case "-ap":
                    approx = true; 
                    break;
                // Append results to the output file
                case "-af":
                    append = true; 
                    break;
                default:
                    System.out.println("Error! Unrecognizable command '" + args[i] + "'");
                    printHelp();
                    System.exit(1);
                    break;
            }
        }
        
        // Both the network and query paths are mandatory; their defaults are null so that a
        // missing flag can be detected here.
        if (netFile == null) 
        {
            System.out.println("Error! No input network has been specified!\n");
            printHelp();
            System.exit(1);
        }
        
        if (queryFile == null) 
        {
            System.out.println("Error! No query has been specified!\n");
            printHelp();
            System.exit(1);
        }
                  
        // Read graph
        System.out.println("\nReading graph file...");
        FileManager fm = new FileManager();
        Graph net = fm.readGraph(netFile);
        boolean directed = net.isDirected();
        // Directedness and the maximum multiplicity come from the graph, so queries are parsed
        // against the same edge model as the network.
        int maxMultiplicity = net.getMaxMultiplicity();
        HashMap<String, TCustomHashSet<TIntHashSet>> condEdgeColors = net.getCondEdgeColors();
        
        // Build motif set
        System.out.println("Building motif set...");
        TCustomHashSet<Query> setQueries = fm.readQueries(queryFile, directed, maxMultiplicity);
        
        // Census
        System.out.println("-----------------------");
        System.out.println("Searching for colored non-induced injective motifs with color-topology dependence...");
       
        MotifManager mm = new MotifManager(net, setQueries);
          
        // The census timer starts before the matching machines are built, so that setup counts
        // toward the reported frequency-estimation time.
        double startInput = System.currentTimeMillis();
        int maxMotifSize = 0;
        // Each query gets its matching machine before censusGraph is called; the same pass records
        // the largest query node count, which sizes the EDD model.
        Iterator iterator = setQueries.iterator();
        while(iterator.hasNext())
        {
            Query q = (Query) iterator.next();
            q.setMatMachine();            
            int motSize = q.getNumNodes();
            if (motSize > maxMotifSize)
                maxMotifSize = motSize;
        }
                
        // minFreq is the frequency cut-off, and condEdgeColors holds the edge-color sets the graph
        // allows, as read from the network.
        TCustomHashSet<Motif> setMotifs = mm.censusGraph(minFreq, condEdgeColors);           
        double endInput = System.currentTimeMillis();
        
        double startAnal = System.currentTimeMillis();
        EDDModel edd = new EDDModel(net, maxMotifSize, approx);
        // The p-values are computed for the motifs in setMotifs, and this same set is what gets
        // written or printed below; approx is passed to both the model and this step so they use
        // the same mode.
        mm.computeAnalyticalPVals(edd, setMotifs, pvalAnalThresh, approx);           
        double endAnal = System.currentTimeMillis();

        // Print results
        if (outputFile != null)
        {
            // append only has an effect when writing to a file; without -or the results go to
            // standard output.
            fm.writeResults(outputFile, setMotifs, directed, false, append);  
            System.out.println("Results written to " + outputFile);
        }
        else
        {
            fm.printResults(setMotifs, directed, false);
        }
        
        // currentTimeMillis gives milliseconds, so dividing by 1000 reports seconds; for example,
        // 2500 ms becomes 2.5 secs.
        double totalTimeInput = (endInput - startInput)/1000;
        double totalTimeAnal = (endAnal - startAnal)/1000;
        
        System.out.println("\nRunning time for estimating motif frequencies: " + totalTimeInput + " secs");
        System.out.println("Running time of analytical p-values computation: " + totalTimeAnal + " secs");
    }
                
    /**
     * Prints usage for the required and optional flags; every error exit in main calls it first.
     */
    private static void printHelp()
    {
        String help = "Usage: java -jar MultiMotif.jar -n <networkFile> -q <queryFile> "
                + "[-pa <pvalAnalThresh> -f <minFrequency> -or <resultsFile> -ap]\n\n";
        help += "REQUIRED PARAMETERS:\n";
        help += "-n\tInput network file\n";
        help += "-q\tQuery file\n\n";
        help += "OPTIONAL PARAMETERS:\n";
        help += "-pa\tReturn only motifs with analytical-based p-value below this threshold (default=1.0)\n";
        help += "-f\tReturn only motifs whose frequency in the input network is greater than or equals to this value (default=1)\n";
        help += "-or\tOutput file where results will be saved (default=results.txt)\n";
        help += "-ap\tCompute approximate p-values\n";
        
        System.out.println(help);
    }
}
