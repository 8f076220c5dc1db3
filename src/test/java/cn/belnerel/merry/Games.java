package cn.belnerel.merry;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ServerConfig;

/**
 * Starts Merry as its launcher does, on a database of its own, and plays it as a player would:
 * keys, touches, and the main looper run on so that GameHandler's messages arrive.
 */
final class Games {
	private Games() {
	}

	static Merry start() {
		return launch().setup().get();
	}

	/** Merry built but not yet created, on a new database, with the score server down. */
	static ActivityController<Merry> launch() {
		try {
			// Merry keeps its ScoreManager in a static field; a new test needs a new database.
			Field field = Merry.class.getDeclaredField("scoreManager");
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		serverAt("http://127.0.0.1:1/game/"); // nothing listens there
		return Robolectric.buildActivity(Merry.class);
	}

	static void serverAt(String base) {
		ServerConfig.serverUrl = base + "server.php";
		ServerConfig.submitUrl = base + "in.php";
		ServerConfig.listUrl = base + "list.php";
	}

	/** Ends the game with the given score and answers the name dialog. */
	static void endGame(Merry merry, long score, String name, int button) {
		ControlView view = gameOver(merry, score, name);
		answer(button);
		if (button == DialogInterface.BUTTON_POSITIVE) {
			awaitSaved(view);
		}
	}

	/** Ends the game with the given score and types the name into its dialog. */
	static ControlView gameOver(Merry merry, long score, String name) {
		ControlView view = Merry.getControlView(merry);
		ControlView.addScore(view, score - view.getScore());
		view.setMode(ControlView.MODE_GAME_OVER);
		Merry.getUsernameEdit(merry).setText(name);
		return view;
	}

	/** Runs the main looper until the save's server thread has set the view's next mode. */
	static void awaitSaved(ControlView view) {
		for (int i = 0; i < 1000 && view.getMode() == ControlView.MODE_GAME_OVER; i++) {
			LockSupport.parkNanos(10_000_000);
			idle(0);
		}
	}

	/** Answers the latest dialog with the given button; returns the dialog's message. */
	static CharSequence answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence message = shadowOf(dialog).getMessage();
		dialog.getButton(button).performClick();
		idle(0);
		return message;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void key(Merry merry, int keyCode) {
		merry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	static void touch(ControlView view, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static void touchCell(ControlView view, int x, int y) {
		touch(view, view.getCellX(x) + 5, view.getCellY(y) + 5);
	}

	/** Starts a game from the options menu, lets the first draw seed the board, then empties it. */
	static ControlView newBoard(Merry merry) {
		ControlView view = Merry.getControlView(merry);
		shadowOf(merry).clickMenuItem(ControlView.MENU_START);
		draw(view);
		view.clearTiles();
		return view;
	}

	static Bitmap draw(ControlView view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static List<String> texts(ControlView view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/** Fills the board so that no two neighbours in any direction have one type. */
	static void fillWithoutLines(ControlView view) {
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				view.tiles[x][y] = (x + 3 * y) % 7 + 1;
			}
		}
	}

	static int pieces(ControlView view) {
		int count = 0;
		for (int[] column : view.tiles) {
			for (int tile : column) {
				if (tile != 0) {
					count++;
				}
			}
		}
		return count;
	}
}
