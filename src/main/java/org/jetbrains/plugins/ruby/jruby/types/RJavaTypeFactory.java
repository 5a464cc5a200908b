/*
 * Maps an IntelliJ PsiType for a Java value into the plugin's Ruby type model. A class type that
 * is valid and resolves is first looked up in the JRuby naming conventions; if a Ruby class name
 * comes back, the Ruby class with that fully qualified name is used, and otherwise the PsiClass is
 * wrapped as a Java class symbol. Arrays become Ruby Array, primitives go through the same
 * convention lookup, and anything unmatched gives the empty type.
 */
package org.jetbrains.plugins.ruby.jruby.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;

public class RJavaTypeFactory {

    /**
     * Only static factory methods are offered, so the private constructor stops instances from
     * being created.
     */
    private RJavaTypeFactory() {
    }

    //todo 1. Replace possible complexValueType/RClassType/compound type to RunTimeType??
    //todo 2. Emulate java.* packages and java cores types
    //todo 3. Create symbols for java org.jruby.* classes and methods
    @NotNull
    public static RType createType(final Project project,
                                   final PsiType javaType,
                                   final Context c) {
        final RType type;
        // An invalid class type, or one whose class does not resolve, skips all branches and ends
        // in REmptyType.
        if (javaType instanceof PsiClassType && javaType.isValid()) {
            final PsiClassType classType = (PsiClassType) javaType;

            final PsiClass psiClass = classType.resolve();
            if (psiClass != null) {
                final String rubyType =
                        JRubyTypeConventions.getRubyType(javaType.getCanonicalText());
                // A null result means there is no Ruby equivalent, so the Java class itself is
                // wrapped below.
                if (rubyType != null) {
                    final Symbol symbol =
                            SymbolUtil.findConstantByFQN(project, Type.CLASS, rubyType, null);

                    type = RTypeFactory.createTypeBySymbol(symbol);
                    return type;
                }

                // The new symbol, the resolved PsiClass and the caller's context are all handed to
                // RJavaClassType, which builds the result.
                return RJavaClassType
                        .createClassOrInstanceTypeDependingOnContext(
                                new RJavaClassSymbol(psiClass), psiClass, c);
            }
        }
        else if (javaType instanceof PsiArrayType) {
            //need more resolve
            final Symbol symbol = SymbolUtil.findConstantByFQN(
                    project, Type.CLASS, "Array", null
            );

            type = RTypeFactory.createTypeBySymbol(symbol);
            return type;
        }
        else if (javaType instanceof PsiPrimitiveType) {
            // For a primitive the canonical text is its keyword, for example "int"; if the
            // conventions return null the empty type is returned.
            final String psiType = javaType.getCanonicalText();
            final String rubyType = JRubyTypeConventions.getRubyType(psiType);
            if (rubyType != null) {
                final Symbol symbol = SymbolUtil.findConstantByFQN(project,
                        Type.CLASS, rubyType, null);
                type = RTypeFactory.createTypeBySymbol(symbol);
                return type;
            }
        }
        //ComplexValueType
        return REmptyType.INSTANCE;
    }
}
