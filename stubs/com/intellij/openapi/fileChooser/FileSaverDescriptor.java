// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileSaverDescriptor.
package com.intellij.openapi.fileChooser;

import java.util.Arrays;
import java.util.List;

/** What a save dialog asks for: its title, description and the extensions it allows. */
public class FileSaverDescriptor extends FileChooserDescriptor {
  private final List<String> myExtensions;

  public FileSaverDescriptor(String title, String description, String... extensions) {
    super(true, false, false, false, false, false);
    setTitle(title);
    setDescription(description);
    // The extensions are only stored here; the platform offers only files with them.
    myExtensions = Arrays.asList(extensions);
  }
}
