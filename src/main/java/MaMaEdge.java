/*
 * Stores one edge: source and target node indices and its int attribute set.
 */
import gnu.trove.set.hash.TIntHashSet;

public class MaMaEdge {

	public int source, target;
	TIntHashSet attr;

	MaMaEdge(int source, int target, TIntHashSet attr) {
		this.source = source;
		this.target = target;
		this.attr = attr;
	}
}
