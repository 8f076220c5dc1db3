/*
 * Does nothing on click; the alert dialog closes itself, so the game stays where it was.
 */
package unnamed;

import android.content.DialogInterface;

import cn.belnerel.merry.Merry;

/**
 * 不返回到主菜单的监听实现类
 *
 */
public final class CancelBackListener implements DialogInterface.OnClickListener {
	public CancelBackListener(Merry merry) {
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
