/*
 * Stores a graph whose nodes each carry one integer color and whose edges each carry a set of
 * integer colors, kept as per-node out- and in-adjacency maps from neighbor id to color set.
 * Callers fill it with addNode and addEdge, then call setListEdgeCols so that every distinct
 * edge-color set gets an integer ID. getMultiColorDegDistr looks up those IDs, so it needs that
 * registration to have run after the last edge was added. The other statistics methods read node
 * colors and the out-adjacency maps directly, and the copy constructor shares the source graph's
 * edge-color registry.
 */
import gnu.trove.iterator.TIntIterator;
import gnu.trove.map.custom_hash.TObjectIntCustomHashMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TCustomHashSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.HashMap;
import java.util.Vector;

/*
 * Class that models a multicolored graph (or network)
 */
public class Graph {

    /**
     * When false, addEdge also records the reverse edge, so every edge appears in both directions
     * in both adjacency arrays.
     */
    private boolean directed;

    private String name; // the name of the Graph

    /**
     * Indexed by node id; each map goes from neighbor id to that edge's color set, and the in-list
     * entry of an edge holds the same set object as its out-list entry.
     */
    private TIntObjectHashMap<TIntHashSet>[] outAdjList; // the out-neighbors and the semantic labels of edges
                                                         // (multiple labels)

    private TIntObjectHashMap<TIntHashSet>[] inAdjList; // the in-neighbors and the semantic labels of edges (multiple
                                                        // labels)

    private int[] nodeListColors; // Color of each node

    /**
     * Equals the largest color passed to addNode plus one, so colors 0 and 3 give 4 even if 1 and
     * 2 are never used.
     */
    private int numNodeCols; // Number of colors associated to nodes

    private int numEdgeCols; // Number of colors associated to edges

    /**
     * A set's position here equals the ID that mapEdgeColsIds gives it, because setListEdgeCols
     * appends to both together.
     */
    private Vector<TIntHashSet> listEdgeCols; // Collection of multiple-edge colors

    /**
     * Sets that IntHashSetStrategy treats as equal share one key, so equal color sets held by
     * different edges get the same ID.
     */
    private TObjectIntCustomHashMap<TIntHashSet> mapEdgeColsIds; // To map each sort of multiple edge colors to an
                                                                 // unique ID

    private int maxMultiplicity;

    /**
     * Node ids must lie in 0..numNodes-1, since the arrays are sized once here and never grow;
     * every node starts with color 0.
     */
    public Graph(boolean directed, int numNodes) {
        this.directed = directed;
        outAdjList = new TIntObjectHashMap[numNodes];
        inAdjList = new TIntObjectHashMap[numNodes];
        nodeListColors = new int[numNodes];
        listEdgeCols = new Vector<TIntHashSet>();
        mapEdgeColsIds = new TObjectIntCustomHashMap<TIntHashSet>(new IntHashSetStrategy());
        for (int i = 0; i < numNodes; i++) {
            outAdjList[i] = new TIntObjectHashMap<TIntHashSet>();
            inAdjList[i] = new TIntObjectHashMap<TIntHashSet>();
        }
    }

    /**
     * Builds a graph with the same node count, direction flag, name and edge-color registry but no
     * edges; the registry objects are shared with net, so registering sets in either graph changes
     * both.
     */
    public Graph(Graph net) {
        this.directed = net.isDirected();
        int nodesNet = net.getNumNodes();
        outAdjList = new TIntObjectHashMap[nodesNet];
        inAdjList = new TIntObjectHashMap[nodesNet];
        nodeListColors = new int[nodesNet];
        listEdgeCols = net.getListEdgeCols();
        mapEdgeColsIds = net.getMapEdgeColsIds();
        maxMultiplicity = net.getMaxMultiplicity();
        name = net.getName();

        for (int i = 0; i < nodesNet; i++) {
            outAdjList[i] = new TIntObjectHashMap<TIntHashSet>();
            inAdjList[i] = new TIntObjectHashMap<TIntHashSet>();
        }

    }

    /**
     * colorNode must be nonnegative and id within range; calling it twice for a node overwrites
     * the color but never lowers numNodeCols.
     */
    public void addNode(int id, int colorNode) {
        nodeListColors[id] = colorNode;
        if (colorNode + 1 > numNodeCols)
            numNodeCols = colorNode + 1;
    }

    /**
     * For a new edge, the out and in entries share one set, so adding colors later through either
     * map changes both.
     */
    public void addEdge(int source, int dest, int colEdge) {

        if (!outAdjList[source].containsKey(dest)) { // Edge non-existent
            TIntHashSet setCols = new TIntHashSet();
            setCols.add(colEdge);
            outAdjList[source].put(dest, setCols);
            inAdjList[dest].put(source, setCols);
            // In the undirected case, the reverse direction gets its own set only when it is
            // absent; for a self-loop (source == dest) the put above has already created it, so
            // nothing more is added.
            if (!directed) {
                if (!outAdjList[dest].containsKey(source)) {
                    TIntHashSet setCols2 = new TIntHashSet();
                    setCols2.add(colEdge);
                    outAdjList[dest].put(source, setCols2);
                    inAdjList[source].put(dest, setCols2);
                }
            }
        }
        else { // Edge already exists
            // Adding to both sets is harmless when they are the same object, because a set ignores
            // the duplicate color.
            TIntHashSet setColsEdgePart = outAdjList[source].get(dest);
            setColsEdgePart.add(colEdge);
            setColsEdgePart = inAdjList[dest].get(source);
            setColsEdgePart.add(colEdge);
            // Assumes the reverse entries exist, which holds when every edge of an undirected
            // graph was created through this class.
            if (!directed) {
                setColsEdgePart = outAdjList[dest].get(source);
                setColsEdgePart.add(colEdge);
                setColsEdgePart = inAdjList[source].get(dest);
                setColsEdgePart.add(colEdge);
            }

        }
    }

    /**
     * Stores the caller's set object under every direction without copying it, so later changes to
     * that set change the edge, and any colors already on the edge are replaced.
     */
    public void addEdge(int source, int dest, TIntHashSet setColsEdge) {
        outAdjList[source].put(dest, setColsEdge);
        inAdjList[dest].put(source, setColsEdge);
        if (!directed) {
            outAdjList[dest].put(source, setColsEdge);
            inAdjList[source].put(dest, setColsEdge);
        }
    }

    /**
     * In an undirected graph this is true for both orders of a pair added with addEdge.
     */
    public boolean isEdge(int source, int dest) {
        return (outAdjList[source].containsKey(dest));
    }

    /**
     * Returns the size fixed at construction, not the number of addNode calls.
     */
    public int getNumNodes() {
        return (outAdjList.length);
    }

    /**
     * Registers edge-color sets without clearing earlier registrations, so calling it again keeps
     * old IDs and appends only sets not yet seen; maxMultiplicity is recomputed as the largest set
     * size.
     */
    void setListEdgeCols() {
        maxMultiplicity = 0;
        for (int i = 0; i < outAdjList.length; i++) {
            TIntIterator it = outAdjList[i].keySet().iterator();
            while (it.hasNext()) {
                int adjNode = it.next();
                TIntHashSet setEdgeCols = outAdjList[i].get(adjNode);

                if (setEdgeCols.size() > maxMultiplicity)
                    maxMultiplicity = setEdgeCols.size();

                // Reading the size before the check gives a new set the next free ID; for edges
                // with sets {1}, {1,2}, {1} the IDs are 0, 1, and the second {1} is skipped.
                int index = mapEdgeColsIds.size();
                if (!mapEdgeColsIds.containsKey(setEdgeCols)) {
                    mapEdgeColsIds.put(setEdgeCols, index);
                    listEdgeCols.add(setEdgeCols);
                }
            }
        }
    }

    public Vector<TIntHashSet> getListEdgeCols() {
        return listEdgeCols;
    }

    public TObjectIntCustomHashMap<TIntHashSet> getMapEdgeColsIds() {
        return mapEdgeColsIds;
    }

    public int[] getNodeListColors() {
        return nodeListColors;
    }

    public TIntObjectHashMap[] getOutAdjList() {
        return outAdjList;
    }

    public TIntObjectHashMap[] getInAdjList() {
        return inAdjList;
    }

    public boolean isDirected() {
        return directed;
    }

    /*
     * Returns a 3D array that contains the multicolor degree distribution by node
     * color, by sort of edge color, and by direction (position 0: out and position
     * 1: in)
     */
    TIntDoubleHashMap[][][] getMultiColorDegDistr() {

        // Shadows the numEdgeCols field: the number of registered sets is used, not the value
        // passed to setNumEdgeCols.
        int numEdgeCols = mapEdgeColsIds.size();

        TIntDoubleHashMap[][][] multiDegDistr = new TIntDoubleHashMap[2][numNodeCols][numEdgeCols];

        for (int i = 0; i < multiDegDistr.length; i++) {
            for (int j = 0; j < multiDegDistr[i].length; j++) {
                for (int k = 0; k < multiDegDistr[i][j].length; k++) {
                    multiDegDistr[i][j][k] = new TIntDoubleHashMap();
                }
            }
        }

        // Counts the total number of nodes for each color
        int[] numTotalNodes = new int[numNodeCols];

        // For each node, count its edges per registered color set, then add 1 to the bin for that
        // count; zero counts are recorded too, so each node adds one entry per direction and color
        // set.
        for (int i = 0; i < outAdjList.length; i++) {
            int colNode = nodeListColors[i];
            numTotalNodes[colNode]++;

            int[] degDistrNodeOut = new int[numEdgeCols]; // Array that counts the degree for each edge color
            int[] degDistrNodeIn = new int[numEdgeCols]; // Array that counts the degree for each edge color

            // Out-adjacency list
            TIntIterator it = outAdjList[i].keySet().iterator();
            while (it.hasNext()) {
                int adjNode = it.next();
                TIntHashSet setEdgeCols = outAdjList[i].get(adjNode); // Contains the distinct colors for a given edge
                // The set must already be registered by setListEdgeCols, otherwise no valid ID
                // exists for it.
                int posCol = mapEdgeColsIds.get(setEdgeCols);
                degDistrNodeOut[posCol]++;
            }
            for (int k = 0; k < degDistrNodeOut.length; k++) {
                // adjustOrPutValue adds 1.0 to an existing degree bin or creates it with 1.0.
                multiDegDistr[0][colNode][k].adjustOrPutValue(degDistrNodeOut[k], 1.0, 1.0);
            }

            // In-adjacency list
            it = inAdjList[i].keySet().iterator();
            while (it.hasNext()) {
                int adjNode = it.next();
                TIntHashSet setEdgeCols = inAdjList[i].get(adjNode); // Contains the distinct colors for a given edge
                int posCol = mapEdgeColsIds.get(setEdgeCols);
                degDistrNodeIn[posCol]++;

            }
            for (int k = 0; k < degDistrNodeIn.length; k++) {
                multiDegDistr[1][colNode][k].adjustOrPutValue(degDistrNodeIn[k], 1.0, 1.0);
            }

        }

        // Converting the multiColorDegDistr to probability form, by color-edge for a same node
        for (int i = 0; i < multiDegDistr.length; i++) {
            for (int j = 0; j < multiDegDistr[i].length; j++) {
                for (int k = 0; k < multiDegDistr[i][j].length; k++) {
                    TIntIterator it = multiDegDistr[i][j][k].keySet().iterator();
                    while (it.hasNext()) {
                        int deg = it.next();
                        double valDeg = multiDegDistr[i][j][k].get(deg);
                        // Dividing by the nodes of color j turns counts into fractions; for
                        // example, with two nodes of color 0, one having two out-edges with set ID
                        // 0 and one having none, bin [0][0][0] becomes {2: 0.5, 0: 0.5}.
                        if (numTotalNodes[j] != 0) {
                            valDeg = valDeg / numTotalNodes[j];
                            multiDegDistr[i][j][k].put(deg, valDeg);
                        }
                    }
                }
            }
        }

        return multiDegDistr;
    }

    /**
     * Gives the fraction of nodes per color; colors [0, 0, 1] give [2/3, 1/3].
     */
    public double[] getFreqNodeColors() {
        int numNodes = outAdjList.length;
        double[] freqColors = new double[numNodeCols];
        for (int i = 0; i < nodeListColors.length; i++) {
            freqColors[nodeListColors[i]] += 1;
        }
        for (int i = 0; i < freqColors.length; i++) {
            freqColors[i] /= numNodes;
        }
        return freqColors;
    }

    /**
     * Keys are "sourceColor-destColor" strings such as "0-2", and values hold the distinct
     * edge-color sets seen between those node colors; undirected edges are counted in both
     * directions, so a pair appears under both orders of the key.
     */
    HashMap<String, TCustomHashSet<TIntHashSet>> getCondEdgeColors() {
        HashMap<String, TCustomHashSet<TIntHashSet>> condEdgeCols = new HashMap<String, TCustomHashSet<TIntHashSet>>();

        for (int i = 0; i < outAdjList.length; i++) {

            int colorSource = nodeListColors[i];

            TIntIterator it = outAdjList[i].keySet().iterator();
            while (it.hasNext()) {
                int adjNode = it.next();
                int colorDest = nodeListColors[adjNode];
                TIntHashSet setEdgeCols = outAdjList[i].get(adjNode);
                String key = colorSource + "-" + colorDest;
                if (condEdgeCols.containsKey(key)) {
                    TCustomHashSet<TIntHashSet> setMultiEdges = condEdgeCols.get(key);
                    setMultiEdges.add(setEdgeCols);
                }
                else {
                    TCustomHashSet<TIntHashSet> setMultiEdges = new TCustomHashSet<TIntHashSet>(new IntHashSetStrategy());
                    setMultiEdges.add(setEdgeCols);
                    condEdgeCols.put(key, setMultiEdges);
                }
            }

        }

        return condEdgeCols;

    }

    /**
     * Same grouping as getCondEdgeColors, keyed only by the source node's color.
     */
    HashMap<Integer, TCustomHashSet<TIntHashSet>> getCondEdgeColorsBySource() {

        HashMap<Integer, TCustomHashSet<TIntHashSet>> condEdgeCols = new HashMap<Integer, TCustomHashSet<TIntHashSet>>();

        for (int i = 0; i < outAdjList.length; i++) {

            int colorSource = nodeListColors[i];

            TIntIterator it = outAdjList[i].keySet().iterator();
            while (it.hasNext()) {
                int adjNode = it.next();
                TIntHashSet setEdgeCols = outAdjList[i].get(adjNode);
                if (condEdgeCols.containsKey(colorSource)) {
                    TCustomHashSet<TIntHashSet> setMultiEdges = condEdgeCols.get(colorSource);
                    setMultiEdges.add(setEdgeCols);
                }
                else {
                    TCustomHashSet<TIntHashSet> setMultiEdges = new TCustomHashSet<TIntHashSet>(new IntHashSetStrategy());
                    setMultiEdges.add(setEdgeCols);
                    condEdgeCols.put(colorSource, setMultiEdges);
                }

            }

        }
        return condEdgeCols;
    }

    public int getNumNodeCols() {
        return numNodeCols;
    }

    public int getMaxMultiplicity() {
        return maxMultiplicity;
    }

    /**
     * Prints one line per node as "(id,color) --> " followed by "(dest,color,...)" per edge, in
     * the iteration order of the hash maps and sets.
     */
    @Override
    public String toString() {
        String str = "";
        for (int i = 0; i < outAdjList.length; i++) {
            str += "(" + i + "," + nodeListColors[i] + ") --> "; // Source Node and Node color

            TIntIterator it = outAdjList[i].keySet().iterator();
            while (it.hasNext()) {
                int dest = it.next();
                str += "(" + dest;
                // To iterate the color labels of the edge
                TIntHashSet setEdgeCols = outAdjList[i].get(dest);
                TIntIterator itCols = setEdgeCols.iterator();
                while (itCols.hasNext()) {
                    int lab = itCols.next();
                    str += "," + lab;
                }
                str += ") ";
            }
            str += "\n";
        }
        return str;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    /**
     * Stores a count that getMultiColorDegDistr does not use; it takes its count from
     * mapEdgeColsIds.
     */
    void setNumEdgeCols(int numEdgeCols) {
        this.numEdgeCols = numEdgeCols;
    }

    int getNumEdgeCols() {
        return numEdgeCols;
    }

}
