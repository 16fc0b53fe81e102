/*
 * Reference-counted resource base; a registered instance's create builds each loaded resource.
 */
package unnamed;

public abstract class CachedResource {

	protected int refCount;

	protected abstract CachedResource create(byte[] resourceBytes, String args,
			byte[] params);

	public abstract void dispose();

}
