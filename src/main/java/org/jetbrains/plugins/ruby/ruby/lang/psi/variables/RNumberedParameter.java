package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiNamedElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A numbered block parameter (_1, _2, ...).
 */
public interface RNumberedParameter extends RExpression, PsiNamedElement {
}
