// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileChooserFactory.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;

/** Creates file dialogs. The stand-in host has no one to pick a place, so a save dialog is cancelled. */
public class FileChooserFactory {
  private static final FileChooserFactory ourInstance = new FileChooserFactory();

  public static FileChooserFactory getInstance() {
    return ourInstance;
  }

  public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
    return (baseDir, filename) -> {
      System.out.println("[file chooser] " + descriptor.getTitle() + ": " + filename + " -> cancelled");
      return null;
    };
  }
}
