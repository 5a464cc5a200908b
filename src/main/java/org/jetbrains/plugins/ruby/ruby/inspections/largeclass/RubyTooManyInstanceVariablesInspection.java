/*
 * Flags Ruby classes and modules that declare more distinct instance variables than a configurable
 * limit. The visitor gathers each definition's field declarations, keeps only instance variables,
 * and counts their distinct names. It reports on the definition's name element when that count is
 * above `m_limit`. The options panel edits `m_limit` by its field name.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.largeclass;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleIntegerFieldOptionsPanel;
import com.intellij.psi.PsiElementVisitor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class RubyTooManyInstanceVariablesInspection extends RubyInspection {
  /**
   * Default threshold: a class with 10 distinct instance variables is reported, one with 9 is not.
   */
  public static final int LIMIT = 9;

  /**
   * Public and non-final because the options panel reads and writes this field by the name
   * "m_limit". Renaming it breaks that binding.
   */
  public int m_limit = LIMIT;

  public JComponent createOptionsPanel() {
    return new SingleIntegerFieldOptionsPanel(
      RBundle.message("inspection.large.class.variables.property"), this, "m_limit"
    );
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyTooManyInstanceVariablesVisitor(holder);
  }

  private class RubyTooManyInstanceVariablesVisitor extends RubyInspectionVisitor {
    RubyTooManyInstanceVariablesVisitor(final ProblemsHolder problemsHolder) {
      super(problemsHolder);
    }

    @Override
    public void visitRClass(RClass rClass) {
      // The class name may be null (it is `@Nullable` in `check`) and is passed through as the
      // element to highlight. The full nested name goes into the message text.
      check(rClass.getFieldsDeclarations(), rClass.getClassName(), rClass.getFQNWithNesting());
    }

    @Override
    public void visitRModule(RModule rModule) {
      check(rModule.getFieldsDeclarations(), rModule.getModuleName(), rModule.getFQNWithNesting());
    }

    private void check(@NotNull List<RField> declarations,
                       @Nullable RName name,
                       @NotNull FQN fqn) {
      // Despite its name, this set holds instance-variable names. Using a set means a variable
      // assigned in several places counts once.
      Set<String> methodNames = new HashSet<String>();
      for (RField f : declarations) {
        if (f instanceof RInstanceVariable) {
          methodNames.add(f.getName());
        }
      }

      // Strictly greater than, so a count equal to the limit passes.
      if (methodNames.size() > m_limit) {
        registerProblem(name, RBundle.message("inspection.large.class.variables", fqn.getFullPath(), methodNames.size()));
      }
    }
  }
}
