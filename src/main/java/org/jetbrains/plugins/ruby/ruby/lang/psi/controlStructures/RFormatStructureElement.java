package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Marks the structures (classes, modules, methods, loops, conditionals) that the formatter lays out
 * as a block of their own.
 */
public interface RFormatStructureElement extends RPsiElement {
}
