/*
 * Reports class and module names that break a configurable rule, by default the CID pattern with 3
 * to 30 characters, and offers a rename. Both visitor callbacks pass their node, as an RContainer,
 * to checkClassOrModule, which registers a container error for any name isValid rejects.
 * buildErrorString chooses between the too-short, too-long and regex messages by comparing the
 * name's length with the current limits.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyClassModuleNamingConventionInspection extends ConventionInspection {
  private static final int DEFAULT_MIN_LENGTH = 3;
  private static final int DEFAULT_MAX_LENGTH = 30;

  @Override
  protected String getDefaultRegex() {
    return TextUtil.CID_PATTERN.pattern();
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
    // A new rename fix is built for each report; the location argument is not used.
    return new RubyRenameFix();
  }

  @Override
  protected boolean buildQuickFixesOnlyForOnTheFlyErrors() {
    return true;
  }

  @Override
  @NotNull
  public String buildErrorString(Object... args) {
    // With the default minimum of 3, a name like Ab gets the too-short text and a 31-character
    // name gets the too-long text. A name of 3 to 30 characters that still fails gets the regex
    // text with the current pattern.
    final String className = (String) args[0];
    if (className.length() < getMinLength()) {
      return "Class/module name '#ref' is too short";
    } else if (className.length() > getMaxLength()) {
      return "Class/module name '#ref' is too long";
    } else {
      return "Class/module name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {
    @Override
    public void visitRClass(RClass c) {
      checkClassOrModule(c);
    }

    @Override
    public void visitRModule(RModule m) {
      checkClassOrModule(m);
    }

    private void checkClassOrModule(RContainer c) {
      final String name = c.getName();
      if (isValid(name, c)) {
        return;
      }
      registerContainerError(c, name);
    }
  }
}
