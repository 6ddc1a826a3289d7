/*
 * Runs each job of the two programs on small networks whose motifs were counted by hand, then
 * checks the parsed result rows against those counts. Rows are keyed by the motif as the results
 * file writes it, in the query format. Most tests share the temporary folder and the five-node
 * undirected network, and the later tests add random folders, a PDF and separate processes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of the two programs, through their own main, on networks counted by hand.
 */
class ProgramsTest
{
    // Colour 0 nodes 0 and 3, colour 1 nodes 1, 2 and 4; 1-2 and 3-4 carry two colours.
    static final String NODES = "undirected\n5\n0 0\n1 1\n2 1\n3 0\n4 1\n";
    static final String UNDIRECTED = NODES + "0 1 0\n0 2 0\n1 2 0\n1 2 1\n2 3 0\n3 4 0\n3 4 1\n";
    // The first two queries both see the single-coloured edges, which still count once.
    static final String UNDIRECTED_QUERIES = "0,1 ----- (0,1,0,*)\n0,1 ----- (0,1,0)\n0,1,1 ----- (0,1,0)(0,2,0)(1,2,0,?)\n";
    static final String TRIANGLE = "0,1,1 ----- (0,1,0)(0,2,0)(1,2,0,1)";

    @TempDir
    Path dir;

    @Test
    void censusCountsUndirectedMotifsAsByHand() throws Exception
    {
        Map<String, String[]> rows = Runs.run(false, dir, UNDIRECTED, UNDIRECTED_QUERIES);
        assertEquals(3, rows.size());
        // Edges 0-1, 0-2 and 2-3 each join a colour-0 node to a colour-1 node with colour 0 alone,
        // which gives 3; edge 3-4 carries two colours and counts only for the next motif.
        assertEquals(3, Runs.freq(rows, "0,1 ----- (0,1,0)"));
        assertEquals(1, Runs.freq(rows, "0,1 ----- (0,1,0,1)"));
        // Only nodes 0, 1 and 2 fit, with 1-2 carrying colours 0 and 1.
        assertEquals(1, Runs.freq(rows, TRIANGLE));
        for (String[] row : rows.values())
        {
            double pVal = Double.parseDouble(row[1]);
            assertTrue(pVal > 0 && pVal <= 1, row[1]);
        }
    }

    @Test
    void censusCountsDirectedMotifsAsByHand() throws Exception
    {
        String net = "directed\n4\n0 0\n1 1\n2 1\n3 0\n0 1 0\n1 0 0\n0 2 0\n1 2 0\n1 2 1\n2 3 0\n";
        Map<String, String[]> rows = Runs.run(false, dir, net, "0,1 ----- (0,1,0)(1,0,0)\n0,1,1 ----- (0,1,0)(1,2,0,*)\n");
        // In the path query, 0->1->2 is the only walk from a colour-0 node through two colour-1
        // nodes, and its 1->2 edge carries colours 0 and 1; the instance with colour 0 alone has
        // no occurrence and yields no row.
        assertEquals(2, rows.size());
        assertEquals(1, Runs.freq(rows, "0,1 ----- (0,1,0)(1,0,0)"));
        assertEquals(1, Runs.freq(rows, "0,1,1 ----- (0,1,0)(1,2,0,1)"));
    }

    @Test
    void frequencyAndPValueThresholdsDropMotifs() throws Exception
    {
        Map<String, String[]> all = Runs.run(false, dir, UNDIRECTED, UNDIRECTED_QUERIES);
        // Of the three motifs only the single-coloured edge, with frequency 3, reaches 2.
        assertEquals(List.of("0,1 ----- (0,1,0)"), List.copyOf(Runs.run(false, dir, UNDIRECTED, UNDIRECTED_QUERIES, "-f", "2").keySet()));

        String threshold = all.get("0,1 ----- (0,1,0,1)")[1];
        Map<String, String[]> kept = Runs.run(false, dir, UNDIRECTED, UNDIRECTED_QUERIES, "-pa", threshold);
        for (Map.Entry<String, String[]> row : all.entrySet())
            assertEquals(Double.parseDouble(row.getValue()[1]) <= Double.parseDouble(threshold), kept.containsKey(row.getKey()));
    }

    @Test
    void approximateOptionGivesPoissonPValues() throws Exception
    {
        Map<String, String[]> exact = Runs.run(false, dir, UNDIRECTED, UNDIRECTED_QUERIES);
        Map<String, String[]> approx = Runs.run(false, dir, UNDIRECTED, UNDIRECTED_QUERIES, "-ap");
        assertEquals(exact.keySet(), approx.keySet());
        // The motif set is the same, but the Poisson p-value differs from the exact one.
        assertNotEquals(exact.get("0,1 ----- (0,1,0)")[1], approx.get("0,1 ----- (0,1,0)")[1]);
    }

    @Test
    void appendOptionKeepsEarlierResults() throws Exception
    {
        Path out = dir.resolve("out.txt");
        String[] args = { "-n", dir.resolve("net.txt").toString(), "-q", dir.resolve("queries.txt").toString(), "-or", out.toString(), "-af" };
        Runs.run(false, dir, UNDIRECTED, UNDIRECTED_QUERIES);
        MultiMotif.main(args);
        MultiMotif.main(args);
        // The two runs each append a header and three motif lines, giving 2 x 4 = 8 lines.
        assertEquals(8, Files.readAllLines(out).size());
    }

    @Test
    void simulationPValuesComeFromTheRandomFolder() throws Exception
    {
        Path folder = dir.resolve("random");
        Runs.run(true, dir, UNDIRECTED, UNDIRECTED_QUERIES, "-nr", "5", "-rf", folder.toString());
        assertEquals(5, folder.toFile().list().length);
        Graph random = new FileManager().readGraph(folder.resolve("random_4.txt").toString());
        // A sampled network keeps the node colours of the input network.
        assertArrayEquals(new int[] { 0, 1, 1, 0, 1 }, random.getNodeListColors());

        // Networks found there are used: the network itself, its two-coloured edge alone, no edges twice.
        Files.writeString(folder.resolve("random_0.txt"), UNDIRECTED);
        Files.writeString(folder.resolve("random_1.txt"), NODES + "3 4 0\n3 4 1\n");
        Files.writeString(folder.resolve("random_2.txt"), NODES);
        Files.writeString(folder.resolve("random_3.txt"), NODES);
        Map<String, String[]> rows = Runs.run(true, dir, UNDIRECTED, UNDIRECTED_QUERIES, "-nr", "4", "-rf", folder.toString());
        // The two-coloured edge reaches its frequency of 1 in random_0 and random_1, so 2/4; the
        // other motifs reach theirs only in random_0, so 1/4; with -ps 0.3 only the 0.5 row is
        // dropped.
        assertEquals("0.5", rows.get("0,1 ----- (0,1,0,1)")[2]);
        assertEquals("0.25", rows.get("0,1 ----- (0,1,0)")[2]);
        assertEquals("0.25", rows.get(TRIANGLE)[2]);
        rows = Runs.run(true, dir, UNDIRECTED, UNDIRECTED_QUERIES, "-nr", "4", "-rf", folder.toString(), "-ps", "0.3");
        assertEquals(Set.of("0,1 ----- (0,1,0)", TRIANGLE), rows.keySet());

        // Each edge colour is paired among its own nodes: colour 0 joins 0 and 1, colour 1 joins 2 and 3.
        Path apart = dir.resolve("apart");
        Runs.run(true, dir, "undirected\n4\n0 0\n1 0\n2 1\n3 1\n0 1 0\n2 3 1\n", "0,0 ----- (0,1,0)\n", "-nr", "20", "-rf", apart.toString());
        for (int r = 0; r < 20; r++)
        {
            Graph g = new FileManager().readGraph(apart.resolve("random_" + r + ".txt").toString());
            // An edge between nodes 0 or 1 and nodes 2 or 3 would join nodes of different colours.
            assertFalse(g.isEdge(0, 2) || g.isEdge(0, 3) || g.isEdge(1, 2) || g.isEdge(1, 3), "random_" + r);
        }
    }

    @Test
    void plotOptionWritesOnePagePdf() throws Exception
    {
        Path pdf = dir.resolve("pr.pdf");
        Runs.run(true, dir, UNDIRECTED, UNDIRECTED_QUERIES, "-nr", "5", "-op", pdf.toString());
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be searched as text.
        String content = new String(Files.readAllBytes(pdf), "ISO-8859-1");
        assertTrue(content.startsWith("%PDF-"));
        // In PDF, /Count in the page tree gives the number of pages.
        assertTrue(content.contains("/Count 1"));
    }

    @Test
    void mistakesPrintErrorAndEndWithExitCodeOne() throws Exception
    {
        String missing = dir.resolve("missing.txt").toString();
        for (String program : new String[] { "MultiMotif", "AnalyticalRepro" })
        {
            // An unknown option must fail just as an unreadable file does.
            assertFails(program, "-x");
            assertFails(program, "-n", missing, "-q", missing);
        }
    }

    private static void assertFails(String... args) throws Exception
    {
        // A separate JVM is needed because System.exit would otherwise end the test run itself.
        String java = System.getProperty("java.home") + "/bin/java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"));
        pb.command().addAll(List.of(args));
        // Merging stderr into stdout lets the "Error!" text be found whichever stream it went to.
        Process p = pb.redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertTrue(out.contains("Error!"), out);
    }
}
