/*
 * A mutable rectangle of four public double edges, with value equality over all four and a
 * matching hash. No ordering between the edges is enforced.
 */
package com.pelnenor.graphics;

public class RectD {

	public double left;
	public double top;
	public double right;
	public double bottom;

	public RectD() {
	}

	public RectD(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof RectD) {
			RectD r = (RectD) obj;
			// Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, matching
			// Double.hashCode.
			return Double.compare(left, r.left) == 0 && Double.compare(top, r.top) == 0
					&& Double.compare(right, r.right) == 0 && Double.compare(bottom, r.bottom) == 0;
		}
		return false;
	}

	public int hashCode() {
		// The hash starts at 5 and folds in each edge in order, multiplying by 11 each time, so a
		// rectangle with swapped edges usually hashes differently.
		int hash = 5;
		hash = 11 * hash + Double.hashCode(left);
		hash = 11 * hash + Double.hashCode(top);
		hash = 11 * hash + Double.hashCode(right);
		return 11 * hash + Double.hashCode(bottom);
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + left + ", " + top + ", " + right + ", " + bottom + ")";
	}
}
