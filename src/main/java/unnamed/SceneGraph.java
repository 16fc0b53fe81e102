/*
 * A bounding box, first fitted to every cell of a level, that also holds a fixed number of
 * component stack slots; rebuild refits it to the slots' min and max corners.
 */
package unnamed;

public final class SceneGraph extends BoundingBox {
	// Ctors
	public SceneGraph (CellGrid level, int slots) {
		this.level = level;
		super.reset();

		// Get level bounds
		final int size = this.level.getSize();

		for (int idx = 0; idx < size; ++idx) {
			Vec3 vec = this.level.getCell (idx);
			super.expand (vec.x, vec.y, vec.z);
		}

		this.slots = new ComponentStack[slots];
	}

	public final void setListener (CellArray listener) {
		this.listener = listener;
	}

	// ComponentStack slots
	public final boolean addSlot (ComponentStack slot) {
		// Slots fill from the front with no removal, so scanning to the first empty entry sees
		// every stored stack; a duplicate or a full array returns false.
		int freeIndex = -1;

		for (int slotIndex = 0; slotIndex < this.slots.length; ++slotIndex) {
			if (this.slots[slotIndex] == slot)
				return false;

			if (this.slots[slotIndex] == null) {
				freeIndex = slotIndex;
				break;
			}
		}

		if (freeIndex == -1)
			return false;

		this.slots[freeIndex] = slot;
		return true;
	}

	public final int getSlotCount() {
		return this.slots.length;
	}

	public final CellGrid getLevel() {
		return this.level;
	}

	public final CellArray getListener() {
		return this.listener;
	}

	public final ComponentStack getSlot (int slotIndex) {
		return this.slots[slotIndex];
	}

	public final void rebuild() {
		super.reset();

		// Every slot must be filled first, since each one is dereferenced, and corner coordinates
		// are narrowed to short.
		for (int i = 0; i < this.slots.length; ++i) {
			Vector3 vec = this.slots[i].getMin();
			super.expand ((short)vec.x, (short)vec.y, (short)vec.z);

			vec = this.slots[i].getMax();
			super.expand ((short)vec.x, (short)vec.y, (short)vec.z);
		}
	}

	protected final CellGrid level;
	protected CellArray listener;
	protected final ComponentStack[] slots;
}
