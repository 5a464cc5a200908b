/*
 * Reports class methods whose names break a configurable naming rule and offers a rename. The
 * visitor feeds two kinds of methods into checkMethod: singleton methods always, and plain methods
 * only when their nearest enclosing container is an RObjectClass. checkMethod drops names that
 * isValid accepts and methods that override a super method, and registers the rest as method
 * errors. buildErrorString then picks the message by comparing the name's length with the current
 * limits.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

public class RubyClassMethodNamingConventionInspection extends ConventionInspection {
  private static final int DEFAULT_MIN_LENGTH = 2;
  private static final int DEFAULT_MAX_LENGTH = 30;

  @Override
  protected String getDefaultRegex() {
    // Alternation binds loosest, so a name passes in two ways: as a lowercase identifier with at
    // most one trailing !, ? or =, such as valid? or name=, or as the index operators [] and []=.
    return TextUtil.IDENTIFIER_LOWERCASE_PATTERN.pattern() + "[!?=]?|\\[\\]=?";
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
    // The first argument is read as the checked name. With the default limits of 2 and 30, a
    // one-character name gets the too-short text and a 31-character one gets the too-long text.
    // Any other failing name gets the regex text.
    final String className = (String) args[0];
    if (className.length() < getMinLength()) {
      return "Class method name '#ref' is too short";
    } else if (className.length() > getMaxLength()) {
      return "Class method name '#ref' is too long";
    } else {
      return "Class method name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {
    @Override
    public void visitRMethod(RMethod m) {
      // The two-argument getParentOfType is strict, so this is the nearest container above the
      // method, not the method itself.
      final PsiElement parent = PsiTreeUtil.getParentOfType(m, RContainer.class);
      if (parent instanceof RObjectClass) {
        // methods defined directly in an object class count as class methods
        checkMethod(m);
      }
    }

    @Override
    public void visitRSingletonMethod(RSingletonMethod m) {
      checkMethod(m);
    }

    private void checkMethod(RMethod m) {
      final String name = m.getName();
      if (isValid(name, m)) {
        return;
      }
      
      // The super-method search runs only for names that fail the check. An overriding method
      // keeps its inherited name, so finding any match means nothing is reported.
      if (RubySuperMethodsSearch.search(m).findFirst() != null) {
        // not an error
        return;
      }

      registerMethodError(m, name);
    }
  }
}
