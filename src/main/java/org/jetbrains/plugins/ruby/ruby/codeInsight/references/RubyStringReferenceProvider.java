/*
 * Declares an extension point for contributing references inside Ruby string literals.
 * Implementations registered under the point's name return the references they find in a given
 * literal.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RStringLiteralBase;

public interface RubyStringReferenceProvider {
  ExtensionPointName<RubyStringReferenceProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.ruby.codeInsight.references.rubyStringReferenceProvider");

  PsiReference[] getReferences(@NotNull final RStringLiteralBase str);
}
