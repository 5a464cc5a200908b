/*
 * Flags local variables whose names break a length range or regex, checking each variable once, at
 * its first declaration. The visitor skips identifiers that are not locals or not first
 * declarations, then asks the inherited isValid check and registers an error on failure.
 * buildErrorString then picks the message by testing length against the current limits before
 * falling back to the regex message. Violations can be fixed with a rename.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyLocalVariableNamingConventionInspection extends ConventionInspection {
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
  protected RubyFix buildFix(final PsiElement location) {
    return new RubyRenameFix();
  }

  @Override
  protected boolean buildQuickFixesOnlyForOnTheFlyErrors() {
    return true;
  }

  @NotNull
  @Override
  public String buildErrorString(Object... args) {
    // args[0] is the name that failed; min length is tested before max, so with the defaults 1 and
    // 30 a 31-character name gets the too-long message and a 5-character name that passes both
    // gets the regex message.
    final String className = (String) args[0];
    if (className.length() < getMinLength())
      return "Local variable name '#ref' is too short";
    if (className.length() > getMaxLength())
      return "Local variable name '#ref' is too long";
    return "Local variable name '#ref' doesn't match regex '" + getRegex() + "' #loc";
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {
    @Override
    public void visitRIdentifier(final RIdentifier id) {
      // Checking only the first declaration reports a variable assigned several times once instead
      // of at every assignment.
      if (!id.isLocalVariable() || !UsageAnalyzer.isFirstDeclaration(id))
        return;
      final String name = id.getName();
      if (!isValid(name, id))
        registerVariableError(id, name);
    }

  }
}
