/*
 * Binds the geometry type-query functions of the media native library to Java and registers them
 * with NTypeMap so each geometry value class can be matched to a native type. The static
 * initializer runs once when the class loads. It binds the natives first, then installs one
 * callback for this class and NInterpolationMode, then nine callbacks that each pair a point, size
 * or rectangle class with the NStructure subclass that lays it out in native memory. Each public
 * accessor calls one native, checks its status and wraps the returned handle in an NType.
 */
package com.pelnenor.geometry;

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
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class NGeometry {

	static {
		// JNA binds every native method of this class to the library by name here. Java finishes
		// class initialization before any static method of the class can run, so the accessors
		// below never call an unbound native.
		Native.register(NGeometry.class, NMedia.NATIVE_LIBRARY);
		// NTypeMap.add receives one callback, backed by NGeometryTypeOf, for both NGeometry and
		// NInterpolationMode. NInterpolationMode also registers its own callback through addEnum.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NGeometryTypeOf(rhValue);
			}
		}, NGeometry.class, NInterpolationMode.class);
		// Each addStructure call pairs a value class with the NStructure subclass that holds its
		// native layout and with the native that queries that type. Points come first, then sizes,
		// then rectangles.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPointTypeOf(rhValue);
			}
		}, Point.class, NPointData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPointFTypeOf(rhValue);
			}
		}, PointF.class, NPointFData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPointDTypeOf(rhValue);
			}
		}, PointD.class, NPointDData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeTypeOf(rhValue);
			}
		}, Size.class, NSizeData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeFTypeOf(rhValue);
			}
		}, SizeF.class, NSizeFData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeDTypeOf(rhValue);
			}
		}, SizeD.class, NSizeDData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRectTypeOf(rhValue);
			}
		}, Rect.class, NRectData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRectFTypeOf(rhValue);
			}
		}, RectF.class, NRectFData.class);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRectDTypeOf(rhValue);
			}
		}, RectD.class, NRectDData.class);
	}

	/**
	 * Each native writes a handle into rhValue and returns a status code that the accessors pass
	 * to NResult.check.
	 */
	private static native int NPointTypeOf(HNObjectByReference rhValue);

	private static native int NPointFTypeOf(HNObjectByReference rhValue);

	private static native int NPointDTypeOf(HNObjectByReference rhValue);

	private static native int NSizeTypeOf(HNObjectByReference rhValue);

	private static native int NSizeFTypeOf(HNObjectByReference rhValue);

	private static native int NSizeDTypeOf(HNObjectByReference rhValue);

	private static native int NRectTypeOf(HNObjectByReference rhValue);

	private static native int NRectFTypeOf(HNObjectByReference rhValue);

	private static native int NRectDTypeOf(HNObjectByReference rhValue);

	private static native int NGeometryTypeOf(HNObjectByReference rhValue);

	/**
	 * Returns the NType for NGeometry itself. The nine accessors below repeat these steps, each
	 * with a different native.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NGeometryTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// hValue is cleared only after fromHandle returns. So the finally block hands the real
			// handle to NObject.unref only when fromHandle throws, and on success unref receives
			// null.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Wraps the type from NPointTypeOf, the Point callback's native.
	 */
	public static NType pointNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPointTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Wraps the type from NPointFTypeOf, the PointF callback's native.
	 */
	public static NType pointFNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPointFTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Wraps the type from NPointDTypeOf, the PointD callback's native.
	 */
	public static NType pointDNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPointDTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Wraps the type from NSizeTypeOf, the Size callback's native.
	 */
	public static NType sizeNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSizeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Wraps the type from NSizeFTypeOf, the SizeF callback's native.
	 */
	public static NType sizeFNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSizeFTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Wraps the type from NSizeDTypeOf, the SizeD callback's native.
	 */
	public static NType sizeDNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSizeDTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Wraps the type from NRectTypeOf, the Rect callback's native.
	 */
	public static NType rectNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRectTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Wraps the type from NRectFTypeOf, the RectF callback's native.
	 */
	public static NType rectFNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRectFTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Wraps the type from NRectDTypeOf, the RectD callback's native.
	 */
	public static NType rectDNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRectDTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
}
