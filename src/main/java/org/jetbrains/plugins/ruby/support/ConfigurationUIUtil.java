package org.jetbrains.plugins.ruby.support;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers of the run configuration editors.
 */
public final class ConfigurationUIUtil {
  private ConfigurationUIUtil() {
  }

  /**
   * Lets the field's browse button choose a single file, whose path goes into the field.
   */
  public static void addFileChooser(@NotNull String title, @NotNull TextFieldWithBrowseButton field, @Nullable Project project) {
    // No description is given. The chooser takes one file and does not look inside jars, and a
    // null project is passed on as is.
    field.addBrowseFolderListener(title, null, project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
  }
}
