/*
 * Answers the confirm button of the back-to-menu dialog by putting the board view into
 * intro-screen mode and redrawing it.
 */
package unnamed;

import android.content.DialogInterface;

import cn.belnerel.merry.ControlView;
import cn.belnerel.merry.Merry;

/**
 * 回到菜单按钮的监听实现类
 *
 */
public final class BackToMenuListener implements DialogInterface.OnClickListener {
	/**
	 * Held only to reach the board view through Merry.getControlView.
	 */
	private Merry merry;
	public BackToMenuListener(Merry merry) {
		this.merry = merry;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// invalidate redraws the main menu at once.
		Merry.getControlView(merry).setMode(ControlView.MODE_INTRO_SCREEN);
		Merry.getControlView(merry).invalidate();
	}
}
