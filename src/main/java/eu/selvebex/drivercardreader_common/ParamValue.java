/*
 * Holds one Serializable value behind typed setters and getters. Each setter replaces the value,
 * and each getter casts it back, returning 0, an empty array or an empty string while nothing is
 * set.
 */
package eu.selvebex.drivercardreader_common;

import java.io.Serializable;
import java.time.ZonedDateTime;

public final class ParamValue {
    public Serializable value = null;

    public final void setIntValue(int nValue) {
        this.value = Integer.valueOf(nValue);
    }

    public final void setLongValue(long nValue) {
        this.value = Long.valueOf(nValue);
    }

    public final void setDateTimeValue(ZonedDateTime zdt) {
        this.value = zdt;
    }

    public final void setBytesValue(byte[] nValue) {
        this.value = nValue;
    }

    /**
     * The stored object must have this getter's type, or the cast throws ClassCastException.
     */
    public final byte getByteValue() {
        if (this.value != null) {
            return ((Byte) this.value).byteValue();
        }
        return 0;
    }

    /**
     * Returns the stored array itself, so changing its contents changes the held value.
     */
    public final byte[] getBytesValue() {
        if (this.value != null) {
            return (byte[]) this.value;
        }
        return new byte[0];
    }

    public final int getIntValue() {
        if (this.value != null) {
            return ((Integer) this.value).intValue();
        }
        return 0;
    }

    public final String getStringValue() {
        if (this.value != null) {
            return (String) this.value;
        }
        return "";
    }
}
