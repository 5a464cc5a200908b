/*
 * Guarded pattern variant that inherits every accessor from RGuardedPatternBase.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching;

public interface RIfGuardedPattern extends RGuardedPatternBase {
}
