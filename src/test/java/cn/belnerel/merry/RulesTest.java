/*
 * Checks findAllMatches, which scans the whole board, on runs written into an empty board: five of
 * a type match in each direction, four do not, and type 8 joins any run.
 */
package cn.belnerel.merry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Cell;

/** The four scans that find the lines a move clears. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Tile type that joins a run of any type, as the tests below show.
	 */
	private static final int BONUS = 8;
	private ControlView view;

	@Before
	public void emptyBoard() {
		view = Games.newBoard(Games.start());
	}

	/**
	 * Paints length cells from (x, y) in steps of (dx, dy) over what is there, then returns every
	 * matched cell on the board.
	 */
	private List<Cell> line(int type, int x, int y, int dx, int dy, int length) {
		for (int i = 0; i < length; i++) {
			view.tiles[x + i * dx][y + i * dy] = type;
		}
		return ControlView.findAllMatches(view);
	}

	@Test
	public void fiveInEachDirectionMatchFourDoNot() {
		// each line ends on the board's far edge
		int[][] lines = { { 4, 8, 1, 0 }, { 8, 4, 0, 1 }, { 4, 4, 1, 1 }, { 4, 8, 1, -1 } };
		for (int[] l : lines) {
			view.clearTiles();
			// The four start one step on, ending on the five's edge cell: {4, 8, 1, 0} gives four
			// at (5..8, 8), then five at (4..8, 8).
			assertEquals(0, line(3, l[0] + l[2], l[1] + l[3], l[2], l[3], 4).size());
			List<Cell> matches = line(3, l[0], l[1], l[2], l[3], 5);
			assertEquals(5, matches.size());
			assertTrue(matches.contains(new Cell(l[0], l[1])));
		}
	}

	@Test
	public void bonusMatchesAnyTypeWhereverItStands() {
		line(2, 0, 0, 1, 0, 5);
		view.tiles[2][0] = BONUS;
		assertEquals(5, ControlView.findAllMatches(view).size());

		view.clearTiles();
		line(2, 0, 0, 0, 1, 5);
		view.tiles[0][0] = BONUS; // a run that starts on the bonus takes the next type
		assertEquals(5, ControlView.findAllMatches(view).size());
	}

	@Test
	public void bonusAfterAShortRunIsGivenBackToTheNextRun() {
		// Row 3 reads 1, 1, 8, 4, 4, 4, 4: the bonus makes the 4s five while the 1s stay at three.
		view.tiles[0][3] = 1;
		view.tiles[1][3] = 1;
		view.tiles[2][3] = BONUS;
		List<Cell> matches = line(4, 3, 3, 1, 0, 4);
		assertEquals(5, matches.size());
		assertTrue(matches.contains(new Cell(2, 3)));
		assertFalse(matches.contains(new Cell(1, 3)));
	}
}
