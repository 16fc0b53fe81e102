package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The career records a round writes (strokes per hole, holes played, awards, per-slot totals) and
 * the units option are in tw.dat, so the next start reads them back.
 */
public class CareerRecordsTest {

	@Before
	public void memoryRecordStores() {
		MidletHost.memoryRecordStores();
	}

	@Test
	public void recordsOfARoundSurviveARestart() {
		CourseConditions round = new CourseConditions();
		round.language = 1;
		round.unitSystem = 1;
		round.gridWidth = 2;
		round.addCell((byte) 3, (byte) 5);
		round.setLevelTally((byte) 2, (byte) 3);
		round.slotCells[4][1] = 7;
		round.slotFlags[1][2][0] = 1;
		round.durationSums[0] = 2;
		round.durationTotals[0] = 150;
		// Bit 4 joins whatever flags the record starts with, so the check compares against
		// round.flags, not a literal.
		round.addFlags(1 << 4);
		assertTrue(round.save());

		CourseConditions next = new CourseConditions();
		assertTrue(next.load());
		// Set back to the round's width of 2 before the cells are read.
		next.gridWidth = 2;
		assertEquals(5, next.getCell((byte) 3));
		assertEquals(3, next.getLevelTally(2));
		assertEquals(7, next.slotCells[4][1]);
		assertEquals(1, next.countMarks(0, false));
		assertEquals(3, next.averageA(0));
		assertEquals(round.flags, next.flags);
		assertEquals(1, next.unitSystem);
	}
}
