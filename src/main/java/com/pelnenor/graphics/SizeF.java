/*
 * Holds a width and height as floats that can be compared, hashed, printed and sent through an
 * Android Parcel. The parcel form is width and then height, and CREATOR rebuilds an instance by
 * reading them back in that order.
 */
package com.pelnenor.graphics;

import android.os.Parcel;
import android.os.Parcelable;

public class SizeF implements Parcelable {

	public float width;
	public float height;

	public SizeF() {
	}

	public SizeF(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * A null source leaves both dimensions at 0.
	 */
	public SizeF(Size src) {
		if (src != null) {
			width = src.width;
			height = src.height;
		}
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof SizeF) {
			SizeF s = (SizeF) obj;
			// Float.compare makes NaN equal to NaN and 0.0f differ from -0.0f, in step with the
			// raw bits that hashCode mixes in.
			return Float.compare(width, s.width) == 0 && Float.compare(height, s.height) == 0;
		}
		return false;
	}

	public int hashCode() {
		int hash = 5;
		// Starting from 5, the running hash is multiplied by 23 before each float's raw bits are
		// added. Int overflow simply wraps.
		hash = 23 * hash + Float.floatToIntBits(this.width);
		hash = 23 * hash + Float.floatToIntBits(this.height);
		return hash;
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + width + ", " + height + ")";
	}

	/** implementation of Parcelable **/

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeFloat(width);
		out.writeFloat(height);
	}

	public void readFromParcel(Parcel in) {
		this.width = in.readFloat();
		this.height = in.readFloat();
	}

	public static final Parcelable.Creator<SizeF> CREATOR = new Parcelable.Creator<SizeF>() {
		public SizeF createFromParcel(Parcel in) {
			SizeF s = new SizeF();
			s.readFromParcel(in);
			return s;
		}

		public SizeF[] newArray(int size) {
			return new SizeF[size];
		}
	};
}
