/*
 * Starts Merry with Robolectric directly and checks its launch state: menu mode, the full-screen
 * window flag, the ad bar in its layout, and the sound question showing.
 */
package cn.belnerel.merry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void opensFullScreenOnTheMenuWithTheAdAndTheSoundQuestion() {
		Merry merry = Robolectric.buildActivity(Merry.class).setup().get();

		assertEquals(ControlView.MODE_INTRO_SCREEN, Merry.getControlView(merry).getMode());
		// Masking with FLAG_FULLSCREEN tests that bit alone, whatever other window flags are set.
		assertTrue((merry.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The ad layout holds exactly one child, the bar put in at launch.
		assertEquals(1, ((LinearLayout) merry.findViewById(R.id.adlayout)).getChildCount());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(merry.getString(R.string.enable_sound), shadowOf(dialog).getMessage());
	}
}
