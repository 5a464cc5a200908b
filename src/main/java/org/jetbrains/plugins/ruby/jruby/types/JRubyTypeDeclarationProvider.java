/*
 * Supplies go-to-type-declaration targets for Ruby expressions whose inferred type is a Java class
 * type, answering with the Java class element behind that type.
 */
package org.jetbrains.plugins.ruby.jruby.types;

import com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public class JRubyTypeDeclarationProvider implements TypeDeclarationProvider {

    public PsiElement[] getSymbolTypeDeclarations(@NotNull PsiElement symbol) {
        if (symbol instanceof RExpression) {
            RExpression expression = (RExpression)symbol;
            RType type = expression.getType();
            if (type instanceof RJavaClassType) {
                RJavaClassType classType = (RJavaClassType)type;
                return new PsiElement[] { classType.getPsiClass() };
            }
        }

        // Null, not an empty array, for any symbol that is not an expression or whose type is not
        // a Java class type.
        return null;
    }
}
