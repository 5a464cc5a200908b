/*
 * Represents the "java_class" member of a Java class as a symbol whose type is java.lang.Class
 * parameterized by that class. The type is built on the first successful getType call and cached.
 * Later calls return the cached type whatever context they pass.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.search.ProjectScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.jruby.types.RJavaClassType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedPsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;

public class RJavaClassTypeSymbol extends TypedPsiElementSymbol<PsiClass> implements TypedSymbol {
    /**
     * Cached result, which stays null until java.lang.Class has been found once.
     */
    private RType myType;

    public RJavaClassTypeSymbol(@NotNull PsiClass psiElement) {
        super(psiElement, "java_class", JavaSymbolTypes.JAVA_CLASS_TYPE, null);
    }

    @NotNull
    @Override
    public RType getType(@NotNull Context context) {
        if (myType == null) {
            Project project = myPsiElement.getProject();
            JavaPsiFacade psiFacade = JavaPsiFacade.getInstance(project);
            PsiClass classClass = psiFacade.findClass("java.lang.Class", ProjectScope.getAllScope(project));
            // If java.lang.Class is not found in the project's all scope, the empty type is
            // returned and nothing is cached, so later calls try again.
            if (classClass == null) {
                return REmptyType.INSTANCE;
            }

            PsiSubstitutor substitutor = PsiSubstitutor.EMPTY;
            PsiTypeParameter[] typeParameters = classClass.getTypeParameters();
            // Binds Class's first type parameter to the wrapped class, so for java.util.List the
            // type reads as Class<List>. If Class has no type parameters, the substitutor stays
            // empty.
            if (typeParameters.length > 0) {
                substitutor = substitutor.put(typeParameters[0], psiFacade.getElementFactory().createType(getPsiElement()));
            }
            // The symbol passed here wraps java.lang.Class itself, not the wrapped class, and the
            // context of this first call fixes the cached result.
            myType = RJavaClassType.createClassOrInstanceTypeDependingOnContext(new RJavaClassSymbol(classClass), classClass, context, substitutor);
        }
        return myType;
    }
}
