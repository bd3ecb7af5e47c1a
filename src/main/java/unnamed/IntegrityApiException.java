/*
 * ApiException for Integrity API failures whose Status carries the error code and a readable
 * message. The message adds a description and documentation anchor when IntegrityErrorCodes knows
 * the code, and the wrapped exception is returned as the cause.
 */
package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Locale;

/** An exception thrown by the Integrity API when something goes wrong. */
public final class IntegrityApiException extends ApiException {

  @Override
  public final synchronized Throwable getCause() {
    return cause;
  }

  public final Throwable cause;

  public IntegrityApiException(int i, Exception exc) {
    // The message is built from the code alone, before the cause is stored.
    super(new Status(i, message(i), null));
    if (i != 0) {
      this.cause = exc;
    } else {
      Assertions.fail("ErrorCode should not be 0.");
      throw null;
    }
  }

  private static String message(int i) {
    Locale locale = Locale.ROOT;
    HashMap descriptions = IntegrityErrorCodes.descriptions;
    Object valueOf = i;
    String str = "";
    // The description is added only when both lookup maps hold the code; for a code in neither
    // map, say 99, the message is just "Integrity API error (99): .".
    if (descriptions.containsKey(valueOf) && IntegrityErrorCodes.anchors.containsKey(valueOf)) {
      str = ((String) descriptions.get(valueOf)) + " (https://developer.android.com/google/play/integrity/reference/com/google/android/play/core/integrity/model/IntegrityErrorCode.html#" + ((String) IntegrityErrorCodes.anchors.get(valueOf)) + ")";
    }

    return "Integrity API error (" + i + "): " + str + ".";
  }
}
