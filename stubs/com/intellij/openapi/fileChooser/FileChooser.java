// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileChooser.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.awt.Component;
import java.util.List;

/**
 * Asks the person to pick files. The stand-in host has no one to pick: the default answer is the file to select,
 * when one is given, else the dialog is cancelled.
 */
public final class FileChooser {
  private FileChooser() {
  }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    // Unlike the platform, which shows a dialog, this never waits for a pick.
    VirtualFile chosen = descriptor.isFileSelectable(toSelect) ? toSelect : null;
    System.out.println("[file chooser] " + descriptor.getTitle() + " -> " + (chosen == null ? "cancelled" : chosen.getPath()));
    return chosen;
  }

  /**
   * The parent component is ignored here; the platform parents the dialog to it.
   */
  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
    return chooseFile(descriptor, project, toSelect);
  }

  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    VirtualFile file = chooseFile(descriptor, project, toSelect);
    return file == null ? new VirtualFile[0] : new VirtualFile[]{file};
  }

  /** Hands the chosen files to the callback; nothing is handed on when the dialog is cancelled. */
  public static void chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect,
                                 Consumer<? super List<VirtualFile>> callback) {
    VirtualFile file = chooseFile(descriptor, project, toSelect);
    if (file != null) callback.consume(List.of(file));
  }
}
