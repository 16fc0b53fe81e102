/*
 * Bundles an index starting at -1 with an empty vector, hashtable and CacheKey, all public.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ProfileData {
	public ProfileData() {
		index = -1;
		items = new Vector();
		map = new Hashtable();
		store = new CacheKey();
	}

	public int index;
	public Vector items;
	public Hashtable map;
	public CacheKey store;
}
