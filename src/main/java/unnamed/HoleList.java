/*
 * Parses a binary resource into ProfileData entries, each holding an ordered list of Shot records
 * plus a map of Shot records keyed by id. Queries answer for the entry chosen by selected. Each
 * entry's index field acts as a cursor into its list: prevHole and nextHole move it, and
 * getFirstShotX/Y and getPar read it. create validates the header and builds a new instance rather
 * than filling this one.
 */
package unnamed;

public final class HoleList extends CachedResource
	{
	/**
	 * Holds -1 until loading selects 0 and is not range-checked, so the accessors need 0 <=
	 * selected < holes.length and fail once dispose has cleared holes.
	 */
	public int selected = -1;
	public ProfileData[] holes;

	public final void dispose() {
		this.holes = null;
	}

	public final void selectHole(int holeIndex) {
		if (this.selected != holeIndex) this.selected = holeIndex;
	}

	public final int shotCount() {
		ProfileData hole;
		return (hole = this.holes[this.selected]).items.size();
	}

	public final int getPar() {
		ProfileData hole;
		return (hole = this.holes[this.selected]).index;
	}

	public final void setPar(int value) {
		ProfileData hole = this.holes[this.selected];
		int i = value;
		ProfileData current = hole;
		if (hole.index != i) current.index = i;
	}

	/**
	 * Returns null for an empty list or for a shot whose labelIndex is -1, otherwise the string at
	 * labelIndex in table; shotIndex must fall within the list.
	 */
	public final StringBuffer getShotLabel(StringTable table, int shotIndex) {
		ProfileData hole = this.holes[this.selected];
		int i = shotIndex;
		StringTable strings = table;
		ProfileData current = hole;
		if (hole.items.size() == 0) {
			return null;
		}
		Shot shot;
		Shot currentShot = (Shot) (shot = (Shot) current.items.elementAt(i));
		StringTable currentStrings = strings;
		if (shot.labelIndex == -1) {
			return null;
		}
		i = currentShot.labelIndex;
		return currentStrings.strings[i];
	}

	/**
	 * Looks the id up through the entry's shared store key, rewriting its hash rather than
	 * allocating a new key; -1 means the map holds no shot with that id. getShotX and getShotY use
	 * the same lookup.
	 */
	public final int shotIndexAt(int shotId) {
		ProfileData hole = this.holes[this.selected];
		int i = shotId;
		ProfileData current = hole;
		CacheKey key = hole.store;
		int j = i;
		CacheKey currentKey = key;
		currentKey.hash = j;
		Shot shot;
		if ((shot = (Shot) current.map.get(current.store)) == null) {
			return -1;
		}
		return shot.labelIndex;
	}

	public final int getShotX(int shotId) {
		ProfileData hole = this.holes[this.selected];
		int i = shotId;
		ProfileData current = hole;
		CacheKey key = hole.store;
		int j = i;
		CacheKey currentKey = key;
		currentKey.hash = j;
		Shot shot;
		if ((shot = (Shot) current.map.get(current.store)) == null) {
			return -1;
		}
		return shot.x;
	}

	public final int getShotY(int shotId) {
		ProfileData hole = this.holes[this.selected];
		int i = shotId;
		ProfileData current = hole;
		CacheKey key = hole.store;
		int j = i;
		CacheKey currentKey = key;
		currentKey.hash = j;
		Shot shot;
		if ((shot = (Shot) current.map.get(current.store)) == null) {
			return -1;
		}
		return shot.y;
	}

	/**
	 * Reads the shot at the cursor, which is not necessarily element 0; returns -1 for an empty
	 * list.
	 */
	public final int getFirstShotX() {
		ProfileData hole;
		if ((hole = this.holes[this.selected]).items.size() == 0) return -1;
		Shot shot;
		return (shot = (Shot) hole.items.elementAt(hole.index)).x;
	}

	public final int getFirstShotY() {
		ProfileData hole;
		if ((hole = this.holes[this.selected]).items.size() == 0) return -1;
		Shot shot;
		return (shot = (Shot) hole.items.elementAt(hole.index)).y;
	}

	/**
	 * Moves the cursor back, wrapping from 0 to the last shot; nextHole wraps forward, so with 3
	 * shots index 2 goes to 0.
	 */
	public final void prevHole() {
		ProfileData hole;
		if ((hole = this.holes[this.selected]).items.size() > 0) if (--hole.index < 0) hole.index = (hole.items.size() - 1);
	}

	public final void nextHole() {
		ProfileData hole;
		if ((hole = this.holes[this.selected]).items.size() > 0) hole.index = ((hole.index + 1) % hole.items.size());
	}

	/**
	 * Rejects data unless its first three bytes match a fixed signature, byte 3 equals
	 * TYPE_ANIMATION and version byte 4 is at most 1.
	 */
	protected final CachedResource create(byte[] data, String name, byte[] extra) {
		Object o = null;
		if ((data[0] != 73) || (data[1] != 71) || (data[2] != 76)) {
			return null;
		}
		if (data[3] != ResourceManager.TYPE_ANIMATION.intValue()) return null;
		if (data[4] > 1) return null;
		HoleList list;
		(list = new HoleList()).loadData(data);
		list.selected = 0;
		return list;
	}

	protected HoleList() {
	}

	/**
	 * The entry count is a short at offset 5. Each entry then has two skipped shorts, a shot count
	 * and 8 bytes per shot (three values and an id), so an entry with 2 shots takes 6 + 16 = 22
	 * bytes.
	 */
	private boolean loadData(byte[] data) {
		int i = 5;
		short j = ResourceStore.readShort(data, 5);
		i += 2;
		this.holes = new ProfileData[j];
		for (int k = 0; k < j; k++) {
			ProfileData hole = new ProfileData();
			int m = 0;
			i += 2;
			i += 2;
			short n = ResourceStore.readShort(data, i);
			i += 2;
			for (int i1 = 0; i1 < n; i1++) {
				short i2 = ResourceStore.readShort(data, i);
				i += 2;
				short i3 = ResourceStore.readShort(data, i);
				i += 2;
				short i4 = ResourceStore.readShort(data, i);
				i += 2;
				// The second and third shorts are passed to Shot in swapped order.
				Shot shot = new Shot(i2, i4, i3);
				short i5 = ResourceStore.readShort(data, i);
				i += 2;
				// Id 0 appends the shot to the ordered list; any other id puts it in the map under
				// that id.
				if (i5 == 0)
					hole.items.addElement(shot);
				else {
					hole.map.put(new CacheKey(i5), shot);
				}
			}
			if (n > 0) hole.index = 0;
			this.holes[k] = hole;
		}
		selectHole(0);
		return true;
	}
}
