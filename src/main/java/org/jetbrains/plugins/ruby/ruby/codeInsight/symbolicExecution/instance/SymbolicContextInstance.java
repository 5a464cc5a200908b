/*
 * Runs the per-instruction step of a symbolic execution over a Ruby control-flow graph, where each
 * instruction updates a SymbolicExecutionContext that holds local memory plus components supplied
 * by a subclass. fun inspects each instruction. Compound statements get an expression built from
 * their predecessors or from a default. Assignments write their value's expression into local
 * memory and also record it on the target element. Parameter accesses seed locals for default,
 * hash and array arguments. initialContext creates contexts, copy duplicates them and join merges
 * them, and every expression is read or recorded through the shared provider held by the base
 * class.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.MutableLocalMemoryImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicContextComponent;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionContextImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProviderImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.AssignAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public abstract class SymbolicContextInstance extends SymbolicProviderInstance<SymbolicExecutionContext> {

  public SymbolicContextInstance(@NotNull SymbolicExpressionProvider symbolicExpressionProvider) {
    super(symbolicExpressionProvider);
  }

  /**
   * The merged result comes only from the left context's own join with the right one.
   */
  @Override
  @NotNull
  public SymbolicExecutionContext join(@NotNull SymbolicExecutionContext lhs, @NotNull SymbolicExecutionContext rhs,
                                       @NotNull SymbolicExpressionProvider methodContext) {
    return lhs.join(rhs);
  }

  /**
   * The compound-statement check and the read/write check are independent, so one instruction can
   * go through both.
   */
  @Override
  public void fun(SymbolicExecutionContext context, SymbolicExpressionProvider methodContext, Instruction instruction) {
    PsiElement element = instruction.getElement();
    if (element instanceof RCompoundStatement) {
      analyzeCompoundStatement(context, instruction, (RCompoundStatement)element);
    }

    if (instruction instanceof ReadWriteInstruction) {
      Access access = ((ReadWriteInstruction)instruction).getAccess();
      if (access instanceof AssignAccess) {
        processAssignAccess(context, ((ReadWriteInstruction)instruction), (AssignAccess)access);
      }
      if (access instanceof ParameterAccess) {
        // The argument is found from the accessed element and may be null, which processArgument
        // ignores.
        processArgument(RArgumentNavigator.getByRPsiElement(access.getElement()), context);
      }
    }
  }

  @Override
  @NotNull
  public SymbolicExecutionContext copy(@NotNull SymbolicExecutionContext context) {
    return context.copy();
  }

  @Override
  @NotNull
  public SymbolicExecutionContext initialContext() {
    // createComponents is called once for each initial context, and each context gets its own
    // local memory backed by the shared provider.
    return new SymbolicExecutionContextImpl(new MutableLocalMemoryImpl(mySymbolicExpressionProvider), createComponents());
  }

  @NotNull
  protected abstract List<SymbolicContextComponent> createComponents();

  private void processAssignAccess(@NotNull SymbolicExecutionContext context,
                                   @NotNull ReadWriteInstruction instruction,
                                   @NotNull AssignAccess access) {
    // An assignment with no value expression changes nothing. Otherwise the value is evaluated
    // against the current context before memory is written.
    if (access.getValue() != null) {
      SymbolicExpression expression = mySymbolicExpressionProvider.getSymbolicExpression(access.getValue(), context);
      context.getLocalMemory().writeLocalValue(instruction.getName(), expression);
      // Records the same expression on the assigned element so later lookups of that element see
      // it; a target that is not an RPsiElement only updates local memory.
      if (instruction.getElement() instanceof RPsiElement) {
        mySymbolicExpressionProvider.setSymbolicExpression((RPsiElement)instruction.getElement(), expression);
      }
    }
  }

  /**
   * Seeds local memory for a parameter. A default value is evaluated as an expression, hash and
   * array parameters get a typed expression for Hash or Array, and any other argument type leaves
   * memory untouched.
   */
  private void processArgument(@Nullable RArgument argument, @NotNull SymbolicExecutionContext context) {
    if (argument == null) {
      return;
    }
    //noinspection EnumSwitchStatementWhichMissesCases
    switch (argument.getType()) {
      case PREDEFINED:
        if (argument.getValue() != null) {
          context.getLocalMemory().writeLocalValue(argument.getName(),
                                                   mySymbolicExpressionProvider.getSymbolicExpression(argument.getValue(), context));
        }
        break;
      case HASH:
        context.getLocalMemory().writeLocalValue(argument.getName(),
                                                 mySymbolicExpressionProvider
                                                   .createTypedSymbolicExpression(SerializableTypeUtil.createFullyQualifiedType("Hash")));
        break;
      case ARRAY:
        context.getLocalMemory().writeLocalValue(argument.getName(),
                                                 mySymbolicExpressionProvider
                                                   .createTypedSymbolicExpression(SerializableTypeUtil.createFullyQualifiedType("Array")));
        break;
    }
  }

  private void analyzeCompoundStatement(@NotNull SymbolicExecutionContext context,
                                        @NotNull Instruction instruction,
                                        @NotNull RCompoundStatement statement) {
    SymbolicExpression symbolicExpression;
    // A non-empty statement takes its value from the control-flow predecessors of this
    // instruction.
    if (statement.getStatements().size() > 0) {
      // Each predecessor's element is cast to RPsiElement, and those with no element are dropped
      // before their expressions are looked up.
      List<SymbolicExpression> predecessors = instruction.allPred()
        .stream()
        .map(it -> ((RPsiElement)it.getElement()))
        .filter(Objects::nonNull)
        .map(it -> mySymbolicExpressionProvider.getSymbolicExpression(it, context))
        .collect(Collectors.toList());


      // One predecessor is reused as is. Zero or several, for example the two ends of an if/else,
      // go to createMergedSymbolicExpression.
      symbolicExpression = predecessors.size() == 1 ? predecessors.get(0)
                                                    : mySymbolicExpressionProvider.createMergedSymbolicExpression(predecessors);
    }
    else {
      // An empty statement's value depends on its nearest container: the body of a method, file,
      // class or code block gets the empty-method marker, and anything else evaluates to nil.
      RContainer parentContainer = RubyPsiUtil.getParentContainer(statement);
      if (parentContainer instanceof RMethod ||
          parentContainer instanceof RFile ||
          parentContainer instanceof RClass ||
          parentContainer instanceof RCodeBlock) {
        symbolicExpression = SymbolicExpressionProviderImpl.EMPTY_METHOD_SYMBOLIC_EXPRESSION;
      }
      else {
        symbolicExpression = mySymbolicExpressionProvider.getNilSymbolicExpression();
      }
    }
    // Stored on the statement itself so later lookups of the compound statement return this value.
    mySymbolicExpressionProvider.setSymbolicExpression(statement, symbolicExpression);
  }
}
