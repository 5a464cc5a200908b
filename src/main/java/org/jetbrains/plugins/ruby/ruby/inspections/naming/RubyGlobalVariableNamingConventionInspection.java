/*
 * Reports global variables whose names break a configurable rule, by default the lowercase
 * identifier pattern with 1 to 30 characters, and offers a rename. The visitor checks only nodes
 * that UsageAnalyzer treats as declarations and strips the sigil from the name. It registers a
 * global-variable error when isValid rejects what remains, and buildErrorString words the message
 * from that name's length.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

public class RubyGlobalVariableNamingConventionInspection extends ConventionInspection {
  private static final int DEFAULT_MIN_LENGTH = 1;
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
    // The first argument is read as the checked name. With the default minimum of 1, the too-short
    // text appears only for an empty name unless the minimum is raised.
    final String className = (String) args[0];
    if (className.length() < getMinLength()) {
      return "Global variable name '#ref' is too short";
    } else if (className.length() > getMaxLength()) {
      return "Global variable name '#ref' is too long";
    } else {
      return "Global variable name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {
    @Override
    public void visitRGlobalVariable(RGlobalVariable globalVariable) {
      if (!UsageAnalyzer.isDeclaration(globalVariable)) {
        return;
      }
      
      // drop the leading '$'
      final String name = globalVariable.getName().substring(1);
      if (isValid(name, globalVariable)) {
        return;
      }
      
      registerGlobalVariableError(globalVariable, name);
    }
  }
}
