/*
 * Wraps a Java package as a Ruby symbol that has no parent symbol. Its type is an RJavaPackageType
 * built for the package on the first getType call and reused after that.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.psi.PsiPackage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.jruby.types.RJavaPackageType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedPsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public class RJavaPackageSymbol extends TypedPsiElementSymbol<PsiPackage> implements TypedSymbol {

  /**
   * Null until the first getType call.
   */
  private RType myRType;

  public RJavaPackageSymbol(@NotNull PsiPackage element, @NotNull String name) {
    super(element, name, JavaSymbolTypes.JAVA_PACKAGE, null);
  }

  @NotNull
  @Override
  public RType getType(@NotNull Context context) {
    // The context argument is never used, so every call returns the same package type instance.
    if (myRType == null) {
      myRType = new RJavaPackageType(myPsiElement);
    }
    return myRType;
  }
}
