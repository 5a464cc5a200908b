/*
 * Modifier statement that is at once a conditional and a loop statement; it adds no members of its
 * own.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;

public interface RUntilModStatement extends RConditionalStatement, RLoopStatement, RModifierStatement {
}
