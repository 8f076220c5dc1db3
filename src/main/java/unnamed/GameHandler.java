/*
 * Runs a piece move and its aftermath as timed messages on one handler. animatePath posts one step
 * message per pair of path cells; the step that reaches the last move checks for lines. If nothing
 * clears, it posts message 2, which places the next pieces, draws new ones, checks again and posts
 * 3 to test for a full board. A clear instead posts six 1 messages that toggle a blink flag, then
 * a 4 that ends the clear animation. Every branch acts only while the board view reports that it
 * is attached.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.belnerel.merry.ControlView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 游戏消息处理Handler，比如说：移动动画,消除各种动画，积分动画等
 * 
 */
public final class GameHandler extends Handler {
	private ControlView controlView;

	public GameHandler(ControlView controlView) {
		this.controlView = controlView;
	}

	/**
	 * 清除可消除的网格
	 * 
	 * @param delay
	 *            未使用
	 * @return 消息执行结束用时
	 */
	private long clearMatchedCells(long delay) {
		// A result of 100 ms means nothing was cleared; the caller compares against this exact
		// value.
		long finishTime = 100;
		ArrayList<Cell> cells = ControlView.findAllMatches(controlView);

		// Only runs of five or more cells clear; for example, 7 cells score 10 + 5 * 2 = 20.
		if (cells.size() >= 5) {
			if (controlView.isSoundEnabled()) {
				controlView.playSound(); // 播放声音
			}
			// 消除动画
			int score = 10 + 5 * (cells.size() - 5);
			ControlView.addScore(controlView, score);
			ControlView.updateScoreDigits(controlView);
			for (Cell cell : cells) {
				// The cleared tile values are copied to marks so the blink can still draw them
				// after the cells are emptied.
				controlView.marks[cell.row][cell.col] = controlView.tiles[cell.row][cell.col];
				controlView.tiles[cell.row][cell.col] = 0;
			}
			// The six toggles land at now+200 to now+700 ms, and the finishing message at now+800.
			long nextTime = SystemClock.uptimeMillis() + 100;
			for (int i = 1; i < 7; i++) {
				sendMessageAtTime(obtainMessage(1), i * 100L + nextTime);
			}
			sendMessageAtTime(obtainMessage(4), nextTime + 700);
			finishTime = 800;
		}
		return finishTime;
	}

	public final void animatePath(LinkedList<Cell> moves) {
		// The path is read from its tail, so the tail must hold the starting cell and the head the
		// destination. Four cells give three steps at 0, 50 and 100 ms; one cell or none sends
		// nothing.
		if (moves != null && moves.size() > 0) {
			long time = SystemClock.uptimeMillis();
			while (moves.size() > 0) {
				Cell cur = moves.removeLast();
				if (moves.size() > 0) {
					Cell next = moves.getLast();
					Message msg = obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("cur", cur.toString());
					bundle.putString("next", next.toString());
					msg.setData(bundle);
					sendMessageAtTime(msg, time);
					time += 50;
				}
			}
		}
	}

	/**
	 * 处理消息函数
	 */
	@Override
	public final void handleMessage(Message message) {
		if (ControlView.isAttached(controlView)) {
			if (message.getData() != null) {
				Bundle bundle = message.getData();
				String cur = bundle.getString("cur");
				String next = bundle.getString("next");
				if (cur != null && next != null) {
					Cell curCell = new Cell(cur);
					Cell nextCell = new Cell(next);
					controlView.movePiece(curCell, nextCell);
					controlView.invalidate();

					if (nextCell.equals(ControlView.getLastMove())) {
						ControlView.clearLastMove(controlView);
						// A move that clears lines skips spawning new pieces; only a move with no
						// clear posts message 2.
						long finishTime = clearMatchedCells(100);
						if (100 == finishTime) {
							sendMessageAtTime(obtainMessage(2),
									SystemClock.uptimeMillis() + 100);
						}
					}
				}
			}
		}

		if (ControlView.isAttached(controlView) && message.what == 2) {
			// If the pieces cannot be placed, the mode switches to game over before the next
			// pieces are drawn.
			if (!ControlView.placeNextPieces(controlView)) {
				controlView.setMode(ControlView.MODE_GAME_OVER);
			}
			ControlView.generateNextPieces(controlView);
			controlView.invalidate();
			long finishTime = clearMatchedCells(100);
			// Message 3 waits out any clear animation: 800 ms after a clear, otherwise 100 ms.
			sendMessageAtTime(obtainMessage(3), finishTime
					+ SystemClock.uptimeMillis());
		}

		if (ControlView.isAttached(controlView) && message.what == 3) {
			if (!ControlView.hasEmptyCell(controlView)) {
				controlView.setMode(ControlView
						.enterGameOver(controlView, ControlView.MODE_GAME_OVER));
				controlView.invalidate();
			}
		}
		if (ControlView.isAttached(controlView) && message.what == 1) {
			// Each 1 message flips the flag, so six of them make three on-off blinks.
			if(controlView.animating == true) {
				controlView.invalidate();
				controlView.animating = false;
			}
			else {
				controlView.invalidate();
				controlView.animating = true;
			}
		}
		
		if (ControlView.isAttached(controlView) && message.what == 4) {
			controlView.finishClearAnimation();
			controlView.animating = false;
			controlView.invalidate();
		}
	}
}
