/*
 * ApiException for install failures: the int constructor wraps the code in a Status whose message
 * comes from buildMessage, and the Status constructor passes an existing Status through.
 */
package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

public final class InstallErrorException extends ApiException {
  public InstallErrorException(int errorCode) {
    super(new Status(errorCode, buildMessage(errorCode), null));
  }

  public InstallErrorException(Status status) {
    super(status);
  }

  private static String buildMessage(int errorCode) {
    Locale locale = Locale.getDefault();
    Integer boxedCode = Integer.valueOf(errorCode);
    String message;
    // Detail text needs the code in both tables; otherwise the message ends after the colon, e.g.
    // an unlisted 7 gives "Install Error(7): ".
    if (InstallErrorMessages.messages.containsKey(boxedCode)
        && InstallErrorMessages.codeNames.containsKey(boxedCode)) {
      message =
          InstallErrorMessages.messages.get(boxedCode)
              + " (https://developer.android.com/reference/com/google/android/play/core/install/model/InstallErrorCode#"
              + InstallErrorMessages.codeNames.get(boxedCode)
              + ")";
    } else {
      message = "";
    }
    String formatted = String.format(locale, "Install Error(%d): %s", boxedCode, message);
    // A code of 0 is rejected after formatting: Assertions.fail is called, and throw null ensures
    // no message is returned for 0.
    boolean invalid = errorCode == 0;
    if (invalid) {
      Assertions.fail("errorCode should not be 0.");
      throw null;
    }
    return formatted;
  }
}
