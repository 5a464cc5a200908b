/*
 * Reports the languages used for Rails views: one immutable set, built once and shared by every
 * call, whose only member is the RHTML ERB language.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.lang.Language;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;

public class ErbRailsViewFileTypesProvider implements RailsViewFileTypesProvider {
  private static final Set<Language> erbLanguageSet = ContainerUtil.immutableSet(ERbLanguage.RHTML);

  @Override
  @NotNull
  public Set<Language> getViewLanguages() {
    //noinspection ConstantConditions
    return erbLanguageSet;
  }
}
