/*
 * Stores an Android RectF in 16 native bytes as float left, top, width and height at offsets 0, 4,
 * 8 and 12. On read, widths and heights are turned back into right and bottom.
 */
package com.pelnenor.geometry.jna;

import android.graphics.RectF;

import com.pelnenor.jna.NStructure;

public class NRectFData extends NStructure<RectF> {

	public NRectFData() {
		super(16);
	}

	@Override
	protected RectF doGetObject() {
		return new RectF(getFloat(0), getFloat(4), getFloat(0) + getFloat(8), getFloat(4) + getFloat(12));
	}

	@Override
	protected void doSetObject(RectF value) {
		setFloat(0, value.left);
		setFloat(4, value.top);
		setFloat(8, value.right - value.left);
		setFloat(12, value.bottom - value.top);
	}
}
