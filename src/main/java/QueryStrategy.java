/*
 * Defines hashing and equality for Query objects so that Trove custom-hash sets can hold them by
 * content. Both compare node labels in index order and, for each node pair, the edge label set and
 * the maximum multiplicity. Minimum multiplicities are not used, and equality also compares
 * in-adjacency for directed queries.
 */
import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TIntHashSet;
import gnu.trove.strategy.HashingStrategy;

public class QueryStrategy implements HashingStrategy<Query>
{    
    @Override
    public int computeHashCode(Query o)
    {
        // Each value is mixed in with h ^= (h<<5) + (h>>2) + value from a seed of 31, so the
        // result depends on the order of the labels and not just on which labels are present.
        int h = 31;
        int[] nodeLabs = o.getNodeLabels();
        TIntObjectHashMap<TIntHashSet>[] outAdjLists = o.getOutAdjLists();
        TIntIntHashMap[] edgeMulti = o.getMaxEdgeMulti();
        
        for (int i = 0; i < nodeLabs.length; i++)
            h ^= (h << 5) + (h >> 2) + nodeLabs[i];
        
        for (int i = 0; i < outAdjLists.length; i++)
        {
            TIntObjectHashMap<TIntHashSet> adjList = outAdjLists[i];
            // Neighbours are read in index order, not the map's own order, so equal queries hash alike.
            for (int j = 0; j < outAdjLists.length; j++)
            {
                if (adjList.containsKey(j))
                    h ^= (h << 5) + (h >> 2) + adjList.get(j).hashCode() + edgeMulti[i].get(j);
            }
        }
        
        return h;
    }

    @Override
    public boolean equals(Query o1, Query o2)
    {
        int[] nodeLabs1 = o1.getNodeLabels();
        int[] nodeLabs2 = o2.getNodeLabels();
        int i,j;

        // Equal label counts mean both queries have the same node count, so o2's adjacency arrays
        // can safely be indexed with o1's bounds below.
        if (nodeLabs1.length != nodeLabs2.length)
            return false;

        for(i = 0; i < nodeLabs1.length; i++)
        {
            if (nodeLabs1[i] != nodeLabs2[i])
                return false;
        }  
       
        TIntObjectHashMap[] adjListsOut1 = o1.getOutAdjLists();
        TIntObjectHashMap[] adjListsIn1 = o1.getInAdjLists();
        TIntIntHashMap[] edgeMulti1 = o1.getMaxEdgeMulti();
        
        TIntObjectHashMap[] adjListsOut2 = o2.getOutAdjLists();
        TIntObjectHashMap[] adjListsIn2 = o2.getInAdjLists();
        TIntIntHashMap[] edgeMulti2 = o2.getMaxEdgeMulti();
        
        for (i = 0; i < adjListsOut1.length; i++)
        {
            for (j = 0; j < adjListsOut1.length; j++)
            { 
                TIntHashSet edge1 = (TIntHashSet) adjListsOut1[i].get(j);
                TIntHashSet edge2 = (TIntHashSet) adjListsOut2[i].get(j);
                
                // For a pair to match, it must be absent from both queries, or present in both
                // with equal label sets and equal maximum multiplicities; a pair present in only
                // one query returns false.
                if ((edge1 != null && edge2 != null))
                {
                    if (edgeMulti1[i].get(j) != edgeMulti2[i].get(j) || !edge1.equals(edge2))
                        return false;
                }
                else if (edge1 == null && edge2 != null ||
                         edge1 != null)
                    return false;
                
                // Undirected queries already mirror every edge in their out-lists, so only
                // directed queries need their in-lists compared.
                if (o1.isDirected())
                {
                    edge1 = (TIntHashSet) adjListsIn1[i].get(j);
                    edge2 = (TIntHashSet) adjListsIn2[i].get(j);
                    
                    if ((edge1 != null && edge2 != null))
                    {
                        if (edgeMulti1[i].get(j) != edgeMulti2[i].get(j) || !edge1.equals(edge2))
                            return false;
                    }
                    else if (edge1 == null && edge2 != null ||
                             edge1 != null)
                        return false;
                }
            }
        }
     
        return true;
    }
}
