package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NObject;

/**
 * A native object that other objects may extend.
 */
public class NExpandableObject extends NObject {

	/**
	 * The handle and claim flag go to NObject unchanged; this class adds no state.
	 */
	protected NExpandableObject(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
