import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TIntHashSet;
import gnu.trove.strategy.HashingStrategy;

import java.util.Arrays;

/**
 * Hashing and equality for motif sets, from the node colors and the color set of every ordered
 * node pair, read in index order so that equal motifs built in different orders hash alike.
 */
public class MotifStrategy implements HashingStrategy<Motif>
{
    @Override
    public int computeHashCode(Motif o)
    {
        int h = 31;
        int[] nodeLabs = o.getNodeLabels();
        TIntObjectHashMap<TIntHashSet>[] outAdjLists = o.getOutAdjLists();
        
        for (int i = 0; i < nodeLabs.length; i++)
            h ^= (h << 5) + (h >> 2) + nodeLabs[i];
        
        for (int i = 0; i < outAdjLists.length; i++)
        {
            for (int j = 0; j < outAdjLists.length; j++)
            {
                TIntHashSet edge = outAdjLists[i].get(j);
                if (edge != null)
                    h ^= (h << 5) + (h >> 2) + j + edge.hashCode();
            }
        }
        
        return h;
    }

    @Override
    public boolean equals(Motif o1, Motif o2)
    {
        // Motifs with different node counts differ here already.
        if (!Arrays.equals(o1.getNodeLabels(), o2.getNodeLabels()))
            return false;
        
        TIntObjectHashMap<TIntHashSet>[] adjLists1 = o1.getOutAdjLists();
        TIntObjectHashMap<TIntHashSet>[] adjLists2 = o2.getOutAdjLists();
        
        for (int i = 0; i < adjLists1.length; i++)
        {
            for (int j = 0; j < adjLists1.length; j++)
            {
                TIntHashSet edge1 = adjLists1[i].get(j);
                TIntHashSet edge2 = adjLists2[i].get(j);
                
                if (edge1 == null ? edge2 != null : !edge1.equals(edge2))
                    return false;
            }
        }
        
        return true;
    }
}
