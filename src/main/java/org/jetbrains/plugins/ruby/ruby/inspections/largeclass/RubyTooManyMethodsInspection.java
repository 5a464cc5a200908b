/*
 * Flags Ruby classes and modules whose method count is above a configurable limit. Classes
 * recognised as unit-test-case-like are exempt while `ignoreTestClasses` is on. The options panel
 * stacks an integer field for `m_limit` above a checkbox for `ignoreTestClasses`, and both are
 * bound to those fields by name. Each visited definition's method list size is compared with the
 * limit, and the report lands on its name element.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.largeclass;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleIntegerFieldOptionsPanel;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ui.CheckBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;

public class RubyTooManyMethodsInspection extends RubyInspection {
  /**
   * With the default of 25, a class with 26 methods is reported.
   */
  private static final int DEFAULT_METHOD_COUNT_LIMIT = 25;

  public int m_limit = DEFAULT_METHOD_COUNT_LIMIT;

  /**
   * Bound by name to the options checkbox, so it must stay a public field with this name. It
   * defaults to skipping test classes.
   */
  public boolean ignoreTestClasses = true;

  /**
   * Builds a two-row `GridBagLayout`: the limit field at row 0 and the checkbox at row 1. Both
   * share one constraints object that is mutated between adds.
   */
  public JComponent createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    final JComponent valueField = new SingleIntegerFieldOptionsPanel(
      RBundle.message("inspection.large.class.methods.property"),
      this,
      "m_limit"
    );

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.FIRST_LINE_START;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1;
    panel.add(valueField, constraints);

    // The variable name aside, this checkbox toggles `ignoreTestClasses`.
    final CheckBox gettersSettersCheckBox =
      new CheckBox(RBundle.message("inspection.large.class.methods.checkbox.name"),
                   this, "ignoreTestClasses");
    constraints.gridy = 1;
    // Giving the last row vertical weight pushes leftover space below it, so both controls stay
    // anchored at the top-left.
    constraints.weighty = 1;
    panel.add(gettersSettersCheckBox, constraints);

    return panel;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyTooManyMethodsVisitor(holder);
  }

  private class RubyTooManyMethodsVisitor extends RubyInspectionVisitor {
    RubyTooManyMethodsVisitor(final ProblemsHolder problemsHolder) {
      super(problemsHolder);
    }

    @Override
    public void visitRClass(RClass rClass) {
      // The test-class exemption applies only here. Modules are always checked.
      if (!ignoreTestClasses || !RTestUnitUtil.isUnitTestCaseLikeClass(rClass))
        check(rClass.getMethods_2(), rClass.getClassName(), rClass.getFQNWithNesting());
    }

    @Override
    public void visitRModule(RModule rModule) {
      check(rModule.getMethods_2(), rModule.getModuleName(), rModule.getFQNWithNesting());
    }

    private void check(@NotNull List<RMethod> rMethods,
                       @Nullable RName name,
                       @NotNull FQN fqn) {
      // Counts the list as returned, without deduplicating names. The check is strictly greater
      // than the limit.
      if (rMethods.size() > m_limit) {
        registerProblem(name, RBundle.message("inspection.large.class.methods", fqn.getFullPath(), rMethods.size()));
      }
    }
  }

}
