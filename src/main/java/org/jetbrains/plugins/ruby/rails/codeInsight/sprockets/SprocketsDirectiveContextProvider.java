package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiFileSystemItem;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Extension point: adds folders that Sprockets paths are looked up in besides the load path (such
 * as a gem's build folder), and narrows what completion offers there.
 */
public interface SprocketsDirectiveContextProvider {
  /**
   * Every implementation registered under this name is asked. An empty collection and an
   * accept-all filter leave lookup and completion unchanged.
   */
  ExtensionPointName<SprocketsDirectiveContextProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rails.sprocketsDirectiveContextProvider");

  /**
   * @return the extra folders to look paths up in for the module; empty when there are none
   */
  @NotNull
  Collection<? extends PsiFileSystemItem> getExtraContexts(@NotNull Module module);

  /**
   * @return the items that completion may offer; an item is offered only if every provider accepts it
   */
  @NotNull
  Condition<PsiFileSystemItem> getCompletionFilter(@NotNull Module module);
}
