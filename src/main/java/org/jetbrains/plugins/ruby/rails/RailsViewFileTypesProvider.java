package org.jetbrains.plugins.ruby.rails;

import java.util.Set;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;

/**
 * Names the template languages that Rails views may be written in (ERB, HAML, Slim, ...).
 */
public interface RailsViewFileTypesProvider {
  /**
   * Plugins register providers under this extension point, so new template languages can be added
   * without changing this interface.
   */
  ExtensionPointName<RailsViewFileTypesProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rails.viewFileTypesProvider");

  @NotNull
  Set<Language> getViewLanguages();
}
