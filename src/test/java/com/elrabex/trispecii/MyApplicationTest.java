/*
 * Opens both kinds of hint dialog: a hint icon shows an image with the text view gone, and
 * messageHint shows a titled text. The dialog width is eight tenths of the screen width in
 * portrait and of the screen height in landscape.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.elrabex.application.MyApplication;
import com.elrabex.stubs.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MyApplicationTest extends AppHarness {

	@Test
	public void hintsShowAnImageOrATextOn80PercentOfTheScreen() {
		StartApp.prepareHost(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.iv_hint_5).performClick();
		Dialog image = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, image.findViewById(R.id.dialog_tv).getVisibility());
		assertEquals(R.drawable.dialog_img_home_storm, background(image.findViewById(R.id.dialog_img)));
		// The division comes first, so a width of 1080 pixels gives 108 times 8, which is 864.
		assertEquals(MyApplication.getScreenWidth(home) / 10 * 8, image.getWindow().getAttributes().width);
		// In landscape the expected width follows the screen height instead.
		RuntimeEnvironment.setQualifiers("+land");
		MyApplication.messageHint(home, "Switch the lamp on first");
		Dialog text = ShadowDialog.getLatestDialog();
		assertEquals("Hint", ((TextView) text.findViewById(R.id.dialog_point)).getText().toString());
		assertEquals("Switch the lamp on first", ((TextView) text.findViewById(R.id.dialog_tv)).getText().toString());
		assertEquals(MyApplication.getScreenHeight(home) / 10 * 8, text.getWindow().getAttributes().width);
	}
}
