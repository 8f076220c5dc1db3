package unnamed;

import android.content.DialogInterface;

import cn.belnerel.merry.Merry;

/**
 * 回到菜单按钮的监听实现类
 *
 */
public final class BackToMenuListener implements DialogInterface.OnClickListener {
	private Merry merry;
	public BackToMenuListener(Merry merry) {
		this.merry = merry;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Mode 1 is the main menu. invalidate redraws it at once.
		Merry.getControlView(merry).setMode(1);
		Merry.getControlView(merry).invalidate();
	}
}
