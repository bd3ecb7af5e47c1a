/*
 * File filter with two modes: type 0 accepts every file except one named exactly MultiDex.lock;
 * any other type accepts only paths ending in .log, matched case-sensitively.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

public final class FileNameFilter implements FileFilter {
  public final int filterType;

  public FileNameFilter(int filterType) {
    this.filterType = filterType;
  }

  @Override
  public boolean accept(File f) {
    switch (this.filterType) {
        case 0:
            return !f.getName().equals("MultiDex.lock");
        default:
            final String path = f.getPath();
            return path.endsWith(".log");
    }
  }
}
