/*
 * Wraps a Java field as a typed Ruby symbol named after the field, whose type is the field's Java
 * type converted by RJavaTypeFactory.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.psi.PsiField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.jruby.types.RJavaTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedPsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public class RJavaFieldSymbol extends TypedPsiElementSymbol<PsiField> implements TypedSymbol {
    private RType myType;

    public RJavaFieldSymbol(@NotNull PsiField field) {
        super(field, field.getName(), JavaSymbolTypes.JAVA_FIELD, null);
    }

    @NotNull
    @Override
    public RType getType(@NotNull Context context) {
        // Computed once and cached, so the context of the first call decides the type that every
        // later call gets.
        if (myType == null) {
            myType = RJavaTypeFactory.createType(myPsiElement.getProject(), getPsiElement().getType(), context);
        }
        return myType;
    }
}
