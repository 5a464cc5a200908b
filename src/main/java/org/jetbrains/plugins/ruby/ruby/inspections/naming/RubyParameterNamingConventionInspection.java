/*
 * Flags method parameters whose names break a length range or regex, with three switchable
 * exemptions for block, lambda and rescue parameters. The visitor drops non-parameters, then each
 * enabled exemption, then asks the inherited isValid check and registers an error on failure. The
 * exemption flags are public fields that the option checkboxes read and write by field name, and
 * they are consulted each time an identifier is visited.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;
import com.intellij.util.ui.CheckBox;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyParameterNamingConventionInspection extends ConventionInspection {
  /**
   * All three flags default to true, so block, lambda and rescue parameters are skipped unless the
   * user clears the box; the field names are repeated as strings in createExtraOptions, so a
   * rename must change both.
   */
  public boolean m_ignoreBlockParameters = true;
  public boolean m_ignoreRescueParameters = true;
  public boolean m_ignoreLambdaParameters = true;
  private static final int DEFAULT_MIN_LENGTH = 1;
  private static final int DEFAULT_MAX_LENGTH = 20;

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
    // Same order as for locals: length below min, then above max, then the regex message; with the
    // defaults 1 and 20, a 21-character name is reported as too long.
    final String className = (String) args[0];
    if (className.length() < getMinLength())
      return "Parameter name '#ref' is too short";
    if (className.length() > getMaxLength())
      return "Parameter name '#ref' is too long";
    return "Parameter name '#ref' doesn't match regex '" + getRegex() + "' #loc";
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {
    @Override
    public void visitRIdentifier(final RIdentifier id) {
      if (!UsageAnalyzer.isParameter(id))
        return;
      // Either of the two analyzer checks is enough to skip the identifier while block parameters
      // are ignored.
      if (m_ignoreBlockParameters && (UsageAnalyzer.isBlockCallLocalDeclaration(id) || UsageAnalyzer.isBlockParameter(id)))
        return;
      if (m_ignoreLambdaParameters && UsageAnalyzer.isLambdaParameter(id))
        return;
      if (m_ignoreRescueParameters && UsageAnalyzer.isRescueParameter(id))
        return;
      final String name = id.getName();
      if (!isValid(name, id))
        registerVariableError(id, name);
    }

  }

  @Override
  public Collection<? extends JComponent> createExtraOptions() {
    // Each CheckBox is bound to this inspection and to the flag named by its third argument.
    return Arrays.asList(new CheckBox("Ignore for block parameters", this, "m_ignoreBlockParameters"),
                         new CheckBox("Ignore for lambda parameters", this, "m_ignoreLambdaParameters"),
                         new CheckBox("Ignore for rescue parameters", this, "m_ignoreRescueParameters")
    );
  }
}
