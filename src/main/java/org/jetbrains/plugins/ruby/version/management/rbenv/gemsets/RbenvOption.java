/*
 * Marker PSI interface for an option element in gemsets files.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.psi.PsiElement;

public interface RbenvOption extends PsiElement {
}
