/*
 * Types a yield statement as both a possible call and a control structure.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

public interface RYieldStatement extends RPossibleCall, RControlStructureStatement {
}
