/*
 * Opens the local SQLite database that holds the leaderboard table, with rows of an autoincrement
 * id, player name, score and date text. Creating the schema drops any old table first, and any
 * version change discards all saved scores and rebuilds the table.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class ScoreDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this version number triggers onUpgrade, which wipes the scores.
	 */
	ScoreDbHelper(Context context) {
		// 参数分别是上下文，数据库的名字，一个SQLiteDatabase.CursorFactory，还有数据库实例的版本。
		super(context, "yufu.db", null, 4);
	}

	/**
	 * 首次创建数据表
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS yufuscore");
		db.execSQL("create table yufuscore(rowid integer primary key autoincrement, "
						+ " username text not null, score integer, date text not null);");
	}

	/**
	 * 更新表结构
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w("DBHelper", "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data.");
		db.execSQL("DROP TABLE IF EXISTS yufuscore");
		onCreate(db);
	}
}
