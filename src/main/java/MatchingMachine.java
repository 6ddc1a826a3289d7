import gnu.trove.iterator.TIntIterator;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Arrays;
import java.util.Vector;

// search plan of a query: the order in which its nodes are matched, where the candidates of each node come from, the edges to
// check and the symmetry conditions, so that each occurrence of the query's shape is found once
public class MatchingMachine {

	int[] order; // the query node matched at each step
	int[] parent; // from step 1: a node placed earlier and adjacent to that step's node
	boolean[] parentOut; // true when the candidates are the out-neighbours of the parent's image, false for its in-neighbours
	Vector<MaMaEdge>[] edges; // the query edges between each step's node and the nodes placed before it
	Vector<int[]>[] symConds; // pairs {i, k} checked at each step: image(i) < image(k)

	MatchingMachine(TIntObjectHashMap[] out, TIntObjectHashMap[] in) {
		int n = out.length;
		order = new int[n];
		parent = new int[n];
		parentOut = new boolean[n];
		edges = new Vector[n];
		symConds = new Vector[n];
		int[] step = new int[n]; // the step at which each node is placed, -1 before
		Arrays.fill(step, -1);
		for (int s = 0; s < n; s++) {
			// the node with the most neighbours first, then the unplaced node with the most placed neighbours
			int next = -1, maxNeighs = -1;
			for (int x = 0; x < n; x++) {
				if (step[x] != -1)
					continue;
				int numNeighs = 0;
				for (int y = 0; y < n; y++)
					if ((out[x].containsKey(y) || in[x].containsKey(y)) && (s == 0 || step[y] != -1))
						numNeighs++;
				if (numNeighs > maxNeighs) {
					next = x;
					maxNeighs = numNeighs;
				}
			}
			order[s] = next;
			step[next] = s;
			parent[s] = -1;
			edges[s] = new Vector<MaMaEdge>();
			symConds[s] = new Vector<int[]>();
			for (int t = 0; t < s; t++) {
				int p = order[t];
				if (out[p].containsKey(next))
					edges[s].add(new MaMaEdge(p, next, (TIntHashSet) out[p].get(next)));
				if (out[next].containsKey(p))
					edges[s].add(new MaMaEdge(next, p, (TIntHashSet) out[next].get(p)));
				if (parent[s] == -1 && !edges[s].isEmpty()) {
					parent[s] = p;
					parentOut[s] = out[p].containsKey(next);
				}
			}
		}

		// the bare topology, as Query.getDummyAutos builds it
		Motif bare = new Motif(true, n);
		for (int x = 0; x < n; x++) {
			bare.addNode(x, -1);
			TIntIterator it = out[x].keySet().iterator();
			while (it.hasNext())
				bare.addEdge(x, it.next(), new TIntHashSet());
		}
		bare.setAutos();
		Vector<Integer>[] listCond = GraphUtility.getSymmetryConditions(bare);
		// each condition is checked at the step where the later of its two nodes is placed
		for (int k = 0; k < n; k++) {
			for (int i : listCond[k])
				symConds[Math.max(step[i], step[k])].add(new int[] { i, k });
		}
	}
}
