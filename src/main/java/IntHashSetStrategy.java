/*
 * Hashing strategy for Trove custom collections keyed by TIntHashSet, delegating hash and equality
 * to the set's own methods.
 */
import gnu.trove.set.hash.TIntHashSet;
import gnu.trove.strategy.HashingStrategy;

public class IntHashSetStrategy implements HashingStrategy<TIntHashSet> {
	@Override
	public int computeHashCode(TIntHashSet set) {
		return set.hashCode();
	}

	@Override
	public boolean equals(TIntHashSet set1, TIntHashSet set2) {
		return set1.equals(set2);
	}
}
