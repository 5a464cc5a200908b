/*
 * Registers a namespace reference provider for constants written as `::Name` or `Outer::Name`
 * inside a name node, accepted only in files whose directory matches that namespace. The two
 * custom conditions talk through the processing context. The constant condition stores the
 * lowercased constant name, and the file condition later reads it to test the containing
 * directory. The pattern therefore relies on its conditions being checked in the order they are
 * added, with the constant check running before the file check.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class ControllerNamespaceReferenceContributor extends PsiReferenceContributor {
  /**
   * Context key that carries the lowercased constant name from NAMESPACE_PATTERN to
   * NAMESPACE_DIRECTORY_PATTERN within a single match.
   */
  private static final Key<String> NAMESPACE_KEY = Key.create("RAILS_CONTROLLER_NAMESPACE");

  @SuppressWarnings("ConstantConditions")
  private static final PatternCondition<PsiFile> NAMESPACE_DIRECTORY_PATTERN =
      new PatternCondition<PsiFile>("namespaceDirectory") {
        @Override
        public boolean accepts(@NotNull PsiFile file, ProcessingContext context) {
          // May be null if the constant condition stored no name in this context; it is passed on
          // to matchesNamespaceDirectory as is.
          String namespace = context.get(NAMESPACE_KEY);
          return RailsNamespaceReferenceProvider.matchesNamespaceDirectory(namespace, file.getContainingDirectory());
        }
      };

  private static final PatternCondition<RConstant> NAMESPACE_PATTERN =
      new PatternCondition<RConstant>("namespaceConstant") {
        @Override
        public boolean accepts(@NotNull RConstant constant, ProcessingContext context) {
          // Never rejects a constant; it only records its name for the directory check. For
          // example, constant Admin stores "admin".
          context.put(NAMESPACE_KEY, StringUtil.toLowerCase(constant.getName()));
          return true;
        }
      };

  //    ::PostsController
  //       ^
  private static final ElementPattern<? extends PsiElement> PATTERN =
      PlatformPatterns.psiElement(RConstant.class)
          .with(NAMESPACE_PATTERN)
          .withParent(StandardPatterns.or(
              PlatformPatterns.psiElement(RColonReference.class),
              PlatformPatterns.psiElement(RTopConstReference.class)
          ))
          .inside(RName.class)
          .inFile(PlatformPatterns.psiFile()
              .with(NAMESPACE_DIRECTORY_PATTERN));

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // One provider instance, created here, serves every element matching PATTERN.
    registrar.registerReferenceProvider(PATTERN, new RailsNamespaceReferenceProvider());
  }
}
