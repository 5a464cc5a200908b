/*
 * Builds completion entries for Puppet modules. The lookup object is the module itself and the
 * lookup string is its name, shown with the Puppet logo and its root path as grayed tail text.
 */
package com.intellij.lang.puppet.ide.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.puppet.project.PuppetModule;

import icons.PuppetIcons;
import org.jetbrains.annotations.NotNull;

public final class PuppetLookupElements {
  private PuppetLookupElements() {
  }

  /** A module offered by its name, with its directory as the tail. */
  @NotNull
  public static LookupElement forModule(@NotNull PuppetModule module) {
    return LookupElementBuilder.create(module, module.getName())
      .withIcon(PuppetIcons.PuppetLogo)
      .withTailText(" (" + module.getRoot().getPath() + ")", true);
  }
}
