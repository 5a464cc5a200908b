/*
 * Inspection that flags an explicit return that is a method's last action. The return must be the
 * body's last top-level statement, or sit inside the conditional that is that statement, with
 * nothing outside that scope reachable after it. The public static inspectMethod finds these
 * returns from the method's control flow. The visitor reports each of them with a fix that removes
 * the return. Returns inside loops are never reported, and returns with more than one value are
 * reported only while myWarnMultipleValues is set.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.RControlFlowUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class RubyUnnecessaryReturnStatementInspection extends RubyInspection {
  /**
   * Bound by name to the checkbox in createOptionsPanel, so renaming it breaks that option.
   */
  public boolean myWarnMultipleValues = true;

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new RubyInspectionVisitor(holder) {

      @Override
      public void visitRMethod(RMethod rMethod) {
        final String name = rMethod.getName();
        // Setter-style names such as value= count as assignment methods; == and === end with = but
        // are excluded.
        boolean assignmentMethod = name.endsWith("=") && !name.equals("==") && !name.equals("===");
        for (RReturnStatement unnecessaryStatement : inspectMethod(rMethod, myWarnMultipleValues)) {
          // In assignment methods the whole return statement is highlighted, with its own message;
          // otherwise only its first child is.
          registerProblem(assignmentMethod ? unnecessaryStatement : unnecessaryStatement.getFirstChild(),
                          assignmentMethod ?
                          RBundle.message("inspection.unnecessary.return.statement.in.assignment.message") :
                          RBundle.message("inspection.unnecessary.return.statement.message"),
                          new RemoveReturnFix());
        }
      }
    };
  }

  @NotNull
  @Override
  public JComponent createOptionsPanel() {
    return new SingleCheckboxOptionsPanel(RBundle.message("inspection.unnecessary.return.statement.warn.multiple.values.return"), this,
                                          "myWarnMultipleValues");
  }

  public static List<RReturnStatement> inspectMethod(RMethod rMethod, boolean warnMultipleValues) {
    final ArrayList<RReturnStatement> unnecessaryReturnStatements = new ArrayList<>();
    Instruction[] instructions = rMethod.getControlFlow().getInstructions();

    // Each exit instruction is a last step before control leaves the method; the return to check
    // is the one at, or around, that instruction's element.
    Collection<Instruction> predInstructions = RControlFlowUtil.findExitInstructions(rMethod.getControlFlow());

    for (Instruction instruction : predInstructions) {

      final PsiElement element = instruction.getElement();
      if (element == null) {
        continue;
      }
      // The exit element may be the return itself or a node inside it, such as the returned value.
      RReturnStatement returnStatement = element instanceof RReturnStatement ?
                                         (RReturnStatement)element :
                                         PsiTreeUtil.getParentOfType(element, RReturnStatement.class);

      // Skips returns inside a loop, and multi-value returns such as return a, b while that option
      // is off.
      if (returnStatement == null ||
          (!warnMultipleValues && returnStatement.getReturnValues().size() > 1) ||
          PsiTreeUtil.getParentOfType(returnStatement, RLoopStatement.class) != null) { //todo: maybe catches as well
        continue;
      }

      // A return that sits directly in the method is its own scope, while one inside a conditional
      // uses the nearest enclosing conditional. Both branches of a final if/else can therefore
      // qualify.
      RPsiElement parent =
        PsiTreeUtil.getParentOfType(returnStatement,
                                                 RMethod.class,
                                                 RConditionalStatement.class);

      PsiElement scope2Check = parent instanceof RMethod ? returnStatement : parent;

      if (scope2Check == null) continue;

      Instruction scopeInstruction = rMethod.getControlFlow().getInstructionByElement(scope2Check);

      if (scopeInstruction == null) continue;

      int n = scopeInstruction.num();
      // Skipped when anything reachable from the scope's instruction lies outside the scope.
      if (!allThePendingInstructionsInside(instructions, n, scope2Check)) {
        continue;
      }
      RPsiElement statement = RubyPsiUtil.getStatement(scope2Check);
      if (statement == null) {
        continue;
      }
      // Only a scope that is a direct statement of the method body counts; a conditional nested in
      // another statement is skipped.
      if (rMethod.getCompoundStatement() != statement.getParent()) {
        continue;
      }
      final List<RPsiElement> statements = ((RCompoundStatement)statement.getParent()).getStatements();
      // Example: in def f; x = 1; return x; end the return is the last body statement and is
      // reported; with puts x after it, it is not.
      if (statements.get(statements.size() - 1) != statement) {
        continue;
      }

      unnecessaryReturnStatements.add(returnStatement);
    }

    return unnecessaryReturnStatements;
  }

  // true if every instruction reachable from instructionNum lies inside scope
  private static boolean allThePendingInstructionsInside(final Instruction[] flow,
                                                         final int instructionNum,
                                                         final PsiElement scope) {
    // ControlFlowUtil.process walks the flow from instructionNum and gives false once the
    // processor rejects an instruction. Each visited instruction is mapped through
    // skipCompoundAndBlockStatements. It is accepted only if every resulting element is null or
    // lies within scope, the scope itself included.
    return     ControlFlowUtil.process(flow,
                                       instructionNum,
                                       instruction -> RControlFlowUtil.skipCompoundAndBlockStatements(flow, instruction)
                                         .stream()
                                         .map(it -> it.getElement())
                                         .allMatch(element -> element == null || PsiTreeUtil.isAncestor(scope, element, false)));
  }
}
