/*
 * Marker subtype of RPsiElement that adds no members of its own.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

public interface RubySuppressionHolder extends RPsiElement{
}
