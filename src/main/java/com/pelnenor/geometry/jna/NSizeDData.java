/*
 * Lays a SizeD out in 16 native bytes, with width as a double at offset 0 and height at offset 8.
 */
package com.pelnenor.geometry.jna;

import com.pelnenor.graphics.SizeD;
import com.pelnenor.jna.NStructure;

public class NSizeDData extends NStructure<SizeD> {

	public NSizeDData() {
		super(16);
	}

	@Override
	protected SizeD doGetObject() {
		return new SizeD(getDouble(0), getDouble(8));
	}

	@Override
	protected void doSetObject(SizeD value) {
		setDouble(0, value.width);
		setDouble(8, value.height);
	}

}
