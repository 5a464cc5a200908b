/*
 * Reports HAML as a Rails view language by returning a fixed set that holds one language.
 */
package org.jetbrains.plugins.haml;

import com.intellij.lang.Language;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsViewFileTypesProvider;

public class HamlRailsViewFileTypesProvider implements RailsViewFileTypesProvider {
  /**
   * Built once and shared by every call; it is immutable, so callers cannot change it.
   */
  private static final Set<Language> hamlFileTypeSet = ContainerUtil.immutableSet(HAMLLanguage.INSTANCE);

  @Override
  @NotNull
  public Set<Language> getViewLanguages() {
    return hamlFileTypeSet;
  }
}
