/*
 * Reads and writes player scores in two places: a local SQLite leaderboard through ScoreDbHelper,
 * and a remote score service reached over HTTP using the addresses and text encoding in
 * ServerConfig. loadRecords returns every row, best score first. The rank-based helpers
 * trimRecords, getMinScore and getMaxScore each reload that full list instead of querying a single
 * row. The network methods are static and block the calling thread until the whole response is
 * read. The no-argument constructor leaves dbHelper null, so the database methods need the Context
 * constructor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ScoreManager {
	public ScoreDbHelper dbHelper;

	public ScoreManager() {

	}

	public ScoreManager(Context context) {
		dbHelper = new ScoreDbHelper(context);
	}

	/**
	 * 通过访问url发送和接收web请求
	 * 
	 * @param url
	 *            远程方法地址
	 * @return 接收到的消息
	 */
	public static String httpGet(String url) {
		// Stays empty when any request or read exception occurs, so callers get an empty string
		// rather than an error.
		String result = "";

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse response = httpClient.execute(get);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream is = entity.getContent();
				byte[] buffer = new byte[2048];
				int count = 0;
				StringBuffer sb = new StringBuffer();
				while ((count = is.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, count,
							ServerConfig.encoding));
				}
				is.close();

				result = sb.toString();
				Log.d("server: " + url + "res:", result);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Surrounding whitespace in the server reply is trimmed before returning.
		return result.trim();
	}

	/**
	 * 提交分数到服务器上
	 * 
	 * @param userName
	 *            玩家姓名
	 * @param phoneNum
	 *            手机号
	 * @param score
	 *            玩家分数
	 * @return 服务器返回ok时为true，否则false
	 */
	public static boolean submitScore(String userName, String phoneNum,
			String sn, long localSid, long score) {
		boolean result = false;
		try {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("userName", userName));
			qparams.add(new BasicNameValuePair("phoneNum", phoneNum));
			qparams.add(new BasicNameValuePair("sn", sn));
			qparams.add(new BasicNameValuePair("localSid", String
					.valueOf(localSid)));
			qparams.add(new BasicNameValuePair("score", String.valueOf(score)));

			// Sends the five fields as a form-encoded POST body in ServerConfig.encoding.
			UrlEncodedFormEntity qentity = new UrlEncodedFormEntity(qparams,
					ServerConfig.encoding);
			HttpPost httppost = new HttpPost(ServerConfig.submitUrl);
			httppost.setEntity(qentity);
			HttpClient client = new DefaultHttpClient();
			HttpResponse res = client.execute(httppost);

			HttpEntity entity = res.getEntity();
			if (entity != null) {

				InputStream is = entity.getContent();
				byte[] buffer = new byte[2048];
				int count = 0;
				StringBuffer sb = new StringBuffer();
				while ((count = is.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, count,
							ServerConfig.encoding));
				}
				is.close();
				String content = sb.toString();
				// Success requires the body to begin with "ok"; any other reply, a missing body or
				// an exception gives false.
				if (content.startsWith("ok")) {
					result = true;
				}

				Log.d("server: " + ServerConfig.submitUrl + "res:", content);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 加载所有记录，并按照分数降序排序
	 * 
	 * @return 所有记录的列表
	 */
	public final List<ScoreRecord> loadRecords() {
		ArrayList<ScoreRecord> arr = new ArrayList<ScoreRecord>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Sorted highest score first; ties go to the lower row id, which is the record stored
		// earlier.
		Cursor cursor = database.query("yufuscore", new String[] { "rowId",
				"username", "score", "date" }, null, null, null, null,
				"score desc,rowId");
		// The loop walks exactly getCount rows from the first, so an empty table returns an empty
		// list.
		int total = cursor.getCount();
		cursor.moveToFirst();

		for (int i = 0; i < total; i++) {
			ScoreRecord record = new ScoreRecord(this);
			record.rowId = cursor.getLong(0);
			record.userName = cursor.getString(1);
			record.score = cursor.getInt(2);
			record.date = cursor.getString(3);
			arr.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		return arr;
	}

	/**
	 * 删除排名8名以后的数据
	 * 
	 * @return 删除成功返回true
	 */
	public final boolean trimRecords() {
		boolean result = false;
		List<ScoreRecord> arr = loadRecords();
		// Keeps the top 8 in loadRecords order and deletes the rest one row at a time; with 10
		// records, indexes 8 and 9 are deleted. Returns true whenever at least 8 records exist,
		// even when none were deleted.
		if (arr != null && arr.size() >= 8) {
			int size = arr.size();
			SQLiteDatabase db = null;
			for (int i = 8; i < size; i++) {
				long row = arr.get(i).rowId;
				db = dbHelper.getWritableDatabase();
				if (db != null) {
					db.delete("yufuscore", "rowid=" + row, null);
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * 取得当前第八的记录的分数(排名榜前8名)
	 * 
	 * @return 排名榜的最低分
	 */
	public final long getMinScore() {
		long score = 0;
		List<ScoreRecord> list = loadRecords();
		// Index 7 is eighth place; with fewer than 8 records the threshold is 0.
		if (list.size() >= 8) {
			score = list.get(7).score;
		}
		return score;
	}

	/**
	 * 取得最高分
	 * 
	 * @return 排名榜的最高分
	 */
	public final long getMaxScore() {
		long score = 0;
		List<ScoreRecord> list = loadRecords();
		// The highest score is the first record's, or 0 for an empty table.
		if (list.size() > 0) {
			score = list.get(0).score;
		}
		return score;
	}
}
