/*
 * Specialisation of RArrayPatternBase that adds no members.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching;

public interface RArrayPattern extends RArrayPatternBase {
}
