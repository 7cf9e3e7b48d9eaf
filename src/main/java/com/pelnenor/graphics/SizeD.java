/*
 * Holds a width and height as doubles that can be compared, hashed, printed and sent through an
 * Android Parcel. writeToParcel writes width and then height, and CREATOR builds an empty instance
 * and calls readFromParcel, which reads them back in that same order.
 */
package com.pelnenor.graphics;

import android.os.Parcel;
import android.os.Parcelable;

public class SizeD implements Parcelable {

	public double width;
	public double height;

	public SizeD() {
	}

	public SizeD(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * A null source leaves both dimensions at 0.
	 */
	public SizeD(Size src) {
		if (src != null) {
			width = src.width;
			height = src.height;
		}
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof SizeD) {
			SizeD s = (SizeD) obj;
			// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
			// the bit patterns that hashCode uses.
			return Double.compare(width, s.width) == 0 && Double.compare(height, s.height) == 0;
		}
		return false;
	}

	public int hashCode() {
		int hash = 5;
		// Folds each 64-bit pattern into an int by XORing its high and low halves.
		hash = 11 * hash + (int) (Double.doubleToLongBits(this.width) ^ (Double.doubleToLongBits(this.width) >>> 32));
		hash = 11 * hash + (int) (Double.doubleToLongBits(this.height) ^ (Double.doubleToLongBits(this.height) >>> 32));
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
		out.writeDouble(width);
		out.writeDouble(height);
	}

	public void readFromParcel(Parcel in) {
		this.width = in.readDouble();
		this.height = in.readDouble();
	}

	public static final Parcelable.Creator<SizeD> CREATOR = new Parcelable.Creator<SizeD>() {
		public SizeD createFromParcel(Parcel in) {
			SizeD s = new SizeD();
			s.readFromParcel(in);
			return s;
		}

		public SizeD[] newArray(int size) {
			return new SizeD[size];
		}
	};
}
