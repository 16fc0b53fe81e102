package unnamed;

/**
 * Hashtable key holding one int; keys with the same value are equal.
 */
public final class CacheKey {

	public int hash;

	public CacheKey() {
	}

	public CacheKey(int hash) {
		this.hash = hash;
	}

	/**
	 * Equality and hashCode both use only hash, so a fresh key with the same value finds the
	 * entry.
	 */
	public final boolean equals(Object o) {
		return o instanceof CacheKey && ((CacheKey) o).hash == this.hash;
	}

	public final int hashCode() {
		return this.hash;
	}
}
