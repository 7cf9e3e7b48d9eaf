/*
 * Stores a RectD in 32 native bytes as left, top, width and height doubles. Reading adds the sizes
 * back, so left 2 and width 3 give right 5.
 */
package com.pelnenor.geometry.jna;

import com.pelnenor.graphics.RectD;
import com.pelnenor.jna.NStructure;

public class NRectDData extends NStructure<RectD> {

	public NRectDData() {
		super(32);
	}

	@Override
	protected RectD doGetObject() {
		return new RectD(getDouble(0), getDouble(8), getDouble(0) + getDouble(16), getDouble(8) + getDouble(24));
	}

	@Override
	protected void doSetObject(RectD value) {
		setDouble(0, value.left);
		setDouble(8, value.top);
		setDouble(16, value.right - value.left);
		setDouble(24, value.bottom - value.top);
	}

}
