/*
 * Checks that each geometry structure carries its Java value through native memory unchanged and
 * places its fields at the expected byte offsets, and that each geometry type reports its own
 * native type name. Round trips call setObject then getObject on the same structure; layout checks
 * read raw ints or doubles at fixed offsets.
 */
package com.pelnenor.geometry;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelnenor.geometry.jna.NPointDData;
import com.pelnenor.geometry.jna.NPointData;
import com.pelnenor.geometry.jna.NPointFData;
import com.pelnenor.geometry.jna.NRectDData;
import com.pelnenor.geometry.jna.NRectData;
import com.pelnenor.geometry.jna.NRectFData;
import com.pelnenor.geometry.jna.NSizeDData;
import com.pelnenor.geometry.jna.NSizeData;
import com.pelnenor.geometry.jna.NSizeFData;
import com.pelnenor.graphics.PointD;
import com.pelnenor.graphics.RectD;
import com.pelnenor.graphics.Size;
import com.pelnenor.graphics.SizeD;
import com.pelnenor.graphics.SizeF;

import org.junit.Test;

public class NGeometryTest {

	@Test
	public void structuresKeepTheirNativeLayout() {
		NPointData point = new NPointData();
		point.setObject(new Point(3, -4));
		// Ints take 4 bytes, so y follows x at offset 4 and holds -4.
		assertEquals(-4, point.getInt(4));
		assertEquals(new Point(3, -4), point.getObject());
		NPointFData pointF = new NPointFData();
		pointF.setObject(new PointF(1.5f, 2.5f));
		// 1.5f and 2.5f are exact in binary, so equality after the round trip is exact.
		assertEquals(new PointF(1.5f, 2.5f), pointF.getObject());
		NPointDData pointD = new NPointDData();
		pointD.setObject(new PointD(1.25, -2.5));
		// Doubles take 8 bytes, so y sits at offset 8.
		assertEquals(-2.5, pointD.getDouble(8), 0);
		assertEquals(new PointD(1.25, -2.5), pointD.getObject());
		NSizeData size = new NSizeData();
		size.setObject(new Size(640, 480));
		assertEquals(new Size(640, 480), size.getObject());
		NSizeFData sizeF = new NSizeFData();
		sizeF.setObject(new SizeF(1.5f, 0.5f));
		assertEquals(new SizeF(1.5f, 0.5f), sizeF.getObject());
		NSizeDData sizeD = new NSizeDData();
		// 0.1 and 0.2 are inexact in binary, but a stored double read back keeps its bits, so
		// equals still holds.
		sizeD.setObject(new SizeD(0.1, 0.2));
		assertEquals(new SizeD(0.1, 0.2), sizeD.getObject());
		NRectData rect = new NRectData();
		rect.setObject(new Rect(1, 2, 3, 4));
		// Offset 12 is the fourth int, and it holds 2 rather than the bottom edge 4, so the native
		// rectangle stores an extent instead of a far edge.
		assertEquals(2, rect.getInt(12));
		assertEquals(new Rect(1, 2, 3, 4), rect.getObject());
		NRectFData rectF = new NRectFData();
		rectF.setObject(new RectF(1, 2, 3, 4));
		assertEquals(new RectF(1, 2, 3, 4), rectF.getObject());
		NRectDData rectD = new NRectDData();
		rectD.setObject(new RectD(1, 2, 3, 4.5));
		// Offset 24 is the fourth double: 4.5 - 2 = 2.5, the height, which tells it apart from the
		// width 3 - 1 = 2.
		assertEquals(2.5, rectD.getDouble(24), 0);
		assertEquals(new RectD(1, 2, 3, 4.5), rectD.getObject());
	}

	@Test
	public void everyGeometryTypeIsGiven() {
		// Each nativeTypeOf result is checked by its text, which must match the Java type's name.
		assertEquals("NGeometry", NGeometry.nativeTypeOf().toString());
		assertEquals("NPoint", NGeometry.pointNativeTypeOf().toString());
		assertEquals("NPointF", NGeometry.pointFNativeTypeOf().toString());
		assertEquals("NPointD", NGeometry.pointDNativeTypeOf().toString());
		assertEquals("NSize", NGeometry.sizeNativeTypeOf().toString());
		assertEquals("NSizeF", NGeometry.sizeFNativeTypeOf().toString());
		assertEquals("NSizeD", NGeometry.sizeDNativeTypeOf().toString());
		assertEquals("NRect", NGeometry.rectNativeTypeOf().toString());
		assertEquals("NRectF", NGeometry.rectFNativeTypeOf().toString());
		assertEquals("NRectD", NGeometry.rectDNativeTypeOf().toString());
	}
}
