/*
 * Writes a SizeD and a SizeF into one parcel and reads them back in the same order through their
 * CREATORs; Robolectric provides a working Parcel off-device.
 */
package com.pelnenor.graphics;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SizeParcelTest {

	@Test
	public void sizesSurviveAParcel() {
		Parcel parcel = Parcel.obtain();
		new SizeD(1.5, -2.25).writeToParcel(parcel, 0);
		new SizeF(3.5f, 4f).writeToParcel(parcel, 0);
		// Rewinding to the start is what lets the reads begin at the first value written.
		parcel.setDataPosition(0);
		assertEquals(new SizeD(1.5, -2.25), SizeD.CREATOR.createFromParcel(parcel));
		assertEquals(new SizeF(3.5f, 4f), SizeF.CREATOR.createFromParcel(parcel));
		parcel.recycle();
	}
}
