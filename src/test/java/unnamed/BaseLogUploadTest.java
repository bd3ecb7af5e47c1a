/*
 * Checks the log upload queue against a database that is made fresh for the test. A line logged
 * through ServerApi.logEvent stays queued after a SendLogRunnable run with true, because no server
 * answers. A run with false removes it from the queue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.ServerApi;

@RunWith(RobolectricTestRunner.class)
public class BaseLogUploadTest {

    @Test
    public void queuedLinesWaitForTheServerAndDeveloperLinesAreDropped() {
        // Statics outlive a Robolectric test: start from this test's own database.
        CardData.Logger = new CardData(AppSettings.appContext, "data", null, 22);
        // No server answers here: the logged line stays queued for the next run.
        ServerApi.logEvent(AppSettings.appContext, "Test", "onCreate");
        // The queued line survives, so a later run can send it.
        new SendLogRunnable(AppSettings.appContext, true).run();
        assertEquals(1, CardData.Logger.listLog().size());

        // The developer account's lines leave the queue without being sent.
        new SendLogRunnable(AppSettings.appContext, false).run();
        // This run empties the queue without any server having answered.
        assertEquals(0, CardData.Logger.listLog().size());
    }
}
