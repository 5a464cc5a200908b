/*
 * Decides whether a selected run of Ruby statements inside a scope holder can be extracted into a
 * method and, if it can, describes the fragment. createCodeFragment returns either a String error
 * message or a CodeFragment, so callers must check the result's type. It first rejects ranges that
 * contain class, module or method definitions. It then walks the holder's control flow to check
 * jump statements and count exits from the range. Finally, it runs RCodeFragmentBuilder to get the
 * input and output variable names.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.codeFragment;

import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.codeInsight.codeFragment.CodeFragmentUtil;
import com.intellij.codeInsight.codeFragment.Position;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.TransparentInstruction;
import com.intellij.codeInsight.controlflow.impl.ConditionalInstructionImpl;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.BlockParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.RControlFlowUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.ReturnInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBinaryExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RubyExtractMethodUtil {

  private RubyExtractMethodUtil() {
  }

  public static Object createCodeFragment(@NotNull final ScopeHolder holder,
                                          @NotNull final PsiElement startInScope,
                                          @NotNull final PsiElement endInScope) {
    // The range runs from the start of the first element to the end of the last one.
    final int start = startInScope.getTextRange().getStartOffset();
    final int end = endInScope.getTextRange().getEndOffset();
    // A Ref lets the anonymous visitor pass a message out; if several definitions lie inside the
    // range, the last one visited sets it.
    final Ref<String> errorMessage = new Ref<>();
    holder.acceptChildren(new RubyRecursiveElementVisitor() {
      @Override
      public void visitRClass(RClass rClass) {
        if (CodeFragmentUtil.getPosition(rClass, start, end) == Position.INSIDE) {
          errorMessage.set(RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.class.declaration.inside"));
        }
      }

      @Override
      public void visitRModule(RModule rModule) {
        if (CodeFragmentUtil.getPosition(rModule, start, end) == Position.INSIDE) {
          errorMessage.set(RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.module.declaration.inside"));
        }
      }

      @Override
      public void visitRMethod(RMethod rMethod) {
        if (CodeFragmentUtil.getPosition(rMethod, start, end) == Position.INSIDE) {
          errorMessage.set(RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.method.declaration.inside"));
        }
      }

      @Override
      public void visitRSingletonMethod(RSingletonMethod rsMethod) {
        if (CodeFragmentUtil.getPosition(rsMethod, start, end) == Position.INSIDE) {
          errorMessage.set(RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.method.declaration.inside"));
        }
      }
    });
    // Definition errors are reported before any control-flow analysis.
    if (errorMessage.get() != null) {
      return errorMessage.get();
    }
    final Set<Instruction> instructionSet = new HashSet<>();
    boolean returnStatement = false;
    final Instruction[] flow = holder.getControlFlow().getInstructions();
    for (final Instruction curControlFlow : flow) {
      final RPsiElement curElement = (RPsiElement)curControlFlow.getElement();
      //skip unwanted instructions
      if (curElement == null || !CodeFragmentUtil.elementFit(curElement, start, end)) continue;
      // A jump is kept only if its target lies wholly inside the range; e.g. a break whose loop
      // starts before the selection would lose its loop once extracted. Next, redo and retry
      // follow the same rule.
      if (curElement instanceof RBreakStatement) {
        final RBreakStatement statement = (RBreakStatement)curElement;
        if (!CodeFragmentUtil.elementFit(statement.getLoop(), start, end)) {
          return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.no.corresponding.loop.for.break");
        }
      }
      if (curElement instanceof RNextStatement) {
        final RNextStatement statement = (RNextStatement)curElement;
        if (!CodeFragmentUtil.elementFit(statement.getLoop(), start, end)) {
          return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.no.corresponding.loop.for.next");
        }
      }
      if (curElement instanceof RRedoStatement) {
        final RRedoStatement statement = (RRedoStatement)curElement;
        if (!CodeFragmentUtil.elementFit(statement.getLoop(), start, end)) {
          return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.no.corresponding.loop.for.redo");
        }
      }
      if (curElement instanceof RRetryStatement) {
        final RRetryStatement statement = (RRetryStatement)curElement;
        if (!CodeFragmentUtil.elementFit(statement.getRetryContext(), start, end)) {
          return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.no.corresponding.context.for.retry");
        }
      }
      // A return inside the range sets the fragment's return flag and also rules out the two-exit
      // exception below.
      if (curControlFlow instanceof ReturnInstructionImpl) {
        returnStatement = true;
      }

      //find outbound instructions
      if (RControlFlowUtil.skipCompoundAndBlockStatements(flow, curControlFlow).size() != 0) {
        // Each successor that is not a conditional or transparent instruction and whose element
        // lies outside the range counts as an exit; the set removes duplicates, so several edges
        // to one instruction count once.
        for (final Instruction curInstruction : curControlFlow.allSucc()) {
          if (!(curInstruction instanceof ConditionalInstructionImpl) && !(curInstruction instanceof TransparentInstruction)) {
            final RPsiElement nextElement = (RPsiElement)curInstruction.getElement();
            // Operands of binary expressions, rescue and ensure blocks, and null-element
            // successors of a raise call are not counted as exits.
            if ((nextElement == null || RBinaryExpressionNavigator.getBinaryExpressionByOperand(nextElement) == null) &&
                                       !(nextElement instanceof RRescueBlock) &&
                                       !(nextElement instanceof REnsureBlock) &&
                                       !(nextElement == null && curElement != null && RubyPsiUtil.isInRaiseCall(curElement)) &&

                                       !CodeFragmentUtil.elementFit(nextElement, start, end)) {
              //we don't need rescue, ensure, raise statements in outer elements set
              instructionSet.add(curInstruction);
            }
          }
        }
      }
    }
    // More than two distinct exit instructions means the flow leaves the range in too many places;
    // e.g. three exits are always rejected.
    if (instructionSet.size() > 2) {
      return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.execution.flow.is.interrupted");
    }
    else if (instructionSet.size() == 2) {
      // Two exits pass only when one of them is a block-parameter access or a code block element
      // and no return was seen; for example, two exits plus a return inside are rejected.
      boolean not_error = false;
      for (final Instruction instruction : instructionSet) {
        if ((instruction instanceof ReadWriteInstruction &&
             ((ReadWriteInstruction)instruction).getAccess() instanceof BlockParameterAccess ||
             instruction.getElement() instanceof RCodeBlock) && !returnStatement) {
          not_error = true;
          break;
        }
      }
      if (!not_error) {
        return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.execution.flow.is.interrupted");
      }
    }
    // The holder is passed as root, so numbered parameters of this scope become inputs.
    final RCodeFragmentBuilder builder = new RCodeFragmentBuilder(start, end, holder);
    // Containers are visited through their children only; other holders are visited starting from
    // the holder node itself.
    if (holder instanceof RContainer)
      holder.acceptChildren(builder);
    else
      holder.accept(builder);
    return new CodeFragment(builder.getInElements(), builder.getOutElements(), returnStatement);

  }

}
