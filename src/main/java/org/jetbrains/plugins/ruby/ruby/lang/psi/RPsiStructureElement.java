/*
 * Marks a kind of Ruby PSI element; adds no members.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

public interface RPsiStructureElement extends RPsiElement {
}
