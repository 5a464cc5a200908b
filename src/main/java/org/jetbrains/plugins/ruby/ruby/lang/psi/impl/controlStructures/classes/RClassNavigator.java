/*
 * Finds the class declaration for a name element. It returns the class only when the name is that
 * class's own name child and returns null for a name anywhere else.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;

public class RClassNavigator {
    @Nullable
    public static RClass getByName(@NotNull RName name) {
        final PsiElement parent = name.getParent();
        return parent instanceof RClass && name.equals(((RClass) parent).getClassName())
                ? (RClass) parent : null;
    }
}
