/*
 * Base visitor of the Ruby PSI. Element classes call the matching visit method from their accept,
 * and each method here hands the element on to a handler for a wider kind. Most go straight to
 * visitElement; block calls, code blocks, references and word lists pass through an intermediate
 * handler first, and ERB files go to visitFile. Overriding an intermediate handler therefore
 * catches every narrower kind routed through it, but no kind that skips it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.visitors;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.plugins.ruby.erb.psi.ERbFile;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentDestructing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RRangeExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArgumentToBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RHashToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

/**
 * Visitor of the Ruby PSI. Each visit method falls back to a more general one, and in the end to
 * {@link #visitElement}, so a subclass overrides only the kinds it is interested in.
 */
public class RubyElementVisitor extends PsiElementVisitor {
  /**
   * An alias statement goes straight to visitElement; override this method to act on alias
   * statements alone.
   */
  public void visitRAliasStatement(RAliasStatement rAliasStatement) {
    visitElement(rAliasStatement);
  }

  /**
   * This goes straight to visitElement and not through visitRGuardedPattern, so the pattern
   * handlers here share no common step.
   */
  public void visitRAltPattern(RAltPattern rAltPattern) {
    visitElement(rAltPattern);
  }

  /**
   * A single argument and the argument list have separate handlers, and neither calls the other.
   */
  public void visitRArgument(RArgument rArgument) {
    visitElement(rArgument);
  }

  public void visitRArgumentDestructing(RArgumentDestructing rArgumentDestructing) {
    visitElement(rArgumentDestructing);
  }

  public void visitRArgumentList(RArgumentList rArgumentList) {
    visitElement(rArgumentList);
  }

  /**
   * The three argument-passing forms, this one, visitRArrayToArguments and visitRHashToArguments,
   * each end at visitElement on their own, with no shared handler.
   */
  public void visitRArgumentToBlock(RArgumentToBlock rArgumentToBlock) {
    visitElement(rArgumentToBlock);
  }

  public void visitRArray(RArray rArray) {
    visitElement(rArray);
  }

  /**
   * Array indexing is not routed through visitRCall, even though its stub is a possible call; only
   * an override here catches it.
   */
  public void visitRArrayIndexing(RArrayIndexing rArrayIndexing) {
    visitElement(rArrayIndexing);
  }

  public void visitRArrayPattern(RArrayPattern rArrayPattern) {
    visitElement(rArrayPattern);
  }

  public void visitRArrayToArguments(RArrayToArguments rArrayToArguments) {
    visitElement(rArrayToArguments);
  }

  /**
   * Plain, self and multiple assignments have separate handlers and none calls another, so
   * catching all three takes three overrides.
   */
  public void visitRAssignmentExpression(RAssignmentExpression rAssignmentExpression) {
    visitElement(rAssignmentExpression);
  }

  public void visitRAssoc(RAssoc rAssoc) {
    visitElement(rAssoc);
  }

  /**
   * Hash keys, pairs (visitRAssoc) and pair lists (visitRAssocList) each reach visitElement
   * directly.
   */
  public void visitRAssocKey(RAssocKey rAssocKey) {
    visitElement(rAssocKey);
  }

  public void visitRAssocList(RAssocList rAssocList) {
    visitElement(rAssocList);
  }

  public void visitRBeginEndBlockStatement(RBeginEndBlockStatement rBeginEndBlockStatement) {
    visitElement(rBeginEndBlockStatement);
  }

  /**
   * Boolean binary, matching and negation expressions do not come through here; each has its own
   * handler ending at visitElement.
   */
  public void visitRBinaryExpression(RBinaryExpression rBinaryExpression) {
    visitElement(rBinaryExpression);
  }

  /**
   * visitRBraceBlockCall and visitRDoBlockCall both forward here, so one override of this method
   * covers both block-call forms.
   */
  public void visitRBlockCall(RBlockCall rBlockCall) {
    visitElement(rBlockCall);
  }

  public void visitRBodyStatement(RBodyStatement rBodyStatement) {
    visitElement(rBodyStatement);
  }

  public void visitRBoolBinExpression(RBoolBinExpression rBoolBinExpression) {
    visitElement(rBoolBinExpression);
  }

  public void visitRBoolMatchingExpression(RBoolMatchingExpression rBoolMatchingExpression) {
    visitElement(rBoolMatchingExpression);
  }

  public void visitRBoolNegExpression(RBoolNegExpression rBoolNegExpression) {
    visitElement(rBoolNegExpression);
  }

  /**
   * A brace block call reaches visitElement in two steps, through visitRBlockCall; overriding only
   * this method leaves do-block calls on the default path.
   */
  public void visitRBraceBlockCall(RBraceBlockCall rBraceBlockCall) {
    visitRBlockCall(rBraceBlockCall);
  }

  /**
   * This forwards to visitRCodeBlock, the step that brace and do code blocks share.
   */
  public void visitRBraceCodeBlock(RBraceCodeBlock rBraceCodeBlock) {
    visitRCodeBlock(rBraceCodeBlock);
  }

  public void visitRBreakStatement(RBreakStatement rBreakStatement) {
    visitElement(rBreakStatement);
  }

  /**
   * Only RCall elements reach here. Identifiers, constants, fids and array indexing, which may
   * also be calls, have their own handlers that skip this one.
   */
  public void visitRCall(RCall rCall) {
    visitElement(rCall);
  }

  public void visitRCaseStatement(RCaseStatement rCaseStatement) {
    visitElement(rCaseStatement);
  }

  /**
   * Classes, modules (visitRModule) and singleton class bodies (visitRObjectClass) share no
   * handler; each goes to visitElement.
   */
  public void visitRClass(RClass rClass) {
    visitElement(rClass);
  }

  public void visitRClassVariable(RClassVariable rClassVariable) {
    visitElement(rClassVariable);
  }

  /**
   * Reached from visitRBraceCodeBlock and visitRDoCodeBlock, so an override here sees brace and do
   * code blocks alike.
   */
  public void visitRCodeBlock(RCodeBlock rCodeBlock) {
    visitElement(rCodeBlock);
  }

  /**
   * A colon reference forwards to visitRReference, as a dot reference does; a top constant
   * reference does not pass through visitRReference.
   */
  public void visitRColonReference(RColonReference rColonReference) {
    visitRReference(rColonReference);
  }

  public void visitRCompoundStatement(RCompoundStatement rCompoundStatement) {
    visitElement(rCompoundStatement);
  }

  public void visitRCondition(RCondition rCondition) {
    visitElement(rCondition);
  }

  /**
   * If, unless, while and until statements do not pass through this handler; each goes to
   * visitElement from its own method.
   */
  public void visitRConditionalStatement(RConditionalStatement rConditionalStatement) {
    visitElement(rConditionalStatement);
  }

  /**
   * Constants go to visitElement and not to visitRCall, even though RConstant is a possible call.
   */
  public void visitRConstant(RConstant rConstant) {
    visitElement(rConstant);
  }

  /**
   * This takes an RStringLiteral but goes straight to visitElement rather than through
   * visitRStringLiteral, so an override of visitRStringLiteral alone does not see elements sent
   * here.
   */
  public void visitRDStringLiteral(RStringLiteral rStringLiteral) {
    visitElement(rStringLiteral);
  }

  /**
   * This forwards to visitRWords, as visitRDWords and visitRSymbols do, so four word-list handlers
   * meet at visitRWords.
   */
  public void visitRDSymbols(RWords rWords) {
    visitRWords(rWords);
  }

  public void visitRDWords(RWords rWords) {
    visitRWords(rWords);
  }

  /**
   * An override here that does not call super keeps do-block calls from reaching visitRBlockCall,
   * and brace-block calls are not affected.
   */
  public void visitRDoBlockCall(RDoBlockCall rDoBlockCall) {
    visitRBlockCall(rDoBlockCall);
  }

  public void visitRDoCodeBlock(RDoCodeBlock rDoCodeBlock) {
    visitRCodeBlock(rDoCodeBlock);
  }

  /**
   * This forwards to visitRReference, so reference handling written there also covers dot
   * references.
   */
  public void visitRDotReference(RDotReference rDotReference) {
    visitRReference(rDotReference);
  }

  /**
   * Elsif blocks reach visitElement directly, while else blocks pass through the null check in
   * visitRElseBlock.
   */
  public void visitRElsifBlock(RElsifBlock rElsifBlock) {
    visitElement(rElsifBlock);
  }

  /**
   * Takes the else block of a statement as it is, so null when the statement has none.
   */
  public void visitRElseBlock(@Nullable RElseBlock rElseBlock) {
    // With null nothing happens and no handler runs, so an override that calls super may pass the
    // block unchecked.
    if (rElseBlock != null) {
      visitElement(rElseBlock);
    }
  }

  public void visitRExpressionSubstitution(RExpressionSubstitution rExpressionSubstitution) {
    visitElement(rExpressionSubstitution);
  }

  /**
   * Neither this nor visitRFid passes through visitRIdentifier; each kind of name has its own
   * handler.
   */
  public void visitRFName(RFName rFName) {
    visitElement(rFName);
  }

  public void visitRFid(RFid rFid) {
    visitElement(rFid);
  }

  /**
   * A Ruby file goes to visitElement and not to visitFile, whereas an ERB file goes to visitFile;
   * a visitor that handles files only through visitFile does not see Ruby files from here.
   */
  public void visitRFile(RFile rFile) {
    visitElement(rFile);
  }

  public void visitRFloatConstant(RFloatConstant rFloatConstant) {
    visitElement(rFloatConstant);
  }

  public void visitRForStatement(RForStatement rForStatement) {
    visitElement(rForStatement);
  }

  /**
   * Global, instance and class variables each have their own handler ending at visitElement, with
   * no shared variable step.
   */
  public void visitRGlobalVariable(RGlobalVariable rGlobalVariable) {
    visitElement(rGlobalVariable);
  }

  /**
   * The parameter type is RGuardedPatternBase, so any subtype of it can be passed to this one
   * handler.
   */
  public void visitRGuardedPattern(RGuardedPatternBase rGuardedPatternBase) {
    visitElement(rGuardedPatternBase);
  }

  public void visitRHashPattern(RHashPattern rHashPattern) {
    visitElement(rHashPattern);
  }

  public void visitRHashToArguments(RHashToArguments rHashToArguments) {
    visitElement(rHashToArguments);
  }

  /**
   * The heredoc identifier and its value (visitRHeredocValue) have separate handlers.
   */
  public void visitRHeredocId(RHeredocId rHeredocId) {
    visitElement(rHeredocId);
  }

  public void visitRHeredocValue(RHeredocValue rHeredocValue) {
    visitElement(rHeredocValue);
  }

  /**
   * Every bare identifier comes here, whether it is a local variable, a parameter or a call;
   * overrides tell them apart with the RIdentifier predicates.
   */
  public void visitRIdentifier(RIdentifier rIdentifier) {
    visitElement(rIdentifier);
  }

  /**
   * The five modifier-statement handlers are separate from the block forms, and each goes to
   * visitElement.
   */
  public void visitRIfModStatement(RIfModStatement rIfModStatement) {
    visitElement(rIfModStatement);
  }

  public void visitRIfStatement(RIfStatement rIfStatement) {
    visitElement(rIfStatement);
  }

  public void visitRInstanceVariable(RInstanceVariable rInstanceVariable) {
    visitElement(rInstanceVariable);
  }

  public void visitRIntegerConstant(RIntegerConstant rIntegerConstant) {
    visitElement(rIntegerConstant);
  }

  /**
   * RLambdaImpl calls this from accept. Lambdas and lambda calls (visitRLambdaCall) have separate
   * handlers, and neither passes through visitRBlockCall.
   */
  public void visitRLambda(RLambda rLambda) {
    visitElement(rLambda);
  }

  public void visitRLambdaCall(RLambdaCall rLambdaCall) {
    visitElement(rLambdaCall);
  }

  public void visitRListOfExpressions(RListOfExpressions rListOfExpressions) {
    visitElement(rListOfExpressions);
  }

  /**
   * Singleton methods do not come here; visitRSingletonMethod goes to visitElement on its own, so
   * handling every method takes both overrides.
   */
  public void visitRMethod(RMethod rMethod) {
    visitElement(rMethod);
  }

  public void visitRModule(RModule rModule) {
    visitElement(rModule);
  }

  public void visitRMultiAssignmentExpression(RMultiAssignmentExpression rMultiAssignmentExpression) {
    visitElement(rMultiAssignmentExpression);
  }

  public void visitRName(RName rName) {
    visitElement(rName);
  }

  public void visitRNamedArgument(RNamedArgument rNamedArgument) {
    visitElement(rNamedArgument);
  }

  public void visitRNextStatement(RNextStatement rNextStatement) {
    visitElement(rNextStatement);
  }

  /**
   * Numbered parameters are not routed through visitRIdentifier; this is their only handler before
   * visitElement.
   */
  public void visitRNumberedParameter(RNumberedParameter rNumberedParameter) {
    visitElement(rNumberedParameter);
  }

  public void visitRObjectClass(RObjectClass rObjectClass) {
    visitElement(rObjectClass);
  }

  public void visitRPatternVarRef(RPatternVarRef rPatternVarRef) {
    visitElement(rPatternVarRef);
  }

  /**
   * Pseudo variables such as self and nil arrive here, not at visitRConstant.
   */
  public void visitRPseudoConstant(RPseudoConstant rPseudoConstant) {
    visitElement(rPseudoConstant);
  }

  public void visitRRangeExpression(RRangeExpression rRangeExpression) {
    visitElement(rRangeExpression);
  }

  public void visitRRedoStatement(RRedoStatement rRedoStatement) {
    visitElement(rRedoStatement);
  }

  /**
   * This is the common step for colon and dot references; overriding it without calling super
   * stops both from reaching visitElement.
   */
  public void visitRReference(RReference rReference) {
    visitElement(rReference);
  }

  /**
   * Rescue blocks and the rescue modifier (visitRRescueModStatement) have separate handlers.
   */
  public void visitRRescueBlock(RRescueBlock rRescueBlock) {
    visitElement(rRescueBlock);
  }

  public void visitRRescueModStatement(RRescueModStatement rRescueModStatement) {
    visitElement(rRescueModStatement);
  }

  public void visitRRetryStatement(RRetryStatement rRetryStatement) {
    visitElement(rRetryStatement);
  }

  public void visitRReturnStatement(RReturnStatement rReturnStatement) {
    visitElement(rReturnStatement);
  }

  public void visitRSelfAssignmentExpression(RSelfAssignmentExpression rSelfAssignmentExpression) {
    visitElement(rSelfAssignmentExpression);
  }

  public void visitRSingletonMethod(RSingletonMethod rSingletonMethod) {
    visitElement(rSingletonMethod);
  }

  /**
   * ROneCharacterStringImpl calls this from accept, so one-character strings arrive here too;
   * elements sent to visitRDStringLiteral do not.
   */
  public void visitRStringLiteral(RStringLiteral rStringLiteral) {
    visitElement(rStringLiteral);
  }

  public void visitRStrings(RStrings rStrings) {
    visitElement(rStrings);
  }

  public void visitRSymbol(RSymbol rSymbol) {
    visitElement(rSymbol);
  }

  public void visitRSuperClass(RSuperClass rSuperClass) {
    visitElement(rSuperClass);
  }

  /**
   * This shares visitRWords with visitRDSymbols and visitRDWords; all four handlers take an
   * RWords.
   */
  public void visitRSymbols(RWords rWords) {
    visitRWords(rWords);
  }

  public void visitRTernaryExpression(RTernaryExpression rTernaryExpression) {
    visitElement(rTernaryExpression);
  }

  /**
   * Unlike dot and colon references, this goes straight to visitElement and skips visitRReference,
   * so a visitRReference override does not see it.
   */
  public void visitRTopConstReference(RTopConstReference rTopConstReference) {
    visitElement(rTopConstReference);
  }

  public void visitRUnaryExpression(RUnaryExpression rUnaryExpression) {
    visitElement(rUnaryExpression);
  }

  public void visitRUnlessModStatement(RUnlessModStatement rUnlessModStatement) {
    visitElement(rUnlessModStatement);
  }

  public void visitRUnlessStatement(RUnlessStatement rUnlessStatement) {
    visitElement(rUnlessStatement);
  }

  public void visitRUntilModStatement(RUntilModStatement rUntilModStatement) {
    visitElement(rUntilModStatement);
  }

  public void visitRUntilStatement(RUntilStatement rUntilStatement) {
    visitElement(rUntilStatement);
  }

  public void visitRVariableBind(RVariableBind rVariableBind) {
    visitElement(rVariableBind);
  }

  public void visitRWhenCase(RWhenCase rWhenCase) {
    visitElement(rWhenCase);
  }

  public void visitRWhileModStatement(RWhileModStatement rWhileModStatement) {
    visitElement(rWhileModStatement);
  }

  public void visitRWhileStatement(RWhileStatement rWhileStatement) {
    visitElement(rWhileStatement);
  }

  /**
   * The word and symbol list handlers meet here, so an override runs for all three forwarded kinds
   * as well as for word lists sent here directly.
   */
  public void visitRWords(RWords rWords) {
    visitElement(rWords);
  }

  public void visitRYieldStatement(RYieldStatement rYieldStatement) {
    visitElement(rYieldStatement);
  }
  /**
   * Grouped expressions go to visitElement, and the expression inside is not visited by this call.
   */
  public void visitGroupedExpression(RGroupedExpression groupedExpression) {
    visitElement(groupedExpression);
  }

  /**
   * RBlockLocalVariablesImpl calls this once for the whole list after the semicolon, not once per
   * variable; getVariables gives the names.
   */
  public void visitBlockLocalVariable(RBlockLocalVariables blockLocalVariables) {
    visitElement(blockLocalVariables);
  }

  /**
   * This is the only handler that ends at visitFile instead of visitElement, so a visitor that
   * overrides visitFile also receives ERB files; the platform's visitFile then goes on to
   * visitElement.
   */
  public void visitERbFile(ERbFile file) {
    visitFile(file);
  }
}
