/*
 * Reports class variables whose names break a configurable rule, by default the lowercase
 * identifier pattern with 2 to 30 characters, and offers a rename. The visitor looks only at
 * class-variable nodes that UsageAnalyzer treats as declarations. It registers a field error when
 * isValid rejects the name, and buildErrorString words the message from that name's length.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;

public class RubyClassVariableNamingConventionInspection extends ConventionInspection {
  private static final int DEFAULT_MIN_LENGTH = 2;
  private static final int DEFAULT_MAX_LENGTH = 30;

  @Override
  protected String getDefaultRegex() {
    return TextUtil.IDENTIFIER_LOWERCASE_PATTERN.pattern();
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
    // The first argument is read as the checked name. A name shorter than the minimum gives the
    // too-short text, one longer than the maximum gives the too-long text, and anything else gives
    // the regex text.
    final String className = (String) args[0];
    if (className.length() < getMinLength()) {
      return "Class variable name '#ref' is too short";
    } else if (className.length() > getMaxLength()) {
      return "Class variable name '#ref' is too long";
    } else {
      return "Class variable name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {

    @Override
    public void visitRClassVariable(RClassVariable classVariable) {
      // Only declarations are checked, so a badly named variable is reported where it is declared
      // rather than at every use.
      if (!UsageAnalyzer.isDeclaration(classVariable)) {
        return;
      }

      final String name = classVariable.getName();
      if (isValid(name, classVariable)) {
        return;
      }
      
      registerFieldError(classVariable, name);
    }
  }
}
