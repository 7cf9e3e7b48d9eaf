/*
 * A mutable pair of int dimensions, with value equality and a matching hash.
 */
package com.pelnenor.graphics;

public class Size {

	public int width;
	public int height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof Size) {
			Size s = (Size) obj;
			return width == s.width && height == s.height;
		}
		return false;
	}

	public int hashCode() {
		// For example, Size(2, 3) hashes to 11 * (55 + 2) + 3 = 630.
		return 11 * (11 * 5 + width) + height;
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + width + ", " + height + ")";
	}
}
