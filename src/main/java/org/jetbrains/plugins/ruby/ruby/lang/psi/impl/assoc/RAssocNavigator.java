/*
 * Finds the pair an element belongs to, checking by identity that the element is that pair's key
 * or its value. An element in the other role, or under any non-pair parent, gives null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc;

import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

public class RAssocNavigator {

    public static RAssoc getAssocByKey(final PsiElement psiElement) {
        PsiElement parent = psiElement.getParent();
        if ((parent instanceof RAssoc) && ((RAssoc) parent).getKey() == psiElement) {
            return (RAssoc) parent;
        }
        return null;
    }

    public static RAssoc getAssocByValue(final PsiElement psiElement) {
        PsiElement parent = psiElement.getParent();
        if ((parent instanceof RAssoc) && ((RAssoc) parent).getValue() == psiElement) {
            return (RAssoc) parent;
        }
        return null;
    }
}
