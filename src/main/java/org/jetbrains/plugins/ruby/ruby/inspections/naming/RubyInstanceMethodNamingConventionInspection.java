/*
 * Reports instance methods whose names break a configurable rule and offers a rename. Methods
 * whose nearest enclosing container is an RObjectClass are skipped, since the class-method
 * inspection checks those. Other methods are dropped when isValid accepts the name or when they
 * override a super method, and the rest are registered as method errors. buildErrorString words
 * the message from the name's length.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

public class RubyInstanceMethodNamingConventionInspection extends ConventionInspection {
  /**
   * Accepts a lowercase identifier with at most one trailing !, ? or =, as in save!, empty? or
   * name=. Unlike the class-method default, it does not accept [] or []=.
   */
  public static final String DEFAULT_REGEX = TextUtil.IDENTIFIER_LOWERCASE_PATTERN.pattern() + "[!?=]?";
  private static final int DEFAULT_MIN_LENGTH = 2;
  private static final int DEFAULT_MAX_LENGTH = 30;

  @Override
  protected String getDefaultRegex() {
    return DEFAULT_REGEX;
  }

  @Override
  protected int getDefaultMinLength() {
    return DEFAULT_MIN_LENGTH;
  }

  @Override
  protected int getDefaultMaxLength() {
    return DEFAULT_MAX_LENGTH;
  }

  @Override
  protected RubyFix buildFix(PsiElement location) {
    return new RubyRenameFix();
  }

  @Override
  protected boolean buildQuickFixesOnlyForOnTheFlyErrors() {
    return true;
  }

  @Override
  @NotNull
  public String buildErrorString(Object... args) {
    // Under the default minimum of 2, a one-character name such as x gets the too-short text.
    final String className = (String) args[0];
    if (className.length() < getMinLength()) {
      return "Method name '#ref' is too short";
    } else if (className.length() > getMaxLength()) {
      return "Method name '#ref' is too long";
    } else {
      return "Method name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {
    @Override
    public void visitRMethod(RMethod m) {
      final PsiElement parent = PsiTreeUtil.getParentOfType(m, RContainer.class);
      if (parent instanceof RObjectClass) {
        // checked as class methods instead
        return;
      }
      
      final String name = m.getName();
      if (isValid(name, m)) {
        return;
      }
      
      // The search runs only for names that fail the check. An override keeps its parent's name,
      // so finding any super method means nothing is reported.
      if (RubySuperMethodsSearch.search(m).findFirst() != null) {
        // not an error
        return;
      }

      registerMethodError(m, name);
    }
  }
}
