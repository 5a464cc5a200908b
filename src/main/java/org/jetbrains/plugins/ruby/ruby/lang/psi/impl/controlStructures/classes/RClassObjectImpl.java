/*
 * PSI element for a singleton-class opening, whose target is held as a child expression.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * Class for: class << Some, where Some in RClassObject
 */

public class RClassObjectImpl extends RPsiElementBaseImpl implements RClassObject {
    public RClassObjectImpl(ASTNode node) {
        super(node);
    }

    @Override
    @Nullable
    public RPsiElement getExpression() {
        // Takes the first direct child of Ruby element type; the result is null if there is none.
        return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
    }
}
