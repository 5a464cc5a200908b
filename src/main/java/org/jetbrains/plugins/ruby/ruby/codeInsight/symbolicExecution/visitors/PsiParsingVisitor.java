/*
 * Turns a single Ruby PSI element into a SymbolicExpression for symbolic execution. The static
 * createSymbolicExpressionByPsiElement builds a fresh visitor, lets the element dispatch to the
 * matching visit method, and returns whatever that method stored in myResult; elements with no
 * matching override, or paths that assign nothing, yield null. Child elements such as operands,
 * receivers, arguments and bodies are not visited here but are handed back to the
 * SymbolicExpressionProvider together with the same context. Variables are first looked up in the
 * context's LocalMemory, unresolved names become SymbolicCall nodes, and literals become typed
 * expressions carrying a serializable type.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.LocalMemory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.BinarySymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.CoreFqns;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive.RIntegerType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RFloatConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RIntegerConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.AnonymousDefiningCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.ClassModuleCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * A visitor that holds a single result and is built only through the static factory below. It is
 * used for one top-level element; RCondition is the only case where it visits a child itself.
 */
public class PsiParsingVisitor extends RubyElementVisitor {

  /**
   * This field is used for storing result of visitor method.
   * Initial value is "null".
   */
  @Nullable
  private SymbolicExpression myResult = null;

  /**
   * Supplies the LocalMemory used to resolve variable names and is passed on unchanged whenever a
   * child element is evaluated through the provider.
   */
  @NotNull
  private final SymbolicExecutionContext myContext;

  /**
   * Creates every symbolic expression this visitor returns and evaluates nested PSI elements.
   */
  @NotNull
  private final SymbolicExpressionProvider myProvider;

  /**
   * Private so that instances come only from createSymbolicExpressionByPsiElement, which reads
   * myResult right after a single accept call.
   */
  private PsiParsingVisitor(@NotNull SymbolicExecutionContext context,
                           @NotNull SymbolicExpressionProvider provider) {
    myContext = context;
    myProvider = provider;
  }

  @Override
  public void visitRBodyStatement(RBodyStatement rBodyStatement) {
    // A body statement is worth exactly its compound statement, so the whole evaluation is
    // delegated to the provider.
    myResult = myProvider.getSymbolicExpression(rBodyStatement.getCompoundStatement(), myContext);
  }

  @Override
  public void visitGroupedExpression(RGroupedExpression groupedExpression) {
    // Empty parentheses such as "()" have no inner expression and evaluate to nil, just as Ruby
    // does.
    if (groupedExpression.getExpression() != null) {
      myResult = myProvider.getSymbolicExpression(groupedExpression.getExpression(), myContext);
    }
    else {
      myResult = myProvider.getNilSymbolicExpression();
    }
  }

  @Override
  public void visitRTopConstReference(@NotNull RTopConstReference rTopConstReference) {
    // A top-level reference like "::Foo" is modelled as a constant call "Foo" whose receiver is a
    // constant call "Object". When the constant or its name is missing, myResult stays null.
    RConstant constant = rTopConstReference.getConstant();
    if (constant == null) return;

    String name = constant.getName();
    if (name == null) return;
    SymbolicCall receiver = myProvider.createSymbolicCall(Collections.emptyList(), "Object", null, true, false);
    myResult = myProvider.createSymbolicCall(Collections.emptyList(), name, receiver, true, false);
  }

  @Override
  public void visitRConstant(RConstant rConstant) {
    String name = rConstant.getName();
    if (name != null) {
      // if we have local value with the same name
      // as constant we always use local value
      SymbolicExpression symbolicExpression = myContext.getLocalMemory().tryReadLocalValue(name);
      if (symbolicExpression != null) {
        myResult = symbolicExpression;
        return;
      }
      // With no local value of that name, the constant becomes a receiverless call, and its
      // constant flag is taken from whether the element actually refers to a constant.
      myResult = createSymbolicCallByName(rConstant, rConstant.doesReferenceToConstant());
    }
  }

  @Override
  public void visitRGlobalVariable(RGlobalVariable rGlobalVariable) {
    // The full element text is used as the name, sigil included (for example "$stdout"). A name
    // missing from local memory becomes a receiverless, non-constant call.
    String name = rGlobalVariable.getText();
    if (name != null) {
      SymbolicExpression symbolicExpression = myContext.getLocalMemory().tryReadLocalValue(name);
      if (symbolicExpression != null) {
        myResult = symbolicExpression;
      }
      else {
        myResult = myProvider.createSymbolicCall(Collections.emptyList(), name, null, false, false);
      }
    }
  }

  @Override
  public void visitRInstanceVariable(RInstanceVariable rInstanceVariable) {
    // Unlike globals, an instance variable has no fallback: when local memory holds no value for
    // its text, myResult stays null.
    String name = rInstanceVariable.getText();
    if (name != null) {
      SymbolicExpression symbolicExpression = myContext.getLocalMemory().tryReadLocalValue(name);
      if (symbolicExpression != null) {
        myResult = symbolicExpression;
      }
    }
  }

  @Override
  public void visitRNumberedParameter(RNumberedParameter rNumberedParameter) {
    // A numbered block parameter such as "_1" is read from local memory by its text, and no call
    // is built as a fallback.
    String name = rNumberedParameter.getText();
    LocalMemory localMemory = myContext.getLocalMemory();
    myResult = localMemory.readLocalValue(name);
  }

  @Override
  public void visitRClassVariable(RClassVariable rClassVariable) {
    // Handled like instance variables: only a value already present in local memory is used,
    // otherwise the result stays null.
    String name = rClassVariable.getText();
    if (name != null) {
      SymbolicExpression symbolicExpression = myContext.getLocalMemory().tryReadLocalValue(name);
      if (symbolicExpression != null) {
        myResult = symbolicExpression;
      }
    }
  }

  @Override
  public void visitRArrayIndexing(RArrayIndexing arrayIndexing) {
    SymbolicExpression receiver;
    RPsiElement psiReceiver = arrayIndexing.getReceiver();
    // "a[1, 2]" becomes a call named "[]" on receiver a with the two index arguments. The receiver
    // is null when the indexing has none.
    receiver = psiReceiver != null ? myProvider.getSymbolicExpression(psiReceiver, myContext) : null;
    List<SymbolicCall.SymbolicArgumentInfo> args = createSymbolicArgumentInfo(arrayIndexing.getIndexes());
    myResult = myProvider.createSymbolicCall(args, "[]", receiver, false, false);
  }

  @Override
  public void visitRIdentifier(RIdentifier rIdentifier) {
    String name = rIdentifier.getName();
    // Only locals and parameters with a name are read from memory. Anything else, for example a
    // bare method name "foo", becomes a receiverless call by name, and that returns null when the
    // name is null.
    if ((rIdentifier.isLocalVariable() || rIdentifier.isParameter()) && name != null) {
      LocalMemory localMemory = myContext.getLocalMemory();
      myResult = localMemory.readLocalValue(name);
    }
    else {
      myResult = createSymbolicCallByName(rIdentifier, false);
    }
  }

  @Override
  public void visitRCondition(RCondition condition) {
    // The condition wrapper is skipped by visiting its first child with this same visitor, so the
    // child's visit method writes myResult directly. An empty condition leaves the result null.
    PsiElement child = condition.getFirstChild();
    if (child != null) {
      child.accept(this);
    }
  }

  @Override
  public void visitRFid(RFid rFid) {
    // Built as a receiverless, non-constant call named after the element.
    myResult = createSymbolicCallByName(rFid, false);
  }

  @Override
  public void visitRCodeBlock(RCodeBlock codeBlock) {
    // A code block evaluates to its compound statement.
    myResult = myProvider.getSymbolicExpression(codeBlock.getCompoundStatement(), myContext);
  }

  @Override
  public void visitRAssignmentExpression(@NotNull RAssignmentExpression assignmentExpression) {
    // Uses the right-hand side as the value of the assignment. If there is no right-hand side, the
    // assigned object is evaluated instead.
    if (assignmentExpression.getValue() != null) {
      myResult = myProvider.getSymbolicExpression(assignmentExpression.getValue(), myContext);
    }
    else {
      myResult = myProvider.getSymbolicExpression(assignmentExpression.getObject(), myContext);
    }
  }

  @Override
  public void visitRSelfAssignmentExpression(RSelfAssignmentExpression selfAssignmentExpression) {
    // "x += 1" becomes a SELF_ASSIGNMENT binary expression of x and 1, both evaluated through the
    // provider. Without a value, myResult stays null.
    if (selfAssignmentExpression.getValue() != null) {
      myResult = myProvider.createBinarySymbolicExpression(myProvider.getSymbolicExpression(selfAssignmentExpression.getObject(), myContext),
                                                         myProvider.getSymbolicExpression(selfAssignmentExpression.getValue(), myContext),
                                                         BinarySymbolicExpression.OperationKind.SELF_ASSIGNMENT);
    }
  }

  @Override
  public void visitRTernaryExpression(RTernaryExpression ternaryExpression) {
    RPsiElement trueCommand = ternaryExpression.getTrueCommand();
    RPsiElement falseCommand = ternaryExpression.getFalseCommand();
    RCondition condition = ternaryExpression.getCondition();
    // The condition is evaluated eagerly, but both branches are passed as suppliers, so the phi
    // expression decides when or whether to evaluate them. If any of the three parts is missing,
    // the result falls back to whichever branch exists, or stays null when both are missing.
    if (condition != null && trueCommand != null && falseCommand != null) {
      myResult = myProvider.createPhiSymbolicExpression(
        myProvider.getSymbolicExpression(condition, myContext),
        () -> myProvider.getSymbolicExpression(trueCommand, myContext),
        () -> myProvider.getSymbolicExpression(falseCommand, myContext));
    }
    else if (trueCommand != null) {
      myResult = myProvider.getSymbolicExpression(trueCommand, myContext);
    }
    else if (falseCommand != null) {
      myResult = myProvider.getSymbolicExpression(falseCommand, myContext);
    }
  }

  @Override
  public void visitRBoolBinExpression(RBoolBinExpression rBoolBinExpression) {
    IElementType operationType = rBoolBinExpression.getOperationType();
    // The symbolic tAND and keyword kAND tokens map to BOOLEAN_AND; any other operation type
    // becomes BOOLEAN_OR.
    boolean isBooleanAnd = operationType == RubyTokenTypes.tAND || operationType == RubyTokenTypes.kAND;
    // Without a right operand no binary expression is built, and the result stays null unless the
    // matching check below applies.
    if (rBoolBinExpression.getRightOperand() != null) {
      myResult = myProvider.createBinarySymbolicExpression(
        myProvider.getSymbolicExpression(rBoolBinExpression.getLeftOperand(), myContext),
        myProvider.getSymbolicExpression(rBoolBinExpression.getRightOperand(), myContext),
        isBooleanAnd ? BinarySymbolicExpression.OperationKind.BOOLEAN_AND : BinarySymbolicExpression.OperationKind.BOOLEAN_OR);
    }

    // Matching expressions overwrite whatever was computed above with a plain Boolean type, and
    // this happens even when the right operand is missing.
    if (rBoolBinExpression instanceof RBoolMatchingExpression) {
      myResult = myProvider.createTypedSymbolicExpression(SerializableTypeUtil.BOOLEAN);
    }
  }

  @Override
  public void visitRPseudoConstant(RPseudoConstant rPseudoConstant) {
    // The element text is compared with the string form of each keyword token type. true, false
    // and nil map to the provider's fixed expressions, self becomes a call by name, and any other
    // text leaves the result null.
    if (rPseudoConstant.getText().equals(RubyTokenTypes.kTRUE.toString())) {
      myResult = myProvider.getTrueSymbolicExpression();
    }
    else if (rPseudoConstant.getText().equals(RubyTokenTypes.kFALSE.toString())) {
      myResult = myProvider.getFalseSymbolicExpression();
    }
    else if (rPseudoConstant.getText().equals(RubyTokenTypes.kNIL.toString())) {
      myResult = myProvider.getNilSymbolicExpression();
    }
    else if (rPseudoConstant.getText().equals(RubyTokenTypes.kSELF.toString())) {
      myResult = createSymbolicCallByName(rPseudoConstant, false);
    }
  }

  @Override
  public void visitRBoolNegExpression(RBoolNegExpression rBoolNegExpression) {
    if (rBoolNegExpression.getElement() != null) {
      // The operand is evaluated and wrapped in a negation. Without an operand, myResult stays
      // null.
      myResult = myProvider.createNegationSymbolicExpression(
        myProvider.getSymbolicExpression(rBoolNegExpression.getElement(), myContext));
    }
  }

  @Override
  public void visitRYieldStatement(RYieldStatement rYieldStatement) {
    List<SymbolicCall.SymbolicArgumentInfo> symbolicArgumentInfos = createSymbolicArgumentInfo(rYieldStatement.getArguments());
    // yield is modelled as a receiverless, non-constant call named "yield" over its evaluated
    // arguments.
    myResult = myProvider.createSymbolicCall(symbolicArgumentInfos, "yield", null, false, false);
  }

  @Override
  public void visitRBeginEndBlockStatement(RBeginEndBlockStatement rBeginEndBlockStatement) {
    RBodyStatement body = rBeginEndBlockStatement.getBody();
    // A begin/end block is worth its last statement only, so earlier statements are not evaluated
    // here. An empty block gives nil.
    List<RPsiElement> statements = body.getCompoundStatement().getStatements();
    if (statements.isEmpty()) {
      myResult = myProvider.getNilSymbolicExpression();
    }
    else {
      RPsiElement lastElement = statements.get(statements.size() - 1);
      myResult = myProvider.getSymbolicExpression(lastElement, myContext);
    }
  }

  @Override
  public void visitRIntegerConstant(@NotNull RIntegerConstant rIntegerConstant) {
    // Literals with a suffix, for example "3r" or "2i", are typed by that suffix instead of as
    // integers.
    if (rIntegerConstant.getModifier() != null) {
      myResult = createModifiedNumericConstant(rIntegerConstant.getModifier());
    }
    else {
      // The integer class name depends on the Ruby language level of the element. When no level
      // can be found, DEFAULT is used.
      LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(rIntegerConstant);
      languageLevel = languageLevel == null ? LanguageLevel.DEFAULT : languageLevel;
      myResult = myProvider.createTypedSymbolicExpression(SerializableTypeUtil.createFullyQualifiedType(RIntegerType.getClassName(languageLevel)));
    }
  }

  @Override
  public void visitRFloatConstant(@NotNull RFloatConstant rFloatConstant) {
    if (rFloatConstant.getModifier() != null) {
      // A suffixed float follows the same suffix rules as integers. Otherwise it is typed as
      // Float.
      myResult = createModifiedNumericConstant(rFloatConstant.getModifier());
    }
    else {
      myResult = myProvider.createTypedSymbolicExpression(SerializableTypeUtil.createFullyQualifiedType("Float"));
    }
  }

  @Override
  public void visitRCall(RCall rCall) {
    // Calls that define a class or module short-circuit to a singleton-class type, and no
    // SymbolicCall is built for them.
    if (handleClassModuleCallType(rCall)) return;

    List<RPsiElement> arguments = rCall.getCallArguments().getElements();
    List<SymbolicCall.SymbolicArgumentInfo> symbolicArgumentInfos = createSymbolicArgumentInfo(arguments);
    // The arguments are evaluated first and then attached to the command. A command that is a
    // reference keeps its receiver, while any other command becomes a receiverless call.
    myResult = createSymbolicCallWithArguments((RPsiElement)rCall.getPsiCommand(), myContext, symbolicArgumentInfos);
  }

  @Override
  public void visitRBinaryExpression(RBinaryExpression binaryExpression) {
    // "a + b" becomes a call named "+" on receiver a with b as its only argument. With no right
    // operand, the call has no arguments.
    String command = binaryExpression.getOperation().getText();
    RPsiElement receiver = binaryExpression.getLeftOperand();
    // With no operator text there is no call name, so the result is explicitly null.
    if (command == null) {
      myResult = null;
      return;
    }

    RPsiElement rightOperand = binaryExpression.getRightOperand();
    List<RPsiElement> arguments = rightOperand == null ? Collections.emptyList() : Collections.singletonList(rightOperand);
    myResult = myProvider.createSymbolicCall(createSymbolicArgumentInfo(arguments), command,
                                             myProvider.getSymbolicExpression(receiver, myContext), false, false);
  }

  @Override
  public void visitRReference(RReference rReference) {
    if (handleClassModuleCallType(rReference)) return;

    // References such as "a.b" or "Foo::Bar" take their constant flag from resolution and record
    // whether a block is passed. Arguments are always empty on this path.
    boolean isConstant = RReferenceBase.doesResolveToConstant(rReference);
    boolean isBlockGiven = RubyPsiUtil.isBlockGivenToPsiElement(rReference);
    myResult = createSymbolicCallByRReferenceWithArguments(rReference, myContext, Collections.emptyList(), isConstant, isBlockGiven);
  }

  @Override
  public void visitRBlockCall(RBlockCall blockCall) {
    // A call with a block evaluates to its underlying call. The block body is not part of the
    // result.
    myResult = myProvider.getSymbolicExpression(blockCall.getCall(), myContext);
  }

  @Override
  public void visitRStringLiteral(@NotNull RStringLiteral rStringLiteral) {
    // Plain string literals are typed as String, and their contents are ignored.
    myResult = myProvider.createTypedSymbolicExpression(SerializableTypeUtil.STRING);
  }

  @Override
  public void visitRDStringLiteral(@NotNull RStringLiteral rDStringLiteral) {
    // Interpolated strings are typed the same way as plain ones. Their embedded expressions are
    // not evaluated here.
    myResult = myProvider.createTypedSymbolicExpression(SerializableTypeUtil.STRING);
  }

  @Override
  public void visitRSymbol(RSymbol rSymbol) {
    // Every symbol literal becomes a Symbol-typed expression, whatever its text.
    myResult = myProvider.createTypedSymbolicExpression(SerializableTypeUtil.createFullyQualifiedType("Symbol"));
  }

  @Nullable
  private SymbolicExpression createSymbolicCallWithArguments(@NotNull RPsiElement call,
                                                             @NotNull SymbolicExecutionContext context,
                                                             @NotNull List<SymbolicCall.SymbolicArgumentInfo> arguments) {
    // Reference commands keep their receiver, while other commands become calls by name. In both
    // branches isConstant is false.
    if (call instanceof RReference) {
      return createSymbolicCallByRReferenceWithArguments((RReference) call, context, arguments,
                                                         false, RubyPsiUtil.isBlockGivenToPsiElement(call));
    }
    else {
      return createSymbolicCallByNameWithArguments(call, arguments, false);
    }
  }

  @Nullable
  private SymbolicExpression createSymbolicCallByName(@NotNull RPsiElement call,
                                                      boolean isConstant) {
    return createSymbolicCallByNameWithArguments(call, Collections.emptyList(), isConstant);
  }

  @Nullable
  private SymbolicExpression createSymbolicCallByNameWithArguments(@NotNull RPsiElement call,
                                                                   @NotNull List<SymbolicCall.SymbolicArgumentInfo> arguments,
                                                                   boolean isConstant) {
    // A call named like Kernel's block_given? returns the provider's dedicated expression, and its
    // arguments are dropped.
    if (CoreFqns.KERNEL_BLOCK_GIVEN.getShortName().equals(call.getName())) {
      return myProvider.getBlockGivenSymbolicExpression();
    }

    String name = call.getName();
    if (name != null) {
      // The block-given flag is taken from the element itself. A null name makes the whole result
      // null.
      return myProvider.createSymbolicCall(arguments, name, null, isConstant, RubyPsiUtil.isBlockGivenToPsiElement(call));
    }
    else {
      return null;
    }
  }

  @Nullable
  private SymbolicCall createSymbolicCallByRReferenceWithArguments(@NotNull RReference reference,
                                                                   @NotNull SymbolicExecutionContext context,
                                                                   @NotNull List<SymbolicCall.SymbolicArgumentInfo> arguments,
                                                                   boolean isConstant,
                                                                   boolean isBlockGiven) {
    RPsiElement receiver = reference.getReceiver();
    RPsiElement value = reference.getValue();
    // Both a receiver and a named value are required. For instance, a reference missing its
    // receiver yields null rather than a receiverless call.
    if (value != null && receiver != null && value.getName() != null) {
      String name = value.getName();
      // The receiver is evaluated through the provider with the given context, so it may itself
      // resolve to a local value or a nested call.
      SymbolicExpression expression = myProvider.getSymbolicExpression(receiver, context);
      return myProvider.createSymbolicCall(arguments, name, expression, isConstant, isBlockGiven);
    }

    return null;
  }

  @Nullable
  private SymbolicExpression createModifiedNumericConstant(@NotNull PsiElement modifier) {
    String content = modifier.getText();

    // The suffix decides the type: "i" and "ri" give Complex, so "3ri" is Complex; "r" gives
    // Rational; any other suffix gives null.
    if ("i".equals(content) || "ri".equals(content)) {
      return myProvider.createTypedSymbolicExpression(SerializableTypeUtil.createFullyQualifiedType("Complex"));
    }
    else if ("r".equals(content)) {
      return myProvider.createTypedSymbolicExpression(SerializableTypeUtil.createFullyQualifiedType("Rational"));
    }
    else {
      return null;
    }
  }

  @NotNull
  private List<SymbolicCall.SymbolicArgumentInfo> createSymbolicArgumentInfo(@NotNull List<RPsiElement> arguments) {
    // Maps each argument, in order, to an info that pairs its incoming type from ArgMapping with a
    // key name and an evaluated expression.
    return arguments
      .stream()
      .map(it -> {
        SymbolicExpression symbolicExpression;
        String keyName;
        // A hash-style argument "key: value" carries the key text and the value's expression. When
        // the value is missing, a fresh symbolic variable stands in for it.
        if (it instanceof RAssoc) {
          RPsiElement assocValue = ((RAssoc)it).getValue();
          symbolicExpression = assocValue != null ? myProvider.getSymbolicExpression(assocValue, myContext)
                                               : myProvider.createSymbolicVariable();
          keyName = ((RAssoc)it).getKeyText();
        }
        else {
          symbolicExpression = myProvider.getSymbolicExpression(it, myContext);
          // Positional arguments have no key, which is marked by the empty key name.
          keyName = "";
        }
        return new SymbolicCall.SymbolicArgumentInfo(ArgMapping.getIncomingType(it), keyName, symbolicExpression);
      })
      .collect(Collectors.toList());
  }

  private boolean handleClassModuleCallType(@NotNull RPossibleCall rPossibleCall) {
    RubyCallType<?> callType = rPossibleCall.getCallType();
    if (callType instanceof ClassModuleCallType) {
      // The FQN of the class or module that this call defines.
      FQN fqn = ((ClassModuleCallType)callType).getClassModuleFQN(rPossibleCall);
      // Either way the type names the singleton class of that FQN, so the expression models the
      // class object itself. Anonymous FQNs get a fully qualified type and named ones a qualified
      // type.
      SerializableType type = AnonymousDefiningCallType.isAnonymousFQN(fqn)
                              ? SerializableTypeUtil.createFullyQualifiedType(RObjectClass.makeSingletonClassFQN(fqn).getFullPath())
                              : SerializableTypeUtil.createQualifiedType(RObjectClass.makeSingletonClassFQN(fqn).getFullPath());
      myResult = myProvider.createTypedSymbolicExpression(type);
      // Returning true tells the caller that myResult is already set, so it skips building a
      // generic call.
      return true;
    }
    return false;
  }

  /**
   * Visits the given element and returns the resulting symbolic expression.
   */
  @Nullable
  public static SymbolicExpression createSymbolicExpressionByPsiElement(@NotNull RPsiElement psiElement,
                                                                        @NotNull SymbolicExpressionProvider provider,
                                                                        @NotNull SymbolicExecutionContext context) {
    // A fresh visitor is made for each element, so no result carries over between calls.
    PsiParsingVisitor visitor = new PsiParsingVisitor(context, provider);
    psiElement.accept(visitor);
    // This is null when no visit method matched or the matching method set no result.
    return visitor.myResult;
  }
}
