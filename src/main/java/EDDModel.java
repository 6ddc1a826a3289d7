import gnu.trove.iterator.TIntIterator;
import gnu.trove.map.custom_hash.TObjectIntCustomHashMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TCustomHashSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

/**
 * Random graph model that keeps node-color frequencies and color-dependent degree distributions.
 * It gives analytical means and variances of motif counts and samples random graphs.
 */
public class EDDModel {

	// Information on the network to generate
	private int numNodes;
	private boolean directed;
	private double[] freqColors;
	private double[] gamma;
	private TObjectIntCustomHashMap<TIntHashSet> mapEdgeColsIds;

	// Structures used to parse color-dependent degree distributions for in- and
	// out-degrees
	private TIntDoubleHashMap[][] outDistrDep;
	private TIntDoubleHashMap[][] inDistrDep;
	private double[][][] momentsOutDep;
	private double[][][] momentsInDep;

	public EDDModel(Graph net, int maxMotifSize, boolean approx) {
		this.numNodes = net.getNumNodes();
		this.directed = net.isDirected();
		this.freqColors = net.getFreqNodeColors();

		this.mapEdgeColsIds = net.getMapEdgeColsIds();
		this.gamma = new double[mapEdgeColsIds.size()];

		TIntDoubleHashMap[][][] multiColorDegDistr = net.getMultiColorDegDistr();
		outDistrDep = multiColorDegDistr[0];
		inDistrDep = multiColorDegDistr[1];

		computeGamma();

		// A node in a k-node motif has at most k-1 neighbours. A super-motif of two k-node motifs
		// sharing one node has 2k-1 nodes, so degrees up to 2k-2. For example, k=3 needs moment
		// orders 0..4 when exact and 0..2 when approx.
		if (approx)
			setMoments(maxMotifSize - 1);
		else
			setMoments(2 * maxMotifSize - 2);

	}

	/**
	 * Getting a set of in and out degrees assign them randomly to the same nodes
	 * belonging to specific color, by means of the method assignDegrees
	 * implemented in the Graph utility
	 * 
	 * @param net         the input real network
	 * @param listDegrees the lists of color-dependent in- and out-degrees
	 * @return an instance of a random network
	 */

	public Graph sampleGraph(Graph net, LinkedList<Integer>[][][] listDegrees)

	{
		Random r = new Random();
		Vector<TIntHashSet> listColEdges = net.getListEdgeCols();
		Graph randNet = new Graph(net);

		int[] colorNodeNets = net.getNodeListColors();
		int[] labelNodeRand = new int[colorNodeNets.length];
		int i;
		// Only the first numNodes labels are copied, so the color list must have at least numNodes
		// entries.
		for (i = 0; i < numNodes; i++)
			labelNodeRand[i] = colorNodeNets[i];
		LinkedList<Integer>[][] degreeWeights = GraphUtility.assignDegrees(labelNodeRand, listDegrees, directed);

		for (i = 0; i < numNodes; i++)
			randNet.addNode(i, labelNodeRand[i]);

		// Edges are built separately for each edge-color class i, using that class's assigned out-
		// and in-degree node lists and its own queues of rejected nodes.
		for (i = 0; i < degreeWeights[0].length; i++) {
			LinkedList<Integer> queuePosOut = new LinkedList<Integer>();
			LinkedList<Integer> queuePosIn = new LinkedList<Integer>();
			LinkedList<Integer> listDegsOut = degreeWeights[0][i];
			LinkedList<Integer> listDegsIn = degreeWeights[1][i];
			int numEdgesMulti = listDegsOut.size();
			// A class with no in-degree entries gets no edges. In an undirected graph, each edge
			// appears on both endpoints' lists, so the count is halved.
			if (listDegsIn.size() == 0)
				numEdgesMulti = 0;
			if (!directed)
				numEdgesMulti /= 2;

			/* Coupling and queueing */

			int k = 0;
			int attempt = 0;
			while (k < numEdgesMulti) {

				int sourceNode, destNode;
				if (queuePosOut.isEmpty()) {
					sourceNode = (listDegsOut.get(r.nextInt(listDegsOut.size())));
					if (queuePosIn.isEmpty())
						destNode = listDegsIn.get(r.nextInt(listDegsIn.size()));
					else
						destNode = queuePosIn.removeFirst();
				} else {
					if (queuePosIn.isEmpty()) {
						sourceNode = queuePosOut.removeFirst();
						destNode = listDegsIn.get(r.nextInt(listDegsIn.size()));
					} else {
						// When both queues hold rejected nodes, one side is reused at random with
						// probability 0.5 and the other is drawn fresh.
						if (r.nextDouble() < 0.5) {
							sourceNode = queuePosOut.removeFirst();
							destNode = listDegsIn.get(r.nextInt(listDegsIn.size()));
						} else {
							sourceNode = listDegsOut.get(r.nextInt(listDegsOut.size()));
							destNode = queuePosIn.removeFirst();
						}
					}
				}
				// Self-loops and repeated edges are rejected. Their endpoints are queued so they
				// get priority in later pairings of this class.
				if (sourceNode != destNode && !randNet.isEdge(sourceNode, destNode)) {
					randNet.addEdge(sourceNode, destNode, listColEdges.get(i));
					k++;
					attempt = 0;
				} else {
					queuePosOut.addLast(sourceNode);
					queuePosIn.addLast(destNode);
					attempt++;
				}
				// After 1000 failed pairings in a row, this color class stops, possibly with fewer
				// than numEdgesMulti edges.
				if (attempt == 1000) {
					break;
				}
			}
		}
		return randNet;
	}

	/**
	 * For each edge color j, the mean degree is the sum over node colors of freq times expected
	 * degree, and gamma = 1/((n-1)*mean). For example, n=101 and mean 2 give 1/200. A color with
	 * no edges gets 1.0, which avoids dividing by zero.
	 */
	protected void computeGamma() {
		for (int j = 0; j < outDistrDep[0].length; j++) {
			double meanDegree = 0.0;
			for (int i = 0; i < outDistrDep.length; i++) {
				TIntIterator it = outDistrDep[i][j].keySet().iterator();
				while (it.hasNext()) {
					int deg = it.next();
					double valDeg = outDistrDep[i][j].get(deg);
					meanDegree += valDeg * freqColors[i] * deg;
				}
			}
			if (meanDegree != 0.0)
				gamma[j] = 1.0 / ((numNodes - 1) * meanDegree);
			else
				gamma[j] = 1.0;
		}
	}

	/**
	 * Entry s counts the ordered ways to place two k-node occurrences that share s nodes. For n=5,
	 * k=2 this gives 30, 60 and 10, which sum to C(5,2)^2=100. Entry 0 needs n >= 2k.
	 */
	protected double[] getCoeffOverlap(int k) {

		double[] coeffOverlap = new double[k + 1];

		// Multinomial term for non-overlapping pairs of occurrences
		int[] paramMulti = new int[3];
		paramMulti[0] = numNodes - 2 * k;
		paramMulti[2] = k;
		paramMulti[1] = k;
		// Coefficient for non-overlapping pairs
		coeffOverlap[0] = MathUtility.multinomCoeff(numNodes, paramMulti);

		paramMulti = new int[4];
		for (int s = 1; s <= k; s++) {
			paramMulti[0] = k - s;
			paramMulti[1] = s;
			paramMulti[2] = k - s;
			paramMulti[3] = numNodes - 2 * k + s;
			// Coefficient for pairs overlapping on s nodes
			coeffOverlap[s] = MathUtility.multinomCoeff(numNodes, paramMulti);
		}
		return coeffOverlap;

	}

	// Given a motif (paramether mot) and the number of non-redundant permutation of
	// it, the method returns the mean of its distribution
	double computeMean(Motif mot, double numNonRedPerm) {
		double probOcc = computeOccProb(mot);

		double binomCoeff = MathUtility.binomCoeff(numNodes, mot.getNodeLabels().length);

		return binomCoeff * numNonRedPerm * probOcc;
	}

	/**
	 * Computes the second moment as disjoint pairs plus, for each overlap size s, every pair of
	 * permutations that can be glued; the variance is that minus mean^2.
	 */
	double computeVariance(Motif mot, TCustomHashSet<Motif> nrPerm, double mean) {
		int k = mot.getNumNodes();

		double[] coeffOverlap = getCoeffOverlap(k);

		// Contribution of non-overlapping pairs
		int numberColPerms = nrPerm.size();
		double varPerm = numberColPerms * computeOccProb(mot);
		double moment2 = coeffOverlap[0] * varPerm * varPerm;

		// Contribution of pairs overlapping on s nodes
		double overlappingSum = 0.0;
		for (int s = 1; s <= k; s++) {

			double probSuperMotif = 0.0;
			Iterator iterator = nrPerm.iterator();
			while (iterator.hasNext()) {
				Motif mSource = (Motif) iterator.next();
				TIntObjectHashMap[] edgeColsSource = mSource.getOutAdjLists();
				int[] nodeColsSource = mSource.getNodeLabels();

				Iterator iterator1 = nrPerm.iterator();
				while (iterator1.hasNext()) {
					Motif mDest = (Motif) iterator1.next();
					TIntObjectHashMap[] edgeColsDest = mDest.getOutAdjLists();
					int[] nodeColsDest = mDest.getNodeLabels();

					boolean diffColorsOverlap = false;
					for (int l = 0; l < s; l++) {
						/* Check node colors */
						if (nodeColsSource[k - s + l] != nodeColsDest[l]) {
							diffColorsOverlap = true;
							break;
						}
					}

					if (!diffColorsOverlap) {
						/* Check edge colors */
						boolean diffEdgeOverlap = false;
						for (int l = k - s; l < k; l++) {
							for (int m = k - s; m < k; m++) {
								TIntHashSet edgeSource = (TIntHashSet) edgeColsSource[l].get(m);
								TIntHashSet edgeDest = (TIntHashSet) edgeColsDest[l - k + s].get(m - k + s);

								// Edges inside the shared nodes must agree: both absent, or both
								// present with equal color sets.
								if (edgeSource == null && edgeDest != null) {
									diffEdgeOverlap = true;
									break;
								} else if (edgeSource != null && edgeDest == null) {
									diffEdgeOverlap = true;
									break;
								} else if (edgeSource != null && !edgeSource.equals(edgeDest)) {
									diffEdgeOverlap = true;
									break;
								}
							}
							if (diffEdgeOverlap)
								break;
						}
						if (!diffEdgeOverlap) {
							Motif mSuper = GraphUtility.createSuperMotif(mSource, mDest, s);
							probSuperMotif += computeOccProb(mSuper);

						}
					}
				}
			}

			overlappingSum += coeffOverlap[s] * probSuperMotif;
		}

		moment2 += overlappingSum;
		return moment2 - mean * mean;
	}

	/*
	 * Returns the probability of generating the given motif mot, using the gamma
	 * coefficients and the moments of the color-dependent degree distributions.
	 */

	private double computeOccProb(Motif mot) {
		double probQuery = 1.0;

		int[] nodeLabs = mot.getNodeLabels(); // The vector of motif's nodes labels
		TIntObjectHashMap[] edgeLabs = mot.getOutAdjLists(); // The adjacency lists of the motif

		// For each (outgoing/ingoing) node and for each color, let's count which is the
		// out-/in-degree
		int[][] degreeOccOut = new int[nodeLabs.length][gamma.length];
		int[][] degreeOccIn = new int[nodeLabs.length][gamma.length];

		// In an undirected motif, each edge is stored in both adjacency lists. The i<j test below
		// applies gamma only once per edge, while the degree counts still see it from both ends.
		for (int i = 0; i < edgeLabs.length; i++) {
			TIntIterator it = edgeLabs[i].keySet().iterator();
			while (it.hasNext()) {
				int j = it.next();
				int posCol = mapEdgeColsIds.get(edgeLabs[i].get(j));
				// Out-degree
				degreeOccOut[i][posCol]++;
				// In-degree
				degreeOccIn[j][posCol]++;

				// Since each edge is counted for each of the connected nodes (both out- and
				// in-), we add the edge probability only if i<j (if the network is undirected)
				// or always (if the network is directed)
				if (directed || i < j) {
					probQuery *= gamma[posCol];
				}
			}
		}

		// Now, let's update the probability by considering node colors and out/in
		// degree
		for (int i = 0; i < degreeOccOut.length; i++) {
			probQuery *= freqColors[nodeLabs[i]];
			for (int j = 0; j < gamma.length; j++) {
				probQuery *= momentsOutDep[nodeLabs[i]][j][degreeOccOut[i][j]];
				if (directed)
					probQuery *= momentsInDep[nodeLabs[i]][j][degreeOccIn[i][j]];

			}
		}
		return probQuery;
	}

	/* Computing moments of in- and out-degree distribution */
	protected void setMoments(int degree) {
		this.momentsOutDep = new double[outDistrDep.length][gamma.length][degree + 1];
		this.momentsInDep = new double[inDistrDep.length][gamma.length][degree + 1];

		for (int i = 0; i < momentsOutDep.length; i++) {
			for (int j = 0; j < momentsOutDep[i].length; j++) {
				momentsOutDep[i][j][0] = 1.0;
				momentsInDep[i][j][0] = 1.0;
			}
			for (int j = 0; j < momentsOutDep[i].length; j++) {
				for (int k = 0; k < momentsOutDep[i][j].length; k++) {
					momentsOutDep[i][j][k] = 0.0;
					momentsInDep[i][j][k] = 0.0;

					TIntIterator it = outDistrDep[i][j].keySet().iterator();
					while (it.hasNext()) {
						int deg = it.next();
						double valDeg = outDistrDep[i][j].get(deg);
						momentsOutDep[i][j][k] += valDeg * Math.pow(deg, k);
					}

					it = inDistrDep[i][j].keySet().iterator();
					while (it.hasNext()) {
						int deg = it.next();
						double valDeg = inDistrDep[i][j].get(deg);
						momentsInDep[i][j][k] += valDeg * Math.pow(deg, k);
					}
				}
			}
		}
	}

}
