/*
 * Holds the current session's card file, parsed rest data and calculation result in one shared
 * instance created on first use. It also keeps a static result code and error text, which the rest
 * calculation thread writes. Every getter and setter calls ensureInstance first, so the instance
 * is never null when they use it. Values read back exactly as last set, and null until then.
 */
package eu.selvebex.drivercardreader_common;

import unnamed.ActivityCalculator;
import unnamed.DddConverter;
import unnamed.DriverCardData;

public final class SessionState {
    public static SessionState instance;
    /**
     * Written by DddConverterRunnable: 0 for success, -1000 and -2000 for the empty-card and
     * missing 45-hour rest outcomes, 1 for an unmatched outcome and 2 for an exception.
     */
    public static int resultCode;
    public static String errorMessage = "";
    public static String lastMessage;

    public CardData.CardHolder dddFile;
    public DriverCardData restData;
    public ActivityCalculator restResult;
    public DddConverter converter;

    public static void ensureInstance() {
        if (instance == null) {
            SessionState s = new SessionState();
            s.dddFile = null;
            s.restData = null;
            s.restResult = null;
            s.converter = null;
            instance = s;
        }
    }

    public static DriverCardData getRestData() {
        ensureInstance();
        return instance.restData;
    }

    public static ActivityCalculator getRestResult() {
        ensureInstance();
        return instance.restResult;
    }

    public static CardData.CardHolder getDddFile() {
        ensureInstance();
        return instance.dddFile;
    }

    public static void setRestData(DriverCardData restData) {
        ensureInstance();
        SessionState sessionObject = instance;
        if (sessionObject != null) {
            sessionObject.restData = restData;
        }
    }

    public static void setRestResult(ActivityCalculator restResult) {
        ensureInstance();
        SessionState sessionObject = instance;
        if (sessionObject != null) {
            sessionObject.restResult = restResult;
        }
    }

    public static void setDddFile(CardData.CardHolder dddFile) {
        ensureInstance();
        SessionState sessionObject = instance;
        if (sessionObject != null) {
            sessionObject.dddFile = dddFile;
        }
    }
}
