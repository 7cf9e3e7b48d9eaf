/*
 * Stores an Android Rect in 16 native bytes as int left, top, width and height. Left 10 and right
 * 30 are written as width 20 and read back as right 30.
 */
package com.pelnenor.geometry.jna;

import android.graphics.Rect;

import com.pelnenor.jna.NStructure;

public class NRectData extends NStructure<Rect> {

	public NRectData() {
		super(16);
	}

	@Override
	protected Rect doGetObject() {
		return new Rect(getInt(0), getInt(4), getInt(0) + getInt(8), getInt(4) + getInt(12));
	}

	@Override
	protected void doSetObject(Rect value) {
		setInt(0, value.left);
		setInt(4, value.top);
		setInt(8, value.right - value.left);
		setInt(12, value.bottom - value.top);
	}
}
