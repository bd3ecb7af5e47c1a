/*
 * Carries one Android Context in a final field fixed at construction.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(final Context aContext) {
        super();
        this.context = aContext;
    }
}
