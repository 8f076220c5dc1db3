/*
 * Hosts the game screen: it hides the title bar, lays out the board view, a hidden web view and an
 * ad strip, then wires the board view to this activity and to the shared score store. Dialog
 * button listeners in the unnamed package reach the board view, the name field and the score store
 * through the static getters here. The back key and the options menu drive navigation. Away from
 * the intro screen, back asks to return there; on it, back asks to quit. The score store is
 * static, so it lives across activity instances until onDestroy ends the process.
 */
package cn.belnerel.merry;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wooboo.adlib_android.ImpressionAdView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import unnamed.BackToMenuListener;
import unnamed.CancelBackListener;
import unnamed.CancelInputListener;
import unnamed.CancelQuitListener;
import unnamed.DisableSoundListener;
import unnamed.EnableSoundListener;
import unnamed.QuitListener;
import unnamed.SaveScoreListener;
import unnamed.ScoreManager;

public class Merry extends Activity {
	private ControlView controlView; // 控制view
	private WebView webView; // web视图(用于基础函数)
	private LinearLayout adLayout; // 广告视图
	private AlertDialog inputDialog; // 用户输入对话框
	private android.view.View inputView; // 用户界面最上层的view
	private EditText usernameEdit; // 用户名输入框(可以找到它，并获取输入的值)
	/**
	 * Key under which the board view's saved state is read from the instance-state bundle in
	 * onCreate.
	 */
	private static String STATE_KEY = "state@game.example"; // 此游戏的状态key
	/**
	 * Shared by every instance of this activity and created lazily in onCreate or onResume, so
	 * getScoreManager returns null before the first onCreate.
	 */
	private static ScoreManager scoreManager; // 游戏得分管理类

	/**
	 * 初始化变量
	 */
	public Merry() {
		inputView = null;
		inputDialog = null;
		usernameEdit = null;
	}

	/**
	 * Static accessor so the dialog listeners, which hold only the activity, can reach its board
	 * view.
	 */
	public static ControlView getControlView(Merry act) {
		return act.controlView;
	}

	/**
	 * 替换文字中的标点符号
	 * 
	 * @param wordsText
	 *            要替换标点符号的文字
	 * @return 替换完标点符号后的文字
	 */
	public static String stripPunctuation(String wordsText) {
		// Removes every ASCII or full-width punctuation mark in the character class, then trims
		// the ends; for example "Hi, there!" becomes "Hi there". Letters, digits and inner spaces
		// are kept.
		String patternStr = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……*（）——+|{}【】‘；：”“’。，、？]"; // 去掉全角半角标点的正则
		String newWordsText = null; // 替换后的字符串
		try {
			// 创建 Pattern 对象
			Pattern p = Pattern.compile(patternStr);
			// 创建 Matcher 对象
			Matcher m = p.matcher(wordsText);
			newWordsText = m.replaceAll("").trim();
		} catch (PatternSyntaxException e) {
			// If the pattern fails to compile, the trace is printed and null is returned, so
			// callers must handle null.
			e.printStackTrace();
		}
		return newWordsText;
	}

	/**
	 * Null until showInputDialog has run once, since the field is only looked up when the dialog
	 * is first built.
	 */
	public static EditText getUsernameEdit(Merry act) {
		return act.usernameEdit;
	}

	public static ScoreManager getScoreManager() {
		return scoreManager; 
	}

	/**
	 * 显示退出游戏的确认对话框
	 * 
	 */
	private void showQuitDialog() {
		new AlertDialog.Builder(Merry.this).setTitle(R.string.prompt)
				.setMessage(R.string.quit_desc)
				.setNegativeButton(R.string.cancel, new CancelQuitListener(Merry.this))
				.setPositiveButton(R.string.confirm,
						new QuitListener(Merry.this)).show();
	}

	/**
	 * 显示用户输入得分的对话框
	 * 
	 */
	public final void showInputDialog() {
		// The dialog and its inflated view are built on the first call and reused afterwards, so a
		// name typed earlier is still in the field on the next show.
		if (inputDialog == null) {
			if (inputView == null) {
				inputView = LayoutInflater.from(this).inflate(
						R.layout.input_view, null);
			}
			// Kept so SaveScoreListener can read the typed name through getUsernameEdit.
			usernameEdit = inputView.findViewById(R.id.username_edit);
			inputDialog = new AlertDialog.Builder(Merry.this)
					.setTitle(R.string.input_title)
					.setView(inputView)
					.setPositiveButton(R.string.confirm,
							new SaveScoreListener(Merry.this))
					.setNegativeButton(R.string.cancel, 
							new CancelInputListener(Merry.this))
					.create();
		}
		inputDialog.show(); 
	}

	/**
	 * Runs on every creation, including after a rotation, and ends by asking whether to play
	 * sound; the two sound listeners pass the answer to the board view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title request above must come before this call, because Android rejects window
		// features requested after the content is set.
		setContentView(R.layout.main);

		// 设置广告
		adLayout = findViewById(R.id.adlayout); // 获得广告条布局

		// 获取屏幕的宽度和高度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The banner is 320 by 48 dp, converted to pixels with the density and centred on the
		// bottom edge. For example, an 800-pixel-high, 480-pixel-wide screen at density 1.5 gives
		// a 480 by 72 pixel banner with PosX 0 and PosY 728.
		int targetWidth = 320, targetHeight = 48; // 广告固定大小320*48
		double density = dm.density;
		// 把广告条定位到屏幕的中下面
		int PosX = (dm.widthPixels - (int) (targetWidth * density)) >> 1;
		int PosY = dm.heightPixels - (int) (density * targetHeight);
		ImpressionAdView.show(this, adLayout, PosX, PosY, 0xFFFFFFFF, false, 0X1E);

		// 获取控制视图
		controlView = findViewById(R.id.ControlView);

		// 获取webview
		webView = findViewById(R.id.webView);
		// The web view stays hidden; it is only handed to the board view.
		webView.setVisibility(View.INVISIBLE);
		// 设置webview到控制视图中
		controlView.setWebView(webView);

		// Gives the board view its activity back-reference; onDestroy clears it again.
		controlView.setAct(this);

		// 加载上局得分信息
		if (scoreManager == null) {
			scoreManager = new ScoreManager(Merry.this);
		}
		// The record list and the highest and eighth-place scores are read from the database on
		// each creation, so the board view starts with the stored leaderboard.
		controlView.setRecordList(scoreManager.loadRecords());
		controlView.setHisMaxScore(scoreManager.getMaxScore());
		controlView.setHisMinScore(scoreManager.getMinScore());

		// Restores the board view from the saved bundle when one exists under STATE_KEY. A fresh
		// start, or a bundle without that key, opens the intro screen.
		if (savedInstanceState != null) {
			Bundle state = savedInstanceState.getBundle(STATE_KEY);
			if (state != null) {
				controlView.setState(state);
			} else {
				controlView.setMode(ControlView.MODE_INTRO_SCREEN);
			}
		} else {
			controlView.setMode(ControlView.MODE_INTRO_SCREEN);
		}
		controlView.setFocusableInTouchMode(true);

		// 设置控制视图的音效
		new AlertDialog.Builder(Merry.this).setTitle(R.string.prompt)
				.setMessage(R.string.enable_sound)
				.setNegativeButton(R.string.no, new DisableSoundListener(Merry.this))
				.setPositiveButton(R.string.yes, new EnableSoundListener(Merry.this))
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0 to 5 match the branches in onOptionsItemSelected: 0 to 4 go to the board
		// view, and 5 opens the quit dialog.
		menu.add(0, 0, 0, R.string.menu_0);
		menu.add(0, 1, 1, R.string.menu_1);
		menu.add(0, 2, 2, R.string.menu_2);
		menu.add(0, 3, 3, R.string.menu_3);
		menu.add(0, 4, 4, R.string.menu_4);
		menu.add(0, 5, 5, R.string.menu_5);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Drops the board view's reference to this activity and destroys the web view before the
		// process exits.
		if (controlView != null) {
			controlView.setAct(null);
			controlView.destroyDrawingCache();
		}
		if (webView != null) {
			webView.destroy();
		}

		super.onDestroy();
		ImpressionAdView.close();
		// Ends the whole process after closing the ad, so the static score manager and any queued
		// handler messages go with it.
		System.exit(0);
	}

	// 响应后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is always consumed here, so it never closes the activity directly; leaving always
		// goes through the quit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 不在主菜单时按后退键则返回主菜单，在主菜单时按后退键则退出游戏
			int mode = controlView.getMode();
			if (mode != ControlView.MODE_INTRO_SCREEN) {
				// 如果在主菜单外
				// 显示返回主菜单的对话框
				new AlertDialog.Builder(Merry.this)
						.setTitle(R.string.prompt)
						.setMessage(R.string.back_to_main)
						.setNegativeButton(R.string.cancel,
								new CancelBackListener(Merry.this))
						.setPositiveButton(R.string.confirm,
								new BackToMenuListener(Merry.this))
						.show();
			} else {
				// 如果在主菜单内
				// 显示退出游戏的对话框
				showQuitDialog();
			}
			handled = true;
		} else {
			// Any other key keeps the default activity behaviour.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId(); // 用item id可以判断是哪个菜单
		// Ids 0 to 4 select a menu in the board view, 5 asks to quit, and any other id is reported
		// as unhandled.
		if (id < 5) {
			controlView.setSelectedMenu(id);
			result = true;
		} else if (id == 5) {
			this.showQuitDialog();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		controlView.setMode(0);

		// Closes the database helper on pause; SQLiteOpenHelper reopens the database the next time
		// the store asks for it.
		if (scoreManager != null && scoreManager.dbHelper != null) {
			scoreManager.dbHelper.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Recreates the store only when it is missing; after onPause the existing helper is kept
		// and reopens on demand.
		if (scoreManager == null) {
			scoreManager = new ScoreManager(Merry.this);
		}
	}
}
