/*
 * Checks Ruby PSI for four things: control flow holders too big for type inference, parameters
 * that shadow an existing variable, redundant block-local variables, and local variables read with
 * no earlier read on a backward path. Each container visit (class, module, method, singleton
 * method, code block, file) runs checkControlFlowHolder first and then delegates to super. An
 * identifier visit also checks its scope holder, then analyses its declaration and its backward
 * control flow. The too-big check depends on the set that RubyScopesInspection.inspectionStarted
 * stores in the same session passed to the constructor.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.scopes;

import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.console.RubyLanguageConsole;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.WriteAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.BlockCallLocalVariableAccess;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyExpressionCodeFragment;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.InstructionGraphUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyScopesVisitor extends RubyInspectionVisitor {
  /**
   * Session whose user data holds the shared too-big holder set; without that set the assertion in
   * checkControlFlowHolder fails.
   */
  private final LocalInspectionToolSession mySession;

  public RubyScopesVisitor(@NotNull final ProblemsHolder holder, final LocalInspectionToolSession session) {
    super(holder);
    mySession = session;
  }

  public void visitRClass(final RClass rClass) {
    checkControlFlowHolder(rClass);
    super.visitRClass(rClass);
  }

  @Override
  public void visitRSingletonMethod(RSingletonMethod rsMethod) {
    checkControlFlowHolder(rsMethod);
    super.visitRSingletonMethod(rsMethod);
  }

  public void visitRMethod(final RMethod rMethod) {
    checkControlFlowHolder(rMethod);
    super.visitRMethod(rMethod);
  }

  public void visitRCodeBlock(final RCodeBlock codeBlock) {
    checkControlFlowHolder(codeBlock);
    super.visitRCodeBlock(codeBlock);
  }

  public void visitRModule(final RModule rModule) {
    checkControlFlowHolder(rModule);
    super.visitRModule(rModule);
  }

  public void visitRFile(final RFile rFile) {
    checkControlFlowHolder(rFile);
    super.visitRFile(rFile);
  }

  public void visitRIdentifier(final RIdentifier rIdentifier) {
    ProgressManager.checkCanceled();
    // Expression code fragments and console input are skipped entirely, so none of the checks
    // below apply there.
    if (rIdentifier.getContainingFile() instanceof RubyExpressionCodeFragment) return;
    if (RubyLanguageConsole.isInLanguageConsole(rIdentifier)) return;

    final ScopeHolder owner = ScopeUtil.findScopeHolder(rIdentifier);
    if (null == owner) {
      return;
    }

    final Scope scope = owner.getScope();

    final String name = rIdentifier.getName();
    if (null == name) {
      return;
    }

    // The owner is checked here as well; duplicates are harmless because the session set
    // suppresses a second report.
    checkControlFlowHolder(owner);

    // RIdentifier can be a parameter declaration (e.g. x in <<def foo(x)>>)
    if (rIdentifier.isParameterDeclaration()) {
      // Additional check for block-local variables
      final Access access = UsageAnalyzer.createUsageAccess(rIdentifier);
      // Only parameters that the analyzer treats as in scope are checked; a
      // BlockCallLocalVariableAccess marks a block-local declaration.
      if (UsageAnalyzer.isParameterInScope(rIdentifier)) {
        boolean blockLocalDeclaration = access instanceof BlockCallLocalVariableAccess;
        // Check if the variable already exists in the current scope
        boolean shadowingFound = false;
        ScopeVariable scopeVariable = scope.getDeclaredVariable(rIdentifier, name);
        ScopeVariable outerScopeVariable = scope.getOuterScopeVariables().get(name);
        // Example: if the name is already declared in this scope as a non-parameter, the parameter
        // shadows it; if it is declared as a method parameter, shadowing counts only when an
        // outer-scope variable of that name also exists.
        if (scopeVariable != null) {
          if (scopeVariable.getType() == Type.METHOD_PARAMETER) {
            // There is already method argument with such name
            if (outerScopeVariable != null) {
              // Block-local declarations are never reported as shadowing, but still set
              // shadowingFound so they are not called redundant.
              if (!blockLocalDeclaration) {
              registerProblem(rIdentifier, RBundle.message("inspection.scopes.parameter.shadows.outer", name));
              }
              shadowingFound = true;
            }
          } else {
            if (!blockLocalDeclaration) {
            registerProblem(rIdentifier, RBundle.message("inspection.scopes.parameter.shadows.outer", name));
            }
            shadowingFound = true;
          }
        }
        // A block-local variable that shadows nothing is reported as redundant.
        if (blockLocalDeclaration && !shadowingFound) {
          registerProblem(rIdentifier, RBundle.message("inspection.scopes.redundant.block.local.variable", name));
        }
      }
    }

    final ScopeVariable scopeVariable = rIdentifier.getScopeVariable();

    // Only local variables are checked, and only when they have no scope variable or it does not
    // report isSet().
    if (rIdentifier.isLocalVariable() && !(scopeVariable != null && scopeVariable.isSet())) {
      // Look through all instructions before current element
      final Ref<Boolean> readAccessSeen = new Ref<Boolean>(false);

      final Instruction[] instructions = owner.getControlFlow().getInstructions();
      // A result of -1 means the identifier has no instruction; the walk is skipped, the flag
      // stays false and the warning is issued.
      final int number = ControlFlowUtil.findInstructionNumberByElement(instructions, rIdentifier);
      if (number != -1) {
        // Walks the instructions backwards from the identifier, looking only at read/write
        // instructions with the same name.
        ControlFlowUtil.iteratePrev(number, instructions, new Function<Instruction, ControlFlowUtil.Operation>() {
          public ControlFlowUtil.Operation fun(final Instruction instruction) {
            // The identifier's own instruction is passed over so that it does not count as its own
            // earlier read.
            if (instruction.num() == number) return ControlFlowUtil.Operation.NEXT;
            if (instruction instanceof ReadWriteInstruction) {
              final ReadWriteInstruction rwInst = (ReadWriteInstruction)instruction;
              if (name.equals(rwInst.getName())){
                // A same-named access bound to a different scope variable belongs to another
                // variable, so the search stops there.
                if (scope.getDeclaredVariable(rwInst.getElement(), name) != scopeVariable) return ControlFlowUtil.Operation.BREAK;
                // A write to the same variable ends this path without setting the flag.
                if (rwInst.getAccess() instanceof WriteAccess) return ControlFlowUtil.Operation.CONTINUE;
                // A read of the same variable on a backward path silences the warning and stops
                // the search.
                readAccessSeen.set(true);
                return ControlFlowUtil.Operation.BREAK;
              }
            }
            return ControlFlowUtil.Operation.NEXT;
          } 
        });
      }
      // The warning is issued whenever the flag is still false, so paths that end in a write or
      // reach the start without any read still produce it.
      if (readAccessSeen.get()) return;

      registerProblem(rIdentifier, RBundle.message("inspection.scopes.uninitialized.local.variable", name));
    }
  }

  private void checkControlFlowHolder(@NotNull final ControlFlowHolder owner) {
    // Only holders whose instruction graph TypeInferenceContext judges too big are reported.
    if (TypeInferenceContext.isTooBigForTypeInference(InstructionGraphUtil.getInstructionGraph(owner))) {
      final Set<ControlFlowHolder> tooBigHolders = mySession.getUserData(RubyScopesInspection.TOO_BIG_CONTROL_FLOW_HOLDERS);
      assert tooBigHolders != null : "No too big control flow set found, please check that inspection " +
                                     this.getClass().getName() +
                                     " creates it in sessionStarted using createTooBigControlFlowHoldersSet()";
      // The holder was already reported in this session, so it is not reported again.
      if (tooBigHolders.contains(owner)) {
        return;
      }
      // Containers are anchored on their name element, and other holders on their navigation
      // element.
      PsiElement element = owner instanceof RContainerBase ? ((RContainerBase)owner).getNameElement() : owner.getNavigationElement();
      // Do-blocks get a message without a name; other holders have their getName() inserted.
      final String message = owner instanceof RDoCodeBlock ? RBundle
          .message("inspection.scopes.doblock.too.big.for.type.inference") : RBundle
          .message("inspection.scopes.too.big.for.type.inference", owner.getName());
      // For a do-block element the warning is placed on its first child rather than on the whole
      // block.
      element = element instanceof RDoCodeBlock ? element.getFirstChild() : element;
      registerProblem(element, message, ProblemHighlightType.WEAK_WARNING);
      // The holder is recorded only after it is reported, so later visits to the same holder in
      // this session return early.
      tooBigHolders.add(owner);
    }
  }
}
