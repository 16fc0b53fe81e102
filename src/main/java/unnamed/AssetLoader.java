/*
 * Loads one named asset's image or tile set, plus its matching .pck data, through ResourceManager
 * and frees them together. Each loading constructor builds file names by adding an extension to
 * assetName. release() gives each non-null resource back to ResourceManager and nulls the field,
 * so a second call does nothing. findSequence builds a SpriteAnimator over this loader, so it
 * should be called while the resources are still loaded.
 */
package unnamed;

public class AssetLoader
{
	public ImageResource image;
	public TileSet sprite;
	public SpriteData pack;
	private boolean keepImageData;

	/**
	 * Leaves image, sprite and pack null, so release() has nothing to free.
	 */
	public AssetLoader() {

	}

	public AssetLoader(String assetName)
	{
		loadAssets(assetName, null, (byte) 0);
	}

	public AssetLoader(String assetName, byte[] data, byte type)
	{
		loadAssets(assetName, data, (byte) 1);
	}

	private void loadAssets(String assetName, byte[] data, byte assetType)
	{
		// A type of 1 picks the .spr tile set and any other value picks the .png image, so exactly
		// one of sprite and image is loaded.
		boolean loadSprite = assetType == 1 ? true : false;

		String name = assetName
				+ (loadSprite ? ".spr" : ".png");

		if (loadSprite) {
			sprite = (TileSet) ResourceManager
					.load(ResourceManager.TYPE_FONT, name, data);
		} else {
			image = (ImageResource) ResourceManager.load(
					ResourceManager.TYPE_IMAGE, name, data);
		}

		name = assetName + ".pck";
		pack = (SpriteData) ResourceManager.load(
				ResourceManager.TYPE_SOUND, name);

		keepImageData = false;
	}

	public AssetLoader(String assetName, byte[] data, boolean keepImageData)
	{
		String spriteName = assetName + ".png";
		this.image = (ImageResource) ResourceManager.load(
				ResourceManager.TYPE_IMAGE, spriteName, data, true);
		spriteName = assetName + ".pck";
		this.pack = (SpriteData) ResourceManager.load(
				ResourceManager.TYPE_SOUND, spriteName, data);

		this.keepImageData = true;
	}

	public final void release()
	{
		// keepImageData is passed on as the constructor set it; it is true only after the boolean
		// constructor.
		if (image != null)
		{
			ResourceManager.release(image, keepImageData);
			image = null;
		}

		if (sprite != null) {
			ResourceManager.release(sprite);
			this.sprite = null;
		}

		if (pack != null) {
			ResourceManager.release(pack);
			pack = null;
		}

	}

	public final SpriteAnimator findSequence(String seqName)
	{
		SpriteAnimator seq;
		// A sequence that cannot be loaded gives null, not a half-built animator.
		if (!(seq = new SpriteAnimator(this)).load(seqName)) {
			return null;
		}

		return seq;
	}
}
