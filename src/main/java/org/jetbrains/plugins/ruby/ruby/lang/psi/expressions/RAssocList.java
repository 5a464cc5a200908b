package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

/**
 * Represents some list of associations.
 *
 * @see RAssoc
 */
public interface RAssocList extends RExpression {
    /**
     * Returns element list.
     *
     * @return Element list.
     */
    @NotNull
    List<RPsiElement> getElements();

    /**
     * Returns value of association
     *
     * @param name Name of association.
     * @return Value of association
     */
    @Nullable
    PsiElement findValueByName(String name);

    /**
     * Adds new association
     *
     * @param assoc New association
     */
    RAssoc addAssoc(RAssoc assoc);
}
