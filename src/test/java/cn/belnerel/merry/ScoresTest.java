/*
 * Plays games to their end through Games.endGame and Games.gameOver, then checks what the name
 * dialog saves: records in the local database, which keeps the best eight, and submissions to a
 * loopback score server, either ScoreServer or a slow HttpServer. With no server reachable, as at
 * the address Games.launch sets, saving falls back to the local high-score view; a successful
 * submit opens the online ranking in the WebView.
 */
package cn.belnerel.merry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import scoreserver.ScoreServer;
import unnamed.ScoreManager;
import unnamed.ScoreRecord;
import unnamed.ServerConfig;

/** Jobs 8 to 10: the name dialog, local high scores, the score server and the online ranking. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	@Test
	public void savedScoreReachesTheServerAndTheRankingOpens() throws Exception {
		// Port 0 takes a free port; stop in finally frees it even when an assertion fails.
		ScoreServer server = ScoreServer.start(0);
		try {
			ActivityController<Merry> launch = Games.launch();
			// The phone ids go on the shadow before setup so they are there while the activity is
			// created, and they come back in the submitted row.
			ShadowTelephonyManager phone = shadowOf(launch.get().getSystemService(TelephonyManager.class));
			phone.setDeviceId("350000000000017");
			phone.setLine1Number("5550123");
			Merry merry = launch.setup().get();
			// Pointing ServerConfig at the server only after setup overrides the unreachable
			// address launch set.
			Games.serverAt(server.baseUrl());

			Games.endGame(merry, 25, "Ann，Lee!", DialogInterface.BUTTON_POSITIVE);
			ControlView view = Merry.getControlView(merry);
			assertEquals(ControlView.MODE_DOWNLOAD_VIEW, view.getMode());
			// Index 1 of the split is the first list item after the opening tags; the name arrives
			// without its comma and exclamation mark.
			assertEquals("<li>AnnLee 5550123 350000000000017 1 25</li>",
					ScoreManager.httpGet(ServerConfig.listUrl).split("\n")[1]);
			WebView web = merry.findViewById(R.id.webView);
			assertEquals(View.VISIBLE, web.getVisibility());
			assertEquals(ServerConfig.listUrl, shadowOf(web).getLastLoadedUrl());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theClickReturnsBeforeTheServerAnswers() throws Exception {
		CountDownLatch clicked = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request waits until the click has been checked, at most 5 s, then gets 503.
		slow.createContext("/", exchange -> {
			try {
				clicked.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		slow.start();
		try {
			Merry merry = Games.start();
			Games.serverAt("http://127.0.0.1:" + slow.getAddress().getPort() + "/game/");
			ControlView view = Games.gameOver(merry, 30, "Ann");
			Games.answer(DialogInterface.BUTTON_POSITIVE);
			assertEquals(ControlView.MODE_GAME_OVER, view.getMode()); // the server has not answered
			clicked.countDown();
			Games.awaitSaved(view);
			// A 503 answer ends in the high-score view, as when the server cannot be reached.
			assertEquals(ControlView.MODE_HS_VIEW, view.getMode());
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void serverDownKeepsTheBestEightLocallyAndShowsThem() {
		Merry merry = Games.start();
		// Eight saves fill the table; the ninth, 90, pushes out 10, so the lowest kept is 20.
		for (int score = 10; score <= 80; score += 10) {
			Games.endGame(merry, score, "p" + score, DialogInterface.BUTTON_POSITIVE);
		}
		Games.endGame(merry, 90, "p90", DialogInterface.BUTTON_POSITIVE);

		assertEquals(ControlView.MODE_HS_VIEW, Merry.getControlView(merry).getMode());
		List<ScoreRecord> records = Merry.getScoreManager().loadRecords();
		assertEquals(8, records.size());
		assertEquals(90, records.get(0).score);
		assertEquals(20, Merry.getScoreManager().getMinScore());
		// A second load yields only records already in the first.
		assertTrue(new HashSet<>(records).containsAll(Merry.getScoreManager().loadRecords()));
	}

	@Test
	public void cancelSavesNothing() {
		Merry merry = Games.start();
		Games.endGame(merry, 30, "Ann", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, Merry.getScoreManager().loadRecords().size());
		assertEquals(ControlView.MODE_GAME_OVER, Merry.getControlView(merry).getMode());
	}

	@Test
	public void punctuationIsStrippedAsciiAndFullWidth() {
		// ASCII and full-width quotes, brackets and stops are all removed, with the outer spaces;
		// the inner space stays.
		assertEquals("Ann Lee", Merry.stripPunctuation(" (Ann) Lee!?. "));
		assertEquals("安妮李", Merry.stripPunctuation("“安妮”，李。"));
	}

	@Test
	public void highScoreViewListsTheBestFirstWithNamesCutTo16() {
		Games.start();
		ContentValues row = new ContentValues();
		row.put("username", "Alexandra Katherine");
		row.put("score", 70);
		row.put("date", "2026-12-01");
		// Rows go straight into the yufuscore table; the next activity reads them when it is set
		// up.
		Merry.getScoreManager().dbHelper.getWritableDatabase().insert("yufuscore", null, row);
		row.put("username", "Bo");
		row.put("score", 90);
		Merry.getScoreManager().dbHelper.getWritableDatabase().insert("yufuscore", null, row);

		Merry merry = Robolectric.buildActivity(Merry.class).setup().get(); // loads the list
		shadowOf(merry).clickMenuItem(ControlView.MENU_HS_VIEW);
		List<String> texts = Games.texts(Merry.getControlView(merry));
		// Each row draws three texts, rank with name, score and date; the name is cut to 16
		// characters, as "Alexandra Kather" shows.
		int first = texts.indexOf(" 1.Bo");
		assertEquals(List.of(" 1.Bo", "90", "2026-12-01", " 2.Alexandra Kather", "70", "2026-12-01"),
				texts.subList(first, first + 6));
	}

	@Test
	public void onlineRankingShowsTheListOnlyInItsMode() {
		Merry merry = Games.start();
		WebView web = merry.findViewById(R.id.webView);
		shadowOf(merry).clickMenuItem(ControlView.MENU_DOWNLOAD_VIEW);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(ServerConfig.listUrl, shadowOf(web).getLastLoadedUrl());
		shadowOf(merry).clickMenuItem(ControlView.MENU_HELP_VIEW);
		assertEquals(View.INVISIBLE, web.getVisibility());
	}
}
