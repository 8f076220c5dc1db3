/*
 * Turns sound on for the board view when the player answers yes to the sound prompt shown in
 * Merry.onCreate.
 */
package unnamed;

import android.content.DialogInterface;

import cn.belnerel.merry.Merry;

/**
 * 启用声音的监听响应类
 *
 */
public final class EnableSoundListener implements DialogInterface.OnClickListener {
	private Merry merry;
	public EnableSoundListener(Merry merry) {
		this.merry = merry;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Merry.getControlView(merry).setEnableSound(true);
	}
}
