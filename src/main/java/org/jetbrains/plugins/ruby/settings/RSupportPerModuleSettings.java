package org.jetbrains.plugins.ruby.settings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Ruby settings that each module keeps: its load path and the folders of its i18n files.
 */
public interface RSupportPerModuleSettings {
  /**
   * @return urls of the folders on the module's load path
   */
  @NotNull
  List<String> getLoadPaths();

  void setLoadPathDirs(@NotNull List<String> loadPathDirs);

  /**
   * Never null. A module with no i18n folders gives an empty list.
   */
  @NotNull
  List<String> getI18nFolders();

  void setI18nFolders(List<String> folders);
}
