package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The language chosen on a first start is kept in tw.dat, so the next start skips the list.
 */
public class SavedLanguageTest {

	@Before
	public void memoryRecordStores() {
		MidletHost.memoryRecordStores();
	}

	@Test
	public void languageSavedOnFirstStartIsSetOnTheNext() {
		CourseConditions first = new CourseConditions();
		assertFalse(first.isLocaleSet());
		first.language = 4;
		assertTrue(first.save());

		CourseConditions next = new CourseConditions();
		assertTrue(next.isLocaleSet());
		assertEquals(4, next.language);
	}

	@Test
	public void keyedEntryIsFoundByValue() {
		byte[] data = {73, 71, 76, 4, 0, 0, 1, 0, 0, 0, 0, 0, 2,
				0, 5, 0, 6, 0, 7, 0, 0,
				0, 1, 0, 2, 0, 3, 0, 9};
		HoleList list = (HoleList) new HoleList().create(data, "", null);
		assertEquals(1, list.getShotX(9));
		assertEquals(2, list.getShotY(9));
		assertEquals(3, list.shotIndexAt(9));
		assertEquals(-1, list.getShotX(8));
	}
}
