// Stand-in for the host platform's com.intellij.ide.util.projectWizard.importSources.DetectedProjectRoot.
package com.intellij.ide.util.projectWizard.importSources;

import java.io.File;

/** A folder that a structure detector found in sources being imported. */
public abstract class DetectedProjectRoot {
  private final File myDirectory;

  protected DetectedProjectRoot(File directory) {
    myDirectory = directory;
  }

  public File getDirectory() {
    return myDirectory;
  }

  public abstract String getRootTypeName();

  @Override
  public String toString() {
    return getRootTypeName() + ": " + myDirectory;
  }
}
