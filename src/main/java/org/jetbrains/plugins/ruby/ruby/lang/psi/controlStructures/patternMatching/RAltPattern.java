/*
 * Pattern element whose getPatternElements always returns a non-null list of child elements.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RAltPattern extends RPsiElement {
    @NotNull
    List<RPsiElement> getPatternElements();

}
