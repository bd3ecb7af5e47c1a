package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.OutputStream;

/**
 * The base of the app's screens.
 */
public class PdfReportBuilder extends AppCompatActivity {
    /** Writes the saved copy of an export (FileSaver.data) where the user chose. */
    public final ActivityResultLauncher<Intent> saveLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Uri uri = result.getData() != null ? result.getData().getData() : null;
        if (result.getResultCode() == Activity.RESULT_OK && uri != null && FileSaver.data != null) {
            try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                os.write(FileSaver.data);
            } catch (Exception ignored) {
            }
        }
    });
}
