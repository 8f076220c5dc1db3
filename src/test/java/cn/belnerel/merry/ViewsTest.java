/*
 * Drives the help and about screens, the dialogs the back key opens, and pause, through the
 * options menu and key events, reading drawn texts with Games.texts and answering each dialog with
 * Games.answer.
 */
package cn.belnerel.merry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 11 to 13: help and about, the back key's dialogs, and pause. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void helpAndAboutDrawTheirTexts() {
		Merry merry = Games.start();
		ControlView view = Merry.getControlView(merry);
		shadowOf(merry).clickMenuItem(ControlView.MENU_HELP_VIEW);
		// Help and about draw these strings as whole texts, so each appears among the canvas's
		// text events.
		assertTrue(Games.texts(view).containsAll(List.of(merry.getString(R.string.help_guize),
				merry.getString(R.string.help_guize_3), merry.getString(R.string.help_bonus))));
		shadowOf(merry).clickMenuItem(ControlView.MENU_ABOUT_VIEW);
		assertTrue(Games.texts(view).containsAll(List.of(merry.getString(R.string.credits),
				merry.getString(R.string.programer), merry.getString(R.string.copyright))));
	}

	@Test
	public void backAwayFromTheMenuAsksToReturnToIt() {
		Merry merry = Games.start();
		ControlView view = Merry.getControlView(merry);
		shadowOf(merry).clickMenuItem(ControlView.MENU_HELP_VIEW);
		Games.key(merry, KeyEvent.KEYCODE_BACK);
		// Away from the menu, back asks to return to it; No leaves the view as it was, Yes goes to
		// the menu.
		assertEquals(merry.getString(R.string.back_to_main), Games.answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(ControlView.MODE_HELP_VIEW, view.getMode());
		Games.key(merry, KeyEvent.KEYCODE_BACK);
		Games.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ControlView.MODE_INTRO_SCREEN, view.getMode());
	}

	@Test
	public void backOnTheMenuAsksToQuit() {
		Merry merry = Games.start();
		Games.key(merry, KeyEvent.KEYCODE_BACK);
		// On the menu, back asks to quit instead; only Yes finishes the activity.
		assertEquals(merry.getString(R.string.quit_desc), Games.answer(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(merry.isFinishing());
		Games.key(merry, KeyEvent.KEYCODE_BACK);
		Games.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(merry.isFinishing()); // not destroyed here: onDestroy ends the process
	}

	@Test
	public void pauseClosesTheDatabaseAndBackLeadsToTheMenu() {
		// Games.launch gives a fresh database; the ActivityController is kept to pause and resume.
		ActivityController<Merry> launch = Games.launch().setup();
		Merry merry = launch.get();
		Games.endGame(merry, 40, "Ann", DialogInterface.BUTTON_POSITIVE);
		// Taken before pause so that its closing can be checked afterwards.
		SQLiteDatabase db = Merry.getScoreManager().dbHelper.getReadableDatabase();

		launch.pause();
		// Pause sets the mode to 0; after resume, back asks to return to the menu as from any
		// other view.
		assertEquals(0, Merry.getControlView(merry).getMode());
		assertFalse(db.isOpen());
		launch.resume();
		Games.key(merry, KeyEvent.KEYCODE_BACK);
		Games.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ControlView.MODE_INTRO_SCREEN, Merry.getControlView(merry).getMode());
		// The record saved before pause is still loaded after pause closed the database.
		assertEquals("Ann", Merry.getScoreManager().loadRecords().get(0).userName);
	}
}
