package org.jetbrains.plugins.ruby.rails.actions.generators;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a generate dialog where the generator's arguments are typed.
 */
public interface GeneratorPanel {
  /**
   * Called from the dialog's constructor, before the content is asked for.
   */
  void initPanel(@NotNull GeneratorOptions options, @NotNull Module module);

  @NotNull
  JPanel getContent();

  /**
   * @return the panel of the general generator options, or null if the content holds them or there are none
   */
  @Nullable
  default JComponent getOptionsPanel() {
    // When this is null, the dialog puts only the content in its center.
    return null;
  }

  /**
   * @return the arguments to run the generator with, options included
   */
  @NotNull
  String getGeneratorArgs();

  /**
   * @return what the user typed, for the validator to check
   */
  String getDataToValidate();

  @NotNull
  JComponent getPreferredFocusedComponent();

  /**
   * Keeps the general options chosen for the next dialog.
   */
  default void saveSettings(Project project) {
  }

  /**
   * @return the environment to run the generator in
   */
  @NotNull
  default String getEnvironment() {
    // Panels without an environment choice run in development, the same default as
    // GeneratorOptions.
    return "development";
  }
}
