package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BlockCipherTest {

	@Test
	public void outputDependsOnKeyAndOnEarlierBlocks() {
		String text = "block one|block two";
		String hex = BlockCipher.toHex(new BlockCipher("key-a").encrypt(text));
		// The 19 characters fill three 8-byte blocks: 24 bytes, which is 48 hex digits.
		assertEquals(48, hex.length());
		assertEquals(hex, BlockCipher.toHex(new BlockCipher("key-a").encrypt(text)));
		assertFalse(hex.equals(BlockCipher.toHex(new BlockCipher("key-b").encrypt(text))));

		// the third block is the same text in both, but the chaining carries the first block's change
		String other = BlockCipher.toHex(new BlockCipher("key-a").encrypt("Block one|block two"));
		// Hex digit 32 onward is the third 8-byte block.
		assertFalse(hex.substring(32).equals(other.substring(32)));
	}
}
