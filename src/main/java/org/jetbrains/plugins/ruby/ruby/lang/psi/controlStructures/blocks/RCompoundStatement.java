/*
 * A sequence of statements, returned as a non-null list, that is both an expression and a host
 * into which another language can be injected.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public interface RCompoundStatement extends RExpression, PsiLanguageInjectionHost {
    @NotNull
    List<RPsiElement> getStatements();
}
