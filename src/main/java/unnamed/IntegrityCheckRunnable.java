package unnamed;

import android.os.Handler;
import android.util.Base64;

import eu.selvebex.drivercardreader_common.ActivityMain;
import eu.selvebex.drivercardreader_common.ServerApi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Sends the integrity token and package name to the server and reports the outcome to the handler
 * through Message.what. obj carries the decoded reply or "".
 */
public final class IntegrityCheckRunnable implements Runnable {
    public final ActivityMain activity;
    public final String integrityToken;
    public final Handler handler;

    public IntegrityCheckRunnable(Handler handler, ActivityMain activity, String integrityToken) {
        this.activity = activity;
        this.integrityToken = integrityToken;
        this.handler = handler;
    }

    /**
     * what values are -1 for an empty reply, -2 for an IOException and 0 for a reply. The
     * receiving handler must switch on these.
     */
    private static final int INTEGRITY_ERROR = -1;
    private static final int NETWORK_ERROR = -2;
    private static final int INTEGRITY_OK = 0;

    @Override
    public void run() {
        Handler uiHandler = this.handler;
        try {
            // Get application context from activity
            android.content.Context appContext = activity.getApplicationContext();
            String packageName = appContext.getPackageName();

            // Build XML request body; token and package name are encoded inside the root element
            String tokenXml = "<token>" + integrityToken + "</token>";
            // Only the inner elements pass through CardReader.encrypt; the CheckIntegrity tags stay
            // plain.
            String encodedContent = CardReader.encrypt(tokenXml + "<packagename>" + packageName + "</packagename>");
            String xmlBody = "<CheckIntegrity>" + encodedContent + "</CheckIntegrity>";

            // Send request to server
            String response = ServerApi.postRequest("checkintegrity", xmlBody);

            // Decode the Base64 response
            byte[] decodedBytes = Base64.decode(response, Base64.DEFAULT);
            // Decoding runs before the empty check. An empty reply decodes to an empty string and
            // still reports -1.
            String decodedResponse = new String(decodedBytes, StandardCharsets.UTF_8);

            // Handle response
            if (response.isEmpty()) {
                // Server returned empty response, report integrity error
                uiHandler.sendMessage(uiHandler.obtainMessage(INTEGRITY_ERROR, ""));
            } else {
                // Server returned response, pass it to UI handler
                uiHandler.sendMessage(uiHandler.obtainMessage(INTEGRITY_OK, decodedResponse));
            }
        } catch (IOException e) {
            // Network error occurred
            uiHandler.sendMessage(uiHandler.obtainMessage(NETWORK_ERROR, ""));
        }
    }
}
