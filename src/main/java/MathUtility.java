import gnu.trove.iterator.TIntIterator;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TCustomHashSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Vector;

// auxiliary functions for counting (binomial and multinomial coefficients, permutations, subsets and combinations of edge colors)
// and for the p-values of motif counts
public class MathUtility {

	static double binomCoeff(int n, int k) {
		if (k < 0 || k > n)
			return 0.0;
		double coeff = 1.0;
		for (int i = 1; i <= k; i++)
			coeff = coeff * (n - k + i) / i;
		return coeff;
	}

	// n! / (parts[0]! * parts[1]! * ...), as a product of binomial coefficients so that n! is never formed; 0 when a part is
	// negative
	static double multinomCoeff(int n, int[] parts) {
		double coeff = 1.0;
		for (int i = 0; i < parts.length; i++) {
			coeff *= binomCoeff(n, parts[i]);
			n -= parts[i];
		}
		return coeff;
	}

	// rearranges p into the next permutation in lexicographic order; false when p already is the last one
	static boolean nextPermutation(int[] p) {
		int i = p.length - 2;
		while (i >= 0 && p[i] >= p[i + 1])
			i--;
		if (i < 0)
			return false;
		int j = p.length - 1;
		while (p[j] <= p[i])
			j--;
		int temp = p[i];
		p[i] = p[j];
		p[j] = temp;
		// the tail after i is descending: reverse it
		for (i++, j = p.length - 1; i < j; i++, j--) {
			temp = p[i];
			p[i] = p[j];
			p[j] = temp;
		}
		return true;
	}

	// every subset of labels with between min and max elements
	static Vector<TIntHashSet> getPowerSet(Vector<Integer> labels, int min, int max) {
		Vector<TIntHashSet> powerSet = new Vector<TIntHashSet>();
		addSubsets(powerSet, labels, 0, new TIntHashSet(), min, max);
		return powerSet;
	}

	private static void addSubsets(Vector<TIntHashSet> powerSet, Vector<Integer> labels, int start, TIntHashSet current, int min, int max) {
		if (current.size() > max)
			return;
		if (current.size() >= min)
			powerSet.add(new TIntHashSet(current));
		for (int i = start; i < labels.size(); i++) {
			current.add(labels.get(i));
			addSubsets(powerSet, labels, i + 1, current, min, max);
			current.remove(labels.get(i));
		}
	}

	// adds to out the union of edge with each non-empty subset of labels of at most maxAdd labels, when allowed contains it
	static void getPowerSet(Vector<TIntHashSet> out, TIntHashSet edge, TCustomHashSet<TIntHashSet> allowed, Vector<Integer> labels, int maxAdd) {
		Vector<TIntHashSet> subsets = getPowerSet(labels, 1, maxAdd);
		for (int i = 0; i < subsets.size(); i++) {
			TIntHashSet union = subsets.get(i);
			union.addAll(edge);
			if (allowed.contains(union))
				out.add(union);
		}
	}

	// every way to pick one option per edge, from index on; each combination is a copy of current
	static void getEdgeCombs(Vector<TIntHashSet[]> out, Vector<Vector<TIntHashSet>> options, int index, TIntHashSet[] current) {
		if (index == options.size()) {
			out.add(current.clone());
			return;
		}
		Vector<TIntHashSet> edgeOptions = options.get(index);
		for (int i = 0; i < edgeOptions.size(); i++) {
			current[index] = edgeOptions.get(i);
			getEdgeCombs(out, options, index + 1, current);
		}
	}

	// adds to m's mean (and, unless approx, to its variance) those of every motif made of m's nodes and one combination of
	// the options, in the order expandMotif lists the edges; combinations that are equal up to autos count once
	static void getCombinations(Vector<Vector<TIntHashSet>> options, int index, TIntHashSet[] current, EDDModel edd, Motif m, Vector<int[]> autos,
			boolean approx) {
		Vector<TIntHashSet[]> combs = new Vector<TIntHashSet[]>();
		getEdgeCombs(combs, options, index, current);
		int[] nodeLabs = m.getNodeLabels();
		TIntObjectHashMap<TIntHashSet>[] adjLists = m.getOutAdjLists();
		MotifStrategy strategy = new MotifStrategy();
		for (int c = 0; c < combs.size(); c++) {
			Motif e = new Motif(m.isDirected(), nodeLabs.length);
			for (int i = 0; i < nodeLabs.length; i++)
				e.addNode(i, nodeLabs[i]);
			int x = 0;
			for (int i = 0; i < adjLists.length; i++) {
				TIntIterator it = adjLists[i].keySet().iterator();
				while (it.hasNext()) {
					int j = it.next();
					if (!m.isDirected() && i >= j) continue;
					e.addEdge(i, j, combs.get(c)[x++]);
				}
			}
			if (!strategy.equals(e, e.getCanonicalForm(autos)))
				continue;
			TCustomHashSet<Motif> nrPerm = GraphUtility.getNonRedPerm(e);
			double mean = edd.computeMean(e, nrPerm.size());
			m.setMean(m.getMean() + mean);
			if (!approx)
				m.setVariance(m.getVariance() + edd.computeVariance(e, nrPerm, mean));
		}
	}

	// P(X >= freq) for X with a Poisson distribution of this mean
	static double getPoissonPVal(double mean, int freq) {
		return getPolyaAeppliPVal(mean, mean, freq);
	}

	// P(X >= freq) for X with the Polya-Aeppli distribution of this mean and variance, which is the Poisson one when the
	// variance is not above the mean. The terms are kept divided by e^logScale, so that e^-lambda does not underflow when
	// the mean runs into the thousands.
	static double getPolyaAeppliPVal(double mean, double variance, int freq) {
		if (freq <= 0)
			return 1.0;
		double lambda = mean;
		double a = 0.0;
		if (variance > mean) {
			lambda = 2 * mean * mean / (variance + mean);
			a = (variance - mean) / (variance + mean);
		}
		double logScale = -lambda;
		double prev = 0.0, prob = 1.0, sum = 1.0;
		for (int x = 0; x < freq - 1; x++) {
			// P(x+1) from P(x) and P(x-1); at x=0 this gives P1 = lambda(1-a)P0
			double next = ((2 * a * x + lambda * (1 - a)) * prob - a * a * (x - 1) * prev) / (x + 1);
			prev = prob;
			prob = next;
			sum += prob;
			if (sum > 1e200) {
				prev /= sum;
				prob /= sum;
				logScale += Math.log(sum);
				sum = 1.0;
			}
		}
		double pVal = 1.0 - Math.exp(Math.log(sum) + logScale);
		return Math.min(1.0, Math.max(0.0, pVal));
	}
}
