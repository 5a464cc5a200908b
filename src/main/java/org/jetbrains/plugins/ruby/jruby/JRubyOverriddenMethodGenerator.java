/*
 * Generates Ruby override text for Java methods. createMemberToOverride offers only Java method
 * symbols whose method can be overridden and is not abstract. generateOverriddenMethod writes a
 * def with the method name in underscore case, plus "self." for static methods and parameters
 * renamed away from Ruby keywords. The body is "super", or a placeholder comment for abstract
 * methods. The text is parsed into a PSI element at the requested language level.
 */
package org.jetbrains.plugins.ruby.jruby;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.PsiElementMemberChooserObject;
import com.intellij.codeInsight.generation.PsiMethodMember;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.ruby.codeInsight.OverriddenMethodGenerator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class JRubyOverriddenMethodGenerator extends OverriddenMethodGenerator {
  @Override
  public Type getSupportedType() {
    return JavaSymbolTypes.JAVA_METHOD;
  }

  @Nullable
  @Override
  public PsiElement generateOverriddenMethod(final ClassMember baseMember, @NotNull LanguageLevel languageLevel) {
    // Members that carry no PSI element, or whose element is not a PsiMethod, produce null.
    final PsiElement baseElement = baseMember instanceof PsiElementMemberChooserObject ?
                                   ((PsiElementMemberChooserObject) baseMember).getPsiElement() :
                                   null;

    if (baseElement instanceof PsiMethod) {
      final PsiMethod baseMethod = (PsiMethod) baseElement;
      final StringBuilder text = new StringBuilder("def ");
      if (baseMethod.hasModifierProperty(PsiModifier.STATIC)) {
        text.append("self.");
      }
      final PsiParameter[] parameters = baseMethod.getParameterList().getParameters();
      // Parentheses appear only when there are parameters and the code style asks for them; for a
      // static run(int count), the result is "def self.run(count)\n  super\nend" with the setting
      // on and "def self.run count\n  super\nend" with it off.
      final boolean generateParenthesesAroundArguments = parameters.length != 0 &&
                                                         RubyCodeStyleSettings.getInstance(baseElement).PARENTHESES_AROUND_METHOD_ARGUMENTS;
      text.append(NamingConventions.toUnderscoreCase(baseMethod.getName()));
      text.append(generateParenthesesAroundArguments ? "(" : " ");
      boolean first = true;
      for (PsiParameter param : parameters) {
        if (!first) {
          text.append(", ");
        }
        first = false;
        text.append(fixName(param.getName()));
      }
      // An abstract method has no implementation to call through super, so a placeholder comment
      // becomes the body.
      final String body = baseMethod.hasModifierProperty(PsiModifier.ABSTRACT) ? "#code here" : "super";

      text.append(generateParenthesesAroundArguments ? ")" : "")
        .append("\n  ").append(body).append("\nend");

      return RubyElementFactory.createElementFromText(baseElement.getProject(), text.toString(), languageLevel);
    }

    return null;
  }

  @Override
  public ClassMember createMemberToOverride(final Symbol methodSymbol) {
    if (methodSymbol.getType() == JavaSymbolTypes.JAVA_METHOD) {
      final PsiMethod method = (PsiMethod) methodSymbol.getPsiElement();
      // Methods that cannot be overridden, abstract ones and symbols with no PSI element are not
      // offered.
      if (method != null && PsiUtil.canBeOverridden(method) && !method.hasModifierProperty(PsiModifier.ABSTRACT)) {
        return new PsiMethodMember(method);
      }
    }
    return null;
  }

  private static String fixName(final String name) {
    // A parameter whose name equals a Ruby keyword's token text gets "1" appended and skips
    // underscore conversion; every other name is converted to underscore case.
    for (IElementType kw : TokenBNF.kALL_KEYWORDS.getTypes()) {
      if (kw.toString().equals(name)) {
        return name + "1";
      }
    }
    return NamingConventions.toUnderscoreCase(name);
  }
}
