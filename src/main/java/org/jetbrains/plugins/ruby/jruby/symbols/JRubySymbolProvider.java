/*
 * Gives Ruby code insight symbols for Java packages, classes, methods and fields, but only where
 * JRuby is configured. findSymbol resolves a qualified name to a Java package or class once the
 * invocation point or the context symbol belongs to a module with a JRuby SDK or a JRuby facet; a
 * constant spelled like the import symbol's text returns that symbol instead. acceptsSymbol
 * filters Java symbols by comparing their Java access modifiers with the visibility of the
 * context. The type-set getters tell callers which symbol types this provider handles.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.facet.JRubyFacet;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class JRubySymbolProvider extends RubySymbolProviderBase {
  @NonNls
  public static final String JAVA = "java";
 
  @Override
  @Nullable
  public Symbol findSymbol(@NotNull Symbol contextSymbol, @NotNull FQN fqn, @NotNull TypeSet types, @Nullable PsiElement invocationPoint) {
    // JRuby support on either side is enough; the context symbol is checked through its module and
    // then through its PSI element's module.
    if (!hasJRubySupport(invocationPoint) && !hasJRubySupport(contextSymbol)) return null;

    Project project = contextSymbol.getProject();
    // The cast assumes the constant lives in an RFile.
    if (invocationPoint instanceof RConstant && JRubyJavaImportSymbol.TEXT.equals(invocationPoint.getText())) {
      return new JRubyJavaImportSymbol(project, (RFile)invocationPoint.getContainingFile());
    }

    // Any other name is resolved as a Java element from the FQN parts; only packages and classes
    // with a name become symbols, and everything else gives null.
    PsiElement psiElement = JavaResolveUtil.getPsiElement(project, fqn.asList(), invocationPoint);
    Symbol symbol = symbolFromPsiElement(psiElement, invocationPoint);
    if (symbol != null) {
      return symbol;
    }

    return null;
  }

  private static boolean hasJRubySupport(@NotNull  Symbol symbol) {
    if (hasJRubySupport(symbol.getModule())) return true;
    if (hasJRubySupport(symbol.getPsiElement())) return true;
    return false;
  }

  private static boolean hasJRubySupport(@Nullable PsiElement psiElement) {
    if (psiElement == null) return false;
    Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
    return hasJRubySupport(module);
  }
  /**
   * The SDK check comes first, so a module with a JRuby SDK counts even without a facet, and a
   * module with the facet counts whatever its SDK is.
   */
  private static boolean hasJRubySupport(@Nullable Module module) {
    if (module == null) return false;

    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (JRubySdkUtil.isJRubySDK(sdk)) return true;

    return JRubyFacet.getInstance(module) != null;
  }

  @Nullable
  private static Symbol symbolFromPsiElement(PsiElement psiElement, PsiElement invocationPoint) {
    Symbol symbol = null;
    // A package becomes a symbol only when the invocation point lies in the receiver of its
    // outermost enclosing reference; a bare package name with no enclosing reference gives null.
    if (psiElement instanceof  PsiPackage) {
      String packageName = ((PsiPackage)psiElement).getName();
      RReference ref = PsiTreeUtil.getTopmostParentOfType(invocationPoint, RReference.class);

      if (packageName != null && ref != null && PsiTreeUtil.isAncestor(ref.getReceiver(), invocationPoint, false)) {
        symbol = new RJavaPackageSymbol((PsiPackage)psiElement, packageName);
      }
    } else if (psiElement instanceof  PsiClass) {
      String className = ((PsiClass)psiElement).getName();
      if (className != null) {
        symbol = new RJavaClassSymbol((PsiClass)psiElement, className);
      }
    }
    return symbol;
  }

  @Override
  public boolean acceptsSymbol(@NotNull Symbol symbol, @NotNull Context context) {
    if (symbol instanceof RJavaPackageSymbol || symbol instanceof JavaPrimitiveTypeSymbol) {
      // always accepts.
      return true;
    }
    PsiModifierList modifierList;
    if (symbol instanceof RJavaMethodSymbol) {
      modifierList = ((RJavaMethodSymbol)symbol).getPsiElement().getModifierList();
    } else if (symbol instanceof RJavaClassSymbol) {
      modifierList = ((RJavaClassSymbol)symbol).getPsiElement().getModifierList();
    } else if (symbol instanceof RJavaFieldSymbol) {
      modifierList = ((RJavaFieldSymbol)symbol).getPsiElement().getModifierList();
    } else {
      return false;
    }

    Visibility modifier = context.getVisibility();
    // A member with no modifier list is treated as protected.
    if (modifierList == null) {
      return modifier.accepts(Visibility.PROTECTED); 
    }

    // The checks run private, then protected, then public, so the first one found decides; a
    // member that has none of them, for example a package-private field, is rejected.
    if (modifierList.hasModifierProperty(PsiModifier.PRIVATE)) {
      return modifier.accepts(Visibility.PRIVATE);
    } else if (modifierList.hasModifierProperty(PsiModifier.PROTECTED)) {
      return modifier.accepts(Visibility.PROTECTED);
    } else if (modifierList.hasModifierProperty(PsiModifier.PUBLIC)) {
      return modifier.accepts(Visibility.PUBLIC);
    }

    return false;
  }

  @Override
  public Context getAccessContext(@NotNull PsiElement element) {
    return null;
  }

  @Override
  @NotNull
  @SuppressWarnings({"VariableNotUsedInsideIf"})
  public TypeSet getNonQualifiedTypes() {
    // Unqualified lookups may return any Java symbol type, while class and method lookups below
    // are limited to one type each.
    return JavaSymbolTypes.ALL_JAVA_TYPES;
  }

  @Override
  public TypeSet getClassTypes() {
    return JavaSymbolTypes.JAVA_CLASS.asSet();
  }

  @Override
  public TypeSet getMethodTypes() {
    return JavaSymbolTypes.JAVA_METHOD.asSet();
  }

  @Override
  @Nullable
  public SymbolResolveResult processSuperMethod(@NotNull PsiElement element) {
    if (element instanceof PsiMethod) {
      return SymbolResolveResult.create(new RJavaMethodSymbol((PsiMethod)element, null));
    }
    return null;
  }
}
