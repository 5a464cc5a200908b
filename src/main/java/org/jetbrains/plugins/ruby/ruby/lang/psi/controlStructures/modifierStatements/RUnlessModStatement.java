/*
 * Modifier statement that also has the expression contract; it declares nothing further.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public interface RUnlessModStatement extends RModifierStatement, RExpression {
}
