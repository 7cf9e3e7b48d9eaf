/*
 * A mutable point of two public double coordinates, with value equality and a matching hash.
 */
package com.pelnenor.graphics;

public class PointD {

	public double x;
	public double y;

	public PointD() {
	}

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof PointD) {
			PointD p = (PointD) obj;
			// Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, which keeps equals
			// consistent with hashCode.
			return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
		}
		return false;
	}

	public int hashCode() {
		return 11 * (11 * 5 + Double.hashCode(x)) + Double.hashCode(y);
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + x + ", " + y + ")";
	}
}
