/*
 * Plays Merry through Robolectric as a player would. Games starts each test's own activity on a
 * fresh database, sends keys and touches, and runs the main looper on by set milliseconds so that
 * timed steps, drops and blinks happen. Most tests write tiles straight into the 9 by 9 board,
 * indexed [x][y], that Games.newBoard leaves empty, then check tiles, marks, score and mode.
 * Others read the sound player's state, pixels of a native draw, or dialogs.
 */
package cn.belnerel.merry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 2 to 7: menu, new game, moves, clears, score, sound and game over, played from Merry. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Gift type used for every line here; the blink test expects red pixels where a gift of this
	 * type blinks.
	 */
	private static final int RED = 5;

	@Test
	public void menuCursorMovesByKeysAndWraps() {
		Merry merry = Games.start();
		ControlView view = Merry.getControlView(merry);
		Games.key(merry, KeyEvent.KEYCODE_DPAD_UP); // 0 wraps to 4
		Games.key(merry, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(ControlView.MODE_ABOUT_VIEW, view.getMode());

		// setMode returns to the menu but leaves the cursor on item 4, which the three downs below
		// count from.
		view.setMode(ControlView.MODE_INTRO_SCREEN);
		for (int i = 0; i < 3; i++) {
			Games.key(merry, KeyEvent.KEYCODE_DPAD_DOWN); // 4 wraps to 0, then 1, 2
		}
		Games.key(merry, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(ControlView.MODE_DOWNLOAD_VIEW, view.getMode());
	}

	@Test
	public void touchMovesTheMenuCursorThenOpensTheItem() {
		ControlView view = Merry.getControlView(Games.start());
		// Items start 151 px down and are 50 px tall, so 1 + 150 + 150 + 5 = 306 lands 5 px inside
		// item 3.
		int helpRow = 1 + 150 + 3 * 50 + 5; // item 3 at scale 1
		// A touch on an item other than the cursor's only moves the cursor there; the same touch
		// again opens it.
		Games.touch(view, 120, helpRow);
		assertEquals(ControlView.MODE_INTRO_SCREEN, view.getMode());
		Games.touch(view, 120, helpRow);
		assertEquals(ControlView.MODE_HELP_VIEW, view.getMode());
	}

	@Test
	public void optionsMenuOpensTheItemsAndAsksToQuit() {
		Merry merry = Games.start();
		// Options menu item 1 opens the high scores; item 5 asks to quit.
		shadowOf(merry).clickMenuItem(1);
		assertEquals(ControlView.MODE_HS_VIEW, Merry.getControlView(merry).getMode());
		shadowOf(merry).clickMenuItem(5);
		assertEquals(merry.getString(R.string.quit_desc),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void newGameClearsTheBoardAndScoreAndSeedsFiveGifts() {
		Merry merry = Games.start();
		ControlView view = Games.newBoard(merry);
		Games.fillWithoutLines(view);
		ControlView.addScore(view, 40);

		// Starting clears the board and score at once, but the five gifts are placed only when the
		// view next draws, which Games.draw forces.
		shadowOf(merry).clickMenuItem(ControlView.MENU_START);
		assertEquals(0, Games.pieces(view));
		Games.draw(view);
		assertEquals(ControlView.MODE_GAME_RUNNING, view.getMode());
		assertEquals(0, view.getScore());
		assertEquals(5, Games.pieces(view));
	}

	@Test
	public void giftWalksTheShortestFreePathAndThePreviewDrops() {
		ControlView view = Games.newBoard(Games.start());
		view.tiles[0][0] = 1;
		view.tiles[1][0] = 2; // the direct way is blocked: 4 steps round it
		Games.touchCell(view, 0, 0);
		Games.touchCell(view, 2, 0);
		// The four steps fall at 0, 50, 100 and 150 ms, so after 100 ms the gift is on (2, 1),
		// neither source nor target.
		Games.idle(100); // steps at 0, 50 and 100 ms
		assertEquals(0, view.tiles[0][0]);
		assertEquals(0, view.tiles[2][0]);
		Games.idle(50);
		assertEquals(1, view.tiles[2][0]);

		Games.idle(200); // nothing cleared: the three previewed gifts drop
		// The moved gift and the blocker plus three dropped gifts make 5.
		assertEquals(5, Games.pieces(view));
	}

	@Test
	public void unreachableCellMovesNothing() {
		ControlView view = Games.newBoard(Games.start());
		// (1, 0) and (0, 1) box the gift in, so no path reaches (8, 8): it stays and no previewed
		// gifts drop, leaving 3.
		view.tiles[0][0] = 1;
		view.tiles[1][0] = 2;
		view.tiles[0][1] = 3;
		Games.touchCell(view, 0, 0);
		Games.touchCell(view, 8, 8);
		Games.idle(1000);
		assertEquals(1, view.tiles[0][0]);
		assertEquals(3, Games.pieces(view));
	}

	@Test
	public void touchingTheSelectedGiftDeselectsAnotherGiftIsSelectedInstead() {
		ControlView view = Games.newBoard(Games.start());
		view.tiles[0][0] = 1;
		view.tiles[6][6] = 2;
		Games.touchCell(view, 0, 0);
		// Touching the selected gift again deselects it, so the touch on empty (0, 3) moves
		// nothing.
		Games.touchCell(view, 0, 0);
		Games.touchCell(view, 0, 3);
		Games.idle(1000);
		assertEquals(1, view.tiles[0][0]);

		Games.touchCell(view, 0, 0);
		// With (0, 0) selected, touching another gift moves the selection to it, and (6, 8) then
		// receives the gift from (6, 6).
		Games.touchCell(view, 6, 6);
		Games.touchCell(view, 6, 8);
		Games.idle(1000);
		assertEquals(1, view.tiles[0][0]);
		assertEquals(2, view.tiles[6][8]);
	}

	@Test
	public void dpadSelectsAndMovesAGift() {
		Merry merry = Games.start();
		ControlView view = Games.newBoard(merry); // cursor at (4, 4)
		view.tiles[4][4] = 1;
		// Centre selects the gift under the cursor; right then down put the cursor on (5, 5),
		// where the next centre sends it in two steps.
		Games.key(merry, KeyEvent.KEYCODE_DPAD_CENTER);
		Games.key(merry, KeyEvent.KEYCODE_DPAD_RIGHT);
		Games.key(merry, KeyEvent.KEYCODE_DPAD_DOWN);
		Games.key(merry, KeyEvent.KEYCODE_DPAD_CENTER);
		Games.idle(100);
		assertEquals(0, view.tiles[4][4]);
		assertEquals(1, view.tiles[5][5]);
	}

	/** Four reds on row 0 and a fifth that walks into place from (4, 2). */
	private static void moveTheFifthRed(ControlView view) {
		for (int x = 0; x < 4; x++) {
			view.tiles[x][0] = RED;
		}
		view.tiles[4][2] = RED;
		Games.touchCell(view, 4, 2);
		Games.touchCell(view, 4, 0);
		// The walk from (4, 2) through (4, 1) to (4, 0) takes steps at 0 and 50 ms, so the clear
		// has already run when this returns.
		Games.idle(50);
	}

	@Test
	public void fiveInALineClearWithABlinkAndScoreTen() {
		ControlView view = Games.newBoard(Games.start());
		moveTheFifthRed(view);

		assertEquals(0, Games.pieces(view));
		// marks keeps each cleared cell's type so the blink can draw it after the tiles are
		// emptied.
		assertEquals(RED, view.marks[4][0]);
		assertEquals(10, view.getScore());
		Games.idle(1000);
		assertEquals(0, view.marks[0][0]);
		assertFalse(view.animating);
		assertEquals(0, Games.pieces(view)); // after a clear no gifts drop
	}

	@Test
	public void soundYesPlaysPackOnAClearNoStaysSilent() {
		// Every player reports a 100 ms length and no preparation delay, so each prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		List<ShadowMediaPlayer> packs = new ArrayList<>();
		// Shadows are kept in creation order: index 0 belongs to the first activity, 1 to the
		// second.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> packs.add(shadow));

		Merry quiet = Games.start();
		Games.answer(DialogInterface.BUTTON_NEGATIVE);
		moveTheFifthRed(Games.newBoard(quiet));
		assertEquals(ShadowMediaPlayer.State.PREPARED, packs.get(0).getState());

		Merry loud = Games.start();
		Games.answer(DialogInterface.BUTTON_POSITIVE);
		moveTheFifthRed(Games.newBoard(loud));
		assertEquals(ShadowMediaPlayer.State.STARTED, packs.get(1).getState());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w340dp")
	public void blinkDrawsOverTheClearedCellsAndTheDigitsShowTheScore() {
		ControlView view = Games.newBoard(Games.start());
		moveTheFifthRed(view);
		Games.idle(200); // the first blink
		assertTrue(view.animating);
		Bitmap screen = Games.draw(view);
		// near the top of the red gift that blinks in cell (2, 0)
		assertEquals(Color.rgb(210, 30, 30), screen.getPixel(view.getTileX(2) + 16, view.getTileY(0) + 6));

		// digit slots: index 0 never changes, so it shows 0; 10 is shown by slots 7 and 8
		int top = view.getTileY(10) + 16;
		// The nine 30 px digit slots are centred across the view's width and shifted by marginX;
		// top is 16 px below where a tenth tile row would start.
		int left = view.marginX + (view.getWidth() - 30 * 9) / 2;
		assertTrue(sameSlot(screen, left, left + 8 * 30, top));
		assertFalse(sameSlot(screen, left, left + 7 * 30, top));
	}

	/**
	 * True only if the two 30 by 46 px blocks at one top match in every pixel; returns false at
	 * the first difference.
	 */
	private static boolean sameSlot(Bitmap screen, int left1, int left2, int top) {
		for (int x = 0; x < 30; x++) {
			for (int y = 0; y < 46; y++) {
				if (screen.getPixel(left1 + x, top + y) != screen.getPixel(left2 + x, top + y)) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void twoLinesThroughOneCellClearItOnceAndScoreByTheFormula() {
		ControlView view = Games.newBoard(Games.start());
		// Four reds across row 4 and four down column 4 from (4, 5); the fifth completes both at
		// (4, 4).
		for (int i = 0; i < 4; i++) {
			view.tiles[i][4] = RED;
			view.tiles[4][5 + i] = RED;
		}
		view.tiles[6][4] = RED; // walks to (4, 4), where both lines meet
		Games.touchCell(view, 6, 4);
		Games.touchCell(view, 4, 4);
		Games.idle(100);
		assertEquals(0, Games.pieces(view));
		// The shared cell counts once, so 9 cells clear: 10 for the first five plus 5 for each of
		// the 4 more gives 30.
		assertEquals(10 + 5 * (9 - 5), view.getScore());
	}

	@Test
	public void previewedGiftsThatMakeALineClearToo() throws Exception {
		ControlView view = Games.newBoard(Games.start());
		Games.fillWithoutLines(view);
		view.tiles[0][0] = RED;
		view.tiles[1][0] = RED;
		view.tiles[3][0] = 0;
		view.tiles[4][0] = 0;
		view.tiles[2][1] = 0;
		// nextPieces is static, hence get(null); filling the array in place makes all three
		// previewed gifts red.
		Field next = ControlView.class.getDeclaredField("nextPieces");
		next.setAccessible(true);
		int[] preview = (int[]) next.get(null);
		Arrays.fill(preview, RED);

		Games.touchCell(view, 2, 0);
		Games.touchCell(view, 2, 1); // leaves (2..4, 0) for the three reds
		Games.idle(200);
		assertEquals(10, view.getScore());
		assertEquals(0, view.tiles[0][0]);
		// The board held 81 − 3 = 78 gifts, the drop fills it to 81, and the five reds on row 0
		// clear, leaving 76.
		assertEquals(81 - 5, Games.pieces(view));
	}

	/** Fills the board but (1, 0); the move there leaves (0, 0) for one of the three previewed gifts. */
	private static void fillTheBoard(ControlView view) {
		Games.fillWithoutLines(view);
		view.tiles[1][0] = 0;
		Games.touchCell(view, 0, 0);
		Games.touchCell(view, 1, 0);
		// The single free cell takes one previewed gift and leaves no room, which ends the game.
		Games.idle(1000);
		assertEquals(ControlView.MODE_GAME_OVER, view.getMode());
	}

	@Test
	public void fullBoardEndsTheGameAndAsksForAName() {
		ControlView view = Games.newBoard(Games.start());
		fillTheBoard(view);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(view.getContext().getString(R.string.input_title), shadowOf(dialog).getTitle());
	}

	@Test
	public void scoreBelowTheEighthBestEndsTheGameWithoutTheNameDialog() {
		ControlView view = Games.newBoard(Games.start());
		AlertDialog soundDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Setting the eighth-best score to 100 puts this game's score below it.
		view.setHisMinScore(100);
		fillTheBoard(view);
		// The latest dialog is still the sound question, so no name dialog was made.
		assertSame(soundDialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
