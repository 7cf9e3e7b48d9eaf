/*
 * Lays an Android Point out in 8 native bytes, with x as an int at offset 0 and y at offset 4.
 */
package com.pelnenor.geometry.jna;

import android.graphics.Point;

import com.pelnenor.jna.NStructure;

public final class NPointData extends NStructure<Point> {

	public NPointData() {
		super(8);
	}

	@Override
	protected Point doGetObject() {
		return new Point(getInt(0), getInt(4));
	}

	@Override
	protected void doSetObject(Point value) {
		setInt(0, value.x);
		setInt(4, value.y);
	}

}
