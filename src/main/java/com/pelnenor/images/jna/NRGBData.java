/*
 * Converts an NRGB color to and from a three-byte native structure holding red, green and blue at
 * offsets 0, 1 and 2.
 */
package com.pelnenor.images.jna;

import com.pelnenor.images.NRGB;
import com.pelnenor.jna.NStructure;

public final class NRGBData extends NStructure<NRGB> {

    public NRGBData() {
        super(3);
    }

    @Override
    protected NRGB doGetObject() {
        // Masking undoes sign extension: a stored 200 reads as byte -56, and -56 & 0xff gives 200.
        return new NRGB(getByte(0) & 0xff, getByte(1) & 0xff, getByte(2) & 0xff);
    }

    @Override
    protected void doSetObject(NRGB obj) {
        // Components outside 0..255 are rejected so the byte casts below never wrap.
        if (obj.red < 0 || obj.red > 255) {
            throw new IllegalArgumentException("red must be in range [0..255].");
        }
        if (obj.green < 0 || obj.green > 255) {
            throw new IllegalArgumentException("green must be in range [0..255].");
        }
        if (obj.blue < 0 || obj.blue > 255) {
            throw new IllegalArgumentException("blue must be in range [0..255].");
        }
        setByte(0, (byte) obj.red);
        setByte(1, (byte) obj.green);
        setByte(2, (byte) obj.blue);
    }

}
