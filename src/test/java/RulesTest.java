/*
 * Checks, on small hand-built networks and queries, the rules that the motif census and its
 * statistics rely on. These are that each occurrence of a symmetric shape is counted once, and
 * that edge color sets match fixed colors, ? and *. Queries must print back as they were read, and
 * equal queries and motifs must compare and hash alike. The EDD mean and the tail p-values must
 * match hand-worked numbers. Census tests go through Runs, which writes the inputs into the test's
 * temporary folder and reads the results file back; the other tests call the graph, motif and math
 * classes directly.
 */
import static org.junit.jupiter.api.Assertions.*;

import gnu.trove.set.hash.TIntHashSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the census and the p-values rest on.
 */
class RulesTest
{
    /**
     * JUnit fills this with a new temporary folder for each test, so one test's network, query and
     * result files never reach another.
     */
    @TempDir
    Path dir;

    private Map<String, String[]> census(String net, String query) throws Exception
    {
        return Runs.run(false, dir, net, query + "\n");
    }

    /**
     * Fails unless the census gave exactly one motif row, printing the keys it did give, and
     * returns that row's first column, the frequency.
     */
    private int onlyFreq(String net, String query) throws Exception
    {
        Map<String, String[]> rows = census(net, query);
        assertEquals(1, rows.size(), rows.keySet().toString());
        return Integer.parseInt(rows.values().iterator().next()[0]);
    }

    @Test
    void symmetricShapesCountEachOccurrenceOnce() throws Exception
    {
        // Node lines give an id and a color, and edge lines give the endpoints and a color. K4 has
        // 4 triangles, 12 two-edge paths (4 centres times 3 leaf pairs), 4 three-leaf stars and 3
        // four-cycles, so no count is multiplied by the shape's automorphisms.
        String k4 = "undirected\n4\n0 0\n1 0\n2 0\n3 0\n0 1 0\n0 2 0\n0 3 0\n1 2 0\n1 3 0\n2 3 0\n";
        assertEquals(4, onlyFreq(k4, "0,0,0 ----- (0,1,0)(1,2,0)(0,2,0)"));
        assertEquals(12, onlyFreq(k4, "0,0,0 ----- (0,1,0)(1,2,0)"));
        assertEquals(4, onlyFreq(k4, "0,0,0,0 ----- (0,1,0)(0,2,0)(0,3,0)"));
        assertEquals(3, onlyFreq(k4, "0,0,0,0 ----- (0,1,0)(1,2,0)(2,3,0)(0,3,0)"));
        // Every pair is joined both ways, so the directed 3-cycle occurs as 0→1→2→0 and as
        // 0→2→1→0. The three rotations of each are one occurrence, which gives 2.
        String bothWays = "directed\n3\n0 0\n1 0\n2 0\n0 1 0\n1 2 0\n2 0 0\n1 0 0\n2 1 0\n0 2 0\n";
        assertEquals(2, onlyFreq(bothWays, "0,0,0 ----- (0,1,0)(1,2,0)(2,0,0)"));
    }

    @Test
    void multiColoredEdgesFollowFixedColorsAnyAndStar() throws Exception
    {
        // Pair 0-1 carries {0}, pair 1-2 carries {0,1} and pair 2-3 carries {1}. The keys show the
        // matching rules: a fixed color matches only that exact set, a trailing * also allows
        // extra colors or none, a trailing ? needs exactly one extra color, and a lone ? matches
        // any single color.
        String net = "undirected\n4\n0 0\n1 0\n2 0\n3 0\n0 1 0\n1 2 0\n1 2 1\n2 3 1\n";
        assertEquals(Set.of("0,0 ----- (0,1,0)"), census(net, "0,0 ----- (0,1,0)").keySet());
        assertEquals(Set.of("0,0 ----- (0,1,0)", "0,0 ----- (0,1,0,1)"), census(net, "0,0 ----- (0,1,0,*)").keySet());
        assertEquals(Set.of("0,0 ----- (0,1,0,1)"), census(net, "0,0 ----- (0,1,0,?)").keySet());
        assertEquals(Set.of("0,0 ----- (0,1,0)", "0,0 ----- (0,1,1)"), census(net, "0,0 ----- (0,1,?)").keySet());
        // Only the path 1-2-3 fits, since its first edge {0,1} matches 0,* and its second is
        // exactly {1}. Around node 1 the second edge is {0,1}, not {1}.
        assertEquals(1, onlyFreq(net, "0,0,0 ----- (0,1,0,*)(1,2,1)"));
    }

    @Test
    void queriesRoundTripThroughToString() throws Exception
    {
        // Compared as sets, so the order in which readQueries returns the queries does not matter.
        Set<String> lines = Set.of("0,1,1 ----- (0,1,0)(1,2,0,?,*)", "1,0,2 ----- (0,1,?)(1,2,2)");
        Path file = dir.resolve("queries.txt");
        Files.writeString(file, String.join("\n", lines));
        Set<String> printed = new HashSet<>();
        for (Query q : new FileManager().readQueries(file.toString(), false, 3))
            printed.add(q.toString());
        assertEquals(lines, printed);
    }

    @Test
    void equalQueriesHashAlikeAndNodeCountsTellQueriesApart()
    {
        // In a 25-node cycle, node 0's neighbours 1 and 24 share a slot of its neighbour map, so
        // adding the edges forth or back leaves that map in different iteration orders.
        Query forth = new Query(25, false), back = new Query(25, false);
        forth.addEdge(0, 1, cols(1), 1, 1);
        // forth inserts 0-1 first and then 1-2 up to 24-0. back inserts 24-0 down to 1-2 and 0-1
        // last, so both hold the same edge set.
        for (int i = 1; i < 25; i++)
        {
            forth.addEdge(i, (i + 1) % 25, cols(0), 1, 1);
            back.addEdge(25 - i, (26 - i) % 25, cols(0), 1, 1);
        }
        back.addEdge(0, 1, cols(1), 1, 1);
        QueryStrategy strategy = new QueryStrategy();
        assertTrue(strategy.equals(forth, back));
        assertEquals(strategy.computeHashCode(forth), strategy.computeHashCode(back));

        // Queries with 2 and 3 nodes must differ in both argument orders, so equals cannot only
        // look up one query's edges in the other.
        Query edge = new Query(2, false), path = new Query(3, false);
        edge.addEdge(0, 1, cols(0), 1, 1);
        path.addEdge(0, 1, cols(0), 1, 1);
        path.addEdge(1, 2, cols(0), 1, 1);
        assertFalse(strategy.equals(edge, path));
        assertFalse(strategy.equals(path, edge));
    }

    private static TIntHashSet cols(int... cols)
    {
        return new TIntHashSet(cols);
    }

    /**
     * Builds the three-node path 0-1-2 with the given node colors and a color set on each of its
     * two edges.
     */
    private static Motif path(int[] nodeCols, TIntHashSet first, TIntHashSet second)
    {
        Motif m = new Motif(false, 3);
        for (int i = 0; i < 3; i++)
            m.addNode(i, nodeCols[i]);
        m.addEdge(0, 1, first);
        m.addEdge(1, 2, second);
        return m;
    }

    @Test
    void motifsEqualUpToSymmetryShareOneCanonicalForm()
    {
        // The uncolored path (node colors -1, empty edge sets) has two automorphisms, the identity
        // and the swap of the ends, and the canonical forms below are taken over both.
        Vector<int[]> autos = GraphUtility.findAutomorphisms(path(new int[] { -1, -1, -1 }, cols(), cols()));
        assertEquals(2, autos.size());
        Motif canon = path(new int[] { 0, 1, 2 }, cols(0), cols(1)).getCanonicalForm(autos);
        // swapped is canon read from the other end, so the two must share a form. other keeps the
        // node colors but swaps the edge colors, which no end swap produces.
        Motif swapped = path(new int[] { 2, 1, 0 }, cols(1), cols(0)).getCanonicalForm(autos);
        Motif other = path(new int[] { 0, 1, 2 }, cols(1), cols(0)).getCanonicalForm(autos);
        MotifStrategy strategy = new MotifStrategy();
        assertTrue(strategy.equals(canon, swapped));
        assertEquals(strategy.computeHashCode(canon), strategy.computeHashCode(swapped));
        assertFalse(strategy.equals(canon, other));
    }

    @Test
    void nonRedundantPermutationsOfASymmetricPath()
    {
        // 3 fits the 6 orderings of three nodes divided by the path's 2 automorphisms.
        assertEquals(3, GraphUtility.getNonRedPerm(path(new int[] { 0, 0, 0 }, cols(0), cols(0))).size());
    }

    private static Graph pathNetwork(int numNodes)
    {
        Graph net = new Graph(false, numNodes);
        for (int i = 0; i < numNodes; i++)
            net.addNode(i, 0);
        for (int i = 1; i < numNodes; i++)
            net.addEdge(i - 1, i, 0);
        net.setListEdgeCols();
        return net;
    }

    @Test
    void overlapCoefficientsForFiveNodesAndPairs()
    {
        // Of the 10 × 10 ordered pairs of 2-node sets from 5 nodes, 30 share no node (10 × 3), 60
        // share one (10 × 6) and 10 are the same set.
        assertArrayEquals(new double[] { 30, 60, 10 }, new EDDModel(pathNetwork(5), 2, false).getCoeffOverlap(2), 1e-9);
    }

    @Test
    void eddMeanOfAnEdgeInAThreeNodePath()
    {
        // degrees 1, 2, 1: gamma = 1/(2 * 4/3) = 3/8, first moment 4/3, so P = 3/8 * 16/9 = 2/3
        // and the mean is C(3,2) * 1 * 2/3 = 2
        Motif edge = new Motif(false, 2);
        edge.addEdge(0, 1, cols(0));
        EDDModel edd = new EDDModel(pathNetwork(3), 2, false);
        assertEquals(2.0, edd.computeMean(edge, GraphUtility.getNonRedPerm(edge).size()), 1e-12);
    }

    @Test
    void poissonAndPolyaAeppliTails()
    {
        // With mean 1 and observed 2, P(X ≥ 2) = 1 − e^-1 − e^-1 = 1 − 2/e. When the variance
        // equals the mean, the Polya-Aeppli tail must collapse to the Poisson one.
        assertEquals(1 - 2 / Math.E, MathUtility.getPoissonPVal(1, 2), 1e-12);
        assertEquals(MathUtility.getPoissonPVal(1, 2), MathUtility.getPolyaAeppliPVal(1, 1, 2), 1e-12);
        // mean 3, variance 7: lambda = 1.8, a = 0.4
        double l = 1.8, a = 0.4, p0 = Math.exp(-l);
        // p0, p1 and p2 are the Polya-Aeppli probabilities of 0, 1 and 2, so an observation of 3
        // gives their complement.
        double p1 = l * (1 - a) * p0, p2 = p0 * (l * a * (1 - a) + l * l * (1 - a) * (1 - a) / 2);
        assertEquals(1 - p0 - p1 - p2, MathUtility.getPolyaAeppliPVal(3, 7, 3), 1e-12);
        // Observing 0 covers the whole distribution, so the p-value is exactly 1.
        assertEquals(1.0, MathUtility.getPolyaAeppliPVal(3, 7, 0));
        // e^-3000 underflows in doubles
        assertEquals(0.5, MathUtility.getPoissonPVal(3000, 3000), 0.01);
        assertEquals(0.5, MathUtility.getPolyaAeppliPVal(3000, 6000, 3000), 0.1);
    }
}
