/*
 * Registers Slim as a Rails view language: the provider always hands back the same one-element
 * immutable set holding the Slim language, built once when the class loads.
 */
package org.jetbrains.plugins.slim.rails;

import com.intellij.lang.Language;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsViewFileTypesProvider;
import org.jetbrains.plugins.slim.SlimLanguage;

public class SlimRailsViewFileTypesProvider implements RailsViewFileTypesProvider {
  private static final Set<Language> slimFileTypeSet = ContainerUtil.<Language>immutableSet(SlimLanguage.INSTANCE);

  @NotNull
  @Override
  public Set<Language> getViewLanguages() {
    return slimFileTypeSet;
  }
}
