/*
 * Models the top-level Java symbol of a Ruby file, whose children are Java packages and primitive
 * types. processChildren offers three groups in order: first each package named in
 * JavaResolveUtil.TOP_LEVEL_JAVA_ALLOWED that exists, then each named subpackage of the package
 * found by the lookup below, then the primitive type symbols. A false from the processor stops the
 * walk at once.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPackage;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class JRubyJavaImportSymbol extends TopLevelSymbol {
  @NonNls public static final String TEXT = "Java";

  public JRubyJavaImportSymbol(@NotNull final Project project, @Nullable final RFile rfile) {
    super(project, rfile);
  }

  @Override
  @SuppressWarnings({"SimplifiableIfStatement"})
  public boolean processChildren(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    final JavaPsiFacade facade = JavaPsiFacade.getInstance(myProject);
    for (String name : JavaResolveUtil.TOP_LEVEL_JAVA_ALLOWED) {
      final PsiPackage aPackage = facade.findPackage(name);
      if (aPackage != null) {
        if (!processor.process(new RJavaPackageSymbol(aPackage, name))) {
          return false;
        }
      }
    }
    final PsiPackage rootPackage = facade.findPackage("");
    final PsiPackage[] subPackages = rootPackage != null ? rootPackage.getSubPackages() : null;
    // The subpackages and the primitive types are offered only when that lookup finds a package;
    // otherwise only the allowed names above are processed.
    if (rootPackage != null) {
      for (PsiPackage subPackage : subPackages) {
        final String packageName = subPackage.getName();
        // Subpackages without a name are skipped instead of being wrapped.
        if (packageName != null && !processor.process(new RJavaPackageSymbol(subPackage, packageName))) {
          return false;
        }
      }
      for (JavaPrimitiveTypeSymbol symbol : JavaPrimitiveTypeSymbol.getSymbols(myProject)) {
        if (!processor.process(symbol)) {
          return false;
        }
      }
    }
    return true;
  }


}
