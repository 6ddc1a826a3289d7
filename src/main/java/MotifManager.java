import gnu.trove.iterator.TIntIterator;
import gnu.trove.iterator.TObjectIntIterator;
import gnu.trove.map.custom_hash.TObjectIntCustomHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TCustomHashSet;
import gnu.trove.set.hash.TIntHashSet;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

// counts the colored motifs of the queries in the network and in random networks, and computes their p-values
public class MotifManager {

	private Graph net;
	private TCustomHashSet<Query> setQueries;

	public MotifManager(Graph net, TCustomHashSet<Query> setQueries) {
		this.net = net;
		this.setQueries = setQueries;
	}

	// the colored motifs that the queries stand for, each with its frequency in the network, when that is at least minFreq
	TCustomHashSet<Motif> censusGraph(int minFreq, HashMap<String, TCustomHashSet<TIntHashSet>> condEdgeColors) {
		TObjectIntCustomHashMap<Motif> counts = countMotifs(net);
		TCustomHashSet<Motif> setMotifs = new TCustomHashSet<Motif>(new MotifStrategy());
		Iterator<Query> iterator = setQueries.iterator();
		while (iterator.hasNext()) {
			Query q = iterator.next();
			TCustomHashSet<Motif> setInst = q.getInstantiationSet(q.getNodeLabels(), condEdgeColors, net.getNumEdgeCols(), q.getDummyAutos());
			Iterator<Motif> itInst = setInst.iterator();
			while (itInst.hasNext()) {
				Motif m = itInst.next();
				m.setFrequency(counts.get(m));
				if (m.getFrequency() >= minFreq)
					setMotifs.add(m);
			}
		}
		return setMotifs;
	}

	// the mean (and, unless approx, the variance) of each motif's count under the EDD model and its analytical p-value;
	// motifs whose p-value is above threshold are removed
	void computeAnalyticalPVals(EDDModel edd, TCustomHashSet<Motif> setMotifs, double threshold, boolean approx) {
		Iterator<Motif> iterator = setMotifs.iterator();
		while (iterator.hasNext()) {
			Motif m = iterator.next();
			TCustomHashSet<Motif> nrPerm = GraphUtility.getNonRedPerm(m);
			m.setMean(edd.computeMean(m, nrPerm.size()));
			if (approx)
				m.setPValAnal(MathUtility.getPoissonPVal(m.getMean(), m.getFrequency()));
			else {
				m.setVariance(edd.computeVariance(m, nrPerm, m.getMean()));
				m.setPValAnal(MathUtility.getPolyaAeppliPVal(m.getMean(), m.getVariance(), m.getFrequency()));
			}
			if (m.getPValAnal() > threshold)
				iterator.remove();
		}
	}

	// the share of numRand random networks in which each motif occurs at least as often as in the network; random network r
	// is read from randomFolder/random_r.txt when there, else sampled from the EDD model and written there when a folder is
	// given; motifs whose p-value is above threshold are removed
	void censusRandom(EDDModel edd, int numRand, TCustomHashSet<Motif> setMotifs, double threshold, String randomFolder, FileManager fm) {
		LinkedList<Integer>[][][] listDegrees = GraphUtility.getListDegrees(net);
		if (randomFolder != null)
			new File(randomFolder).mkdirs();
		for (int r = 0; r < numRand; r++) {
			File file = new File(randomFolder, "random_" + r + ".txt");
			Graph randNet;
			if (randomFolder != null && file.exists())
				randNet = fm.readGraph(file.getPath());
			else {
				randNet = edd.sampleGraph(net, listDegrees);
				if (randomFolder != null)
					fm.writeGraph(randNet, file.getPath());
			}
			TObjectIntCustomHashMap<Motif> counts = countMotifs(randNet);
			Iterator<Motif> iterator = setMotifs.iterator();
			while (iterator.hasNext()) {
				Motif m = iterator.next();
				// counts the random networks here, divided by numRand below
				if (counts.get(m) >= m.getFrequency())
					m.setPValSimul(m.getPValSimul() + 1);
			}
		}
		Iterator<Motif> iterator = setMotifs.iterator();
		while (iterator.hasNext()) {
			Motif m = iterator.next();
			m.setPValSimul(m.getPValSimul() / numRand);
			if (m.getPValSimul() > threshold)
				iterator.remove();
		}
	}

	// the occurrences of each query's shape in g, counted by their colored motif in canonical form; a motif keeps the count
	// of the first query that saw it, since queries of one shape see the same occurrences
	private TObjectIntCustomHashMap<Motif> countMotifs(Graph g) {
		TObjectIntCustomHashMap<Motif> counts = new TObjectIntCustomHashMap<Motif>(new MotifStrategy());
		Iterator<Query> iterator = setQueries.iterator();
		while (iterator.hasNext()) {
			Query q = iterator.next();
			TObjectIntCustomHashMap<Motif> countsQuery = new TObjectIntCustomHashMap<Motif>(new MotifStrategy());
			match(g, q, q.getDummyAutos(), 0, new int[q.getNumNodes()], new boolean[g.getNumNodes()], countsQuery);
			TObjectIntIterator<Motif> it = countsQuery.iterator();
			while (it.hasNext()) {
				it.advance();
				counts.putIfAbsent(it.key(), it.value());
			}
		}
		return counts;
	}

	// backtracking along the query's matching machine: the step's node is mapped to each unused candidate whose edges to the
	// nodes placed before exist in g (in any colors) and that meets the symmetry conditions
	private void match(Graph g, Query q, Vector<int[]> autos, int step, int[] images, boolean[] used, TObjectIntCustomHashMap<Motif> counts) {
		if (step == images.length) {
			counts.adjustOrPutValue(getOccurrence(g, q, images).getCanonicalForm(autos), 1, 1);
			return;
		}
		MatchingMachine mm = q.getMatMachine();
		TIntObjectHashMap[] outAdjList = g.getOutAdjList();
		int[] cands = null;
		if (step > 0)
			cands = (mm.parentOut[step] ? outAdjList : g.getInAdjList())[images[mm.parent[step]]].keys();
		int numCands = step == 0 ? g.getNumNodes() : cands.length;
		for (int c = 0; c < numCands; c++) {
			int node = step == 0 ? c : cands[c];
			if (used[node])
				continue;
			images[mm.order[step]] = node;
			boolean fits = true;
			for (MaMaEdge e : mm.edges[step])
				fits = fits && outAdjList[images[e.source]].containsKey(images[e.target]);
			for (int[] cond : mm.symConds[step])
				fits = fits && images[cond[0]] < images[cond[1]];
			if (fits) {
				used[node] = true;
				match(g, q, autos, step + 1, images, used, counts);
				used[node] = false;
			}
		}
	}

	// the occurrence as a colored motif: node i colored as its image, each query edge (once when undirected) carrying the
	// colors of its image edge
	private Motif getOccurrence(Graph g, Query q, int[] images) {
		Motif occ = new Motif(q.isDirected(), images.length);
		int[] colors = g.getNodeListColors();
		TIntObjectHashMap[] outAdjList = g.getOutAdjList();
		TIntObjectHashMap[] queryAdjLists = q.getOutAdjLists();
		for (int i = 0; i < images.length; i++) {
			occ.addNode(i, colors[images[i]]);
			TIntIterator it = queryAdjLists[i].keySet().iterator();
			while (it.hasNext()) {
				int j = it.next();
				if (q.isDirected() || i < j)
					occ.addEdge(i, j, (TIntHashSet) outAdjList[images[i]].get(images[j]));
			}
		}
		return occ;
	}
}
