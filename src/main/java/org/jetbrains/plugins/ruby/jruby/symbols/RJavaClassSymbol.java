/*
 * Wraps a Java class as a typed Ruby symbol of kind JAVA_CLASS, named either explicitly or after
 * the class's simple name. Its type comes from RJavaClassType, built from the symbol, the class
 * and the caller's context.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.psi.PsiClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.jruby.types.RJavaClassType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedPsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public class RJavaClassSymbol extends TypedPsiElementSymbol<PsiClass> implements TypedSymbol {

    public RJavaClassSymbol(@NotNull PsiClass element, @NotNull String name) {
        super(element, name, JavaSymbolTypes.JAVA_CLASS, null);
    }

    /**
     * The symbol takes the simple name that PsiClass reports, not the qualified name.
     */
    public RJavaClassSymbol(@NotNull PsiClass element) {
        super(element, element.getName(), JavaSymbolTypes.JAVA_CLASS, null);
    }

    @NotNull
    @Override
    public RType getType(@NotNull final Context context) {
       // Nothing is cached here, so each call recomputes the type for the context it is given.
       return RJavaClassType.createClassOrInstanceTypeDependingOnContext(this, myPsiElement, context);
    }
}
