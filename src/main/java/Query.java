/*
 * Holds a motif query pattern: a fixed number of labelled nodes, and edges that each carry a set
 * of required edge labels plus a minimum and maximum multiplicity. Edges are recorded in per-node
 * out- and in-adjacency maps, and undirected queries store each edge in both directions so either
 * endpoint finds it. getDummyAutos gives the automorphisms of the bare topology.
 * getInstantiationSet uses them to expand the query, for one assignment of node labels, into every
 * concrete labelled motif the allowed edge-label sets permit, keeping one per canonical form.
 * getMatMachine returns null until setMatMachine has been called.
 */
import gnu.trove.iterator.TIntIterator;
import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TCustomHashSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.HashMap;
import java.util.Vector;

public class Query 
{
    private boolean directed;
       
    private int[] nodeLabels;
    /**
     * For each node, maps each neighbour to the set of labels on that edge; outAdjLists and
     * inAdjLists hold the same set object for an edge.
     */
    private TIntObjectHashMap<TIntHashSet>[] outAdjLists;
    private TIntObjectHashMap<TIntHashSet>[] inAdjLists;
    /**
     * For each source node, maps each neighbour to the edge's multiplicity bound; undirected
     * queries store the same bound under both node orders.
     */
    private TIntIntHashMap[] minEdgeMulti;
    private TIntIntHashMap[] maxEdgeMulti;
    
    private MatchingMachine matMachine;
    
    public Query(int numNodes, boolean directed)
    {
        this.directed = directed;
        
        nodeLabels = new int[numNodes];
        outAdjLists = new TIntObjectHashMap[numNodes];
        inAdjLists = new TIntObjectHashMap[numNodes];
        minEdgeMulti = new TIntIntHashMap[numNodes];
        maxEdgeMulti = new TIntIntHashMap[numNodes];
        for (int i = 0; i < numNodes; i++)
        {
            outAdjLists[i] = new TIntObjectHashMap<>();
            inAdjLists[i] = new TIntObjectHashMap<>();
            minEdgeMulti[i] = new TIntIntHashMap();
            maxEdgeMulti[i] = new TIntIntHashMap();
        }
    }
    
    public void addNode(int id, int nodeLabel)
    {
        nodeLabels[id] = nodeLabel;
    }
    
    /**
     * Node ids index the arrays sized in the constructor, so source and dest must lie in
     * 0..numNodes-1; adding the same pair again replaces the earlier labels and bounds.
     */
    public void addEdge(int source, int dest, TIntHashSet edgeLabels, int minMulti, int maxMulti)
    {
        outAdjLists[source].put(dest, edgeLabels);
        inAdjLists[dest].put(source, edgeLabels);
        minEdgeMulti[source].put(dest, minMulti);
        maxEdgeMulti[source].put(dest, maxMulti);
        
        if (!directed)
        {
            outAdjLists[dest].put(source, edgeLabels);
            inAdjLists[source].put(dest, edgeLabels);
            minEdgeMulti[dest].put(source, minMulti);
            maxEdgeMulti[dest].put(source, maxMulti);
        }           
    }
    
    public int[] getNodeLabels() {
        return nodeLabels;
    }
    
    public int getNumNodes() {
        return nodeLabels.length;
    }
    
    public TIntObjectHashMap[] getOutAdjLists() {
        return outAdjLists;
    }
    
    TIntObjectHashMap[] getInAdjLists() {
        return inAdjLists;
    }
    
    TIntIntHashMap[] getMaxEdgeMulti() {
        return maxEdgeMulti;
    }
    
    void setMatMachine() {
        matMachine = new MatchingMachine(outAdjLists, inAdjLists);
    }
    
    MatchingMachine getMatMachine() {
        return matMachine;
    }
    
    public boolean isDirected() {
        return directed;
    }
    
    /**
     * Builds a copy of the topology with every node labelled -1 and every edge labelled {-1}, so
     * the automorphisms found depend on structure alone; undirected edges are added once, from the
     * lower index.
     */
    Vector<int[]> getDummyAutos() {
        Motif temp = new Motif(directed,nodeLabels.length);
        int j;   
        
        for (j = 0; j < nodeLabels.length; j++)
            temp.addNode(j, -1);
        
        for (j = 0; j < nodeLabels.length; j++) 
        {
            TIntIterator it = outAdjLists[j].keySet().iterator();
            
            while (it.hasNext()) {
                int k = it.next();
               
                if (!directed && j >= k) 
                    continue;
                
                temp.addEdge(j,k, new TIntHashSet(new int[] {-1}));
             }
        }
        
        return GraphUtility.findAutomorphisms(temp);
    }
    
    TCustomHashSet<Motif> getInstantiationSet(int[] nodeComb, 
            HashMap<String, TCustomHashSet<TIntHashSet>> condEdgeLabels, int numEdgeCols, Vector<int[]> autosDummy) 
    {
        TCustomHashSet<Motif> setInst = new TCustomHashSet<>(new MotifStrategy());
        Vector<Vector<TIntHashSet>> combEdgeLabs = new Vector<>();
        
        // Edges are visited in the keySet order of outAdjLists, and undirected ones only where
        // i<j. The building loop below walks the same unchanged maps in the same order, which
        // keeps its index x aligned with the entries of combEdgeLabs.
        for(int i = 0; i < outAdjLists.length; i++) 
        {
            TIntIterator it = outAdjLists[i].keySet().iterator();
            while (it.hasNext()) 
            {
                int j = it.next();

                if (!directed && i >= j) 
                    continue;

                Vector<TIntHashSet> edgeComb = new Vector<>();
                TIntHashSet currEdges = outAdjLists[i].get(j);
                int maxMulti = maxEdgeMulti[i].get(j);
                int minMulti = minEdgeMulti[i].get(j);
                
                Vector<Integer> possEdgeLabs = new Vector<>();
                
                // Candidate extension labels are the edge labels 0..numEdgeCols-1 that this edge
                // does not already require.
                for (int k = 0; k < numEdgeCols; k++)
                {
                    if (!currEdges.contains(k)) // is k not one of the current edges, then add as possibility of extension
                        possEdgeLabs.add(k);
                }
                
                // Both bounds are reduced by the number of labels already required. For example,
                // required {0}, min 1, max 2 and numEdgeCols 3 give candidates 1 and 2, with
                // bounds 0 and 1.
                int maxPossMulti = maxMulti - currEdges.size();
                int minPossMulti = minMulti - currEdges.size();              
                
                if (maxPossMulti == 0) // If no possible extensions, just add the current set of edges
                {
                    // The key pairs the node labels assigned to the two endpoints. A label set is
                    // kept only if the network lists it for that label pair, so a pair absent from
                    // condEdgeLabels leaves this edge with no options.
                    String key = nodeComb[i] + "-" + nodeComb[j];
                    if (condEdgeLabels.containsKey(key))
                    {
                        TCustomHashSet<TIntHashSet> setPossEdges = condEdgeLabels.get(key);
                    
                        if (setPossEdges.contains(currEdges))
                        {
                            edgeComb.add(currEdges);
                        }
                    }  
                }
                else // Else first add current set of edges, unless "?" asks for more, and then all possible extensions
                {
                    Vector<TIntHashSet> possEdgeSets = MathUtility.getPowerSet(possEdgeLabs, minPossMulti, maxPossMulti);
                
                    String key = nodeComb[i] + "-" + nodeComb[j];
                    if (condEdgeLabels.containsKey(key)) 
                    {
                        TCustomHashSet<TIntHashSet> setPossEdges = condEdgeLabels.get(key);
                    
                        // The unextended label set is an option only once the minimum multiplicity
                        // is already met, that is, when minPossMulti is at most 0.
                        if (minPossMulti <= 0 && setPossEdges.contains(currEdges))
                        {
                            edgeComb.add(currEdges);
                        }
                    }  
                             
                    for (int k = 0; k < possEdgeSets.size(); k++) 
                    {
                        // Each candidate is the required labels joined with one subset from
                        // getPowerSet, and it is checked against the same allowed sets.
                        TIntHashSet newComb = new TIntHashSet();
                        newComb.addAll(currEdges);
                        newComb.addAll(possEdgeSets.get(k));
                        
                        key = nodeComb[i] + "-" + nodeComb[j];
                        if (condEdgeLabels.containsKey(key)) 
                        {
                            TCustomHashSet<TIntHashSet> setPossEdges = condEdgeLabels.get(key);
                            if (setPossEdges.contains(newComb)) 
                            {
                                edgeComb.add(newComb);
                            }
                        }                           
                    }
                }
                combEdgeLabs.add(edgeComb);
                
            }
        }  
                
        Vector<TIntHashSet[]> setEdgeCombs = new Vector<>();
        // getEdgeCombs fills setEdgeCombs with arrays holding one label set per edge, indexed in
        // the order the edges were added to combEdgeLabs.
        MathUtility.getEdgeCombs(setEdgeCombs, combEdgeLabs, 0, new TIntHashSet[combEdgeLabs.size()]);
                                    
        for(int j = 0; j < setEdgeCombs.size(); j++)
        {
            TIntHashSet[] edgeComb = setEdgeCombs.get(j);
            Motif inst = new Motif(directed,nodeComb.length);

            int k;
            for (k = 0; k < nodeComb.length; k++) // Add nodes
                inst.addNode(k,nodeComb[k]);

            int x = 0;
            for(k = 0; k < outAdjLists.length; k++)
            {
                TIntIterator it = outAdjLists[k].keySet().iterator();
                while (it.hasNext()) 
                {
                    int l = it.next();

                    if (!directed && k >= l) 
                        continue;
                    
                    inst.addEdge(k, l, edgeComb[x]);
                    x++;
                }
            }

            // Reducing each instance with the topology automorphisms makes instances that differ
            // only by a symmetry of the query equal, so setInst, hashed by MotifStrategy, keeps
            // one of each.
            Motif canon = inst.getCanonicalForm(autosDummy);
            setInst.add(canon);
        }

        return setInst;
    }
    
    @Override
    public String toString()
    {
        // Renders the node labels, then " ----- ", then each edge as (i,j,labels...). One "?" is
        // added per label still needed to reach minMulti, and a trailing "*" if more are allowed
        // up to maxMulti; for example, labels {2} with min 3 and max 4 print (0,1,2,?,?,*).
        String str = "";
        int i;
        
        for (i = 0; i < nodeLabels.length-1; i++)
            str += nodeLabels[i] + ",";
        str += nodeLabels[i] + " ----- ";
        
        for (i = 0; i < outAdjLists.length; i++)
        {
            TIntObjectHashMap<TIntHashSet> adjList = outAdjLists[i];
            TIntIterator it = adjList.keySet().iterator();
            while (it.hasNext())
            {
                int j = it.next();
                int minMulti = minEdgeMulti[i].get(j);
                int maxMulti = maxEdgeMulti[i].get(j);
                
                if (!directed && i >= j) 
                    continue;

                str+="("+i+","+j;
                TIntHashSet setEdges = adjList.get(j);
                TIntIterator itEdge = setEdges.iterator();
                while (itEdge.hasNext())
                {
                    int edgeLab = itEdge.next();
                    str += "," +edgeLab;
                }

                int k;
                for (k = setEdges.size(); k < minMulti; k++)
                    str += ",?";
                
                if (k < maxMulti)
                    str += ",*";
                
                str+=")";
            }
        }
        
        return str;
    }     
}
