/*
 * Reuses the RArrayPatternBase accessors unchanged and declares nothing further.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching;

public interface RHashPattern extends RArrayPatternBase {
}
