import gnu.trove.iterator.TIntIterator;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Arrays;
import java.util.Vector;

/**
 * A colored motif: node colors and edges carrying color sets, with its frequency in the network
 * and the mean, variance and p-values computed for it.
 */
public class Motif 
{
    private boolean directed;
    
    private int[] nodeLabels;
    private TIntObjectHashMap<TIntHashSet>[] outAdjLists;
    private Vector<int[]> autos;
    
    private int frequency;
    private double mean;
    private double variance;
    private double pValAnal;
    private double pValSimul;
    
    public Motif(boolean directed, int numNodes)
    {
        this.directed = directed;
        
        nodeLabels = new int[numNodes];
        outAdjLists = new TIntObjectHashMap[numNodes];
        for (int i = 0; i < numNodes; i++)
            outAdjLists[i] = new TIntObjectHashMap<>();
    }
    
    public void addNode(int id, int nodeLabel)
    {
        nodeLabels[id] = nodeLabel;
    }
    
    /**
     * When undirected, both directions are stored and share the given set object.
     */
    public void addEdge(int source, int dest, TIntHashSet edgeLabels)
    {
        outAdjLists[source].put(dest, edgeLabels);
        if (!directed)
            outAdjLists[dest].put(source, edgeLabels);
    }
    
    public int[] getNodeLabels() {
        return nodeLabels;
    }
    
    public TIntObjectHashMap<TIntHashSet>[] getOutAdjLists() {
        return outAdjLists;
    }
    
    public int getNumNodes() {
        return nodeLabels.length;
    }
    
    public boolean isDirected() {
        return directed;
    }
    
    void setAutos() {
        autos = GraphUtility.findAutomorphisms(this);
    }
    
    Vector<int[]> getAutos() {
        return autos;
    }
    
    /**
     * Each permutation a moves node i to a[i]. Of the motifs these give, the smallest in the order
     * of compareTo is returned, so motifs that differ only by one of them get the same form.
     */
    Motif getCanonicalForm(Vector<int[]> autos)
    {
        Motif canon = null;
        for (int[] a : autos)
        {
            Motif perm = new Motif(directed, nodeLabels.length);
            for (int i = 0; i < nodeLabels.length; i++)
            {
                perm.addNode(a[i], nodeLabels[i]);
                TIntIterator it = outAdjLists[i].keySet().iterator();
                while (it.hasNext())
                {
                    int j = it.next();
                    perm.addEdge(a[i], a[j], outAdjLists[i].get(j));
                }
            }
            if (canon == null || perm.compareTo(canon) < 0)
                canon = perm;
        }
        return canon;
    }
    
    /**
     * Node colors first, then each ordered pair (i,j) in index order: a missing edge comes before
     * a present one, and color sets are compared in ascending order.
     */
    private int compareTo(Motif o)
    {
        int c = Arrays.compare(nodeLabels, o.nodeLabels);
        for (int i = 0; c == 0 && i < nodeLabels.length; i++)
        {
            for (int j = 0; c == 0 && j < nodeLabels.length; j++)
            {
                TIntHashSet edge1 = outAdjLists[i].get(j);
                TIntHashSet edge2 = o.outAdjLists[i].get(j);
                if (edge1 == null || edge2 == null)
                    c = Boolean.compare(edge1 != null, edge2 != null);
                else
                {
                    int[] cols1 = edge1.toArray();
                    int[] cols2 = edge2.toArray();
                    Arrays.sort(cols1);
                    Arrays.sort(cols2);
                    c = Arrays.compare(cols1, cols2);
                }
            }
        }
        return c;
    }
    
    public int getFrequency() {
        return frequency;
    }
    
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
    
    public double getMean() {
        return mean;
    }
    
    public void setMean(double mean) {
        this.mean = mean;
    }
    
    public double getVariance() {
        return variance;
    }
    
    public void setVariance(double variance) {
        this.variance = variance;
    }
    
    public double getPValAnal() {
        return pValAnal;
    }
    
    public void setPValAnal(double pValAnal) {
        this.pValAnal = pValAnal;
    }
    
    public double getPValSimul() {
        return pValSimul;
    }
    
    public void setPValSimul(double pValSimul) {
        this.pValSimul = pValSimul;
    }
}
