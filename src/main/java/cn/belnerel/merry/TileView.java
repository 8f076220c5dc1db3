/*
 * Draws a square board of cells with brown grid lines and a sprite bitmap in each non-empty cell.
 * onSizeChanged sizes everything from the view width. A scale of width/320, capped at 1, sets the
 * cell size, the board offsets and fresh zeroed tile and cell-state arrays, so those arrays do not
 * exist before the first layout and are wiped on every resize. initBitmaps must run before
 * setTileDrawable fills bitmap slots, and onDraw looks up each cell's tile index in those slots.
 * Grid size, tile size, offsets and view size are static, so every instance shares them.
 */
package cn.belnerel.merry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Array;

public class TileView extends View {
	// 表格相关
	protected static int gridCols = 9; // 宽
	protected static int gridRows = 9; // 高

	protected static int maxSpriteIndex; // sprite的最大索引
	protected Bitmap[] tileBitmaps; // 图片数组
	/**
	 * Indexed as tiles[column][row]. A value of 0 means an empty cell that is never drawn; any
	 * positive value selects a slot in tileBitmaps.
	 */
	public int[][] tiles; // sprite索引(用类数组灵活进行初始化，这样可以自由设定表格的行列数，二维数组初始化的时候不需要把数组的大小写成常量)
	protected int[][] cellStates; // 网格状态

	/**
	 * Covers the whole tileSize square of a tile bitmap, so each sprite is drawn entire and only
	 * scaled at the destination.
	 */
	private Rect srcRect; // 用于绘图的源矩形
	protected static int tileSize = 32; // sprite的边长

	/**
	 * Stays 1 until the first onSizeChanged.
	 */
	private double scale = 1; // 缩放比例(根据实际手机窗口宽度来的,未考虑屏幕高度与要求相差很大的情况)
	private final Paint bitmapPaint = new Paint();
	private final Paint linePaint = new Paint(); // 画网格线的画笔

	protected static int offsetX; // 表格在窗口中的偏移坐标
	protected static int offsetY;

	protected int scaledWidth; // 根据手机屏幕密度缩放后的界面宽度
	protected int scaledHeight; // 根据手机屏幕密度缩放后的界面高度
	protected int marginX; // 根据手机屏幕大小多出来的边距宽度
	protected int marginY; // 根据手机屏幕大小多出来的边距高度

	protected static int viewWidth; // 窗口宽度(像素)
	protected static int viewHeight; // 窗口高度(像素)

	public TileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		srcRect = new Rect(0, 0, tileSize, tileSize);
	}

	public TileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		srcRect = new Rect(0, 0, tileSize, tileSize);
	}

	/**
	 * 根据列数获得网络的(扩张后的)总宽度
	 * 
	 */
	private int getBoardWidth() {
		// The extra pixel leaves room for the closing grid line; at scale 1 the board is 35 * 9 +
		// 1 = 316 pixels wide.
		return getCellSize() * gridCols + 1;
	}

	/**
	 * 获得缩放后的网格宽度
	 * 
	 */
	private int getCellSize() {
		// A cell is 35 pixels at full scale; a 240-pixel-wide view gives scale 0.75 and cells of
		// floor(26.25) = 26 pixels.
		return (int) Math.floor(35 * scale);
	}

	/**
	 * 获取网格里Bitmap相对于表格的左上角坐标x或y
	 */
	private int getCellInset(int i) {
		// Starts one pixel past the cell's grid line, so the sprite does not cover the line.
		return (1 + getCellSize() * i);
	}

	/**
	 * 初始化图片
	 * 
	 * @param newTileCount
	 *            图片张数
	 */
	public final void initBitmaps(int newTileCount) {
		// Allocates slots 0 to 8, with 8 as the top sprite index; slot 0 is never drawn, because
		// onDraw skips tile value 0.
		tileBitmaps = new Bitmap[9];
		maxSpriteIndex = 8;
	}

	/**
	 * 设置Bitmap对象
	 * 
	 * @param index
	 *            网格值
	 * @param drawable
	 *            从drawable资源文档取出来的图片
	 */
	public final void setTileDrawable(int index, Drawable drawable) {
		// Renders the drawable once into a fresh tileSize square bitmap, so onDraw only copies it.
		// The index must be a slot allocated by initBitmaps.
		Bitmap bitmap = Bitmap.createBitmap(tileSize, tileSize,
				Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, tileSize, tileSize);
		drawable.draw(bitmapCanvas);
		tileBitmaps[index] = bitmap;
	}

	/**
	 * 获得网格左上角横坐标
	 */
	protected final int getCellX(int i) {
		return offsetX + getCellSize() * i;
	}

	/**
	 * 获得网格左上角纵坐标
	 */
	protected final int getCellY(int i) {
		return offsetY + getCellSize() * i;
	}

	/**
	 * 获得网格里Bitmap的左上角坐标x
	 */
	protected final int getTileX(int i) {
		return getCellInset(i) + offsetX;
	}

	/**
	 * 获得网格里Bitmap的左上角坐标y
	 */
	protected final int getTileY(int i) {
		return getCellInset(i) + offsetY;
	}

	/**
	 * 获得缩放后的a
	 */
	protected final int scaleValue(int a) {
		return (int) Math.floor(a * scale);
	}

	/**
	 * 清空所有tiles
	 */
	public final void clearTiles() {
		for (int x = 0; x < gridCols; x++) {
			for (int y = 0; y < gridRows; y++) {
				setTile(0, x, y);
			}
		}
	}

	/**
	 * 清空所有网格状态信息
	 */
	public final void clearCellStates() {
		for (int x = 0; x < gridCols; x++) {
			for (int y = 0; y < gridRows; y++) {
				cellStates[x][y] = 0;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制网格
		linePaint.setARGB(255, 153, 51, 0);
		// Draws gridRows + 1 horizontal lines and gridCols + 1 vertical lines so the outer border
		// is closed.
		for (int i = 0; i <= gridRows; i++) {
			canvas.drawLine(offsetX, getCellY(i), offsetX + getBoardWidth(),
					getCellY(i), linePaint);
		}
		for (int i = 0; i <= gridCols; i++) {
			canvas.drawLine(getCellX(i), offsetY,
					getCellX(i), offsetY + getCellSize() * gridRows + 1,
					linePaint);
		}

		// At scale 0.75 each sprite is 24 pixels, inside a 26-pixel cell and starting one pixel
		// past the line.
		int tileWidth = scaleValue(tileSize); // Bitmap缩放后的宽度
		int tileHeight = scaleValue(tileSize); // Bitmap缩放后的高度
		for (int x = 0; x < gridCols; x++) {
			for (int y = 0; y < gridRows; y++) {
				if (tiles[x][y] > 0) {
					int destX = getTileX(x);
					int destY = getTileY(y);
					canvas.drawBitmap(tileBitmaps[tiles[x][y]], srcRect,
							new Rect(destX, destY, destX + tileWidth, destY
									+ tileHeight), bitmapPaint);
				}
			}
		}
	}

	/**
	 * 根据视图的大小设置格子的大小
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w; // 窗口的宽
		viewHeight = h; // 窗口的高
		scale = viewWidth * 1.0 / 320; // 窗口的适配比例

		// Views wider than 320 pixels keep full size, and the board is centred instead of
		// stretched.
		if (scale > 1.0) {
			scale = 1.0;
		}

		// 缩放后的宽和高
		scaledWidth = (int) Math.floor(320 * scale);
		scaledHeight = (int) Math.floor(480 * scale);

		// margin之间的像素==可用像素点-缩放后的宽或高
		marginX = (viewWidth - scaledWidth) / 2;
		marginY = 0;

		// 表格在窗体中的位置
		offsetX = (viewWidth - getBoardWidth()) / 2;
		// With marginY fixed at 0, the board sits one pixel below the top. It is centred
		// horizontally; for example, a 480-pixel view gives offsetX = (480 - 316) / 2 = 82.
		offsetY = 1;

		//初始化存放网格图片的数组(代替传统的二维数组)
		tiles = (int[][]) Array.newInstance(int.class, gridCols, gridRows);
		//初始化存放网格状态的数组(代替传统的二维数组)
		cellStates = (int[][]) Array.newInstance(int.class, gridCols, gridRows);

		// 不要忘了清空
		clearTiles();
		// Both arrays were just created, so any tile layout or state from before a resize is lost.
		clearCellStates();
	}

	/**
	 * 设置格子中的图片索引
	 * 
	 * @param tileIndex
	 *            图片索引
	 * @param x
	 *            格子的横坐标
	 * @param y
	 *            格子的纵坐标
	 */
	public void setTile(int tileIndex, int x, int y) {
		// There is no bounds check: x must be below gridCols and y below gridRows, or the array
		// access throws.
		tiles[x][y] = tileIndex;
	}
}
