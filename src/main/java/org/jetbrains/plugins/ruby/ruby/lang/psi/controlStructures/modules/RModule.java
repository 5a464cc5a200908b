/*
 * Module definition element that owns a name identifier and acts as an expression and a namespace.
 * It also holds fields, constants, methods, documentation symbols and inspection suppressions.
 * Both accessors may return null, so callers must handle a definition without a usable name.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules;

import com.intellij.psi.PsiNameIdentifierOwner;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RNamespace;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RConstantHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;

/**
 * Module definition expression.
 */
public interface RModule extends PsiNameIdentifierOwner, RExpression, RNamespace, RFieldHolder, RConstantHolder,
                                 RMethodHolder, RDocumentationSymbolsHolder, RubySuppressionHolder {
    /**
     * Returns the name element itself rather than text; callers get null when it is absent.
     */
    @Nullable
    RName getModuleName();

    /**
     * Plain string form of the name; null must be handled separately from getModuleName.
     */
    @Nullable
    String getQualifiedName();
}
