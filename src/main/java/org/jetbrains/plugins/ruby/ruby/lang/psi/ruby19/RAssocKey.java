/*
 * Marker type for a hash key node that owns a name identifier.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19;

import com.intellij.psi.PsiNameIdentifierOwner;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RAssocKey extends PsiNameIdentifierOwner, RPsiElement {
}
