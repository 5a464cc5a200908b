/*
 * Maps a name node back to the module it declares, by checking that the name's parent is an
 * RModule whose module name is that same node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modules;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;

public class RModuleNavigator {
  private RModuleNavigator() {
  }

  /**
   * The module whose name is the element.
   */
  @Nullable
  public static RModule getByName(@Nullable final RName name) {
    final PsiElement parent = name != null ? name.getParent() : null;
    // The comparison is by identity, so a name that merely sits inside a module body, rather than
    // naming it, gives null.
    return parent instanceof RModule && ((RModule)parent).getModuleName() == name ? (RModule)parent : null;
  }
}
