/*
 * Reports two kinds of dead Ruby code. The first is control-flow instructions that cannot be
 * reached inside any scope holder; the second is method definitions that a later definition of the
 * same method in the same container replaces. visitElement runs both checks and keeps a per-flow
 * BitSet. After a dead instruction is reported, everything reachable from it is marked, so one
 * dead run usually yields a single problem. registerProblem then widens each reported element
 * through its enclosing expressions before passing it to the base visitor.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.deadcode;

import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.BitSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RControlFlow;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public class RubyDeadCodeVisitor extends RubyInspectionVisitor {
  public RubyDeadCodeVisitor(ProblemsHolder holder) {
    super(holder);
  }

  /**
   * A method with no symbol counts as an instance method; only a symbol typed CLASS_METHOD makes
   * it static.
   */
  private static boolean isStaticMethod(@NotNull RMethod method) {
    Symbol symbol = SymbolUtil.getSymbolByContainer(method);
    if (symbol == null) return false;
    Type type = symbol.getType();
    return type.equals(Type.CLASS_METHOD);
  }

  /**
   * Checks whether, starting at topElement within its parent, an alias or alias_method call
   * for topElement's name appears before bottomElement is reached.
   */
  private static boolean isThereIsAliasBetweenMethods(@NotNull RMethod topElement, @NotNull PsiElement bottomElement) {
    PsiElement container = topElement.getParent();
    int i = 0;
    // Locates topElement among its parent's children by identity; if it is not a direct child, no
    // alias is assumed.
    while (i < container.getChildren().length && container.getChildren()[i] != topElement) {i++;}
    if (i >= container.getChildren().length) return false;

    boolean result = false;
    // The scan starts at topElement itself and ends at bottomElement, so only aliases written
    // between the two definitions keep the earlier one alive.
    for (; i < container.getChildren().length; i++) {
      if (container.getChildren()[i] instanceof RAliasStatement) {
        RAliasStatement alias = (RAliasStatement)container.getChildren()[i];
        RPsiElement oldElement = alias.getPsiOldName();
        if (oldElement != null) {
          String methodName = oldElement.getText();
          if (methodName.equals(topElement.getName())) {
            result = true;
            break;
          }
        }
      }
      else if (container.getChildren()[i] instanceof RCallImpl) {
        RCallImpl call = (RCallImpl)container.getChildren()[i];
        String name = call.getCommand();
        // Only the second argument of a two-argument alias_method call is compared, by its text,
        // with the method name.
        if (name.equals("alias_method") && (call.getArguments().size() == 2)) {
          RPsiElement arg1 = call.getArguments().get(1);
          String methodName = RubyPsiUtil.getElementText(arg1);
          if (methodName != null && methodName.equals(topElement.getName())) {
            result = true;
            break;
          }
        }
      }
      else if (container.getChildren()[i] == bottomElement) break;
    }

    return result;
  }

  @Override
  public void visitElement(PsiElement element) {
    // Only scope holders carry a control flow to check; RMethod elements fall through to the
    // duplicate-definition check below as well.
    if (element instanceof ScopeHolder) {
      RControlFlow rControlFlow = ((ScopeHolder)element).getControlFlow();
      Instruction[] flow = rControlFlow.getInstructions();

      // Indexed by instruction number; bits set while handling one dead instruction suppress
      // reports for later instructions of the same flow.
      final BitSet reachable = new BitSet(flow.length);

      for (Instruction instruction : flow) {
        // Instructions with no element, or whose element merely holds other statements, are
        // skipped so the report lands on an inner statement rather than its wrapper.
        if (instruction.getElement() == null ||
            isStatementHolder(instruction.getElement())) {
          continue;
        }
        if (!rControlFlow.isReachable(instruction)) {

          if (reachable.get(instruction.num())) {
            continue;
          }

          // A dead break, return or next is still reported, but its successors are left unmarked,
          // so code after its jump target can be reported on its own.
          if (!isTransferControlInstruction(instruction)) {
            markAllReachableInstructions(flow, instruction.num(), reachable);
          }

          registerProblem(instruction.getElement(), RBundle.message("inspection.deadcode.unreachable.code"));
        }
      }
    }

    /* Walks the methods of the container from the last one upwards; an earlier method with the same name,
       the same static-ness, the same parent and the same selectors (and the same FQN for static methods)
       that is not aliased before this method is redefined is reported as unreachable.
    */

    if (element instanceof RMethod) {
      RMethod method = (RMethod)element;
      RContainer container = method.getParentContainer();
      assert (container != null);
      // Method definitions of the container, in the order the structure lists them.
      List<RMethod> list = RContainerUtil.selectElementsByType(container.getStructureElements(), RMethod.class);
      boolean methodFound = false;
      // Walking backwards means only definitions listed before the visited method are compared
      // with it, once methodFound is set.
      for (int i = list.size() - 1; i >= 0; i--) {
        ProgressManager.checkCanceled();
        RMethod possibleSameMethod = list.get(i);
        if (possibleSameMethod == method) {
          methodFound = true;
        }
        else if (methodFound){
          final boolean isStatic = isStaticMethod(method);
          // All conditions must hold for an earlier definition to count as replaced: same name,
          // same static-ness, same PSI parent, equal selector sets, equal FQN when static, and no
          // alias of it before the visited method.
          if (Comparing.equal(method.getName(), possibleSameMethod.getName()) &&
              isStatic == isStaticMethod(possibleSameMethod) &&
              (method.getParent()).equals(possibleSameMethod.getParent()) &&
              !hasDifferentSelectors(method, possibleSameMethod) &&
              (!isStatic || method.getFQN().equals(possibleSameMethod.getFQN()))&&
              !isThereIsAliasBetweenMethods(possibleSameMethod, method)
             ) {
            registerProblem(possibleSameMethod, RBundle.message("inspection.deadcode.unreachable.method"));
            // Only the nearest earlier duplicate is reported. For three definitions A, B, C of
            // foo, visiting C reports B, visiting B reports A, and visiting A reports nothing.
            return;
          }
        }
      }
    }
  }

  @Override
  protected void registerProblem(final PsiElement element, final String message) {
    // Widen the element to the outermost enclosing expression it fully starts or ends
    PsiElement actualElement = element;
    // Non-expression elements are reported exactly as given.
    if (element instanceof RExpression) {
      PsiElement addition = element.getParent();

      // A list of expressions is stepped over, so its parent is the candidate for widening.
      if (addition instanceof RListOfExpressions) {
        addition = addition.getParent();
      }

      // Widening stops at auxiliary statements. A binary expression is absorbed only when the
      // current element is its first child, and an assignment only when it is its last child. For
      // example, a dead x in x + y widens to the whole sum, while a dead y stays alone.
      while (addition instanceof RExpression && !isAuxiliaryStatement(addition) &&
             (!isLeftAssociative(addition) || actualElement == addition.getFirstChild()) &&
             (!isRightAssociative(addition) || actualElement == addition.getLastChild())
        ) {
        actualElement = addition;
        addition = actualElement.getParent();

        if (addition instanceof RListOfExpressions) {
          addition = addition.getParent();
        }
      }
    }

    super.registerProblem(actualElement, message);
  }

  private static boolean hasDifferentSelectors(final RMethod method,
                                               final RMethod possibleSameMethod) {
    Set<String> selectors = gatherMacRubySelectors(method);
    Set<String> otherSelectors = gatherMacRubySelectors(possibleSameMethod);
    // TreeSet equality ignores argument order; two methods without named arguments both give empty
    // sets and so never differ.
    return !selectors.equals(otherSelectors);
  }

  /**
   * Collects the names of named arguments only, so repeated names count once.
   */
  private static Set<String> gatherMacRubySelectors(final RMethod method) {
    Set<String> selectors = new TreeSet<String>();
    for (RArgument argument : method.getArguments()) {
      if (argument instanceof RNamedArgument) {
        selectors.add(((RNamedArgument)argument).getNameIdentifier().getName());
      }
    }
    return selectors;
  }

  /**
   * Elements that wrap other statements or operands; the unreachable check looks past them.
   */
  private static boolean isStatementHolder(@Nullable PsiElement element) {
    return isAuxiliaryStatement(element) || isLeftAssociative(element) || isRightAssociative(element);
  }

  private static boolean isAuxiliaryStatement(@Nullable PsiElement element) {
    return element instanceof RCompoundStatement || element instanceof RBodyStatement || element instanceof RCodeBlock
           || element instanceof RBlockCall || element instanceof RBlockStatement || element instanceof RGroupedExpression;
  }

  private static boolean isLeftAssociative(@Nullable PsiElement element) {
    return element instanceof RBinaryExpression;
  }

  private static boolean isRightAssociative(@Nullable PsiElement element) {
    return element instanceof RAssignmentExpression;
  }

  /*
  Break, return and next statements transfer control elsewhere, so the instructions following them
  are not marked from them.
  */
  private static boolean isTransferControlInstruction(@NotNull Instruction currentInstruction) {
    // Only the element's class is checked, not whether the jump targets anything reachable.
    return currentInstruction.getElement() instanceof RBreakStatement
           || currentInstruction.getElement() instanceof RReturnStatement
           || currentInstruction.getElement() instanceof RNextStatement;
  }

  /*
    Marks all instructions reachable from startInstructionNum, stopping at already marked ones.
   */
  private static void markAllReachableInstructions(@NotNull Instruction[] flow, int startInstructionNum, @NotNull final BitSet reachable) {
    ControlFlowUtil.process(
      flow,
      startInstructionNum,
      new Processor<Instruction>() {
        @Override
        public boolean process(final Instruction instruction) {
          // A new instruction is marked and the walk goes on through it; an instruction marked
          // earlier makes the processor return false.
          if (!reachable.get(instruction.num())) {
            reachable.set(instruction.num());
            return true;
          }

          return false;
        }
      }
    );
  }
}
