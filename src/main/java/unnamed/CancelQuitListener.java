/*
 * Does nothing on click; the quit dialog closes and the activity keeps running.
 */
package unnamed;

import android.content.DialogInterface;

import cn.belnerel.merry.Merry;

/**
 * 取消退出游戏按键的监听响应类
 * 
 */
public final class CancelQuitListener implements DialogInterface.OnClickListener {
	public CancelQuitListener(Merry merry) {
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
