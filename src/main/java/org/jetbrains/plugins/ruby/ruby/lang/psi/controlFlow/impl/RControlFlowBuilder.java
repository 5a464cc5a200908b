/*
 * Builds the control-flow graph of a Ruby scope by walking its PSI tree and feeding instructions
 * into one IntelliJ ControlFlowBuilder. Most visit methods visit an element's operands or children
 * first and then start a node for the element itself, so instructions come out in evaluation order
 * and each is linked from the builder's previous instruction. Branching constructs such as if,
 * unless, loops, case, boolean operators and begin/rescue/ensure save and reset that previous
 * instruction for each branch, add conditional instructions, and join the branches again at a node
 * for the whole construct. Jumps such as return, break, next, redo, retry, raise and exit are
 * recorded as pending edges, and the enclosing construct later routes them in its processPending
 * callback. The builder and the pattern-matching case field are mutable state shared by every
 * visit.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl;

import com.intellij.codeInsight.controlflow.ConditionalInstruction;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.impl.ConditionalInstructionImpl;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RControlFlow;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.AssignAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.AssignAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby27.impl.PatternMatchingAccessImpl;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RFloatConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RIntegerConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStrings;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.RaiseInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.ReadWriteInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.ReturnInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.RaiseInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReturnInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RAltPattern;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RArrayPattern;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RGuardedPatternBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RHashPattern;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RPatternVarRef;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RVariableBind;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubySystemCallVisitor;

/**
 * @noinspection UnusedDeclaration
 */
public class RControlFlowBuilder extends RubySystemCallVisitor {

  /**
   * Used in one place: to report a jump into a block call whose parameter instructions have no
   * successors.
   */
  private static final Logger LOG = Logger.getInstance(RControlFlowBuilder.class);

  /**
   * Call types of raise-like names found to be assigned or used as parameters. Once a call type is
   * recorded here, later elements with that call type are never treated as raise calls for the
   * rest of this builder's life.
   */
  private final Set<RubyCallType> userRedefinedIdentifiers = new HashSet<>();

  /**
   * Holds the instruction list, the current tail (prevInstruction), instructionCount and the
   * pending edges; every visit method reads and changes it.
   */
  private final ControlFlowBuilder myBuilder = new ControlFlowBuilder();
  /**
   * Non-null only while the pattern of a pattern-matching when clause is visited, so identifiers
   * inside it get pattern-matching accesses. Hash-pattern keys, guard conditions and pinned
   * variables clear it and restore it afterwards.
   */
  @Nullable private RWhenCase myPatternMatchingCase = null;

  /**
   * Runs the builder over the owner with this visitor as the walker and wraps the instruction list
   * it produces.
   */
  public RControlFlow buildControlFlow(@NotNull final ControlFlowHolder owner) {
    return new RControlFlowImpl(myBuilder.build(this, owner).getInstructions());
  }

  @Nullable
  public static RPsiElement getControlFlowNodeElement(PsiElement psiElement) {
    // Starts at the covering Ruby element and climbs parent by parent to the first element of a
    // kind this builder gives instructions to; returns null if it reaches the root without a
    // match.
    PsiElement element = RubyPsiUtil.getCoveringRPsiElement(psiElement);
    while (element != null) {
      // Identifiers match only when they are not explicit calls, so an explicit call climbs on to
      // its RCall or enclosing statement. Any element whose parent is a compound statement
      // matches, so inside a statement list the climb stops at the statement at the latest.
      if (element instanceof RIdentifier && !RubyPsiUtil.isExplicitCall((RIdentifier)element) ||
          element instanceof RField ||
          element instanceof RNumberedParameter ||
          element.getParent() instanceof RCompoundStatement ||
          element instanceof RCompoundStatement ||
          element instanceof RBodyStatement ||
          element instanceof RCall ||
          element instanceof RAssignmentExpression ||
          element instanceof RBinaryExpression ||
          element instanceof RRescueModStatement ||
          element instanceof RConditionalStatement ||
          element instanceof RLoopStatement ||
          element instanceof RCaseStatement ||
          element instanceof RBreakStatement ||
          element instanceof RNextStatement ||
          element instanceof RReturnStatement ||
          element instanceof RRedoStatement) {
        return (RPsiElement)element;
      }
      element = element.getParent();
    }
    return null;
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    // Classes, methods and blocks are separate scopes: their bodies are not entered here. Only the
    // parts evaluated in the enclosing scope are visited: the superclass expression, the object of
    // `class << obj`, and the receiver of `def obj.m`.
    if (element instanceof ScopeHolder) {
      if (element instanceof RClass) {
        final RSuperClass superClass = ((RClass)element).getPsiSuperClass();
        if (superClass != null) { superClass.acceptChildren(this); }
      }
      if (element instanceof RObjectClass) {
        final RClassObject object = ((RObjectClass)element).getObject();
        if (object != null) { object.acceptChildren(this); }
      }
      if (element instanceof RSingletonMethod) {
        final RClassObject object = ((RSingletonMethod)element).getClassObject();
        if (object != null) { object.acceptChildren(this); }
      }
      // A code block becomes one opaque node in the outer flow; its body is never visited from
      // here.
      if (element instanceof RCodeBlock) { myBuilder.startNode(element); }
      return;
    }
    // Elements under completion and direct statements of a compound statement get their own node
    // after their children, so each statement is a separate point in the flow. Other elements with
    // no dedicated visit method pass the visit to their children and add no node of their own.
    if (element instanceof RPsiElement &&
        (element.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) !=null || element.getParent() instanceof RCompoundStatement)) {
      element.acceptChildren(this);
      myBuilder.startNode(element);
    } else {
      element.acceptChildren(this);
    }
  }

  @Override
  public void visitRCompoundStatement(RCompoundStatement rCompoundStatement) {
    // The node for the whole statement list comes after the last statement. Branch visitors read
    // the tail right after this call as the branch's end, so a branch always ends on a real
    // instruction unless its flow was cut.
    visitStatements(rCompoundStatement);
    myBuilder.startNode(rCompoundStatement);
  }

  /**
   * Statements are visited strictly in source order; each one links from the previous statement's
   * tail.
   */
  private void visitStatements(RCompoundStatement rCompoundStatement) {
    for (RPsiElement statement : rCompoundStatement.getStatements()) {
      statement.accept(this);
    }
  }

  @Override
  public void visitRReturnStatement(RReturnStatement rReturnStatement) {
    // The returned values are evaluated before the return instruction, so reads in `return x + 1`
    // come before it.
    for (RPsiElement element : rReturnStatement.getReturnValues()) {
      element.accept(this);
    }
    final ReturnInstruction instruction = new ReturnInstructionImpl(myBuilder, rReturnStatement);
    // The return is left pending with no scope so that no loop or condition claims it, and the
    // flow is cut so the next statement is not linked from it. An enclosing begin with an ensure
    // block reroutes it through the ensure (see visitRBodyStatement).
    myBuilder.addNodeAndCheckPending(instruction);
    myBuilder.addPendingEdge(null, instruction);
    myBuilder.flowAbrupted();
  }

  @Override
  public void visitRBlockCall(RBlockCall blockCall) {
    // The receiver and arguments of the call are visited first, and the call's last instruction is
    // remembered for the bypass edge below.
    final RPossibleCall call = blockCall.getCall();
    // The call
    call.accept(this);
    final Instruction callInstruction = myBuilder.prevInstruction;

    // Visit block and block call
    final RCodeBlock block = blockCall.getBlock();
    // The block gets a single node, followed by a node for the whole block call.
    myBuilder.startNode(block);
    final Instruction blockCallInstruction = myBuilder.startNode(blockCall);

    // For a call that is not an infinite loop, an extra edge from the call to the block-call node
    // lets the flow reach it without passing through the block node. For an infinite loop the only
    // path goes through the block.
    boolean isFiniteLoop = !RubyPsiUtil.isInfiniteLoop(blockCall);
    if (isFiniteLoop) {
      myBuilder.addEdge(callInstruction, blockCallInstruction);
    }
  }

  @Override
  public void visitRReference(@NotNull RReference reference) {
    // The receiver is evaluated before the reference, as in `a.b` or `A::B`.
    if (reference.getReceiver() != null) {
      reference.getReceiver().accept(this);
    }
    // When we visit a constant reference, create a usage that is an assignment (if present)
    if (reference instanceof RColonReference) {
      final RPsiElement referenceValue = reference.getValue();
      if (referenceValue instanceof RConstant) {
        addConstantAssignmentInstructionIfPresent((RConstant)referenceValue,
                                                  RAssignmentExpressionNavigator.getAssignmentByLeftPart(reference));
      }
    }
    myBuilder.startNode(reference);
  }

  @Override
  public void visitRAssocList(RAssocList rAssocList) {
    // Each association in the list is evaluated in order before the list node.
    rAssocList.getElements().forEach(it -> it.accept(this));
    myBuilder.startNode(rAssocList);
  }

  @Override
  public void visitRCall(@NotNull RCall call) {
    // The command is visited before the arguments, and both come before the call instruction
    // itself.
    call.getPsiCommand().accept(this);
    call.getCallArguments().accept(this);
    final boolean isRaiseCall = RubyCallTypes.isRaiseCall(call);
    // Raise calls get a RaiseInstructionImpl so that begin/rescue handling can recognise them by
    // type.
    Instruction instruction = isRaiseCall
                              ? new RaiseInstructionImpl(myBuilder, call)
                              : new InstructionImpl(myBuilder, call);
    myBuilder.addNodeAndCheckPending(instruction);
    // A raise is routed by visitRRaise. An exit call ends the flow like a return: pending with no
    // scope, and the next statement is not linked from it.
    if (isRaiseCall) {
      visitRRaise(call);
    } else if (RubyPsiUtil.isExit(call)) {
      myBuilder.addPendingEdge(null, instruction);
      myBuilder.flowAbrupted();
    }
  }

  @Override
  public void visitRAssignmentExpression(RAssignmentExpression assignmentExpression) {
    //add assignment instruction
    final RPsiElement value = assignmentExpression.getValue();
    if (value != null) value.accept(this);
    final RPsiElement object = assignmentExpression.getObject();
    object.accept(this);
    myBuilder.startNode(assignmentExpression);
  }

  @Override
  public void visitRSelfAssignmentExpression(RSelfAssignmentExpression selfAssignmentExpression) {
    // For `a ||= v` and `a &&= v` the target is tested first. Both a true and a false conditional
    // instruction hang off the current tail. For &&= the value is reached from the true one and
    // the false one skips it; for ||= the value is reached from the false one and the true one
    // skips it. Other operators, such as +=, just visit the value and then the target.
    final RPsiElement value = selfAssignmentExpression.getValue();

    final RPsiElement object = selfAssignmentExpression.getObject();
    ConditionalInstruction trueInstruction = null;
    ConditionalInstruction falseInstruction = null;

    //&&= and ||= are a special case
    if (selfAssignmentExpression.getOperationType() == RubyTokenTypes.tOR_OP_ASGN ||
        selfAssignmentExpression.getOperationType() == RubyTokenTypes.tAND_OP_ASGN) {
      trueInstruction = new ConditionalInstructionImpl(myBuilder, null, object, true);
      falseInstruction = new ConditionalInstructionImpl(myBuilder, null, object, false);

      // Restoring the tail between the two addNode calls makes both conditional instructions
      // successors of the same instruction instead of chaining true into false.
      Instruction prev = myBuilder.prevInstruction;
      myBuilder.addNode(trueInstruction);
      myBuilder.prevInstruction = prev;
      myBuilder.addNode(falseInstruction);

      // After the second addNode the tail is the false instruction, which is already right for
      // ||=; only &&= has to switch to the true instruction.
      if (selfAssignmentExpression.getOperationType() == RubyTokenTypes.tAND_OP_ASGN) {
        myBuilder.prevInstruction = trueInstruction;
      }
    }

    if (value != null) value.accept(this);

    // The branch that skips the value is left pending, scoped to the value expression, and it is
    // joined further on in the flow. Operators other than &&= and ||= add no pending edge.
    if (selfAssignmentExpression.getOperationType() == RubyTokenTypes.tAND_OP_ASGN) {
      myBuilder.addPendingEdge(value, falseInstruction);
    } else if (selfAssignmentExpression.getOperationType() == RubyTokenTypes.tOR_OP_ASGN) {
      myBuilder.addPendingEdge(value, trueInstruction);
    }

    // The target is visited after the value in every case, so the write comes last, just before
    // the node for the whole expression.
    object.accept(this);
    myBuilder.startNode(selfAssignmentExpression);
  }

  @Override
  public void visitRMultiAssignmentExpression(RMultiAssignmentExpression multiAssignmentExpression) {
    // A multiple assignment is handled as a plain assignment: all values first, then the left-hand
    // side, then one node.
    visitRAssignmentExpression(multiAssignmentExpression);
  }

  @Override
  public void visitRIntegerConstant(@NotNull RIntegerConstant rIntegerConstant) {
    // Literals with nothing to evaluate inside, such as numbers, plain strings, pseudo-constants
    // and non-interpolated word lists, each get a single node.
    myBuilder.startNode(rIntegerConstant);
  }

  @Override
  public void visitRFloatConstant(@NotNull RFloatConstant rFloatConstant) {
    myBuilder.startNode(rFloatConstant);
  }

  @Override
  public void visitRStringLiteral(@NotNull RStringLiteral rStringLiteral) {
    myBuilder.startNode(rStringLiteral);
  }

  @Override
  public void visitRDStringLiteral(@NotNull RStringLiteral rDStringLiteral) {
    // In an interpolated string each `#{...}` substitution is evaluated left to right before the
    // string's own node.
    for (RExpressionSubstitution substitution : rDStringLiteral.getExpressionSubstitutions()) {
      substitution.accept(this);
    }
    myBuilder.startNode(rDStringLiteral);
  }

  @Override
  public void visitRStrings(@NotNull RStrings rStrings) {
    // In adjacent string literals, each part is visited in order before the node for the whole.
    for (RStringLiteral literal : rStrings.getElements()) {
      literal.accept(this);
    }
    myBuilder.startNode(rStrings);
  }

  @Override
  public void visitRSymbol(RSymbol rSymbol) {
    // The symbol's content is visited first, so that interpolations inside the symbol come before
    // its node.
    rSymbol.getContent().accept(this);
    myBuilder.startNode(rSymbol);
  }

  @Override
  public void visitRSymbols(@NotNull RWords rSymbols) {
    myBuilder.startNode(rSymbols);
  }

  @Override
  public void visitRDSymbols(@NotNull RWords rdSymbols) {
    // Interpolated symbol and word lists evaluate their substitutions before the list node, just
    // as interpolated strings do.
    for (RExpressionSubstitution substitution : rdSymbols.getExpressionSubstitutions()) {
      substitution.accept(this);
    }
    myBuilder.startNode(rdSymbols);
  }

  @Override
  public void visitRWords(@NotNull RWords words) {
    myBuilder.startNode(words);
  }

  @Override
  public void visitRDWords(@NotNull RWords words) {
    for (RExpressionSubstitution substitution : words.getExpressionSubstitutions()) {
      substitution.accept(this);
    }
    myBuilder.startNode(words);
  }

  @Override
  public void visitRUnaryExpression(RUnaryExpression unaryExpression) {
    // The operand is visited when present, so an unfinished unary expression still gets its own
    // node.
    final RPsiElement element = unaryExpression.getElement();
    if (element != null) {
      element.accept(this);
    }
    myBuilder.startNode(unaryExpression);
  }

  @Override
  public void visitRPseudoConstant(RPseudoConstant rPseudoConstant) {
    myBuilder.startNode(rPseudoConstant);
  }

  @Override
  public void visitRBinaryExpression(RBinaryExpression rBinaryExpression) {
    // The left operand is visited before the right one; a missing right operand leaves only the
    // left one and the expression node.
    final RPsiElement leftOperand = rBinaryExpression.getLeftOperand();
    leftOperand.accept(this);
    final RPsiElement rightOperand = rBinaryExpression.getRightOperand();
    if (rightOperand != null) {
      rightOperand.accept(this);
    }
    myBuilder.startNode(rBinaryExpression);
  }

  @Override
  public void visitRBoolBinExpression(RBoolBinExpression rBinaryExpression) {
    // For `a && b` and `a || b`, conditional instructions are added after the left operand. An
    // and-expression (`&&` or `and`) goes on to the right operand from the true instruction and
    // leaves the false one pending; an or-expression does the opposite.
    final IElementType operationType = rBinaryExpression.getOperationType();
    final RPsiElement leftOperand = rBinaryExpression.getLeftOperand();
    leftOperand.accept(this);

    final boolean booleanAndExpression = operationType == RubyTokenTypes.tAND || operationType == RubyTokenTypes.kAND;

    // Trailing nodes of nested boolean expressions are skipped so that the test refers to an
    // operand. In `a && b && c`, parsed as `(a && b) && c`, the list ends with a, T, F, b,
    // inner-&& when the outer expression runs, so the skip lands on b's instruction.
    final Instruction lastInstructionInBinaryExpression = findLastNonBoolBinInstruction();
    PsiElement lastInstructionElement = lastInstructionInBinaryExpression.getElement();
    final ConditionalInstruction trueInstruction = new ConditionalInstructionImpl(myBuilder, null, lastInstructionElement, true);
    final ConditionalInstruction falseInstruction = new ConditionalInstructionImpl(myBuilder, null, lastInstructionElement, false);

    // Connect the conditional instruction from the last instruction
    Instruction prev = myBuilder.prevInstruction;
    myBuilder.addNode(trueInstruction);
    myBuilder.prevInstruction = prev;
    myBuilder.addNode(falseInstruction);

    if (booleanAndExpression) {
      myBuilder.prevInstruction = trueInstruction;
      myBuilder.addPendingEdge(rBinaryExpression, falseInstruction); // exit if first expression is false
    } else {
      myBuilder.prevInstruction = falseInstruction;
      myBuilder.addPendingEdge(rBinaryExpression, trueInstruction); // exit if first operand is true
    }

    final RPsiElement rightOperand = rBinaryExpression.getRightOperand();
    // Before the right operand, pending edges scoped to a nested expression with the same operator
    // are rescoped to this one, so in `a && b && c` a false a exits the whole chain rather than
    // only the inner `a && b`.
    final List<Pair<PsiElement, Instruction>> instructionsNotToBeLinked = new ArrayList<>();
    if (rightOperand != null) {
      myBuilder.processPending(
        (pendingScope, instruction) -> {
          if (pendingScope instanceof RBinaryExpression &&
              ((RBinaryExpression)pendingScope).getOperationType() == rBinaryExpression.getOperationType()) {
            myBuilder.addPendingEdge(rBinaryExpression, instruction); // exit if first expression is false
          }
          else {
            myBuilder.addPendingEdge(pendingScope, instruction);
          }
        });
      rightOperand.accept(this);
      // After the right operand, pending edges scoped to any binary expression are set aside and
      // re-added only after this expression's node is started, so starting that node cannot
      // consume the short-circuit exits. processPending hands over every pending edge, so each one
      // is either re-added or set aside.
      myBuilder.processPending((pendingScope, instruction) -> {
        if (pendingScope instanceof RBinaryExpression) {
          instructionsNotToBeLinked.add(new Pair<>(pendingScope, instruction));
        }
        else {
          myBuilder.addPendingEdge(pendingScope, instruction);
        }
      });
    }
    myBuilder.startNode(rBinaryExpression);

    for (Pair<PsiElement, Instruction> pair : instructionsNotToBeLinked) {
      myBuilder.addPendingEdge(pair.first, pair.second);
    }
  }

  @Override
  public void visitRRescueModStatement(RRescueModStatement rRescueModStatement) {
    // In `stmt rescue fallback` the fallback is visited after the statement. The extra edge from
    // the statement's last instruction to the node gives the path on which the fallback does not
    // run.
    final RPsiElement statement = rRescueModStatement.getStatement();
    statement.accept(this);
    final Instruction lastStatementInstruction = myBuilder.prevInstruction;
    final RPsiElement rescueStatement = rRescueModStatement.getRescueStatement();
    if (rescueStatement != null) {
      rescueStatement.accept(this);
    }
    final Instruction instruction = myBuilder.startNode(rRescueModStatement);
    myBuilder.addEdge(lastStatementInstruction, instruction);
  }

  @Override
  public void visitRArgument(RArgument argument) {
    // Default values are evaluated only for optional (predefined) and named arguments, and before
    // the parameter's identifier, so `def m(a = b)` reads b before it writes a.
    if ((argument.getType() == ArgumentInfo.Type.PREDEFINED || argument.getType() == ArgumentInfo.Type.NAMED) &&
        argument.getValue() != null) {
      argument.getValue().accept(this);
    }
    if (argument.getIdentifier() != null) {
      argument.getIdentifier().accept(this);
    }
  }

  @Override
  public void visitRFid(RFid rFid) {
    // A bare method name such as `exit` ends the flow just as an exit call does: pending with no
    // scope, and the flow is cut.
    final Instruction instruction = myBuilder.startNode(rFid);
    if (RubyPsiUtil.isExit(rFid)) {
      myBuilder.addPendingEdge(null, instruction);
      myBuilder.flowAbrupted();
    }
  }

  @Override
  public void visitRArray(RArray array) {
    // Array elements are evaluated in order before the array node.
    for (RPsiElement element : array.getElements()) {
      element.accept(this);
    }
    myBuilder.startNode(array);
  }

  @Override
  public void visitRArrayIndexing(RArrayIndexing arrayIndexing) {
    // The receiver is evaluated first, then each index in order, as in `a[i, j]`.
    if (arrayIndexing.getReceiver() != null) {
      arrayIndexing.getReceiver().accept(this);
    }
    for (PsiElement element : arrayIndexing.getIndexes()) {
      element.accept(this);
    }
    myBuilder.startNode(arrayIndexing);
  }

  @Override
  public void visitRIdentifier(RIdentifier rIdentifier) {
    // An identifier gets an instruction when it is under completion, when it is not an explicit
    // call (a variable-like name), or when it is the call of a block call. Other explicit calls
    // get no instruction here.
    if (rIdentifier.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED)!=null ||
        !RubyPsiUtil.isExplicitCall(rIdentifier) ||
        RBlockCallNavigator.getByCall(rIdentifier) != null) {

      Instruction instruction;

      boolean isRaiseCall = isRaiseOrFailCall(rIdentifier);
      if (isRaiseCall) {
        instruction = new RaiseInstructionImpl(myBuilder, rIdentifier);
      } else {

        // The field is copied into a local because getAccess runs later, after visitRCaseStatement
        // has set the field back to null; the anonymous instruction keeps the clause it was
        // created in.
        RWhenCase patternMatchingCase = myPatternMatchingCase;

        if (patternMatchingCase != null) {
          // Inside a pattern the access is a pattern-matching access bound to the when clause.
          // Elsewhere UsageAnalyzer decides the kind of access, and it does so only when getAccess
          // is first called.
          instruction = new ReadWriteInstructionImpl(myBuilder, rIdentifier, rIdentifier.getName()) {
            @Override
            public Access getAccess() {
              return new PatternMatchingAccessImpl(rIdentifier, patternMatchingCase);
            }
          };
        } else {
          instruction = new ReadWriteInstructionImpl(myBuilder, rIdentifier, rIdentifier.getName()) {
            @Override
            public Access getAccess() {
              return UsageAnalyzer.createUsageAccess(rIdentifier);
            }
          };
        }
      }

      // A raise-or-fail name is routed by visitRRaise; an exit name ends the flow like a return.
      myBuilder.addNodeAndCheckPending(instruction);
      if (isRaiseCall) {
        visitRRaise(rIdentifier);
      } else if (RubyPsiUtil.isExit(rIdentifier)) {
        myBuilder.addPendingEdge(null, instruction);
        myBuilder.flowAbrupted();
      }
    }
  }

  @Override
  public void visitRConstant(RConstant rConstant) {
    // Skip the completion placeholder constant
    if (rConstant.getName() != null && !rConstant.getName().contains("IntellijIdeaRulezzz") &&
        rConstant.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) == null) {
      // The instruction is named by the constant's full text, and its access is worked out by
      // UsageAnalyzer only when asked for.
      ReadWriteInstruction instruction = new ReadWriteInstructionImpl(myBuilder, rConstant, rConstant.getText()) {
        @Override
        public Access getAccess() {
          return UsageAnalyzer.createUsageAccess(rConstant);
        }
      };
      myBuilder.addNodeAndCheckPending(instruction);
    }
    else {
      super.visitRConstant(rConstant);
    }
  }

  @Override
  public void visitRTopConstReference(@NotNull RTopConstReference rTopConstReference) {
    // For `::A = value` the constant gets a write instruction with an assignment access before the
    // reference node; a top-level constant that is not assigned only gets the node.
    final RConstant constant = rTopConstReference.getConstant();
    if (constant != null) {
      addConstantAssignmentInstructionIfPresent(constant, RAssignmentExpressionNavigator.getAssignmentByLeftPart(rTopConstReference));
    }
    myBuilder.startNode(rTopConstReference);
  }

  @Override
  public void visitRGlobalVariable(RGlobalVariable rGlobalVariable) {
    // Global, instance and class variables and numbered block parameters each become one
    // read/write instruction named by their source text, with the access kind resolved later by
    // UsageAnalyzer.
    ReadWriteInstruction instruction = new ReadWriteInstructionImpl(myBuilder, rGlobalVariable, rGlobalVariable.getText()) {
      @Override
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rGlobalVariable);
      }
    };
    myBuilder.addNodeAndCheckPending(instruction);
  }

  @Override
  public void visitRInstanceVariable(RInstanceVariable rInstanceVariable) {
    ReadWriteInstruction instruction = new ReadWriteInstructionImpl(myBuilder, rInstanceVariable, rInstanceVariable.getText()) {
      @Override
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rInstanceVariable);
      }
    };
    myBuilder.addNodeAndCheckPending(instruction);
  }

  @Override
  public void visitRClassVariable(RClassVariable rClassVariable) {
    ReadWriteInstruction instruction = new ReadWriteInstructionImpl(myBuilder, rClassVariable, rClassVariable.getText()) {
      @Override
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rClassVariable);
      }
    };
    myBuilder.addNodeAndCheckPending(instruction);
  }

  @Override
  public void visitRNumberedParameter(RNumberedParameter rNumberedParameter) {
    ReadWriteInstruction instruction = new ReadWriteInstructionImpl(myBuilder, rNumberedParameter, rNumberedParameter.getText()) {
      @Override
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rNumberedParameter);
      }
    };
    myBuilder.addNodeAndCheckPending(instruction);
  }

  /**
   * The instructions through which control leaves a condition when it is true and when it is
   * false; each list becomes the predecessors of one conditional instruction in
   * addConditionalInstruction.
   */
  private static class ConditionExitInstructions {
    public final Collection<Instruction> trueBranch;
    public final Collection<Instruction> falseBranch;

    private ConditionExitInstructions(Collection<Instruction> trueBranch, Collection<Instruction> falseBranch) {
      this.trueBranch = trueBranch;
      this.falseBranch = falseBranch;
    }
  }

  /**
   * Collects a visited condition's exit points. If the tail is a boolean-expression node, new true
   * and false instructions testing the last operand are hung off the tail; otherwise the tail is
   * both the true and the false exit. For `if a && b` that gives T_b and F_b after the && node,
   * and the pending F_a joins the false list.
   */
  private ConditionExitInstructions getConditionExitInstruction(RCondition condition) {
    final ArrayList<Instruction> trueInstructions = new ArrayList<>();
    final ArrayList<Instruction> falseInstructions = new ArrayList<>();

    // With no tail, for example when the condition ends in a return, there are no direct exits and
    // only pending conditional instructions are collected.
    if (myBuilder.prevInstruction != null) {

      Instruction lastNonBoolBinInstruction = findLastNonBoolBinInstruction();

      //If there was a new instruction added, connect a new one to the instruction currently under processing
      if (lastNonBoolBinInstruction != myBuilder.prevInstruction) {
        final Instruction trueBranch =
          new ConditionalInstructionImpl(myBuilder, null, lastNonBoolBinInstruction.getElement(), true);
        final Instruction falseBranch =
          new ConditionalInstructionImpl(myBuilder, null, lastNonBoolBinInstruction.getElement(), false);

        // Connect the conditional instruction from the last instruction
        final Instruction prev = myBuilder.prevInstruction;
        myBuilder.addNode(trueBranch);
        myBuilder.prevInstruction = prev;
        myBuilder.addNode(falseBranch);

        trueInstructions.add(trueBranch);
        falseInstructions.add(falseBranch);
      }
      else {
        trueInstructions.add(myBuilder.prevInstruction);
        falseInstructions.add(myBuilder.prevInstruction);
      }
    }

    // Collect all conditional instructions
    myBuilder.processPending((pendingScope, instruction) -> {
      if (pendingScope != null && PsiTreeUtil.isAncestor(condition, pendingScope, false)) {
        if (instruction instanceof ConditionalInstruction) {
          if (((ConditionalInstruction)instruction).getResult()) {
            trueInstructions.add(instruction);
          }
          else {
            falseInstructions.add(instruction);
          }
        }
      }
      else {
        myBuilder.addPendingEdge(pendingScope, instruction);
      }
    });
    // Empty lists become the shared empty list and one-element lists become singletons; the
    // instructions themselves are unchanged.
    final Collection<Instruction> trueInstruction = trueInstructions.isEmpty() ? Collections.emptyList()
                                                                               : trueInstructions.size() == 1
                                                                                 ? Collections.singletonList(trueInstructions.get(0))
                                                                                 : trueInstructions;
    final Collection<Instruction> falseInstruction = falseInstructions.isEmpty() ? Collections.emptyList()
                                                                                 : falseInstructions.size() == 1
                                                                                   ? Collections
                                                                                       .singletonList(falseInstructions.get(0))
                                                                                   : falseInstructions;
    return new ConditionExitInstructions(trueInstruction, falseInstruction);
  }

  @Override
  public void visitRIfStatement(RIfStatement ifStatement) {
        /*
          if (condition)
            thenBranch
          elsif elsifCondition1
            elsifBody1
          elsif elsifCondition2
            elsifBody2
          else
            elseBranch
        */
    RCondition condition = ifStatement.getCondition();
    // The condition is visited only when present; with a null condition addConditionalInstruction
    // returns null, and each branch then starts with no predecessor.
    if (condition != null) {condition.accept(this);}
    ConditionExitInstructions conditionInstructions = getConditionExitInstruction(condition);

    final RCompoundStatement thenBranch = ifStatement.getThenBlock();
    final RElseBlock elseBranch = ifStatement.getElseBlock();

    // One true and one false instruction on the whole condition are built from the exit lists;
    // addConditionalInstruction cuts the flow first, so they are linked only from those exits.
    Instruction trueConditionInstruction = addConditionalInstruction(conditionInstructions.trueBranch, null, condition, true);
    Instruction falseConditionInstruction = addConditionalInstruction(conditionInstructions.falseBranch, null, condition, false);
    List<Instruction> pendingInstructions = new ArrayList<>();

    if (thenBranch != null) {
      // The condition must flow to the first statement of the then branch
      myBuilder.prevInstruction = trueConditionInstruction;
      thenBranch.accept(this);
      // The end of the then branch is kept for the join; if the branch ended in a return or raise
      // it is null.
      pendingInstructions.add(myBuilder.prevInstruction); // condition true processed
    }

    // Each elsif starts from the previous false instruction, gets its own node, condition and
    // true/false instructions, and passes its false instruction on to the next elsif or to the
    // else.
    for (RElsifBlock block : ifStatement.getElsifBlocks()) {
      // False condition should flow to the condition
      myBuilder.prevInstruction = falseConditionInstruction;
      myBuilder.startNode(block);
      condition = block.getCondition();
      if (condition != null) {condition.accept(this);}
      conditionInstructions = getConditionExitInstruction(condition);

      trueConditionInstruction = addConditionalInstruction(conditionInstructions.trueBranch, null, condition, true);
      falseConditionInstruction = addConditionalInstruction(conditionInstructions.falseBranch, null, condition, false);

      // The condition must flow to the first statement of the then branch
      myBuilder.prevInstruction = trueConditionInstruction;
      block.getBody().accept(this);
      pendingInstructions.add(myBuilder.prevInstruction); // condition true processed
    }

    // false flow into else branch
    myBuilder.prevInstruction = falseConditionInstruction;
    if (elseBranch != null) {
      myBuilder.startNode(elseBranch);
      elseBranch.accept(this);
      pendingInstructions.add(myBuilder.prevInstruction); // condition false processed
    }

    // All pending instructions flow to the statement following the if statement
    final Instruction instruction = myBuilder.startNode(ifStatement);
    for (Instruction pendingInstruction : pendingInstructions) {
      myBuilder.addEdge(pendingInstruction, instruction);
    }
  }

  @Override
  public void visitRIfModStatement(RIfModStatement ifStatement) {
    // The modifier if has no else branch, so null is passed for the false branch.
    visitCondition(ifStatement, ifStatement.getCondition(), ifStatement.getCommand(), null, true);
  }

  @Override
  public void visitRTernaryExpression(RTernaryExpression ternaryExpression) {
    // A ternary is an if with both branches, tested forward.
    visitCondition(ternaryExpression, ternaryExpression.getCondition(), ternaryExpression.getTrueCommand(),
                   ternaryExpression.getFalseCommand(), true);
  }

  @Override
  public void visitRUnlessStatement(RUnlessStatement rUnlessStatement) {
    // Unless passes forward=false, so its body is entered on the condition's false exits.
    visitCondition(rUnlessStatement, rUnlessStatement.getCondition(), rUnlessStatement.getThenBlock(), rUnlessStatement.getElseBlock(),
                   false);
  }

  @Override
  public void visitRUnlessModStatement(RUnlessModStatement rUnlessModStatement) {
    visitCondition(rUnlessModStatement, rUnlessModStatement.getCondition(), rUnlessModStatement.getCommand(), null, false);
  }

  /**
   * Shared by if-modifier, ternary and unless. With forward false, the branch passed as trueBranch
   * is entered from the false exits through an instruction whose result is false, so in `x unless
   * c` the x runs when c is false.
   */
  private void visitCondition(final RConditionalStatement statement,
                              final RCondition condition,
                              final @Nullable RPsiElement trueBranch,
                              final @Nullable RPsiElement falseBranch,
                              final boolean forward) {
            /*
              if (condition)
                thenBranch
              else
                elseBranch
            */
    if (condition != null) {condition.accept(this);}
    ConditionExitInstructions conditionInstructions = getConditionExitInstruction(condition);

    Instruction trueBranchInstruction =
      addConditionalInstruction(forward ? conditionInstructions.trueBranch : conditionInstructions.falseBranch, null, condition, forward);
    Instruction falseBranchInstruction = addConditionalInstruction(forward ? conditionInstructions.falseBranch : conditionInstructions.trueBranch,
                                                                   null, condition, !forward);

    Instruction lastTrueBranchInstruction = null;
    Instruction lastFalseBranchInstruction = null;
    myBuilder.prevInstruction = trueBranchInstruction;
    if (trueBranch != null) {
      trueBranch.accept(this);
      lastTrueBranchInstruction = myBuilder.prevInstruction;
    }

    // A missing false branch leaves its conditional instruction as the tail, so the statement node
    // started below follows it directly.
    myBuilder.prevInstruction = falseBranchInstruction;
    if (falseBranch != null) {
      falseBranch.accept(this);
      lastFalseBranchInstruction = myBuilder.prevInstruction;
    }

    // Control flow from true and false branches goes to a statement after
    final Instruction instruction = myBuilder.startNode(statement);
    myBuilder.addEdge(lastTrueBranchInstruction, instruction);
    myBuilder.addEdge(lastFalseBranchInstruction, instruction);
  }

  @Override
  public void visitRWhileStatement(RWhileStatement rWhileStatement) {
    // While loops exit when the condition is false; until loops (below) exit when it is true.
    visitRLoop(rWhileStatement, rWhileStatement.getCondition(), rWhileStatement.getLoopBody(), true);
  }

  @Override
  public void visitRBeginEndBlockStatement(RBeginEndBlockStatement rBeginEndBlockStatement) {
    // The body of begin...end is visited and followed by one node for the block.
    rBeginEndBlockStatement.getBody().accept(this);
    myBuilder.startNode(rBeginEndBlockStatement);
  }

  @Override
  public void visitRWhileModStatement(RWhileModStatement rWhileModStatement) {
    visitRLoop(rWhileModStatement, rWhileModStatement.getCondition(), rWhileModStatement.getLoopBody(), true);
  }

  @Override
  public void visitRUntilStatement(RUntilStatement rUntilStatement) {
    visitRLoop(rUntilStatement, rUntilStatement.getCondition(), rUntilStatement.getLoopBody(), false);
  }

  @Override
  public void visitRUntilModStatement(RUntilModStatement rUntilModStatement) {
    visitRLoop(rUntilModStatement, rUntilModStatement.getCondition(), rUntilModStatement.getLoopBody(), false);
  }

  /**
   * Only `begin ... end while c` and `begin ... end until c` are post-condition loops, with the
   * body first; every other loop tests the condition before the body.
   */
  private void visitRLoop(RConditionalStatement statement, RCondition condition, RPsiElement body, boolean exitOnFalse) {
    boolean postConditionLoop = statement instanceof RModifierStatement && body instanceof RBeginEndBlockStatement;
    if (postConditionLoop) {
      visitRPostLoop(statement, condition, body, exitOnFalse);
    }
    else {
      visitRPreLoop(statement, condition, body, exitOnFalse);
    }
  }

  /**
   * The instruction count before the body is recorded so the body's first instruction can be found
   * afterwards. If the body added instructions, finishLoop tests the condition after it and adds a
   * back edge to that first instruction; an empty body gets no second test and no back edge.
   */
  private void visitRPostLoop(RConditionalStatement statement, RCondition condition, RPsiElement body, boolean exitOnFalse) {
    final int firstBodyInstructionIndex = myBuilder.instructionCount;
    if (body != null) {body.accept(this);}

    final Instruction firstBodyInstruction;
    final Instruction lastBodyInstruction;
    if (firstBodyInstructionIndex < myBuilder.instructionCount) {
      firstBodyInstruction = myBuilder.instructions.get(firstBodyInstructionIndex);
      lastBodyInstruction = myBuilder.prevInstruction;
      finishLoop(firstBodyInstruction, statement, condition, exitOnFalse);
    }
    else {
      firstBodyInstruction = null;
      lastBodyInstruction = null;
    }

    // Process nexts and redos and attach conditional instructions from intermediate statements
    final Instruction instruction = myBuilder.startNode(statement);
    myBuilder.processPending(
      (pendingScope, instruction1) -> {
        if (statement == pendingScope) {
          final PsiElement element = instruction1.getElement();
          if (element instanceof RNextStatement) {
            myBuilder.addEdge(instruction1, lastBodyInstruction); // control flow goes to the end of the loop body
          }
          else if (element instanceof RRedoStatement) {
            myBuilder.addEdge(instruction1, firstBodyInstruction); // control flow goes to the start of the loop body
          }
          else {
            myBuilder.addEdge(instruction1, instruction); // control flow goes to the statement after the loop
          }
        }
        else {
          myBuilder.addPendingEdge(pendingScope, instruction1);
        }
      });
  }

  /**
   * A pre-condition loop tests the condition once before the body and again after it, in
   * finishLoop, with the back edge to the body's first instruction, so `while c; b; end` becomes
   * c, continue, b, c, continue back to b, and an exit to the loop node.
   */
  private void visitRPreLoop(RConditionalStatement statement, RCondition condition, RPsiElement body, boolean exitOnFalse) {
    visitLoopCondition(condition);
    createLoopConditionExit(statement, condition, exitOnFalse);
    visitRPostLoop(statement, condition, body, exitOnFalse);
  }

  /**
   * A missing condition adds no instructions.
   */
  private void visitLoopCondition(RCondition condition) {
    if (condition!=null) {condition.accept(this);}
  }

  /**
   * The first conditional instruction keeps the loop going (the true exit for while, the false
   * exit for until) and becomes the tail. The second leaves the loop and is left pending, scoped
   * to the loop statement, so visitRPostLoop sends it to the loop node.
   */
  private void createLoopConditionExit(RConditionalStatement statement, RCondition condition, boolean exitOnFalse) {
    //Now we know the conditional instructions at the end of condition processing.
    ConditionExitInstructions conditionInstructions = getConditionExitInstruction(condition);
    ConditionalInstruction trueBranch =
      addConditionalInstruction(exitOnFalse ? conditionInstructions.trueBranch : conditionInstructions.falseBranch, null, condition, exitOnFalse);
    ConditionalInstruction falseBranch =
      addConditionalInstruction(exitOnFalse ? conditionInstructions.falseBranch : conditionInstructions.trueBranch, null, condition, !exitOnFalse);

    // On false condition, control flow goes to the statement after the loop
    myBuilder.prevInstruction = trueBranch;
    myBuilder.addPendingEdge(statement, falseBranch);
  }

  /**
   * After the back edge the flow is cut, so the loop node is reached only through pending exits,
   * never by falling through from the continue instruction.
   */
  private void finishLoop(Instruction firstBodyInstruction, RConditionalStatement statement, RCondition condition, boolean exitOnFalse) {
    visitLoopCondition(condition);
    createLoopConditionExit(statement, condition, exitOnFalse);

    // On true condition, control flow goes to the start of the loop body
    myBuilder.addEdge(myBuilder.prevInstruction, firstBodyInstruction);
    myBuilder.flowAbrupted();
  }

  @Override
  public void visitRCaseStatement(RCaseStatement rCaseStatement) {
    // The subject is evaluated once and its last instruction is the starting point of every when
    // clause and of the else, so each clause tests the subject directly rather than following the
    // previous clause.
    final RPsiElement expression = rCaseStatement.getExpression();
    if (expression != null) {
      expression.accept(this);
    }
    final Instruction condition = myBuilder.prevInstruction;

    final List<Instruction> pendingInstructions = new ArrayList<>();
    for (RWhenCase whenCase : rCaseStatement.getCases()) {

      // For pattern-matching `in` clauses the field is set only while the pattern is visited and
      // cleared straight after, so identifiers in the clause body get ordinary accesses.
      boolean patternMatching = whenCase.isPatternMatching();

      // Visit 'when' expression
      myBuilder.prevInstruction = condition;     // Condition instruction flows into the 'when' expression
      myBuilder.startNode(whenCase);
      final RPsiElement caseExpr = whenCase.getCaseExpression();
      if (caseExpr != null) {
        if (patternMatching) {
          myPatternMatchingCase = whenCase;
        }
        caseExpr.accept(this);
        myPatternMatchingCase = null;
      }

      // Visit 'when' body
      final RCompoundStatement body = whenCase.getCaseBody();
      body.accept(this);
      // Each clause's body end is kept for the join at the case node.
      pendingInstructions.add(myBuilder.prevInstruction);
    }

    // Visit else branch
    final RElseBlock elseBlock = rCaseStatement.getElseCase();
    // Without an else, the subject's last instruction stays the tail, so the case node follows it
    // directly for the no-match path.
    myBuilder.prevInstruction = condition;
    if (elseBlock != null) {
      myBuilder.startNode(elseBlock);
      elseBlock.accept(this);
      pendingInstructions.add(myBuilder.prevInstruction);
    }
    final Instruction instruction = myBuilder.startNode(rCaseStatement);
    for (Instruction pendingInstruction : pendingInstructions) {
      myBuilder.addEdge(pendingInstruction, instruction);
    }
  }

  @Override
  public void visitRYieldStatement(RYieldStatement rYieldStatement) {
    // Yield arguments are evaluated in order before the yield node.
    for (RPsiElement argument : rYieldStatement.getArguments()) {
      argument.accept(this);
    }
    myBuilder.startNode(rYieldStatement);
  }

  @Override
  public void visitRForStatement(RForStatement rForStatement) {
    // For `for v in expr; body; end` the expression is evaluated once. The variable assignment and
    // the body follow, and an edge from the body's end back to the variable's first instruction
    // models each further iteration binding v again.
    final RPsiElement expr = rForStatement.getExpression();
    final Instruction firstExpressionInstruction;
    if (expr!=null) {
      firstExpressionInstruction = acceptAndGetFirstInstruction(expr);
    }
    else {
      firstExpressionInstruction = null;
    }
    final Instruction lastExpressionInstruction = myBuilder.prevInstruction;

    final RCompoundStatement body = rForStatement.getBody();
    final Instruction firstBodyInstruction;
    final Instruction lastBodyInstruction;
    if (body != null) {
      // The variable is visited only when there is a body; with no body, neither the variable nor
      // a back edge is added.
      final Instruction firstVariableInstruction = acceptAndGetFirstInstruction(rForStatement.getVariable());
      firstBodyInstruction = acceptAndGetFirstInstruction(body);
      lastBodyInstruction = myBuilder.prevInstruction;
      if (myBuilder.prevInstruction != null) {
        myBuilder.addEdge(myBuilder.prevInstruction, firstVariableInstruction);
      }
    }
    else {
      firstBodyInstruction = null;
      lastBodyInstruction = null;
    }

    // The for node follows the body's end as the tail, and also the expression's last instruction,
    // so a loop that runs zero times is modelled.
    final Instruction instruction = myBuilder.startNode(rForStatement);
    myBuilder.addEdge(lastExpressionInstruction, instruction);

    // Pending edges scoped to this loop are routed: retry goes to the expression's first
    // instruction, next to the body's end, redo to the body's first instruction, and anything
    // else, such as break, to the for node.
    myBuilder.processPending(
      (pendingScope, pendingInstruction) -> {
        if (pendingScope == rForStatement) {
          final PsiElement element = pendingInstruction.getElement();
          if (element instanceof RRetryStatement) {
            myBuilder.addEdge(pendingInstruction, firstExpressionInstruction); // control flow goes to the start of the loop next iteration
          }
          else if (element instanceof RNextStatement) {
            myBuilder.addEdge(pendingInstruction, lastBodyInstruction); // control flow goes to the end of the loop body
          }
          else if (element instanceof RRedoStatement) {
            myBuilder.addEdge(pendingInstruction, firstBodyInstruction); // control flow goes to the start of the loop body
          }
          else {
            myBuilder.addEdge(pendingInstruction, instruction); // control flow goes to the statement after loop
          }
        }
        else {
          myBuilder.addPendingEdge(pendingScope, pendingInstruction);
        }
      });
  }

  @Override
  public void visitRBreakStatement(RBreakStatement breakStatement) {
    // Break values are evaluated before the break node.
    for (RPsiElement element : breakStatement.getParams()) {
      element.accept(this);
    }
    myBuilder.startNode(breakStatement);
    RLoopStatement loop = breakStatement.getLoop();
    // Inside a loop the break is left pending, scoped to that loop, and the flow is cut; when
    // getLoop returns null the flow simply goes on past the break node.
    if (loop != null) {
      myBuilder.addPendingEdge(loop, myBuilder.prevInstruction);
      myBuilder.flowAbrupted();
    }
  }

  @Override
  public void visitRNextStatement(RNextStatement rNextStatement) {
    // Values given to next are evaluated before the jump.
    final RListOfExpressions expressions = rNextStatement.getExpressions();
    if (expressions != null) {
      visitRListOfExpressions(expressions);
    }
    visitJump(rNextStatement, rNextStatement.getLoop());
  }

  @Override
  public void visitRRedoStatement(RRedoStatement rRedoStatement) {
    final RLoopStatement loop = rRedoStatement.getLoop();
    visitJump(rRedoStatement, loop);
  }

  @Override
  public void visitRRetryStatement(RRetryStatement rRetryStatement) {
    visitJump(rRetryStatement, rRetryStatement.getRetryContext());
  }

  /**
   * Adds a node for next, redo or retry. For a block-call context it links straight to the first
   * instruction after the flow's start, walking forward along first successors past instructions
   * whose element is a parameter in scope. Any other context gets a pending edge scoped to it, and
   * the flow is cut; with no context the flow goes on.
   */
  private void visitJump(PsiElement element, PsiElement context) {
    final Instruction instruction = myBuilder.startNode(element);
    if (context != null) {
      if (context instanceof RBlockCall) {

        Instruction firstInstructionInBlockCall = myBuilder.instructions.get(1); // instruction at index 0 is br.start

        // Skip all instructions refer to parameters: break, for example, must terminate the loop but not to reach
        // the block parameters
        while (firstInstructionInBlockCall.getElement() != null &&
               UsageAnalyzer.isParameterInScope((RPsiElement)firstInstructionInBlockCall.getElement())) {
          final Iterator<Instruction> iterator = firstInstructionInBlockCall.allSucc().iterator();
          // If a parameter instruction has no successor, the walk logs an error carrying the block
          // call's text and stops on that instruction, linking the jump to it.
          if (!iterator.hasNext()) {
            LOG.error("Missing successors on: " +
                      "element: " + element + "; " +
                      "context: " + context + "; " +
                      "current: " + firstInstructionInBlockCall.getElement(),
                      new Attachment("codeSample.txt", context.getText()));
            break;
          }
          firstInstructionInBlockCall = iterator.next();
        }

        myBuilder.addEdge(instruction, firstInstructionInBlockCall);
      } else {
        myBuilder.addPendingEdge(context, instruction);
      }
      myBuilder.flowAbrupted();
    }
  }

  @Override
  public void visitRBodyStatement(RBodyStatement rBodyStatement) {
    // Models begin/rescue/else/ensure. The compound statement always starts a node for itself, so
    // the recorded index points to an existing instruction after the visit.
    final RCompoundStatement compoundStatement = rBodyStatement.getCompoundStatement();
    final int firstBlockInstructionIndex = myBuilder.instructionCount;
    compoundStatement.accept(this);

    final Instruction firstBlockInstruction = myBuilder.instructions.get(firstBlockInstructionIndex);
    final Instruction lastBlockInstruction = myBuilder.prevInstruction;

    // If there is no exception in body, the exit point is the else block (in successful case)
    final RElseBlock elseBlock = rBodyStatement.getElseBlock();
    // The else block runs only when the body raises nothing, so it follows the body's end
    // directly.
    if (elseBlock != null) {
      myBuilder.startNode(elseBlock);
      elseBlock.accept(this);
    }

    // The normal exit, from the else or the body end, is left pending and scoped to this
    // statement, to be routed to the ensure or outward below.
    myBuilder.addPendingEdge(rBodyStatement, myBuilder.prevInstruction);

    //noinspection unchecked
    final ArrayList<Instruction> rescueInstructions = new ArrayList();
    for (RRescueBlock rescueBlock : rBodyStatement.getRescueBlocks()) {
      // Every rescue block starts from the body's end, so each one is a separate branch; raising
      // instructions in the body are linked to the rescue nodes further below.
      myBuilder.prevInstruction = lastBlockInstruction; // control flow to the block is not important

      final Instruction rescueInstruction = myBuilder.startNode(rescueBlock);
      rescueBlock.accept(this);
      rescueInstructions.add(rescueInstruction);

      // If an exception happens in processed rescue block, then the exit point is the rescue statement itself
      myBuilder.addPendingEdge(rBodyStatement, myBuilder.prevInstruction);
    }

    // All exceptions raised in body flow to the corresponding rescueBlocks or pendingEdges
    addEdgesFromAllPossibleRaiseExceptionCalls(firstBlockInstruction, lastBlockInstruction, rescueInstructions);

    final REnsureBlock ensureBlock = rBodyStatement.getEnsureBlock();
    Instruction firstEnsureInstruction = null;
    Instruction lastEnsureInstruction = null;
    // The ensure block follows the current tail, and its end is left pending and scoped to the
    // ensure block, so the routing below does not send it back into the ensure.
    if (ensureBlock != null) {
      firstEnsureInstruction = myBuilder.startNode(ensureBlock);
      ensureBlock.accept(this);

      lastEnsureInstruction = myBuilder.prevInstruction;
      myBuilder.addPendingEdge(ensureBlock, lastEnsureInstruction);
    }

    // The first and last ensure instructions are assigned more than once, so Ref wrappers let the
    // lambda below read them.
    final Ref<Instruction> firstEnsureRef = new Ref<>(firstEnsureInstruction);
    final Ref<Instruction> lastEnsureRef = new Ref<>(lastEnsureInstruction);
    // Routing rules: retry in this statement goes back to the body start. A raise inside the body
    // goes to every rescue node and, if there is an ensure, to the ensure start; with neither, it
    // stays pending for an outer handler. A return inside goes to the ensure start, and the
    // ensure's end becomes a pending edge with no scope. Other pending edges inside the statement
    // go to the ensure when there is one.
    myBuilder.processPending(
      (pendingScope, instruction) -> {
        final PsiElement pendingElement = instruction.getElement();
        if (pendingScope == rBodyStatement && pendingElement instanceof RRetryStatement) {
          myBuilder.addEdge(instruction, firstBlockInstruction); // control flow goes to the start of the compound statement
          return;
        }

        //Raise exception instruction can be inside or outside begin/rescue/ensure/end block
        if (isRaiseInstruction(instruction, pendingElement) && PsiTreeUtil.isAncestor(compoundStatement, pendingElement, false)) {
          for (Instruction rescueInstruction : rescueInstructions) {
            myBuilder.addEdge(instruction, rescueInstruction);
          }
          // If begin has a ensure block, then intermediate exceptions raised inside compoundStatement flow to ensure block
          if (ensureBlock != null) {
            myBuilder.addEdge(instruction, firstEnsureRef.get());
          }
          else if (rescueInstructions.isEmpty()) {
            myBuilder.addPendingEdge(pendingScope, instruction); // if there is no rescue inside this begin/end, let's wait for an outer
          }
        }
        else if (pendingElement != null &&
                 instruction instanceof ReturnInstruction &&
                 !firstEnsureRef.isNull() &&
                 PsiTreeUtil.isAncestor(rBodyStatement, pendingElement, false)) {
          myBuilder.addEdge(instruction, firstEnsureRef.get());
          myBuilder.addPendingEdge(null, lastEnsureRef.get());
        }
        // If begin has a ensure block, then intermediate exceptions raised inside rescue blocks flow to ensure block
        else if (pendingElement != null &&
                 ensureBlock != null &&
                 pendingScope != ensureBlock &&
                 PsiTreeUtil.isAncestor(rBodyStatement, pendingElement, false)) {
          myBuilder.addEdge(instruction, firstEnsureRef.get());
        }
        else {
          myBuilder.addPendingEdge(pendingScope, instruction);
        }
      });
  }

  /**
   * An instruction counts as a raise if it is a RaiseInstruction, or if its element sits inside a
   * call that RubyCallTypes classes as a raise call.
   */
  private static boolean isRaiseInstruction(Instruction instruction, PsiElement element) {
    if (instruction instanceof RaiseInstruction) {
      return true;
    }

    if (element == null) {
      return false;
    }

    RCall call = PsiTreeUtil.getParentOfType(element, RCall.class);
    return call != null && RubyCallTypes.isRaiseCall(call);
  }

  /**
   * The raise is always left pending with no scope, for an enclosing begin/rescue to claim. For a
   * default value such as `def m(x = raise)` the flow stays open so the following parameters
   * remain reachable.
   */
  private void visitRRaise(@NotNull RPossibleCall call) {
    //Do not abrupt the flow if the raise call is used as a default value of a parameter
    myBuilder.addPendingEdge(null, myBuilder.prevInstruction);
    final PsiElement parent = call.getParent();
    if (!(parent instanceof RArgument) ||
        (((RArgument)parent).getType() != ArgumentInfo.Type.PREDEFINED && ((RArgument)parent).getType() != ArgumentInfo.Type.NAMED)) {
      myBuilder.flowAbrupted();
    }
  }

  @Override
  public void visitRHeredocId(RHeredocId heredocId) {
    // The heredoc body is visited where its identifier appears, so its interpolations are placed
    // at the heredoc's position in the expression, not where the text sits in the file; a missing
    // body adds nothing.
    RHeredocValue value = heredocId.getHeredocValue();
    if (value != null) {
      value.acceptChildren(this);
      myBuilder.startNode(value);
    }
  }

  @Override
  public void visitRHeredocValue(RHeredocValue heredocValue) {
    // value is handled by visitRHeredocId
  }

  @Override
  public void visitRArrayToArguments(@NotNull RArrayToArguments rArrayToArguments) {
    // The splatted array is evaluated before the splat node, as in `f(*args)`.
    if (rArrayToArguments.getArray() != null) {
      rArrayToArguments.getArray().accept(this);
    }
    myBuilder.startNode(rArrayToArguments);
  }

  @Override
  public void visitGroupedExpression(RGroupedExpression groupedExpression) {
    // The inner expression, when present, is evaluated before the node for the parentheses.
    if (groupedExpression.getExpression() != null) {
      groupedExpression.getExpression().accept(this);
    }
    myBuilder.startNode(groupedExpression);
  }

  @Override
  public void visitRLambda(RLambda rLambda) {
    // The lambda's children are visited and then its node. The extra edge from the instruction
    // before the lambda lets the flow reach that node without passing through the lambda's
    // contents.
    final Instruction prevInstruction = myBuilder.prevInstruction;
    rLambda.acceptChildren(this);
    final Instruction instruction = myBuilder.startNode(rLambda);
    myBuilder.addEdge(prevInstruction, instruction);
  }

  @Override
  public void visitRArrayPattern(@NotNull RArrayPattern rArrayPattern) {
    // Array pattern elements are visited in order before the pattern node.
    for (PsiElement element : rArrayPattern.getPatternElements()) {
      element.accept(this);
    }
    myBuilder.startNode(rArrayPattern);
  }

  @Override
  public void visitRHashPattern(@NotNull RHashPattern rHashPattern) {
    for (PsiElement element : rHashPattern.getPatternElements()) {
      if (element instanceof RAssoc) {
        final RPsiElement value = ((RAssoc)element).getValue();
        final RPsiElement key = ((RAssoc)element).getKey();
        if (key != null && value != null) {
          // In `{key: pat}` the key is visited with the pattern-matching case cleared, so it does
          // not become a pattern binding; the value keeps the clause, so its identifiers get
          // pattern accesses.
          final RWhenCase savedPatternMatchingCase = myPatternMatchingCase;
          myPatternMatchingCase = null;
          key.accept(this);
          myPatternMatchingCase = savedPatternMatchingCase;
          value.accept(this);
        }
        else if (key != null) {
          key.accept(this);
        }
        else if (value != null) {
          value.accept(this);
        }
      } else {
        element.accept(this);
      }
    }
    myBuilder.startNode(rHashPattern);
  }

  @Override
  public void visitRAltPattern(@NotNull RAltPattern rAltPattern) {

    // In `a | b` every alternative starts from the same instruction, and all of their ends are
    // joined at the pattern node.
    final Instruction prevInstruction = myBuilder.prevInstruction;
    List<Instruction> lastPatternInstructions = new ArrayList<>();
    for (PsiElement element : rAltPattern.getPatternElements()) {
      myBuilder.prevInstruction = prevInstruction;
      element.accept(this);
      lastPatternInstructions.add(myBuilder.prevInstruction);
    }

    final Instruction instruction = myBuilder.startNode(rAltPattern);
    for (Instruction lastPatternInstruction : lastPatternInstructions) {
      myBuilder.addEdge(lastPatternInstruction, instruction);
    }
  }

  @Override
  public void visitRGuardedPattern(@NotNull RGuardedPatternBase rGuardedPattern) {
    final RPsiElement pattern = rGuardedPattern.getPattern();
    final RCondition condition = rGuardedPattern.getCondition();

    if (pattern != null) {
      pattern.accept(this);
    }
    // The guard condition, as in `in x if x > 0`, is visited as an ordinary expression with the
    // case cleared, after the pattern has bound its variables.
    final RWhenCase savedPatternMatchingCase = myPatternMatchingCase;
    myPatternMatchingCase = null;
    if (condition != null) {
      condition.accept(this);
    }
    myPatternMatchingCase = savedPatternMatchingCase;
    myBuilder.startNode(rGuardedPattern);
  }

  @Override
  public void visitRPatternVarRef(@NotNull RPatternVarRef rPatternVarRef) {
    // A pinned variable such as `^x` reads an existing variable, so it is visited with the case
    // cleared and gets an ordinary access.
    final RWhenCase savedPatternMatchingCase = myPatternMatchingCase;
    myPatternMatchingCase = null;
    final RIdentifier variable = rPatternVarRef.getVariable();
    if (variable != null) {
      variable.accept(this);
    }
    myPatternMatchingCase = savedPatternMatchingCase;
    myBuilder.startNode(rPatternVarRef);
  }

  @Override
  public void visitRVariableBind(@NotNull RVariableBind rVariableBind) {
    // In `pattern => name` the pattern is visited before the name, so the binding comes after the
    // match; inside a pattern case the name gets a pattern access.
    final RPsiElement pattern = rVariableBind.getPattern();
    final RIdentifier variable = rVariableBind.getVariable();
    pattern.accept(this);
    if (variable != null) {
      variable.accept(this);
    }
  }

  /**
   * Scans back from the last instruction over instructions whose element is a boolean binary
   * expression and returns the first one whose element is not; conditional instructions have a
   * null element and stop the scan.
   */
  private Instruction findLastNonBoolBinInstruction() {
    // Skip trailing instructions of boolean binary expressions
    int counter = myBuilder.instructionCount - 1;
    while (myBuilder.instructions.get(counter).getElement() instanceof RBoolBinExpression) {counter--;}
    return myBuilder.instructions.get(counter);
  }

  /**
   * Returns null, leaving the builder untouched, when the condition is null. Otherwise it cuts the
   * flow, adds a conditional instruction, which then becomes the tail, and links every given exit
   * to it; with no exits the instruction has no predecessors.
   */
  @Nullable
  @Contract("_, _, null, _ -> null")
  private ConditionalInstruction addConditionalInstruction(@NotNull final Iterable<Instruction> fromInstructions,
                                                           @Nullable final PsiElement element,
                                                           @Nullable final PsiElement condition,
                                                           final boolean result) {
    if (condition == null) {return null;}
    myBuilder.flowAbrupted();
    final ConditionalInstruction retInstruction = new ConditionalInstructionImpl(myBuilder, element, condition, result);
    myBuilder.addNode(retInstruction);
    for (Instruction instruction : fromInstructions) {
      myBuilder.addEdge(instruction, retInstruction);
    }
    return retInstruction;
  }

  /**
   * A raise-like call counts as a raise unless UsageAnalyzer reports an assignment or parameter
   * access for it, meaning the name is a local variable. That result is cached per call type in
   * userRedefinedIdentifiers, so later elements with the same call type return false without
   * asking again.
   */
  private boolean isRaiseOrFailCall(@Nullable PsiElement element) {
    if (element instanceof RPossibleCall && RubyCallTypes.isRaiseCall((RPossibleCall)element)) {
      final RubyCallType<?> callType = ((RPossibleCall)element).getCallType();
      if (userRedefinedIdentifiers.contains(callType)) {
        return false;
      }
      final Access usageAccess = UsageAnalyzer.createUsageAccess((RPossibleCall)element);
      if (!(usageAccess instanceof AssignAccess) && !(usageAccess instanceof ParameterAccess)) {
        return true;
      }
      // The name is redefined by the user as a variable or parameter
      userRedefinedIdentifiers.add(callType);
      return false;
    }
    return false;
  }

  /**
   * Adds nothing when the constant is not assigned; otherwise it adds a write instruction whose
   * access carries the assignment and its value.
   */
  private void addConstantAssignmentInstructionIfPresent(@NotNull final RConstant constant,
                                                         @Nullable final RAssignmentExpression assignmentExpression) {
    if (assignmentExpression!=null) {
      myBuilder.addNodeAndCheckPending(
        new ReadWriteInstructionImpl(myBuilder, constant, constant.getName()) {
          @Override
          public Access getAccess() {
            return new AssignAccessImpl(constant, assignmentExpression, assignmentExpression.getValue());
          }
        });
    }
  }

  /**
   * Returns the first instruction the visit added, or null when the visit added none, as for an
   * empty expression.
   */
  @Nullable
  private Instruction acceptAndGetFirstInstruction(@NotNull PsiElement element) {
    final int firstInstructionIndex = myBuilder.instructionCount;
    element.accept(this);
    if (firstInstructionIndex < myBuilder.instructionCount) {
      return myBuilder.instructions.get(firstInstructionIndex);
    } else {
      return null;
    }
  }


  /**
   * Wraps the recursive walk and turns its IllegalStateException into an IllegalArgumentException
   * that names the instruction range which is not a basic block.
   */
  private void addEdgesFromAllPossibleRaiseExceptionCalls(@NotNull final Instruction firstBlockInstruction,
                                                          @NotNull final Instruction lastInclusiveBlockInstruction,
                                                          @NotNull final List<Instruction> rescueInstructions) {
    try {
      addEdgesFromAllPossibleRaiseExceptionCalls(firstBlockInstruction, lastInclusiveBlockInstruction, rescueInstructions, new HashSet<>());
    }
    catch (IllegalStateException ex) {
      throw new IllegalArgumentException(
        String.format("Instruction range: %s - %s isn't https://en.wikipedia.org/wiki/Basic_block",
                      firstBlockInstruction,
                      lastInclusiveBlockInstruction));
    }
  }

  /**
   * Walks the successors from the current instruction to the last body instruction inclusive.
   * Every instruction that can raise gets an edge to each rescue node. The visited set stops the
   * walk at loops and joins, and an instruction with no successors ends that path.
   */
  private void addEdgesFromAllPossibleRaiseExceptionCalls(@NotNull Instruction currentInstruction,
                                                          @NotNull final Instruction lastInclusiveBlockInstruction,
                                                          @NotNull final List<Instruction> rescueInstructions,
                                                          @NotNull final Set<Instruction> visited) {
    while (!visited.contains(currentInstruction)) {
      visited.add(currentInstruction);
      // The successors are copied before any rescue edge is added, so the walk never follows the
      // new rescue edges.
      final List<Instruction> succ = new SmartList<>(currentInstruction.allSucc());

      final PsiElement element = currentInstruction.getElement();
      if (canRaiseException(element)) {
        for (Instruction rescueInstruction : rescueInstructions) {
          myBuilder.addEdge(currentInstruction, rescueInstruction);
        }
      }

      if (currentInstruction == lastInclusiveBlockInstruction) {
        break;
      }

      if (succ.size() == 1) {
        currentInstruction = succ.get(0);
      }
      else {
        // At a branch each successor is walked recursively. A branch whose successor is the last
        // instruction itself aborts the walk with IllegalStateException.
        for (Instruction next : succ) {
          if (next == lastInclusiveBlockInstruction) {
            //This is not a basic_block
            throw new IllegalStateException();
          }

          addEdgesFromAllPossibleRaiseExceptionCalls(next, lastInclusiveBlockInstruction, rescueInstructions, visited);
        }
        break;
      }
    }
  }

  /**
   * Only elements that are possible calls count, e.g. `foo` used as a call; the target of `x = 1`,
   * pseudo-constants such as nil or self, assignments themselves and constructor-like references
   * never do.
   */
  private static boolean canRaiseException(@Nullable final PsiElement element) {
    // We skip assignment because it can blow only on invocation
    if (element instanceof RPsiElement &&
        RAssignmentExpressionNavigator.getAssignmentByLeftPart(element) == null &&
        !(element instanceof RPseudoConstant) &&
        !(element instanceof RAssignmentExpression)) {
      final boolean skipConstructionCallReference =
        element instanceof RReferenceBase && ((RReferenceBase)element).isConstructorLike();
      if (skipConstructionCallReference) {
        return false;
      }
      if (element instanceof RPossibleCall) {
        return true;
      }

      return false;
    }

    return false;
  }
}
