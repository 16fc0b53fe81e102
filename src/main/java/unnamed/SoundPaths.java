package unnamed;

/**
 * Resource paths of the sounds, indexed by sound id; a null entry plays nothing.
 */
public interface SoundPaths {
	/**
	 * Only ids 3, 9 and 11 have files; valid ids run from 0 to 11.
	 */
	String[] soundFiles = {
		null, null, null, "/sfx3.wav", null, null,
		null, null, null, "/sfx9.wav", null, "/sfx11.wav"
	};
}
