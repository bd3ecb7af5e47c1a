package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.DriverCardUtils;

/**
 * Imports each file entry of the zip at uri as a separate card file, named by the entry name.
 * Directories are skipped.
 */
public final class ZipImportTask implements Runnable {
	public final ActivityArchive.ImportOwner owner;
	public final Uri uri;

	public ZipImportTask(ActivityArchive.ImportOwner owner, Uri uri) {
		super();
		this.owner = owner;
		this.uri = uri;
	}

	@Override
	public final void run() {
		Context context = this.owner.archive;

		// The picked file is closed when the import ends, however it ends.
		try (InputStream input = context.getContentResolver().openInputStream(this.uri)) {
			if (input != null) {
				ZipInputStream zip = new ZipInputStream(new BufferedInputStream(input));

				while (true) {
					ZipEntry entry = zip.getNextEntry();
					if (entry == null) {
						break;
					}

					// Bytes are read 1024 at a time into a 200000-byte buffer, which doubles when a
					// read would not fit. The buffer is then cut to the count read, so 1500 bytes
					// give a 1500-byte array.
					if (!entry.isDirectory()) {
						String name = entry.getName();
						byte[] buffer = new byte[200000];
						int length = 0;

						while (true) {
							if (length + 1024 > buffer.length) buffer = Arrays.copyOf(buffer, buffer.length * 2);
							int read = zip.read(buffer, length, 1024);
							if (read == -1) {
								buffer = Arrays.copyOf(buffer, length);
								SystemClock.sleep(1000);
								DriverCardUtils.saveInBackground(context, "", name, buffer, null);
								break;
							}

							length += read;
						}
					}
				}
			}
		} catch (Exception ignored) {
		}

	}
}
