/*
 * Lays a Size out in 8 native bytes, with width as an int at offset 0 and height at offset 4.
 */
package com.pelnenor.geometry.jna;

import com.pelnenor.graphics.Size;
import com.pelnenor.jna.NStructure;

public class NSizeData extends NStructure<Size> {

	public NSizeData() {
		super(8);
	}

	@Override
	protected Size doGetObject() {
		return new Size(getInt(0), getInt(4));
	}

	@Override
	protected void doSetObject(Size value) {
		setInt(0, value.width);
		setInt(4, value.height);
	}

}
