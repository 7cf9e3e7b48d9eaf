package com.pelnenor.jna;

/**
 * An array of native structures of type D holding values of type T.
 */
public final class NStructureArray<T, D extends NStructure<T>> {

	/**
	 * The private constructor means no instance can be made; the class carries only its type
	 * parameters.
	 */
	private NStructureArray() {
	}
}
