/*
 * Writes the full archive to a document URI on a worker thread, then shows the outcome on the UI
 * thread. Every branch sets dialogTitle and dialogMessage on the ActivityArchive before the UI
 * callback is posted, and the callback reads them to build the alert.
 */
package eu.selvebex.drivercardreader_common;

import android.net.Uri;

import java.io.DataOutputStream;
import java.io.OutputStream;

import unnamed.AlertHelper;
import unnamed.ProgressDialog;

public final class ArchiveWriteRunnable implements Runnable {
   public final ProgressDialog progress;
   public final Uri uri;
   public final ActivityArchive.ExportCallback outer;

   public ArchiveWriteRunnable(ActivityArchive.ExportCallback outer, Uri uri, ProgressDialog progress) {
      this.outer = outer;
      this.uri = uri;
      this.progress = progress;
   }

   @Override
   public final void run() {
      // Held in a final local so the UI callback can pass it to AlertHelper.
      final ActivityArchive activity = this.outer.archive;

      // try-with-resources closes the stream even when writing throws.
      try (OutputStream out = this.outer.archive.getContentResolver().openOutputStream(this.uri)) {
         if (out != null) {
            DataOutputStream os = new DataOutputStream(out);
            // The boolean result of writeArchive picks between the success and failure string
            // pairs.
            if (ActivityArchive.writeArchive(os, null)) {
               this.outer.archive.dialogTitle = this.outer.archive.getString(2131821049);
               this.outer.archive.dialogMessage = this.outer.archive.getString(2131821048);
            } else {
               this.outer.archive.dialogTitle = this.outer.archive.getString(2131821043);
               this.outer.archive.dialogMessage = this.outer.archive.getString(2131821044);
            }

            os.close();
         } else {
            this.outer.archive.dialogTitle = this.outer.archive.getString(2131821043);
            this.outer.archive.dialogMessage = this.outer.archive.getString(2131821044);
         }
      } catch (Exception e) {
         // On an exception the failure title is kept, but the message is the exception's own text.
         this.outer.archive.dialogTitle = this.outer.archive.getString(2131821043);
         this.outer.archive.dialogMessage = e.getMessage();
      }

      this.outer.archive.runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            ArchiveWriteRunnable.this.progress.dismiss();
            AlertHelper.show(activity, ArchiveWriteRunnable.this.outer.archive.dialogTitle, ArchiveWriteRunnable.this.outer.archive.dialogMessage);
         }
      });
   }
}
