import gnu.trove.iterator.TIntIterator;
import gnu.trove.map.custom_hash.TObjectIntCustomHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TCustomHashSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

// auxiliary functions to calculate the symmetry of a motif, to expand a motif including multiedges, and to dealt with degrees
public class GraphUtility {

	// prepare a vector containing the symmetry conditions necessary to count motifs avoiding double-counting
	static Vector<Integer>[] getSymmetryConditions(Motif graph) {
		// The result lists, for each node k, the lower nodes i it can be swapped with. An
		// automorphism drops out of later rounds once it moves an earlier node, so each round
		// works only with automorphisms that fix all nodes handled so far.
		Vector<int[]> autos = graph.getAutos();
		int size = graph.getNumNodes();
		Vector<Integer>[] listCond = new Vector[size];
		int i;
		for (i = 0; i < listCond.length; i++)
			listCond[i] = new Vector();

		int numAutos = autos.size();
		boolean[] broken = new boolean[numAutos];
		for (i = 0; i < size; i++) {
			int j;
			for (j = 0; j < numAutos; j++) {
				if (!broken[j])
					if (autos.get(j)[i] != i)
						break;
			}
			// j < numAutos means some automorphism still in play moves i, so i has other nodes to
			// restrict against.
			if (j < numAutos) {
				for (int k = i + 1; k < size; k++) {
					for (j = 0; j < numAutos; j++) {
						if (!broken[j])
							if (autos.get(j)[i] == k) {
								listCond[k].add(i);
								break;
							}
					}
				}
			}
			for (j = 0; j < numAutos; j++) {
				if (autos.get(j)[i] != i)
					broken[j] = true;
			}
		}
		return listCond;
	}

	// find all the automorphisms of a graph generating all the graphs isomorphic to it; since the source of mistakes in counting, and speed reduction
	// (the graphs dealt with are not very large and here one is not comparing large sets of graphs), is this method, an a 2 stage filter/check is used
	public static Vector<int[]> findAutomorphisms(Motif m) {
		int[] nodeLabels = m.getNodeLabels();
		int nof_nodes = nodeLabels.length;
		TIntObjectHashMap[] adjLists = m.getOutAdjLists();
		int[] fDir = new int[nof_nodes];
		int[] fRev = new int[nof_nodes];
		int i;
		for (i = 0; i < nof_nodes; i++) {
			fDir[i] = -1;
			fRev[i] = -1;
		}
		// Row i holds, for every node j, j's neighbour count if j touches i, and 0 otherwise. Rows
		// are sorted so they can be compared whatever the node order. For a path 0-1-2, rows 0 and
		// 2 become {0,0,2} and row 1 becomes {0,1,1}, so 0 and 2 may swap but 1 maps only to
		// itself.
		int[][] sequence = new int[nof_nodes][nof_nodes];
		for (i = 0; i < nof_nodes; i++) {
			for (int j = 0; j < nof_nodes; j++) {
				if (!adjLists[i].containsKey(j))
					if (!adjLists[j].containsKey(i)) {// not (i,j) nor (j,i) exists
						sequence[i][j] = 0;
						continue;
					}
				int numNeighs = 0;// sequence of the number of neighbours of each node j of Gi, sort in acsending order
				for (int k = 0; k < nof_nodes; k++) {
					if (adjLists[j].containsKey(k))
						numNeighs++;
					// A node linked to j in both directions is counted once.
					if (adjLists[k].containsKey(j))// if I am dealing with undirected(symmetric)
						if (!adjLists[j].containsKey(k))
							numNeighs++;
				}
				sequence[i][j] = numNeighs;
			}
		}
		for (i = 0; i < nof_nodes; i++)
			Arrays.sort(sequence[i]);
		// This is a flat nof_nodes x nof_nodes matrix; support[i*nof_nodes+j] allows node i to map
		// to node j. It only prunes the search, and the exact edge checks happen during the
		// search.
		boolean[] support = new boolean[nof_nodes * nof_nodes];
		for (i = 0; i < nof_nodes * nof_nodes; i++)
			support[i] = false;
		// support[0][0] - vertex 0 of my graph can correspond to vertex 0 of G1, I found possible correspondences between the graphs
		for (i = 0; i < nof_nodes; i++) {
			for (int j = 0; j < nof_nodes; j++) {
				int k;
				for (k = 0; k < nof_nodes; k++)
					if (sequence[i][k] != sequence[j][k])
						break;
				if (k >= nof_nodes) // degrees sequence are equals and one can have (i,j) in isomorphic mapping
					support[i * nof_nodes + j] = true;
			}
		}
		Vector<int[]> autos = new Vector();
		// Node 0 is placed first; every later node is reached through neighbours of nodes already
		// placed.
		for (int g = 0; g < nof_nodes; g++)// brute force check for all the possible vertices that could be 1st in graph G1 (the vertex number would be the same in graph G2)
			if (support[g * nof_nodes]) { // check first that support is satisfied:
				fDir[0] = g;
				fRev[g] = 0;
				int pos = 1;
				isomorphicExtensions(fDir, fRev, autos, support, pos, nodeLabels, adjLists);
				// Undo the choice so the next g starts from an empty mapping.
				fRev[fDir[0]] = -1;
				fDir[0] = -1;
			}
		return autos;
	}

	/**
	 * Backtracking step. fDir maps motif nodes to their images and fRev is its inverse, with -1
	 * meaning unset. pos counts placed nodes. Both arrays are restored before returning, which the
	 * caller's loop relies on.
	 */
	private static void isomorphicExtensions(int[] fDir, int[] fRev, Vector<int[]> autos, boolean[] support, int pos, int[] nodeLabels, TIntObjectHashMap[] adjLists) {
		int nof_nodes = fDir.length;
		int[] cand = new int[nof_nodes];
		int i;
		for (i = 0; i < nof_nodes; i++)
			cand[i] = -1;
		if (pos == nof_nodes) {// G1 isomorphic-mapped into new G2 of new automorphism, a pure copy of permutations of nodes that suport automorphisms to avoid overwritten
			// fDir keeps changing as the search backtracks, so a copy is stored.
			int[] vTemp = new int[nof_nodes];
			for (i = 0; i < fDir.length; i++)
				vTemp[i] = fDir[i];
			autos.add(vTemp);
		} else {
			int m, neigh, num, j;
			// look for candidate with maximal connectivity in the frontier
			int[] count = new int[nof_nodes];
			int ncand = 0;
			for (i = 0; i < nof_nodes; i++) {
				count[i] = 0;
			}
			// The frontier is the unplaced nodes adjacent to a placed node in either direction;
			// count tallies the placed neighbours of each.
			for (i = 0; i < nof_nodes; i++) {// for a candidate C(i) [C=count] i to be increased, this node has to: (1)not have been assigned
				if (fDir[i] != -1) { // (2)the reachability of this candidate be conformed to that vertex that has already been matched in the other graph.
					Vector<Integer> vNei = new Vector<Integer>();
					for (j = 0; j < nof_nodes; j++) {
						if (adjLists[i].containsKey(j))
							vNei.add(j);
						else if (adjLists[j].containsKey(i))
							vNei.add(j);
					}
					num = vNei.size();
					for (j = 0; j < num; j++) {
						neigh = vNei.get(j);
						if (fDir[neigh] == -1) {
							if (count[neigh] == 0)
								cand[ncand++] = neigh;
							count[neigh]++;
						}
					}
				}
			}
			m = 0;
			for (i = 1; i < ncand; i++)// determine the candidate with greatest connectivity
				if (count[i] > count[m])
					m = i;
			m = cand[m];
			// now find all new neighbours of a matched vertex verifying the support matrix
			// that limits the number of candidates only select vertice that has passed the filter
			ncand = 0;
			boolean[] already = new boolean[nof_nodes];
			for (i = 0; i < nof_nodes; i++) {
				already[i] = false;
			}
			// An image for m must be unused, adjacent to the image of some placed node, and
			// allowed by m's support row. already stops a node from being listed twice.
			for (i = 0; i < nof_nodes; i++) {// for a candidate m to be increased, this node has to: (1)not have been assigned (fRev)
				if (fDir[i] != -1) {// (2)the reachability of this candidate be conformed to that vertex that has already been
					// matched in the other graph. (3)check the support matrix to "limit" and reduce the number of candidates
					Vector<Integer> vNei = new Vector<Integer>();
					for (j = 0; j < nof_nodes; j++) {
						if (adjLists[fDir[i]].containsKey(j))
							vNei.add(j);
						else if (adjLists[j].containsKey(fDir[i]))
							vNei.add(j);
					}
					num = vNei.size();
					for (j = 0; j < num; j++) {
						neigh = vNei.get(j);
						if (!already[neigh])
							if (fRev[neigh] == -1)
								if (support[m * nof_nodes + neigh]) {
									cand[ncand++] = neigh;
									already[neigh] = true;
								}
					}
				}
			}
			for (i = 0; i < ncand; i++) {// size of graph G1 is determined by candidate-frontier list
				int n = cand[i];
				boolean flag = false;
				if (nodeLabels[n] == nodeLabels[m]) {// node of G1-frontier should have same label as that G2-frontier node
					// For every placed j, the colour sets on m->j and n->fDir[j] must be equal,
					// and so must those on j->m and fDir[j]->n. A missing edge matches only a
					// missing edge.
					for (j = 0; j < nof_nodes; j++) // search for frontier-based filter
						if (fDir[j] != -1) {
							// Graphs are directed so check both directions of the adjacency matrix
							TIntHashSet edgeLabs1 = (TIntHashSet) adjLists[m].get(j);
							TIntHashSet edgeLabs2 = (TIntHashSet) adjLists[n].get(fDir[j]);
							if ((edgeLabs1 == null && edgeLabs2 != null) || (edgeLabs1 != null && edgeLabs2 == null) || ((edgeLabs1 != null && edgeLabs2 != null) && !edgeLabs1.equals(edgeLabs2))) {
								flag = true;
								break;
							}
							// check the opposite direction
							edgeLabs1 = (TIntHashSet) adjLists[j].get(m);
							edgeLabs2 = (TIntHashSet) adjLists[fDir[j]].get(n);
							if ((edgeLabs1 == null && edgeLabs2 != null) || (edgeLabs1 != null && edgeLabs2 == null) || ((edgeLabs1 != null && edgeLabs2 != null) && !edgeLabs1.equals(edgeLabs2))) {
								flag = true;
								break;
							}

						}
					if (!flag) {// accepted, fill the nodes
						fDir[m] = n;
						fRev[n] = m;
						pos++;
						isomorphicExtensions(fDir, fRev, autos, support, pos, nodeLabels, adjLists);
						// Undo after the call so the next candidate sees the same partial mapping.
						pos--;
						fRev[fDir[m]] = -1;
						fDir[m] = -1;
					}
				}
			}
		}
	}

	// expand a motif generating all the possible combinations of edges that could be mapped from a smaller motif to it.
	static void expandMotif(Motif m, int maxMultiplicity, int numEdgeCols, HashMap<Integer, TCustomHashSet<TIntHashSet>> condEdgeColors, EDDModel edd,
 boolean approx) {
		int[] nodeLabs = m.getNodeLabels();
		TIntObjectHashMap[] adjLists = m.getOutAdjLists();
		boolean directed = m.isDirected();
		// temp copies the nodes and edges but gives each edge a fresh set instead of its colours,
		// so autosTemp reflects only the shape and node labels.
		Motif temp = new Motif(directed, nodeLabs.length);
		int j;
		for (j = 0; j < nodeLabs.length; j++) {
			temp.addNode(j, nodeLabs[j]);
		}
		for (j = 0; j < adjLists.length; j++) {
			TIntObjectHashMap<TIntHashSet> adjList = adjLists[j];
			TIntIterator it = adjList.keySet().iterator();
			while (it.hasNext()) {
				int k = it.next();
				// In an undirected motif each pair is taken once, from its lower end.
				if (!directed && j >= k) continue;
				temp.addEdge(j, k, new TIntHashSet(-1));
			}
		}
		temp.setAutos();
		Vector<int[]> autosTemp = temp.getAutos();
		Vector<Vector<TIntHashSet>> setPossEdges = new Vector();
		for (int i = 0; i < adjLists.length; i++) {
			TIntObjectHashMap<TIntHashSet> adjList = adjLists[i];
			// Every node label must have an entry, since the set is used below without a null
			// check.
			TCustomHashSet<TIntHashSet> condEdge = condEdgeColors.get(nodeLabs[i]);
			TIntIterator it = adjList.keySet().iterator();
			while (it.hasNext()) {
				j = it.next();
				if (!directed && i >= j) continue;
				Vector<Integer> setPossLabels = new Vector();
				TIntHashSet edge = adjList.get(j);
				// Only colours not already on the edge can be added.
				for (int k = 0; k < numEdgeCols; k++) {
					if (!edge.contains(k)) {
						setPossLabels.add(k);
					}
				}
				Vector<TIntHashSet> v = new Vector();
				// The current colour set is an option only if it is allowed for this node label.
				if (condEdge.contains(edge)) v.add(edge);
				// The cap keeps each edge at most maxMultiplicity colours; with maxMultiplicity 3
				// and an edge holding 1 colour, up to 2 are added.
				MathUtility.getPowerSet(v, edge, condEdge, setPossLabels, maxMultiplicity - edge.size());
				// There is one list of options per edge, in the order the edges are visited.
				setPossEdges.add(v);
			}
		}
		MathUtility.getCombinations(setPossEdges, 0, new TIntHashSet[setPossEdges.size()], edd, m, autosTemp, approx);
	}

	// create a super-motif from two shapes: Global+Local, the motifs that might be able to overlap depending on s shared nodes
	static Motif createSuperMotif(Motif mSource, Motif mDest, int s) {
		// Source nodes keep ids 0..k-1 and destination node i becomes i+k-s, so the last s source
		// nodes and the first s destination nodes share ids. With k=3 and s=1 there are 5 nodes
		// and node 2 is shared. mDest needs at least as many nodes as mSource, and the index
		// arithmetic assumes 0 <= s <= k.
		int[] setLabsSource = mSource.getNodeLabels();
		int[] setLabsDest = mDest.getNodeLabels();
		TIntObjectHashMap[] adjSource = mSource.getOutAdjLists();
		TIntObjectHashMap[] adjDest = mDest.getOutAdjLists();
		boolean directed = mSource.isDirected();
		int k = adjSource.length;
		Motif mSuper = new Motif(directed, 2 * k - s);
		for (int i = 0; i < setLabsSource.length; i++) {
			mSuper.addNode(i, setLabsSource[i]);
			mSuper.addNode((i + k) - s, setLabsDest[i]);
		}
		for (int l = 0; l < adjSource.length; l++) {
			TIntIterator it = adjSource[l].keySet().iterator();
			while (it.hasNext()) {
				int m = it.next();
				mSuper.addEdge(l, m, (TIntHashSet) adjSource[l].get(m));
			}
		}
		for (int l = 0; l < adjDest.length; l++) {
			TIntIterator it = adjDest[l].keySet().iterator();
			while (it.hasNext()) {
				int m = it.next();
				mSuper.addEdge((l + k) - s, (m + k) - s, (TIntHashSet) adjDest[l].get(m));
			}
		}
		TIntObjectHashMap[] adjSuper = mSuper.getOutAdjLists();
		// Only pairs among the shared nodes are revisited.
		for (int l = k - s; l < k; l++) {
			for (int m = k - s; m < k; m++) {
				TIntHashSet edgeSuper = (TIntHashSet) adjSuper[l].get(m);
				if (edgeSuper == null) {// edge doesn't exist in super-motif
					TIntHashSet edgeSource = (TIntHashSet) adjSource[l].get(m);
					if (edgeSource != null) { // add the edge only if source-graph had it
						mSuper.addEdge(l, m, edgeSource);
					}
				}
			}
		}
		return mSuper;
	}

	static TCustomHashSet<Motif> getNonRedPerm(Motif mot) {
		// MotifStrategy decides when two relabelled motifs are the same, so the set keeps one copy
		// of each distinct relabelling. Work grows as n! for n nodes.
		TCustomHashSet<Motif> nonRedPerm = new TCustomHashSet(new MotifStrategy());
		int[] nodeColsOcc = mot.getNodeLabels();
		TIntObjectHashMap[] edgeColsOcc = mot.getOutAdjLists();
		boolean directed = mot.isDirected();
		int[] currentPerm = new int[nodeColsOcc.length];
		int i;
		for (i = 0; i < currentPerm.length; i++) {
			currentPerm[i] = i;
		}
		// mot itself covers the starting identity order.
		nonRedPerm.add(mot);
		while (MathUtility.nextPermutation(currentPerm)) {
			Motif newMot = new Motif(directed, nodeColsOcc.length);
			for (i = 0; i < currentPerm.length; i++) {
				// Node i moves to currentPerm[i]. Edges are remapped the same way below and share
				// their colour sets with mot.
				newMot.addNode(currentPerm[i], nodeColsOcc[i]);
			}
			for (i = 0; i < currentPerm.length; i++) {
				TIntIterator it = edgeColsOcc[i].keySet().iterator();
				while (it.hasNext()) {
					int j = it.next();
					TIntHashSet edge = (TIntHashSet) edgeColsOcc[i].get(j);
					newMot.addEdge(currentPerm[i], currentPerm[j], edge);
				}
			}
			nonRedPerm.add(newMot);
		}
		return nonRedPerm;
	}

	// organize lists of degrees
	static LinkedList<Integer>[][][] getListDegrees(Graph net) {
		// Indexes are [0] out or [1] in, then node colour, then edge-colour id. Each list gets one
		// entry per node of that colour, zeros included.
		int[] colorNodeNet = net.getNodeListColors();
		int numNodeCols = net.getNumNodeCols();
		TObjectIntCustomHashMap<TIntHashSet> mapEdgeColsIds = net.getMapEdgeColsIds();
		int numEdgeCols = mapEdgeColsIds.size();
		@SuppressWarnings("unchecked")
		LinkedList<Integer>[][][] listDegrees = new LinkedList[2][numNodeCols][numEdgeCols];
		int i, j, k;
		for (i = 0; i < numNodeCols; i++) {
			for (j = 0; j < numEdgeCols; j++) {
				listDegrees[0][i][j] = new LinkedList();
				listDegrees[1][i][j] = new LinkedList();
			}
		}
		TIntObjectHashMap[] netOutAdjList = net.getOutAdjList();
		TIntObjectHashMap[] netInAdjList = net.getInAdjList();
		int numNodes = netOutAdjList.length;
		for (i = 0; i < numNodes; i++) {
			int colNode = colorNodeNet[i];
			int degreesOut[] = new int[numEdgeCols];
			int degreesIn[] = new int[numEdgeCols];
			TIntIterator it = netOutAdjList[i].keySet().iterator();
			while (it.hasNext()) {
				int adjNode = it.next();
				TIntHashSet setEdgeCols = (TIntHashSet) netOutAdjList[i].get(adjNode);
				// An edge's colour id comes from its whole colour set, so every set on the
				// network's edges must be a key here.
				int posCol = mapEdgeColsIds.get(setEdgeCols);
				degreesOut[posCol]++;
			}
			it = netInAdjList[i].keySet().iterator();
			while (it.hasNext()) {
				int adjNode = it.next();
				TIntHashSet setEdgeCols = (TIntHashSet) netInAdjList[i].get(adjNode);
				int posCol = mapEdgeColsIds.get(setEdgeCols);
				degreesIn[posCol]++;
			}
			for (k = 0; k < numEdgeCols; k++) {
				listDegrees[0][colNode][k].add(degreesOut[k]);
				listDegrees[1][colNode][k].add(degreesIn[k]);
			}
		}
		return listDegrees;
	}

	/**
	 * Each new node draws, per edge colour, the degree of a random network node of its colour;
	 * when directed, in-degree is drawn separately. degWeights[d][k] repeats node j once per unit
	 * of degree, so a uniform pick from it favours high-degree nodes: an out-degree of 3 adds j
	 * three times.
	 */
	static LinkedList<Integer>[][] assignDegrees(int[] nodeLabelsRand, LinkedList<Integer>[][][] listDegrees, boolean directed) {
		// Unseeded, so each call can give different degrees.
		Random r = new Random();
		// Reads the edge-colour count from node colour 0, so at least one node colour is assumed.
		int numEdgeCols = listDegrees[0][0].length;
		@SuppressWarnings("unchecked")
		LinkedList<Integer>[][] degWeights = new LinkedList[2][numEdgeCols]; // the 0 is for out-degrees, and the 1 is for in degree, 2nd index: edge color,
																				// and 3rd a list
		// containing the i-indexes where that edge can be choosen (to avoid loops a 2D matrix process is too slow) the number of occurrences gives the
		// "weight" of a node
		int i, j, k;
		for (i = 0; i < degWeights.length; i++) {
			for (j = 0; j < numEdgeCols; j++)
				degWeights[i][j] = new LinkedList();
		}
		int numNodes = nodeLabelsRand.length;
		for (j = 0; j < numNodes; j++) {
			int colNode = nodeLabelsRand[j];
			for (k = 0; k < numEdgeCols; k++) {
				// Random.nextInt throws on an empty list, so each colour in nodeLabelsRand needs
				// at least one node of that colour in the network.
				int outDeg = listDegrees[0][colNode][k].get(r.nextInt(listDegrees[0][colNode][k].size()));
				int inDeg;
				if (directed)
					inDeg = listDegrees[1][colNode][k].get(r.nextInt(listDegrees[1][colNode][k].size()));
				else
					inDeg = outDeg;
				int l;
				for (l = 0; l < outDeg; l++) {
					degWeights[0][k].add(j);
				}
				for (l = 0; l < inDeg; l++) {
					degWeights[1][k].add(j);
				}
			}
		}
		return degWeights;
	}
}
