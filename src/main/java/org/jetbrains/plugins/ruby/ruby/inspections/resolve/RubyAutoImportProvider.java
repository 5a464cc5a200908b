/*
 * Declares the extension point through which plugins supply auto-import actions for a Ruby PSI
 * element, with providers found under EP_NAME.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.resolve;

import com.intellij.codeInspection.HintAction;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Usages should be registered as extensions in plugin.xml
 *
 *    &lt;extensions defaultExtensionNs="org.jetbrains.plugins.ruby"&gt;
 *      &lt;autoImportProvider implementation="EddProvider"/&gt;
 *    &lt;/extensions&gt;
 *
 *
 */


public interface RubyAutoImportProvider {
  ExtensionPointName<RubyAutoImportProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.autoImportProvider");

  /**
   * Returns an action that adds the import the element needs, or null when this provider has
   * nothing to offer.
   */
  @Nullable
  HintAction getAutoImportAction(RPsiElement element);
}
