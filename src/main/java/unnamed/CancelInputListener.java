/*
 * Does nothing on click; the name dialog just closes, and this listener saves nothing.
 */
package unnamed;

import android.content.DialogInterface;

import cn.belnerel.merry.Merry;

/**
 * 取消输入游戏按键的监听响应类
 * 
 */
public final class CancelInputListener implements DialogInterface.OnClickListener {
	public CancelInputListener(Merry merry) {
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
