/*
 * Finishes the activity when the quit is confirmed; Merry.onDestroy then ends the process.
 */
package unnamed;

import android.content.DialogInterface;

import cn.belnerel.merry.Merry;

/**
 * 确定退出游戏按键的监听响应类
 * 
 */
public final class QuitListener implements DialogInterface.OnClickListener {
	private Merry merry;
	public QuitListener(Merry merry) {
		this.merry = merry;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		merry.finish(); 
	}
}
