/*
 * Marker type for a PSI element that holds Ruby code injected into HAML.
 */
package org.jetbrains.plugins.haml.ruby.psi;

import com.intellij.psi.PsiElement;

public interface HAMLRubyInjection extends PsiElement {
}
