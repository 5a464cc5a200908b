/*
 * Declares an extension point through which plugins decide which possible calls count as structure
 * calls and whether a block call's children are processed; implementations are found under the
 * extension name below.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

public interface StructureCallNavigationOffsetProvider {
  ExtensionPointName<StructureCallNavigationOffsetProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.callNavigationOffsetProvider");

  boolean isStructureCall(RPossibleCall call);

  boolean processChildren(RBlockCall node);
}
