/*
 * Runs a board game on a TileView grid: tile types 1 to 7 are ordinary pieces and type 8 is a
 * bonus that matches any type. The player moves a piece along empty cells, and findAllMatches
 * collects every run of five or more in a line. The mode field picks what onDraw, onKeyDown and
 * onTouchEvent do, so the same view also shows an intro menu, a high-score list, help and credit
 * screens, and a download screen that toggles a WebView. A move runs findPath and hands the path
 * to GameHandler, and the public static helpers take the view as an argument. The grid is
 * tiles[row][col], where row is bounded by gridCols and drawn along x, and col is bounded by
 * gridRows and drawn along y.
 */
package cn.belnerel.merry;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

import unnamed.Cell;
import unnamed.GameHandler;
import unnamed.RecordNode;
import unnamed.ScoreRecord;
import unnamed.ServerConfig;

public class ControlView extends TileView {

	/**
	 * Read by onDraw to decide whether to draw the marks overlay; volatile so a write from another
	 * thread is seen by the next draw.
	 */
	public volatile boolean animating;
	/**
	 * One entry per cell, indexed like tiles; a value above 0 is a tile type drawn over that cell
	 * while animating, and 0 draws nothing. onSizeChanged allocates it.
	 */
	public int[][] marks;

	/**
	 * Minimum run length that scores.
	 */
	private static final int SNAKE_LENGTH_THRESHOLD = 5;
	private static final int MENU_TOP_ORIGIN = 150;
	private static final int MENU_TOP_INTERVAL = 50;
	/**
	 * generateNextPieces draws a number below this, and a result below NEXT_PIECE_COUNT turns that
	 * slot into a bonus, so with 3 slots the chance is 3 in 20 per batch.
	 */
	private static final int BONUS_CHANCE_RANGE = 20;
	/**
	 * Tile type that acts as a wildcard in the scans: it continues a run of any type, and it can
	 * start a run whose type is then fixed by the first non-bonus tile after it.
	 */
	private static final int BONUS_TYPE = 8;

	private static final Random random = new Random();
	/**
	 * Sentinel for "no cell". randomEmptyCell returns this same object when the board is full and
	 * onTouchEvent assigns it directly, which lets onTouchEvent compare by identity.
	 */
	private static final Cell NO_POSITION = new Cell(-1, -1);
	private static final int NEXT_PIECE_COUNT = 3;
	public static final int MAX_INDEX = 9;
	public static final int MODE_INTRO_SCREEN = 0x01;
	public static final int MODE_GAME_RUNNING = 0x02;
	public static final int MODE_GAME_OVER = 0x03;
	public static final int MODE_HS_VIEW = 0x05;
	public static final int MODE_HELP_VIEW = 0x07;
	public static final int MODE_ABOUT_VIEW = 0x08;
	public static final int MODE_DOWNLOAD_VIEW = 0x09;
	public static final int MENU_START = 0x00;
	public static final int MENU_HS_VIEW = 0x01;
	public static final int MENU_DOWNLOAD_VIEW = 0x02;
	public static final int MENU_HELP_VIEW = 0x03;
	public static final int MENU_ABOUT_VIEW = 0x04;
	/**
	 * nextPieces, cursor, selection, scoreDigits and lastMove are static, so all instances of this
	 * view share and overwrite them.
	 */
	private static int[] nextPieces = new int[NEXT_PIECE_COUNT];
	private static final Cell cursor = new Cell(4, 4);
	private static final Cell selection = new Cell(4, 4);
	/**
	 * Nine digit slots drawn left to right; updateScoreDigits writes slots 8 down to 1 and leaves
	 * slot 0 at 0.
	 */
	private static final int[] scoreDigits = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private int touchX;
	private int touchY;
	private boolean touchDown;
	private int menuCount;
	private int menuIndex;
	private int menuCursorSize;
	/**
	 * Top y of each menu touch band in screen pixels, filled on the first intro touch; the extra
	 * last entry is the bottom of the final band.
	 */
	private final int[] menuTops;
	private boolean menuTopsReady;
	private List records;
	/**
	 * Lowest score that still enters the high-score list; reaching it when setMode switches to
	 * MODE_GAME_OVER opens the name dialog.
	 */
	private long minScore;
	private long score;
	private Bitmap[] selectorImages;
	private Bitmap background;
	private Bitmap titleImage;
	private Bitmap menuImage;
	private Bitmap menuCursorImage;
	private Bitmap digitsImage;
	private Bitmap gameOverImage;
	private Bitmap helpImage;
	private final Rect gameOverRect;
	private final Rect helpRect;
	private String deviceId;
	private String phoneNumber;
	private final Rect screenRect;
	private final Rect cellRect;
	private final Rect menuCursorRect;
	private MediaPlayer player;
	private boolean soundEnabled;
	private final Paint textPaint;
	private final Paint imagePaint;
	private final Paint backgroundPaint;
	private int mode;
	/**
	 * Set when a new game starts, so the next onDraw seeds the board and the preview before
	 * drawing.
	 */
	private boolean needsFill;
	private boolean hasSelection;
	/**
	 * Only onKeyDown uses this, to decide whether the center key changed something worth
	 * redrawing.
	 */
	private boolean needsRedraw;
	private boolean attached;
	private String appName;
	private static final Cell lastMove = new Cell(-1, -1);
	private Merry activity;
	private GameHandler gameHandler;
	private WebView webView;

	/**
	 * Both constructors set the same state and must be kept in step. menuTops gets one more entry
	 * than there are menu items.
	 */
	public ControlView(Context context, AttributeSet attributes) {
		super(context, attributes);
		selectorImages = new Bitmap[2];
		gameOverRect = new Rect(0, 0, 265, 47);
		helpRect = new Rect(0, 0, 160, 120);
		deviceId = "";
		phoneNumber = "";
		screenRect = new Rect(0, 0, 320, 480);
		cellRect = new Rect(0, 0, tileSize, tileSize);
		menuCount = 5;
		menuIndex = 0;
		menuCursorSize = 30;
		menuCursorRect = new Rect(0, 0, menuCursorSize, menuCursorSize);
		menuTops = new int[menuCount + 1];
		menuTopsReady = false;
		player = null;
		soundEnabled = false;
		textPaint = new Paint();
		imagePaint = new Paint();
		backgroundPaint = new Paint();
		mode = MODE_INTRO_SCREEN;
		needsFill = true;
		hasSelection = false;
		needsRedraw = true;
		score = 0L;
		animating = false;
		gameHandler = new GameHandler(this);
		// initResources runs last because it fills selectorImages and sizes the menu cursor bitmap
		// from menuCursorSize, both set just above; its setMode call finds webView still null, so
		// no web view is touched.
		initResources();
	}

	public ControlView(Context context, AttributeSet attributes, int style) {
		super(context, attributes, style);
		selectorImages = new Bitmap[2];
		gameOverRect = new Rect(0, 0, 265, 47);
		helpRect = new Rect(0, 0, 160, 120);
		deviceId = "";
		phoneNumber = "";
		screenRect = new Rect(0, 0, 320, 480);
		cellRect = new Rect(0, 0, tileSize, tileSize);
		menuCount = 5;
		menuIndex = 0;
		menuCursorSize = 30;
		menuCursorRect = new Rect(0, 0, menuCursorSize, menuCursorSize);
		menuTops = new int[menuCount + 1];
		menuTopsReady = false;
		player = null;
		soundEnabled = false;
		textPaint = new Paint();
		imagePaint = new Paint();
		backgroundPaint = new Paint();
		mode = MODE_INTRO_SCREEN;
		needsFill = true;
		hasSelection = false;
		needsRedraw = true;
		score = 0L;
		animating = false;
		gameHandler = new GameHandler(this);
		initResources();
	}

	/**
	 * Renders a drawable at a fixed pixel size into a new ARGB bitmap; callers pass sizes in 320
	 * by 480 design space and scale the result when drawing.
	 */
	private static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	// 竖向扫描
	private Cell scanColumn(Cell cell, ArrayList list) {
		// This pass keeps row fixed and walks col, bounded by gridRows. The run starting at cell
		// is measured into y, one past its last cell, and its cells are added once it reaches
		// SNAKE_LENGTH_THRESHOLD. The return value is the next start, or null once every line is
		// done.
		int type1 = tiles[cell.row][cell.col];
		int x = cell.row;
		int y = cell.col + 1;
		if (type1 != 0) {
			// A bonus start has no type of its own. Bonus tiles are skipped, and the first other
			// non-empty tile fixes type2. The run then goes on through bonus tiles and type2 only,
			// stopping at an empty tile or a third type.
			if (ControlView.BONUS_TYPE == type1) {
				int type2 = 0;
				for (boolean isBegin = false; y < ControlView.gridRows && tiles[x][y] != 0;) {
					if (ControlView.BONUS_TYPE == tiles[x][y]) {
						y++;
					} else if (!isBegin) {
						type2 = tiles[x][y];
						isBegin = true;
						y++;
					} else if (type2 == tiles[x][y]) {
						y++;
					} else {
						break;
					}
				}
			} else {
				// A normal start extends through its own type and bonus tiles, so 3,8,3 counts as
				// one run of three.
				while (y < ControlView.gridRows && ((ControlView.BONUS_TYPE == tiles[x][y]) || (type1 == tiles[x][y])) ) {
					y++;
				}
			}
			
		}
		// A run too short to score gives back its trailing bonus tiles, so the next pass starts on
		// them and they can join the following run. Example: types 3,3,8,8,5 from col 0 stop y at
		// 4. Length 4 is below 5, so y backs off to 2 because cols 3 and 2 hold bonus tiles, and
		// the next scan starts on the first 8.
		if (type1 <= 0 || y - cell.col < SNAKE_LENGTH_THRESHOLD) {
			while (y - cell.col >= 2 && ControlView.BONUS_TYPE == tiles[x][y - 1]) {
				y--;
			}
		} else {
			for (int c = cell.col; c < y; c++) {
				Cell cell1 = new Cell(cell.row, c);
				if (cell1.isNotIn(list)) {
					list.add(cell1);
				}
			}
		}
		// The scan stays on this line only while at least five cells remain, that is while
		// gridRows - y >= 5. Otherwise it moves to col 0 of the next row, and after the last row
		// it returns null.
		if (y < ControlView.gridRows - 4) {
			return new Cell(cell.row, y);
		} else if (cell.row + 1 < ControlView.gridCols) {
			return new Cell(cell.row + 1, 0);
		} else {
			return null;
		}
	}

	/**
	 * 横向扫描
	 */
	private Cell scanRow(Cell cell, ArrayList list) {
		// Same pass as scanColumn with the roles swapped: col stays fixed while row advances,
		// bounded by gridCols, and x ends one past the run.
		int type1 = tiles[cell.row][cell.col];
		int x = cell.row + 1;
		int y = cell.col;
		if (type1 != 0) {
			if (ControlView.BONUS_TYPE == type1) {
				int type2 = 0;
				for (boolean isBegin = false; x < ControlView.gridCols && tiles[x][y] != 0;) {
					if (ControlView.BONUS_TYPE == tiles[x][y]) {
						x++;
					} else if (!isBegin) {
						type2 = tiles[x][y];
						isBegin = true;
						x++;
					} else if (type2 == tiles[x][y]) {
						x++;
					} else {
						break;
					}
				}
			} else {
				while (x < ControlView.gridCols && (ControlView.BONUS_TYPE == tiles[x][y] || type1 == tiles[x][y])) {
					x++;
				}
			}
		}
		// Short runs back off trailing bonus tiles as in scanColumn. A run of five or more, such
		// as 3,3,8,3,3 before a 5, adds all five cells from cell.row to x - 1.
		if (type1 <= 0 || x - cell.row < SNAKE_LENGTH_THRESHOLD) {
			while (x - cell.row >= 2 && ControlView.BONUS_TYPE == tiles[x - 1][y]) {
				x--;
			}
		} else {
			for (int r = cell.row; r < x; r++) {
				Cell cell1 = new Cell(r, cell.col);
				if (!list.contains(cell1)) {
					list.add(cell1);
				}
			}
		}
		// The scan continues on this col while five or more cells remain in the first index;
		// otherwise it restarts at row 0 of the next col, and it returns null after the last col.
		if (x < ControlView.gridCols - 4) {
			return new Cell(x, cell.col);
		} else if (cell.col + 1 < ControlView.gridRows) {
			return new Cell(0, cell.col + 1);
		} else {
			return null;
		}
	}

	/**
	 * 反向扫描
	 */
	private Cell scanDiagonal(Cell cell, ArrayList list) {
		// Walks the diagonal on which both indices grow together, with the same bonus rules and
		// threshold as the straight scans.
		int type1 = tiles[cell.row][cell.col];
		int x = cell.row + 1;
		int y = cell.col + 1;
		if (type1 != 0) {
			if (ControlView.BONUS_TYPE == type1) {
				int type2 = 0;
				for (boolean isBegin = false; x < ControlView.gridCols
						&& y < ControlView.gridRows && tiles[x][y] != 0;) {
					if (ControlView.BONUS_TYPE == tiles[x][y]) {
						x++;
						y++;
					} else if (!isBegin) {
						type2 = tiles[x][y];
						isBegin = true;
						y++;
						x++;
					} else if (type2 == tiles[x][y]) {
						x++;
						y++;
					} else {
						break;
					}
				}
			} else {
				while (x < ControlView.gridCols && y < ControlView.gridRows
						&& (ControlView.BONUS_TYPE == tiles[x][y] || type1 == tiles[x][y])) {
					x++;
					y++;
				}
			}
		}
		if (type1 <= 0 || x - cell.row < SNAKE_LENGTH_THRESHOLD) {
			while (x - cell.row >= 2 && ControlView.BONUS_TYPE == tiles[x - 1][y - 1]) {
				x--;
				y--;
			}
		} else {
			for (int r = cell.row, c = cell.col; r < x && c < y; r++, c++) {
				Cell cell1 = new Cell(r, c);
				if (cell1.isNotIn(list)) {
					list.add(cell1);
				}
			}

		}
		// While five cells can still fit ahead in the first index, the scan continues on the same
		// diagonal from where the run ended.
		if (x < ControlView.gridCols - 4
				&& y < ControlView.gridRows) {
			return new Cell(x, y);
		}
		// k = row - col identifies the diagonal, and the next one has k - 1. It starts on the col
		// 0 edge while k - 1 > 0, otherwise on the row 0 edge at col 1 - k. Scanning stops once k
		// - 1 reaches 4 - gridRows, a diagonal of at most four cells. Example: from (2, 0) k is 2
		// and the next start is (1, 0); from (0, 1) k is -1 and the next start is (0, 2).
		int k = cell.row - cell.col;
		if (k - 1 > 0) {
			return new Cell(k - 1, 0);
		}
		if (k - 1 > -ControlView.gridRows + 4) {
			return new Cell(0, -(k - 1));
		} else {
			return null;
		}
	}

	/**
	 * Walks the other diagonal, on which row grows while col shrinks, with the same bonus rules
	 * and threshold.
	 */
	private Cell scanAntiDiagonal(Cell cell, ArrayList list) {
		int type = tiles[cell.row][cell.col];
		int x = cell.row + 1;
		int y = cell.col - 1;
		if (type != 0) {
			if (ControlView.BONUS_TYPE == type) {
				int type2 = 0;
				for (boolean isBegin = false; x < ControlView.gridCols && y >= 0
						&& tiles[x][y] != 0;) {
					if (ControlView.BONUS_TYPE == tiles[x][y]) {
						x++;
						y--;
					} else if (!isBegin) {
						type2 = tiles[x][y];
						isBegin = true;
						y--;
						x++;
					} else if (type2 == tiles[x][y]) {
						x++;
						y--;
					} else {
						break;
					}
				}
			} else {
				while (x < ControlView.gridCols
						&& y >= 0
						&& (ControlView.BONUS_TYPE == tiles[x][y] || type == tiles[x][y])) {
					x++;
					y--;
				}
			}
		}
		// Backing off moves back up this diagonal, so each step down in x adds one back to y.
		if (type <= 0 || x - cell.row < SNAKE_LENGTH_THRESHOLD) {
			while (x - cell.row >= 2 && ControlView.BONUS_TYPE == tiles[x - 1][y + 1]) {
				x--;
				y++;
			}
		} else {
			for (int r = cell.row, c = cell.col; r < x && c > y; r++, c--) {
				Cell cell1 = new Cell(r, c);
				if (cell1.isNotIn(list)) {
					list.add(cell1);
				}
			}
		}
		// y >= 4 keeps at least five cells ahead in the falling col index before the scan
		// continues on this diagonal.
		if (x < ControlView.gridCols - 4 && y >= 4) {
			return new Cell(x, y);
		}
		// j = row + col is constant along this diagonal, and the next one has j + 1. It starts on
		// the row 0 edge while j + 1 < gridRows, otherwise on the col gridRows - 1 edge at row j +
		// 1 - (gridRows - 1). Scanning ends when j + 1 reaches gridCols + gridRows - 4. Example:
		// from (0, 4) j is 4 and the next start is (0, 5).
		int j = cell.row + cell.col;
		if (j + 1 < ControlView.gridRows) {
			return new Cell(0, j + 1);
		} else if (j + 1 < ControlView.gridCols + ControlView.gridRows - 4) {
			return new Cell((j + 1) - (ControlView.gridRows - 1), ControlView.gridRows - 1);
		} else {
			return null;
		}
	}

	/**
	 * Maps a menu index to a mode. MENU_START also resets the board, score, cursor, selection and
	 * lastMove, and sets needsFill so the next onDraw seeds the new board.
	 */
	private void openMenuItem(int i) {
		switch (i) {
		case ControlView.MENU_START:
			clearTiles();
			needsFill = true;
			setMode(MODE_GAME_RUNNING);
			score = 0L;
			cursor.row = 4;
			cursor.col = 4;
			selection.row = 4;
			selection.col = 4;
			updateScoreDigits();
			resetLastMove();
			break;

		case ControlView.MENU_HS_VIEW:
			setMode(MODE_HS_VIEW);
			break;

		case ControlView.MENU_DOWNLOAD_VIEW:
			setMode(ControlView.MODE_DOWNLOAD_VIEW);
			break;

		case ControlView.MENU_HELP_VIEW:
			setMode(ControlView.MODE_HELP_VIEW);
			break;

		case ControlView.MENU_ABOUT_VIEW:
			setMode(ControlView.MODE_ABOUT_VIEW);
			break;

		}
		invalidate();
	}

	/**
	 * Screen y of a menu item: 150 design pixels plus 50 per index, scaled and shifted by offsetY.
	 * Example: index 2 gives the scaled value of 250.
	 */
	private int menuTop(int index) {
		return offsetY + scaleValue(MENU_TOP_ORIGIN + index * MENU_TOP_INTERVAL);
	}

	/**
	 * Returns the shared static object itself, so a change made through it changes what this view
	 * uses.
	 */
	public static Cell getLastMove() {
		return lastMove;
	}

	/**
	 * Needs selectorImages allocated and menuCursorSize set, which the constructors do before
	 * calling it. Tile slots 1 to 7 get the ordinary pieces and slot BONUS_TYPE the bonus image.
	 */
	private void initResources() {
		setFocusable(true);
		Resources resource = getContext().getResources();
		appName = resource.getString(R.string.app_name);
		initBitmaps(ControlView.MAX_INDEX);
		setTileDrawable(1, resource.getDrawable(R.drawable.gift_blue));
		setTileDrawable(2, resource.getDrawable(R.drawable.gift_golden));
		setTileDrawable(3, resource.getDrawable(R.drawable.gift_green));
		setTileDrawable(4, resource.getDrawable(R.drawable.gift_pink));
		setTileDrawable(5, resource.getDrawable(R.drawable.gift_red));
		setTileDrawable(6, resource.getDrawable(R.drawable.gift_white));
		setTileDrawable(7, resource.getDrawable(R.drawable.gift_yellow));
		setTileDrawable(ControlView.BONUS_TYPE, resource.getDrawable(R.drawable.gift_bonus));
		setSelectorImage(0, resource.getDrawable(R.drawable.selecting));
		setSelectorImage(1, resource.getDrawable(R.drawable.selected));
		Drawable drawable = resource.getDrawable(R.drawable.index);
		// titleImage is built the same way drawToBitmap builds the other images.
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, 320, 480);
		drawable.draw(canvas);
		titleImage = bitmap;
		background = drawToBitmap(resource.getDrawable(R.drawable.background2),	320, 480);
		menuImage = drawToBitmap(resource.getDrawable(R.drawable.menu), 320, 480);
		menuCursorImage = drawToBitmap(resource.getDrawable(R.drawable.selected_menu), menuCursorSize, menuCursorSize);
		digitsImage = drawToBitmap(resource.getDrawable(R.drawable.number), 300,46);
		gameOverImage = drawToBitmap(resource.getDrawable(R.drawable.gameover), 265, 47);
		helpImage = drawToBitmap(resource.getDrawable(R.drawable.help), 160, 120);
		// MediaPlayer.create returns null when the sound cannot be prepared, and playSound checks
		// for that.
		player = MediaPlayer.create(getContext(), R.raw.pack);
		TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = manager.getDeviceId();
		phoneNumber = manager.getLine1Number();
		setMode(MODE_INTRO_SCREEN);
	}

	private static void resetLastMove() {
		lastMove.row = -1;
		lastMove.col = -1;
	}

	private void setSelectorImage(int i, Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, tileSize, tileSize);
		drawable.draw(canvas);
		selectorImages[i] = bitmap;
	}

	/**
	 * Does not consult soundEnabled itself.
	 */
	public final void playSound() {
		if (player != null) {
			player.start();
		}
	}

	/**
	 * Writes the decimal digits of score from the right into slots 8 down to 1, so eight digits
	 * show and slot 0 stays 0. Example: 1234 yields 0,0,0,0,0,1,2,3,4; a larger score keeps only
	 * its last eight digits.
	 */
	private void updateScoreDigits() {
		long l = score;
		for (int i = scoreDigits.length - 1; i > 0; i--) {
			int j = (int) (l % 10L);
			scoreDigits[i] = j;
			l = (l - j) / 10L;
		}

	}

	private static int randomPieceType() {
		// The result is in [1, maxSpriteIndex - 1] and is never 0, which marks an empty cell.
		return random.nextInt(maxSpriteIndex - 1) + 1;
	}

	/**
	 * Fills the three slots with random ordinary types, then may replace one with a bonus.
	 * Example: a draw of 1 from 0 to 19 makes the middle slot a bonus, while any draw from 3 to 19
	 * leaves the batch as it is.
	 */
	private void generateNextPieces() {
		for (int i = 0; i < NEXT_PIECE_COUNT; i++) {
			nextPieces[i] = randomPieceType();
		}

		int j = random.nextInt(BONUS_CHANCE_RANGE);
		// nextInt never returns a negative value, so only the upper bound decides.
		if (j >= 0 && j < NEXT_PIECE_COUNT) {
			nextPieces[j] = ControlView.BONUS_TYPE;
		}
	}

	/**
	 * Picks random cells until an empty one comes up. The pre-check means such a cell exists, so
	 * the loop ends; a full board returns NO_POSITION instead.
	 */
	private Cell randomEmptyCell() {
		if (hasEmptyCellCheck()) {
			boolean flag = false;
			int x = 0;
			int y = 0;
			while (!flag) {
				x = random.nextInt(ControlView.gridCols);
				y = random.nextInt(ControlView.gridRows);
				if (tiles[x][y] == 0) {
					flag = true;
				}
			}
			return new Cell(x, y);
		} else {
			return NO_POSITION;
		}
	}

	private boolean hasEmptyCellCheck() {
		for (int i = 0; i < ControlView.gridCols; i++) {
			for (int j = 0; j < ControlView.gridRows; j++) {
				if (tiles[i][j] == 0) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Zeros the marks overlay; marks must already exist, which onSizeChanged ensures.
	 */
	public final void finishClearAnimation() {
		for (int i = 0; i < ControlView.gridCols; i++) {
			for (int j = 0; j < ControlView.gridRows; j++) {
				marks[i][j] = 0;
			}

		}

	}

	/**
	 * A move onto the same cell is skipped, because the second assignment would otherwise empty
	 * the only copy of the piece.
	 */
	public final void movePiece(Cell from, Cell to) {
		if (!from.equals(to)) {
			tiles[to.row][to.col] = tiles[from.row][from.col];
			tiles[from.row][from.col] = 0;
		}
	}

	public final long getScore() {
		return score;
	}

	public final int getMode() {
		return mode;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final String getPhoneNumber() {
		return phoneNumber;
	}

	public final boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setEnableSound(boolean enable) {
		soundEnabled = enable;
	}

	/**
	 * The bundle is not read, and the mode becomes 0.
	 */
	public void setState(Bundle bundle) {
		setMode(0);
	}

	/**
	 * Besides storing the mode, this shows or hides the web view, and on game over asks the
	 * activity for a name when the score qualifies.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		// The web view is shown only in MODE_DOWNLOAD_VIEW and hidden in every other mode.
		if (mode != MODE_DOWNLOAD_VIEW && webView != null) {
			webView.setVisibility(View.INVISIBLE);
		}
		if (mode == MODE_GAME_OVER) { // 游戏结束
			// minScore stays 0 until setHisMinScore is called, so before that every finished game
			// opens the dialog.
			if (score >= minScore && activity != null) {
				activity.showInputDialog();
			}
		} else if (mode == MODE_DOWNLOAD_VIEW && webView != null) {
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(ServerConfig.listUrl);
		}
	}

	public void setRecordList(List recordList) {
		records = recordList;
	}

	public void setHisMaxScore(long maxScore) {
	}

	public void setHisMinScore(long minScore) {
		this.minScore = minScore;
	}

	public void setAct(Merry act) {
		activity = act;
	}

	/**
	 * Sets the field directly and bypasses setMode, so no dialog opens and the web view visibility
	 * is not touched; the mode argument is not read.
	 */
	public static int enterGameOver(ControlView controlView, int mode) {
		controlView.mode = MODE_GAME_OVER;
		return MODE_GAME_OVER;
	}

	public static boolean isAttached(ControlView controlView) {
		return controlView.attached;
	}

	/**
	 * Adds to the running total and returns the new total; the digits on screen do not change
	 * until updateScoreDigits runs.
	 */
	public static long addScore(ControlView controlView, long score) {
		return controlView.score += score;
	}

	public static void generateNextPieces(ControlView controlView) {
		controlView.generateNextPieces();
	}

	public static boolean hasEmptyCell(ControlView controlView) {
		return controlView.hasEmptyCellCheck();
	}

	public static void updateScoreDigits(ControlView controlView) {
		controlView.updateScoreDigits();
	}

	/**
	 * Puts the three queued pieces on random empty cells in order. It returns false as soon as no
	 * empty cell is left, keeping any pieces already placed, and it does not refill nextPieces.
	 */
	public static boolean placeNextPieces(ControlView controlView) {
		for (int i = 0; i < NEXT_PIECE_COUNT; i++) {
			Cell cell = controlView.randomEmptyCell();
			if (NO_POSITION.equals(cell)) {
				return false;
			}
			controlView.setFlag(nextPieces[i], cell);
		}

		return true;
	}

	public static void clearLastMove(ControlView controlView) {
		resetLastMove();
	}

	/**
	 * Collects the cells of every run of at least SNAKE_LENGTH_THRESHOLD in all four directions
	 * into one list shared by the passes, and each cell is checked before it is added. Each loop
	 * feeds the returned start back in until the scan returns null. The diagonal passes begin at
	 * (0, 4) and (gridCols - 5, 0), the first lines that hold five cells.
	 */
	public static ArrayList findAllMatches(ControlView controlView) {
		ArrayList list = new ArrayList();
		Cell cell;
		for (cell = new Cell(0, 0); (cell = controlView.scanRow(cell, list)) != null;) {
		}
		for (cell = new Cell(0, 0); (cell = controlView.scanColumn(cell, list)) != null;) {
		}
		for (cell = new Cell(0, 4); (cell = controlView.scanAntiDiagonal(cell, list)) != null;) {
		}
		for (cell = new Cell(gridCols - 5, 0); (cell = controlView.scanDiagonal(cell, list)) != null;) {
		}
		return list;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// marks stays null until the first size change, and both finishClearAnimation and the
		// animation overlay need it.
		marks = new int[ControlView.gridCols][ControlView.gridRows];
		finishClearAnimation();
	}

	@Override
	public void onDraw(Canvas canvas) {
		textPaint.setARGB(255, 153, 51, 0);
		// Game screens draw the background, the board through TileView.onDraw, the animation
		// overlay, the cursor, the selection, the three queued pieces and the score; game over
		// adds the banner on top.
		if (mode == MODE_GAME_OVER || mode == MODE_GAME_RUNNING) {
			int cellSize = scaleValue(tileSize);
			canvas.drawBitmap(background, screenRect, new Rect(marginX, 0, scaledWidth, scaledHeight), backgroundPaint);
			// Seeds a new game with five random pieces and a fresh preview, once only.
			if (needsFill) {
				for (int i = 0; i < 5; i++) {
					setFlag(randomPieceType(), randomEmptyCell());
				}
				generateNextPieces();
				needsFill = false;
			}
			super.onDraw(canvas);
			// The overlay uses the tile type stored in marks as an index into tileBitmaps.
			if (animating) {
				for (int i = 0; i < gridCols; i++) {
					for (int j = 0; j < gridRows; j++) {
						if (marks[i][j] > 0) {
							int x = getTileX(i);
							int y = getTileY(j);
							canvas.drawBitmap(tileBitmaps[marks[i][j]], cellRect, new Rect(x, y, x + cellSize, y + cellSize), imagePaint);
						}
					}
				}
			}
			int x = getTileX(cursor.row);
			int y = getTileY(cursor.col);
			// selectorImages[0] frames the cursor and selectorImages[1] the selected piece.
			canvas.drawBitmap(selectorImages[0], cellRect, new Rect(x, y, x + cellSize, y + cellSize), imagePaint);
			if (hasSelection) {
				x = getTileX(selection.row);
				y = getTileY(selection.col);
				canvas.drawBitmap(selectorImages[1], cellRect, new Rect(x, y, x + cellSize, y + cellSize), imagePaint);
			}
			// The preview pieces sit one row below the grid, in columns 0 to 2, shifted by 16
			// scaled pixels.
			for (int j = 0; j < nextPieces.length; j++) {
				x = getTileX(j) + scaleValue(16);
				y = getTileY(gridRows) + scaleValue(16);
				canvas.drawBitmap(tileBitmaps[nextPieces[j]], cellRect, new Rect(x, y, x + cellSize, y + cellSize), imagePaint);
			}

			// From here x holds the top of the score strip and y its left edge, which centres nine
			// digits 30 scaled pixels wide inside viewWidth.
			x = getTileY(gridRows + 1) + scaleValue(16);
			y = marginX + (viewWidth - scaleValue(30) * scoreDigits.length) / 2;
			for (int i = 0; i < scoreDigits.length; i++) {
				// The digit image is 300 by 46 with ten cells 30 pixels wide, so digit d is cut
				// from x = 30 d. Example: digit 7 uses 210 to 240.
				canvas.drawBitmap(
								digitsImage,
								new Rect(scoreDigits[i] * 30, 0,
										scoreDigits[i] * 30 + 30, 46),
								new Rect(scaleValue(30) * i + y, x, y + (i + 1)
										* scaleValue(30), x + scaleValue(46)),
								imagePaint);
			}

			if (mode == MODE_GAME_OVER) {
				x = getTileX(1) - scaleValue(6);
				y = getTileY(3) + scaleValue(16);
				canvas.drawBitmap(gameOverImage, gameOverRect, new Rect(x, y,
						x + scaleValue(265), y + scaleValue(47)), imagePaint);
			}
		} else if (mode == MODE_HELP_VIEW) {
			canvas.drawBitmap(background, screenRect,
					new Rect(marginX, 0, scaledWidth, scaledHeight),
					backgroundPaint);
			textPaint.setTextSize(scaleValue(16));
			canvas.drawText(getResources().getText(R.string.help_guize)
					.toString(), getTileX(3), getTileY(1), textPaint);
			textPaint.setTextSize(scaleValue(13));
			int x;
			int y = scaleValue(8);
			canvas.drawText(getResources().getText(R.string.help_guize_1)
					.toString(), getTileX(0) + y, getTileY(2) - 5, textPaint);
			canvas.drawText(getResources().getText(R.string.help_guize_2)
					.toString(), getTileX(0) + y, getTileY(3) - 5, textPaint);
			canvas.drawText(getResources().getText(R.string.help_guize_3)
					.toString(), getTileX(0) + y, getTileY(4) - 5, textPaint);
			canvas.drawText(getResources().getText(R.string.help_key)
					.toString(), getTileX(0) + y, getTileY(5) - 5, textPaint);
			x = y + getTileX(1);
			y = getTileY(5) + scaleValue(16);
			canvas.drawBitmap(helpImage, helpRect, new Rect(x, y, x
					+ scaleValue(160), y + scaleValue(120)), imagePaint);
			// Here x holds the scaled cell size and y the left edge of the bonus tile, which is
			// drawn where the preview pieces appear during a game.
			x = scaleValue(tileSize);
			y = getTileX(0) + scaleValue(16);
			int bonusTop = getTileY(gridRows) + scaleValue(16);
			canvas.drawBitmap(tileBitmaps[ControlView.BONUS_TYPE], cellRect,
					new Rect(y, bonusTop, y + x, bonusTop + x), imagePaint);

			x = getTileX(1) + scaleValue(16);
			y = getTileY(gridRows + 1);
			canvas.drawText(getResources().getText(R.string.help_bonus)
					.toString(), x, y, textPaint);
		} else if (mode == MODE_INTRO_SCREEN) {
			canvas.drawBitmap(titleImage, screenRect, new Rect(marginX, 0,
					scaledWidth, scaledHeight), backgroundPaint);
			canvas.drawBitmap(menuImage, screenRect, new Rect(marginX, 0,
					scaledWidth, scaledHeight), textPaint);
			// The menu cursor is drawn 71 design pixels right of offsetX, at the y of the chosen
			// item.
			int x = offsetX + scaleValue(71);
			int y = menuTop(menuIndex);
			int cursorSize = scaleValue(menuCursorSize);
			canvas.drawBitmap(menuCursorImage, menuCursorRect, new Rect(x, y,
					x + cursorSize, y + cursorSize), textPaint);
		} else if (mode == MODE_HS_VIEW) {
			canvas.drawBitmap(background, screenRect, new Rect(marginX, 0,
					scaledWidth, scaledHeight), backgroundPaint);

			textPaint.setTextSize(scaleValue(16));
			canvas.drawText(getResources().getText(R.string.high_score)
					.toString(), getTileX(3), getTileY(1), textPaint);
			textPaint.setTextSize(scaleValue(13));
			// Shows up to eight records, one per tile row starting at row 2, with names cut to 16
			// characters; rank and name, score, and date go in tile columns 1, 5 and 7.
			if (records != null) {
				int y = scaleValue(8);
				int i = 0;
				for (; i < records.size() && i < 8; i++) {
					ScoreRecord scoreRecord = (ScoreRecord) records.get(i);
					String name = scoreRecord.userName;
					if (name.length() > 16) {
						name = name.substring(0, 16);
					}
					canvas.drawText(
							" " + (i + 1) + "." + name,
							getTileX(1) - y, getTileY(i + 2) - y, textPaint);
					canvas.drawText(String.valueOf(scoreRecord.score),
							getTileX(5), getTileY(i + 2) - y, textPaint);
					canvas.drawText(scoreRecord.date, getTileX(7),
							getTileY(i + 2) - y, textPaint);
				}

			}

		} else if (mode == ControlView.MODE_ABOUT_VIEW) {
			// Credit lines alternate heading and text on tile rows 1 to 8, each raised 5 pixels.
			canvas.drawBitmap(background, screenRect, new Rect(marginX, 0,
					scaledWidth, scaledHeight), backgroundPaint);
			textPaint.setTextSize(scaleValue(16));
			canvas.drawText(getResources().getText(R.string.credits).toString(),
					getTileX(3), getTileY(1) - 5, textPaint);
			textPaint.setTextSize(scaleValue(13));
			canvas.drawText(getResources().getText(R.string.planer).toString(),
					getTileX(1), getTileY(2) - 5, textPaint);
			canvas.drawText(" dev@merry.example ", getTileX(2), getTileY(3) - 5,
					textPaint);
			canvas.drawText(getResources().getText(R.string.art).toString(),
					getTileX(1), getTileY(4) - 5, textPaint);
			canvas.drawText(" Alex Smith ", getTileX(2), getTileY(5) - 5, textPaint);
			canvas.drawText(getResources().getText(R.string.programer)
					.toString(), getTileX(1), getTileY(6) - 5, textPaint);
			canvas.drawText(" Jordan Lee", getTileX(2), getTileY(7) - 5,
					textPaint);
			canvas.drawText(" jlee", getTileX(2), getTileY(8) - 5, textPaint);
		}
		int i = scaleValue(13) - 2;
		textPaint.setTextSize(i);
		int textY;
		if (scaledHeight > viewHeight) {
			textY = offsetY + viewHeight - i / 2;
		} else {
			textY = offsetY + scaledHeight - i / 2;
		}
		canvas.drawText(
				getResources().getText(R.string.copyright).toString(), getTileX(0) + 3, textY,
				textPaint);
	}

	@Override
	protected void onAttachedToWindow() {
		// Keeps attached in step with window attachment, for isAttached.
		attached = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		super.onDetachedFromWindow();
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	/**
	 * Sets the menu index and opens that item at once, as picking it in the menu would.
	 */
	public void setSelectedMenu(int i) {
		menuIndex = i;
		openMenuItem(menuIndex);
	}

	/**
	 * Breadth-first search from the selected piece to target through empty tiles only, so the first
	 * path found is a shortest one in four-way steps. cellStates marks a cell when it is queued,
	 * so no cell is queued twice. The start is marked even though it holds a piece. target can only
	 * be reached if its tile is 0, and callers check this first.
	 */
	private LinkedList findPath(Cell start, Cell target) {
		LinkedList list = new LinkedList();
		clearCellStates();
		LinkedList nodes = new LinkedList();
		RecordNode n = new RecordNode(null, start);
		cellStates[start.row][start.col] = 1;
		nodes.add(n);
		boolean flag = false;
		try {
			do {
				// An empty queue throws NoSuchElementException, caught below, which ends the
				// search with flag false and an empty result.
				n = (RecordNode) nodes.removeFirst();
				Cell c = n.item;
				// Neighbours are tried in the order row + 1, col + 1, row - 1, col - 1, and each
				// is marked as it is queued.
				if (c.row + 1 < ControlView.gridCols
						&& tiles[c.row + 1][c.col] == 0
						&& cellStates[c.row + 1][c.col] == 0) {
					Cell neighbour = new Cell(c.row + 1, c.col);
					nodes.add(new RecordNode(n, neighbour));
					cellStates[c.row + 1][c.col] = 1;
					// The search stops as soon as the target is queued, so the target is then the
					// last node in nodes.
					if (target.equals(neighbour)) {
						flag = true;
						break;
					}
				}
				if (c.col + 1 < ControlView.gridRows
						&& tiles[c.row][c.col + 1] == 0
						&& cellStates[c.row][c.col + 1] == 0) {
					Cell neighbour = new Cell(c.row, c.col + 1);
					nodes.add(new RecordNode(n, neighbour));
					cellStates[c.row][c.col + 1] = 1;
					if (target.equals(neighbour)) {
						flag = true;
						break;
					}
				}
				if (c.row - 1 >= 0 && tiles[c.row - 1][c.col] == 0
						&& cellStates[c.row - 1][c.col] == 0) {
					Cell neighbour = new Cell(c.row - 1, c.col);
					nodes.add(new RecordNode(n, neighbour));
					cellStates[c.row - 1][c.col] = 1;
					if (target.equals(neighbour)) {
						flag = true;
						break;
					}
				}
				if (c.col - 1 >= 0 && tiles[c.row][c.col - 1] == 0
						&& cellStates[c.row][c.col - 1] == 0) {
					Cell neighbour = new Cell(c.row, c.col - 1);
					nodes.add(new RecordNode(n, neighbour));
					cellStates[c.row][c.col - 1] = 1;
					if (target.equals(neighbour)) {
						flag = true;
						break;
					}
				}
			} while (!flag);
		} catch (NoSuchElementException nosuchelementexception) {
		}
		// Follows the next links from the target node back to the start node, whose link is null,
		// so the list runs from target to start inclusive. Example: a move from (0,0) to (2,0)
		// over an empty (1,0) gives (2,0), (1,0), (0,0).
		if (flag) {
			RecordNode recordnode = (RecordNode) nodes.removeLast();
			list.add(recordnode.item);
			for (recordnode = recordnode.next;; recordnode = recordnode.next) {
				list.add(recordnode.item);
				if (recordnode.next == null) {
					break;
				}
			}
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// In a game the center key acts on the cursor cell as a tap does. Down and up change col
		// and left and right change row, matching how cells are drawn; at a grid edge the key
		// falls through to super.
		if (mode == ControlView.MODE_GAME_RUNNING) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				if (hasSelection) {
					// 点一次取消
					if (selection.equals(cursor)) {
						hasSelection = false;
						needsRedraw = true;
					} else if (tiles[cursor.row][cursor.col] == 0) {
						// 查找路径
						LinkedList path = findPath(selection, cursor);
						if (path.size() > 0) {
							// lastMove records the destination before the animation starts.
							lastMove.row = cursor.row;
							lastMove.col = cursor.col;
							hasSelection = false;
							gameHandler.animatePath(path);
							return true;
						}
					} else {
						selection.row = cursor.row;
						selection.col = cursor.col;
						hasSelection = true;
						needsRedraw = true;
					}
				} else if (tiles[cursor.row][cursor.col] > 0) {
					selection.row = cursor.row;
					selection.col = cursor.col;
					hasSelection = true;
					needsRedraw = true;
				} else {
					needsRedraw = false;
				}
				if (needsRedraw) {
					invalidate();
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (cursor.col + 1 < ControlView.gridRows) {
					cursor.col++;
					invalidate();
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (cursor.col - 1 >= 0) {
					cursor.col--;
					invalidate();
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (cursor.row - 1 >= 0) {
					cursor.row--;
					invalidate();
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (cursor.row + 1 < ControlView.gridCols) {
					cursor.row++;
					invalidate();
					return true;
				}
			}
		} else if (mode == MODE_INTRO_SCREEN) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				// The menu wraps both ways: down from index 4 gives 0, and up from 0 gives (0 - 1
				// + 5) % 5 = 4.
				menuIndex = (menuIndex + 1) % menuCount;
				invalidate();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				menuIndex = ((menuIndex - 1) + menuCount) % menuCount;
				invalidate();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				openMenuItem(menuIndex);
				return true;
			}
		}
		Log.d(appName, "keyCode: " + keyCode);
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * x and y here are the row and col indices of tiles, not screen coordinates.
	 */
	public void setFlag(int type, int x, int y) { // 这里控制的是原始的图形棋盘布局
		tiles[x][y] = type;
	}

	public void setFlag(int type, Cell cell) {
		tiles[cell.row][cell.col] = type;
	}

	@Override
	public boolean onTouchEvent(MotionEvent msg) {
		// On the intro screen only ACTION_DOWN selects: the first tap on an item moves the menu
		// cursor there, and a second tap on the same item opens it.
		if (mode == MODE_INTRO_SCREEN) {
			touchDown = (msg.getAction() == MotionEvent.ACTION_DOWN);
			touchY = (int) msg.getY();
			if (touchDown) {
				int y = touchY;
				// Bands are built once, on the first touch, when layout values are known. With
				// menuCursorSize 30 the inset is (50 - 30) / 2 = 10 design pixels, so each band starts
				// 10 above its item. menuTops has menuCount + 1 entries because the last one only
				// closes the last band.
				if (!menuTopsReady) {
					int inset = scaleValue((MENU_TOP_INTERVAL - menuCursorSize) / 2);
					for (int i = 0; i < menuTops.length; i++) {
						menuTops[i] = menuTop(i) - inset;
					}

					menuTopsReady = true;
				}
				int index = -1;
				// A y equal to the last boundary passes this range check but falls in no band, so
				// index stays -1.
				if (y >= menuTops[0] && y <= menuTops[menuTops.length - 1]) {
					for (int i = 0; i < menuTops.length - 1; i++) {
						if (y >= menuTops[i] && y < menuTops[i + 1]) {
							index = i;
						}
					}

				}
				if (index >= 0 && index < menuCount) {
					if (menuIndex == index) {
						openMenuItem(menuIndex);
					} else {
						menuIndex = index;
						invalidate();
					}
					return true;
				}
			}
		} else if (mode == MODE_GAME_RUNNING) {
			touchDown = (msg.getAction() == MotionEvent.ACTION_DOWN);
			touchX = (int) msg.getX();
			touchY = (int) msg.getY();
			Cell cell;
			int x = touchX;
			int y = touchY;
			// Accepts touches from offsetX and offsetY up to the far grid edges, and maps each
			// axis to the cell band that contains it.
			if (x >= ControlView.offsetX && y >= offsetY
					&& x <= getCellX(ControlView.gridCols)
					&& y <= getCellY(ControlView.gridRows)) {
				int cellx = 0;
				for (int i = 0; i < ControlView.gridCols; i++) {
					if (x >= getCellX(i) && x < getCellX(i + 1)) {
						cellx = i;
					}
				}
				int celly = 0;
				for (int i = 0; i < ControlView.gridRows; i++) {
					if (y >= getCellY(i) && y < getCellY(i + 1)) {
						celly = i;
					}
				}
				cell = new Cell(cellx, celly);
			} else {
				cell = NO_POSITION;
			}
			// Any touch inside the grid moves the cursor there. With a selection, tapping it again
			// cancels it, tapping an empty cell with a path starts the move, and tapping another
			// piece selects that piece; with no selection, a tapped piece becomes selected.
			if (touchDown && cell != NO_POSITION) {
				cursor.row = cell.row;
				cursor.col = cell.col;
				if (hasSelection) {
					if (selection.equals(cursor)) {
						// 点一次取消
						hasSelection = false;
					} else if (tiles[cursor.row][cursor.col] == 0) {
						// 查找路径
						LinkedList path = findPath(selection, cursor);
						if (path.size() > 0) {
							lastMove.row = cursor.row;
							lastMove.col = cursor.col;
							hasSelection = false;
							// 需要执行移动动画
							gameHandler.animatePath(path);// 开始移动动画
							return true;
						}
					} else {
						selection.row = cursor.row;
						selection.col = cursor.col;
						hasSelection = true;
					}
				} else if (tiles[cursor.row][cursor.col] > 0) {
					selection.row = cursor.row;
					selection.col = cursor.col;
					hasSelection = true;
				}
				invalidate();
				return true;
			}
		}
		return super.onTouchEvent(msg);
	}
}
