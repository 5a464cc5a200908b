/*
 * Reports constant declarations whose names break a configurable rule, by default the uppercase
 * constant pattern with 3 to 30 characters, and offers a rename. The visitor checks only
 * declarations. It then lets a failing name through when the constant's type is Class or Struct,
 * or when the constant is assigned from Class.new or Struct.new. Anything left is registered as a
 * constant error, and buildErrorString words it from the name's length.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RubyConstantNamingConventionInspection extends ConventionInspection {
  private static final int DEFAULT_MIN_LENGTH = 3;
  private static final int DEFAULT_MAX_LENGTH = 30;

  /**
   * These texts are compared with the assigned value's command or call text. The match is exact,
   * so any other spacing or a receiver prefix such as ::Class.new does not count.
   */
  private static final String RUBY_NAME_CONVENTION_CLASS = "Class.new";
  private static final String RUBY_NAME_CONVENTION_STRUCT = "Struct.new";

  @Override
  protected String getDefaultRegex() {
    return TextUtil.CONST_UPPERCASE_PATTERN.pattern();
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
    // With the default minimum of 3, a name such as AB gets the too-short text. Failing names of 3
    // to 30 characters get the regex text with the current pattern.
    final String className = (String) args[0];
    if (className.length() < getMinLength()) {
      return "Constant name '#ref' is too short";
    } else if (className.length() > getMaxLength()) {
      return "Constant name '#ref' is too long";
    } else {
      return "Constant name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {
    @Override
    public void visitRConstant(RConstant constant) {
      if (!UsageAnalyzer.isDeclaration(constant)) {
        return;
      }
      
      final String name = constant.getName();
      if (isValid(name, constant)) {
        return;
      }
      
      final String typeName = constant.getType().getPresentableName();
      // constants holding a class or struct are fine
      if ("Class".equals(typeName) || "Struct".equals(typeName)) {
        return;
      }

      // also accept constants assigned from Class.new or Struct.new
      final PsiElement parent = constant.getParent();
      if (parent instanceof RAssignmentExpression) {
        final RPsiElement value = ((RAssignmentExpression) parent).getValue();
        if (value != null) {
          // The plain text is the fallback. For a call its command is compared instead, and for a
          // do-block call only the text of the call the block belongs to, so X = Struct.new do ...
          // end still compares as Struct.new.
          String structOrClassPattern = value.getText();
          if (value instanceof RCall) {
            structOrClassPattern = ((RCall) value).getCommand();
          } else if (value instanceof RDoBlockCall) {
            structOrClassPattern = ((RDoBlockCall) value).getCall().getText();
          }

          if (RUBY_NAME_CONVENTION_CLASS.equals(structOrClassPattern)
                  || RUBY_NAME_CONVENTION_STRUCT.equals(structOrClassPattern)) {
            return;
          }
        }
      }
      registerConstantError(constant, name);
    }
  }
}
