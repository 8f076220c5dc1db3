/*
 * Turns sound off on the board view when the player answers no to the sound prompt shown in
 * Merry.onCreate.
 */
package unnamed;

import android.content.DialogInterface;

import cn.belnerel.merry.Merry;

/**
 * 禁用声音的监听响应响应类
 * 
 */
public final class DisableSoundListener implements DialogInterface.OnClickListener {
	private Merry merry;
	public DisableSoundListener(Merry merry) {
		this.merry = merry;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Merry.getControlView(merry).setEnableSound(false); 
	}
}
