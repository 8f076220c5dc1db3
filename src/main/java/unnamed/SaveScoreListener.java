/*
 * Handles the save-score dialog button. It reads the entered name and stores it with the current
 * score and date as a row in the yufuscore table. It then refreshes the view's record list and its
 * highest and lowest scores. A background thread checks the server, rereads the inserted row by
 * its id and submits it online. The thread's outcome picks the view mode, which setMode switches
 * on the UI thread.
 */
package unnamed;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.belnerel.merry.ControlView;
import cn.belnerel.merry.Merry;

import java.sql.Date;

/**
 * 保存成绩监听器
 */
public final class SaveScoreListener implements DialogInterface.OnClickListener {
	private Merry game;

	public SaveScoreListener(Merry game) {
		this.game = game;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Nothing is saved when there is no name field or the stripped name is null; the view is
		// still redrawn below.
		if (Merry.getUsernameEdit(game) != null) {
			String username = Merry
					.stripPunctuation(Merry.getUsernameEdit(game).getText()
							.toString());
			if (username != null) {
				ScoreManager scoreManager = Merry.getScoreManager();
				long score = Merry.getControlView(game).getScore();
				// insert record
				SQLiteDatabase db = scoreManager.dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("username", username);
				cv.put("score", score);
				cv
						.put("date", (new Date(System
								.currentTimeMillis())).toString());
				// insert returns -1 on failure, so only a real row id goes on to trimming,
				// reloading and online submission.
				long rowId = db.insert("yufuscore", null, cv);

				if (rowId != -1) {
					Merry.getScoreManager().trimRecords();
				Merry.getControlView(game).setRecordList(Merry.getScoreManager().loadRecords());
				Merry.getControlView(game).setHisMaxScore(Merry.getScoreManager().getMaxScore());
				Merry.getControlView(game).setHisMinScore(Merry.getScoreManager().getMinScore());
				// The server is asked off the UI thread; setMode hands the result back to it.
				new Thread() {
					@Override
					public void run() {
				// only submit online when the server answers "ok"
				if (ScoreManager.httpGet(ServerConfig.serverUrl).startsWith("ok")) {
					ScoreManager scoreManager = Merry.getScoreManager();
					ScoreRecord last = new ScoreRecord(scoreManager);
					
					SQLiteDatabase db =scoreManager.dbHelper.getReadableDatabase();
					// Rereads the row just inserted by its id, so the submit sends what the
					// database holds.
					Cursor c = db.query("yufuscore", new String[] { "rowId", "username", "score", "date" },
							"rowId=" + rowId, null, null, null, null);
					if (c.getCount() > 0) {
						c.moveToFirst();
						last.rowId = c.getLong(0);
						last.userName = c.getString(1);
						last.score = c.getInt(2);
						last.date = c.getString(3);
					} else {
						// If the row is not found, the submit still runs with rowId -1, a null
						// name and score 0.
						last.rowId = -1;
						last.userName = null;
						last.score = 0;
						last.date = null;
					}
					c.close();
						
					if (ScoreManager.submitScore(last.userName,
						Merry.getControlView(game).getPhoneNumber(), Merry.getControlView(game).getDeviceId(), last.rowId, last.score)) {
						// The ranking view only on a successful submit; every other path shows the high scores.
						setMode(ControlView.MODE_DOWNLOAD_VIEW);
					} else {
						setMode(ControlView.MODE_HS_VIEW);
					}
				} else {
					setMode(ControlView.MODE_HS_VIEW);
				}
					}
				}.start();
				}
			}
		}
		// Redraws at once on every path; the worker thread's later setMode redraws again.
		Merry.getControlView(game).invalidate();
	}

	/** Sets the view's mode on the UI thread and redraws it. */
	private void setMode(final int mode) {
		game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Merry.getControlView(game).setMode(mode);
				Merry.getControlView(game).invalidate();
			}
		});
	}
}
