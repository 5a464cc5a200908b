/*
 * Turns Ruby elements into qualified-name strings and back. getQualifiedName gives names such as
 * A::B for classes, modules and constants, A#m for instance methods and A::m for singleton
 * methods. qualifiedNameToElement parses such a string: names that look like constants go through
 * the symbol lookup and the FQN cache, and all others are resolved as method-like containers.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.ide.actions.QualifiedNameProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.FQNCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

public class RubyQualifiedNameProvider implements QualifiedNameProvider {
  public PsiElement adjustElementToCopy(final PsiElement element) {
    if (element instanceof RClass || element instanceof RModule || element instanceof RMethod ||
        element instanceof RConstant) {
      return element;
    }
    return null;
  }

  @Nullable
  public String getQualifiedName(PsiElement element) {
    // A colon reference gets a name only when its value is a constant.
    if(element instanceof RColonReference && !(((RColonReference)element).getValue() instanceof RConstant)) {
      return null;
    }

    if (element instanceof RConstant || element instanceof RColonReference)  {
      // climb to the outermost qualified reference containing this element
      while (RReferenceNavigator.getReferenceByRightPart(element) instanceof RColonReference) {
        // requireNonNull cannot fail here, because the loop condition has just seen an
        // RColonReference.
        element = Objects.requireNonNull(RReferenceNavigator.getReferenceByRightPart(element));
      }
      FQN myFQN = FQN.of(element.getText());
      Symbol contextSymbol = SymbolUtil.getScopeContextWithCaching(element);
      // When there is no scope, or the scope is top level, the context is FQN.INVALID. Otherwise
      // the enclosing symbol's nested FQN is placed before the reference text.
      FQN contextFQN = contextSymbol == null || contextSymbol instanceof TopLevelSymbol ? FQN.INVALID : contextSymbol.getFQNWithNesting();

      contextFQN = FQN.Builder.concat(contextFQN, myFQN);
      return contextFQN.getFullPath();
    }

    if (element instanceof RElementWithFQN) {
      final RElementWithFQN fqnHolder = (RElementWithFQN)element;
      FQN fqn = fqnHolder.getFQNWithNesting();

      if (element instanceof RClass || element instanceof RModule) {
        return RContainerPresentationUtil.getHumanizedFQN(fqn, null, element);
      }

      if (element instanceof RMethod) {
        String delimiter = "#";
        FQN namespaceFQN = fqn.getCallerFQN();
        // If the method's owner is the singleton class of Foo, that level is dropped and "::" is
        // used, giving Foo::bar; an ordinary method of Foo gives Foo#bar.
        if ("$$SINGLETON$$".equals(namespaceFQN.getShortName())) {
          delimiter = "::";
          namespaceFQN = namespaceFQN.getCallerFQN();
        }
        String prefix = "";
        // A method whose owner is FQN.INVALID gets only its short name.
        if (namespaceFQN != FQN.INVALID) {
          prefix = namespaceFQN.getFullPath() + delimiter;
        }
        return prefix + fqn.getShortName();
      }
    }
    return null;
  }

  @Nullable
  public PsiElement qualifiedNameToElement(String fqnString, Project project) {
    // Rewrites the readable singleton forms to the internal segment, e.g. "singleton class of Foo"
    // becomes "Foo::$$SINGLETON$$".
    if (fqnString.startsWith("singleton class of ")) {
      fqnString = fqnString.substring("singleton class of ".length()) + "::" + "$$SINGLETON$$";
    }

    fqnString = StringUtil.replace(fqnString, "<singleton class>", "$$SINGLETON$$");

    int separatorIndex = StringUtil.lastIndexOfAny(fqnString, "#:");
    // The name counts as a constant when the character after the last '#' or ':' is not lowercase:
    // Foo::Bar is a constant, while Foo#bar and Foo::bar are methods. With no separator the index
    // is -1, so the first character decides. An empty string or a trailing separator gives false.
    boolean isConstant = separatorIndex + 1 < fqnString.length() && !Character.isLowerCase(fqnString.charAt(separatorIndex+1));

    if (isConstant) {
      FQN fqn = FQN.of(fqnString);
      Symbol symbol = SymbolUtil.findConstantByFQN(project, fqn, null);
      if (symbol != null) return symbol.getPsiElement();
      // When symbol lookup finds nothing, any constant with this FQN in the FQN cache is returned.
      return FQNCache.getInstance(project).getAnyConstant(project, fqn, null);

    }

    boolean isSingletonMethod = false;

    if (separatorIndex != -1) {
      isSingletonMethod = fqnString.charAt(separatorIndex) == ':';
      if (isSingletonMethod) {
        // For "Foo::bar" separatorIndex is 4, so the range 3..5 covering "::" becomes ".", giving
        // "Foo.bar"; Math.max keeps the start at 0 for a leading ':'.
        fqnString = TextRange.create(Math.max(0, separatorIndex-1), separatorIndex + 1).replace(fqnString, ".");
      } else {
        // Foo#bar becomes Foo.bar; every '#' is replaced, not only the last one.
        fqnString = StringUtil.replace(fqnString, "#", ".");
      }
    }

    FQN fqn = FQN.of(fqnString);

    if (isSingletonMethod) {
      // Singleton methods are looked up inside the owner's singleton class, so Foo.bar is rebuilt
      // as the singleton class of Foo followed by bar.
      FQN singletonClassFQN = RObjectClass.makeSingletonClassFQN(fqn.getCallerFQN());
      fqn = FQN.Builder.concat(singletonClassFQN, fqn.getShortName());

    }

    return RubyFQNUtil.findContainerByFQN(project, Types.METHODS_LIKE, fqn, null);
  }
}
