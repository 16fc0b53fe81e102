/*
 * Loads package entries into shared, reference-counted resources. load hashes the path and, on a
 * cache hit, returns the cached instance with its count raised. Otherwise it reads the bytes, asks
 * the prototype registered for the type to build a resource, and caches it with count 1. release
 * lowers the count and disposes only at 0. init must run first, so that the loaders and the sound
 * player exist.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ResourceManager extends ResourceStore {
	
	public static final Integer TYPE_DEFAULT = new Integer(1);
	public static final Integer TYPE_PALETTE = new Integer(3);
	public static final Integer TYPE_ANIMATION = new Integer(4);
	public static final Integer TYPE_IMAGE = new Integer(8);
	public static final Integer TYPE_FONT = new Integer(9);
	public static final Integer TYPE_SOUND = new Integer(16);
	
	private static SoundPlayer sound;
	private static Hashtable loaders;
	private static Hashtable cache;
	/**
	 * Reused probe for lookups, so a cache hit allocates no key; each stored entry gets its own
	 * CacheKey, because the probe's hash is overwritten on every load.
	 */
	private static CacheKey cacheKey;
	
	static 
	{
		new Integer(2);
		new Integer(7);
		loaders = new Hashtable();
		cache = new Hashtable();
		cacheKey = new CacheKey();
	}
	
	private ResourceManager() {}
	
	/**
	 * The first registration for a type wins; later ones return false and leave it unchanged.
	 */
	public static boolean registerLoader(Integer type, CachedResource loader) {
		
		if (!loaders.containsKey(type))
		{
			loaders.put(type, loader);
			return true;
		}
		
		return false;
	}
	
	public static void init() {
		sound = SoundPlayer.create();
		
		registerLoader(TYPE_ANIMATION, new HoleList());
		registerLoader(TYPE_PALETTE, new StringTable());
		registerLoader(TYPE_IMAGE, new ImageResource());
		registerLoader(TYPE_FONT, new TileSet());
	}
	
	public static SoundPlayer getSound() {
		return sound;
	}
	
	public static CachedResource load(Integer type, String path)
	{
		return load(type, path, null);
	}
	
	public static CachedResource load(Integer type, String path, byte[] extraData)
	{
		return load(type, path, extraData, false);
	}
	
	public static CachedResource load(Integer type, String path, byte[] extraData, boolean skipCache)
	{
		CachedResource resource = null;
		int hash = StringHasher.hash(path);
		cacheKey.hash = hash;
		CachedResource cachedResource;
		// skipCache bypasses both the lookup and the storing, so the caller gets a resource whose
		// refCount is never set here.
		if (!skipCache && (cachedResource = (CachedResource) cache.get(cacheKey)) != null) {
			cachedResource.refCount++;
			return cachedResource;
		} 
		
		if (!loaders.containsKey(type))
			return null;
		
		if (TYPE_IMAGE.equals(type)) {
			// Images are always read as .png: 46 is '.', so mn_title_line.raw becomes
			// mn_title_line.png.
			String nameNoExtension = path.substring(0, path.lastIndexOf(46));
			path = new StringBuffer().append(nameNoExtension).append(".png").toString();
		}
		
		byte[] data;
		if ((data = loadPackageEntry(path)) == null)
			return null;
		
		if (TYPE_PALETTE.equals(type)) {
			resource = ((CachedResource) loaders.get(type)).create(data, path, extraData);

		} else {
			int slashIndex;
			// Other types get only the directory part (47 is '/'): a/b.bin passes a, and a name
			// without '/' passes an empty string. Palettes get the full path.
			if ((slashIndex = path.lastIndexOf(47)) < 0) {
				slashIndex = 0;
			}
			
			resource = ((CachedResource) loaders.get(type)).create(data, path.substring(0, slashIndex), extraData);
		}
		
		if (resource == null)
			return null;
		
		if (!skipCache) {
			CacheKey cacheKey = new CacheKey(hash);
			cache.put(cacheKey, resource);
			resource.refCount = 1;
		}
		
		return resource;
	}
	
	public static void release(CachedResource resource)
	{
		release(resource, false);
	}
	
	public static void release(CachedResource resource, boolean forceDispose)
	{
		if (resource == null) {
			return;
		}
		if (!forceDispose) {
			Enumeration keys = cache.keys();
			
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				// The resource is matched by value among cached entries; one that is not in the
				// cache is left untouched.
				if (cache.get(key).equals(resource)) {
					resource.refCount -= 1;
					
					if (resource.refCount == 0) {
						cache.remove(key);
						resource.dispose();
					}
					return;
				}
			}
		} else {
			// forceDispose disposes at once, without touching the count or the cache entry.
			if (resource != null) {
				resource.dispose();
			}
		}
	}
}
