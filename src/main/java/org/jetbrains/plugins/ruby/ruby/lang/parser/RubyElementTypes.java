/*
 * Declares the element types that mark the Ruby tree's nodes not kept in stubs. Each
 * RubyElementType pairs a debug name with a factory that turns a finished AST node into its PSI
 * object. Types given a null factory build no PSI class of their own: parsing methods return them
 * to tell their callers what was just parsed. LexicalBNF gathers several of these results into
 * sets that decide what may follow. IDENTIFIER is taken from RubyStubElementTypes, so both
 * interfaces hand out the same object. Some distinct types share one PSI class, so code that must
 * tell them apart has to compare the element type and not the PSI class.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc.RAssocImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc.RAssocListImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RArrayImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RFloatConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RIntegerConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RSymbolImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RExpressionSubstitutionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RStringsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RXStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs.RHeredocIdImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs.RHeredocValueImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp.RRegexpLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.words.RDWordsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.words.RWordsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RBreakStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RCaseStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RConditionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RDefinedStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RForStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RIfStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RLBeginStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RLEndStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RNextStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RRedoStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RRetryStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RReturnStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RUnlessStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RUntilStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RWhenCaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RWhileStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RYieldStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RBeginEndBlockStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RElseBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RElsifBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.REnsureBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RRescueBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassObjectImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RBlockArgumentListImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RCommandArgumentListImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RFunctionArgumentListImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentDestructingImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArrayArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RBlockArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RHashArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RNamedArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RPredefinedArgumentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements.RIfModStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements.RRescueModStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements.RUnlessModStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements.RUntilModStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements.RWhileModStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RNameImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RSuperClassImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching.RAltPatternImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching.RArrayPatternImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching.RHashPatternImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching.RIfGuardedPatternImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching.RPatternVarRefImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching.RUnlessGuardedPatternImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching.RVariableBindImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBitExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBoolBinExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBoolMatchingImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBoolNegExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RGroupedExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RListOfExpressionsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RMathBinExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RMultiAssignmentExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RRangeExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RShiftExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RTernaryExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RUnaryExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RArgumentToBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RArrayToArgumentsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RTopConstReferenceImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RBareSuperImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RFNameImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RFidImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RNumberedParameterImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RPseudoConstantImpl;

/**
 * Element types of the Ruby tree that are not kept in stubs. Types built with a null factory are
 * only returned by the parsing methods to tell their callers what was parsed (or, for
 * EMPTY_INPUT, that nothing was); the tree gets plain nodes for them.
 */
public interface RubyElementTypes {
  // results of the parsing methods, never built as PSI of their own
  IElementType EMPTY_INPUT = new RubyElementType("empty input", null);
  /**
   * Result of a call whose arguments are not in parentheses, as in "puts x". LexicalBNF puts it in
   * COMMANDS and in ITERATOR_OBJECTS, so a do block may follow it.
   */
  IElementType COMMAND_CALL = new RubyElementType("command call", null);
  /**
   * A call with parenthesised arguments. It is in ITERATOR_OBJECTS but not in COMMANDS, so a do
   * block may follow it but it is not treated as a command.
   */
  IElementType FUNCTION_CALL = new RubyElementType("function call", null);
  /**
   * Listed in LexicalBNF.ITERATOR_OBJECTS, so a do block may attach to a super call.
   */
  IElementType SUPER = new RubyElementType("super", null);
  /**
   * The word "result" in the debug name keeps it apart from RubyStubElementTypes.GLOBAL, which is
   * named "global variable". This marker, not the stub type, is the one listed in LexicalBNF.LHS,
   * so "$x = 1" is accepted as an assignment.
   */
  IElementType GLOBAL_VARIABLE = new RubyElementType("global variable result", null);
  /**
   * Back references and nth references are result markers that no LexicalBNF set lists. They
   * therefore never count as assignment targets or call receivers there.
   */
  IElementType BACKREF = new RubyElementType("back reference result", null);
  IElementType NTHREF = new RubyElementType("nth reference result", null);
  /**
   * Markers for the left and right lists of a multiple assignment; no PSI class is bound to them.
   */
  IElementType MLHS = new RubyElementType("mlhs", null);
  IElementType MRHS = new RubyElementType("mrhs", null);
  IElementType OP = new RubyElementType("operation", null);

  // bodies and statement lists
  IElementType BODY_STATEMENT = new BodyStatementElementType(false);
  /**
   * Two instances of BodyStatementElementType that differ only in the constructor flag. Because
   * they are separate objects, a test against one element type does not match nodes of the other,
   * so both must be checked to find every body.
   */
  IElementType BODY_STATEMENT_WITH_REUSAGE_COLLAPSED_TOKENS = new BodyStatementElementType(true);
  /**
   * A sequence of statements, used for a body such as those of the else, elsif, ensure and rescue
   * blocks that follow.
   */
  IElementType COMPOUND_STATEMENT = new RubyElementType("compound statement", RCompoundStatementImpl::new);
  /**
   * Comma-separated expressions grouped under one node.
   */
  IElementType LIST_OF_EXPRESSIONS = new RubyElementType("list of expressions", RListOfExpressionsImpl::new);
  IElementType ELSE_BLOCK = new RubyElementType("else block", RElseBlockImpl::new);
  /**
   * Each elsif clause gets its own node inside the if statement.
   */
  IElementType ELSIF_BLOCK = new RubyElementType("elsif block", RElsifBlockImpl::new);
  IElementType ENSURE_BLOCK = new RubyElementType("ensure block", REnsureBlockImpl::new);
  IElementType RESCUE_BLOCK = new RubyElementType("rescue block", RRescueBlockImpl::new);
  /**
   * A begin ... end block with its own statements and possible rescue clauses.
   */
  IElementType BEGIN_END_BLOCK_STATEMENT = new RubyElementType("begin end block statement", RBeginEndBlockStatementImpl::new);

  /**
   * The clauses of a body statement that handle exceptions, in the order they must come.
   */
  TokenSet RESCUE_CONTAINERS = TokenSet.create(RESCUE_BLOCK, ELSE_BLOCK, ENSURE_BLOCK);

  // names and variables
  IElementType NAME = new RubyElementType("name", RNameImpl::new);
  /**
   * FNAME and FID are separate types with separate PSI classes; only FID is in
   * LexicalBNF.COMMAND_OBJECTS, so it alone may take command arguments.
   */
  IElementType FNAME = new RubyElementType("function name", RFNameImpl::new);
  IElementType FID = new RubyElementType("function identifier", RFidImpl::new);
  /**
   * The same object as the stub type. A node of this type is therefore stubbed, and it is matched
   * by LexicalBNF.LHS and COMMAND_OBJECTS whichever interface the name is read from.
   */
  IElementType IDENTIFIER = RubyStubElementTypes.IDENTIFIER;
  /**
   * The factory looks at the node's own children. A node that holds a kSUPER token becomes
   * RBareSuperImpl, as for a plain "super". Any other node, with no kSUPER child, becomes
   * RPseudoConstantImpl.
   */
  IElementType PSEUDO_CONSTANT = new RubyElementType("pseudo constant", node -> node.findChildByType(RubyTokenTypes.kSUPER) != null
                                                                                ? new RBareSuperImpl(node) : new RPseudoConstantImpl(node));
  /**
   * An implicit block parameter such as _1.
   */
  IElementType NUMBERED_PARAMETER = new RubyElementType("numbered parameter", RNumberedParameterImpl::new);
  /**
   * A reference that starts with "::", as in "::Foo". It is in LexicalBNF.LHS, so "::Foo = 1"
   * parses as an assignment.
   */
  IElementType TOP_CONST_REF = new RubyElementType("top constant reference", RTopConstReferenceImpl::new);
  /**
   * The superclass expression after "<" in a class header.
   */
  IElementType SUPER_CLASS = new RubyElementType("super class", RSuperClassImpl::new);
  /**
   * The object in "class << obj", whose singleton class is opened.
   */
  IElementType CLASS_OBJECT = new RubyElementType("class object", RClassObjectImpl::new);

  // literals
  IElementType INTEGER = new RubyElementType("integer", RIntegerConstantImpl::new);
  /**
   * Numeric literals and symbols are exactly the tokens in
   * FirstLastTokensBNF.tLITERAL_FIRST_TOKEN.
   */
  IElementType FLOAT = new RubyElementType("float", RFloatConstantImpl::new);
  IElementType SYMBOL = new RubyElementType("symbol", RSymbolImpl::new);
  /**
   * STRING, the interpolating literal, gets the "D" class RDStringLiteralImpl. NI_STRING gets
   * RStringLiteralImpl; WORDS and NI_WORDS follow the same pairing.
   */
  IElementType STRING = new RubyElementType("string", RDStringLiteralImpl::new);
  IElementType NI_STRING = new RubyElementType("non interpolated string", RStringLiteralImpl::new);
  /**
   * A backtick or %x literal whose text is run as a shell command.
   */
  IElementType X_STRING = new RubyElementType("command string", RXStringLiteralImpl::new);
  /**
   * Gets its own PSI class, RStringsImpl, apart from the single-literal types above.
   */
  IElementType STRINGS = new RubyElementType("strings", RStringsImpl::new);
  IElementType WORDS = new RubyElementType("words", RDWordsImpl::new);
  IElementType NI_WORDS = new RubyElementType("non interpolated words", RWordsImpl::new);
  IElementType REGEXP = new RubyElementType("regexp", RRegexpLiteralImpl::new);
  /**
   * A heredoc is split into two nodes, the opening identifier and the body lines. The two may lie
   * apart in the file, since the body starts on the line after the one holding the identifier.
   */
  IElementType HEREDOC_ID = new RubyElementType("heredoc id", RHeredocIdImpl::new);
  IElementType HEREDOC_VALUE = new RubyElementType("heredoc value", RHeredocValueImpl::new);
  /**
   * The "#{...}" part inside an interpolating literal; the name is used as spelled here.
   */
  IElementType EXPR_SUBTITUTION = new RubyElementType("expression substitution", RExpressionSubstitutionImpl::new);
  IElementType ARRAY = new RubyElementType("array", RArrayImpl::new);
  /**
   * Key-value pairs, as in "a => 1", each being an ASSOC inside the list.
   */
  IElementType ASSOC_LIST = new RubyElementType("assoc list", RAssocListImpl::new);
  IElementType ASSOC = new RubyElementType("assoc", RAssocImpl::new);

  // expressions
  IElementType GROUPED_EXPRESSION = new RubyElementType("grouped expression", RGroupedExpressionImpl::new);
  /**
   * Compound assignment, as in "a += 1".
   */
  IElementType SELF_ASSIGNMENT_EXPRESSION = new RubyElementType("self assignment expression", RSelfAssignmentExpressionImpl::new);
  IElementType MULTI_ASSIGNMENT_EXPRESSION = new RubyElementType("multi assignment expression", RMultiAssignmentExpressionImpl::new);
  /**
   * Ranges such as "1..2" and "1...2".
   */
  IElementType RANGE_EXPRESSION = new RubyElementType("range expression", RRangeExpressionImpl::new);
  /**
   * "c ? a : b"; the lexer's LexState keeps the count of open ternaries so the ":" can be told
   * from a symbol start.
   */
  IElementType TERNARY_EXPRESSION = new RubyElementType("ternary expression", RTernaryExpressionImpl::new);
  IElementType BOOL_BINARY_EXPRESSION = new RubyElementType("bool binary expression", RBoolBinExpressionImpl::new);
  IElementType BOOL_MATCHING_EXPRESSION = new RubyElementType("bool matching expression", RBoolMatchingImpl::new);
  IElementType BOOL_NEGATIVE_EXPRESSION = new RubyElementType("bool negative expression", RBoolNegExpressionImpl::new);
  IElementType BIT_EXPRESSION = new RubyElementType("bit expression", RBitExpressionImpl::new);
  IElementType SHIFT_EXPRESSION = new RubyElementType("shift expression", RShiftExpressionImpl::new);
  IElementType MATH_BINARY_EXPRESSION = new RubyElementType("math binary expression", RMathBinExpressionImpl::new);
  IElementType UNARY_EXPRESSION = new RubyElementType("unary expression", RUnaryExpressionImpl::new);
  /**
   * Shares RUnaryExpressionImpl with UNARY_EXPRESSION, so the PSI class alone does not show
   * whether the node is a negation; compare the element type instead.
   */
  IElementType NEGATIVE_EXPRESSION = new RubyElementType("negative expression", RUnaryExpressionImpl::new);
  /**
   * The "defined?" operator applied to an expression.
   */
  IElementType DEFINED_STATEMENT = new RubyElementType("defined statement", RDefinedStatementImpl::new);

  // call arguments
  IElementType ARRAY_TO_ARGS = new RubyElementType("array to arguments", RArrayToArgumentsImpl::new);
  /**
   * An argument passed as the block, as in "f(&blk)".
   */
  IElementType ARG_TO_BLOCK = new RubyElementType("argument to block", RArgumentToBlockImpl::new);

  // formal arguments
  IElementType FUNCTION_ARGUMENT_LIST = new RubyElementType("function argument list", RFunctionArgumentListImpl::new);
  /**
   * Argument lists in two forms, each with its own PSI class; LexicalBNF uses "command" for
   * arguments given without parentheses.
   */
  IElementType COMMAND_ARGUMENT_LIST = new RubyElementType("command argument list", RCommandArgumentListImpl::new);
  /**
   * The parameters between the pipes of a block.
   */
  IElementType BLOCK_ARGUMENT_LIST = new RubyElementType("block argument list", RBlockArgumentListImpl::new);
  IElementType ARGUMENT = new RubyElementType("argument", RArgumentImpl::new);
  IElementType PREDEFINED_ARGUMENT = new RubyElementType("predefined argument", RPredefinedArgumentImpl::new);
  IElementType NAMED_ARGUMENT = new RubyElementType("named argument", RNamedArgumentImpl::new);
  /**
   * The rest parameter "*args".
   */
  IElementType ARRAY_ARGUMENT = new RubyElementType("array argument", RArrayArgumentImpl::new);
  /**
   * The double-splat parameter "**opts".
   */
  IElementType HASH_ARGUMENT = new RubyElementType("hash argument", RHashArgumentImpl::new);
  /**
   * The block parameter "&blk".
   */
  IElementType BLOCK_ARGUMENT = new RubyElementType("block argument", RBlockArgumentImpl::new);
  /**
   * A nested parameter that splits its value, as in "|(a, b)|".
   */
  IElementType ARGUMENT_DESTRUCTING = new RubyElementType("argument destructing", RArgumentDestructingImpl::new);

  // control structures
  IElementType CONDITION = new RubyElementType("condition", RConditionImpl::new);
  /**
   * The test of an if, unless, while or until statement, wrapped in a node of its own.
   */
  IElementType IF_STATEMENT = new RubyElementType("if statement", RIfStatementImpl::new);
  IElementType UNLESS_STATEMENT = new RubyElementType("unless statement", RUnlessStatementImpl::new);
  IElementType WHILE_STATEMENT = new RubyElementType("while statement", RWhileStatementImpl::new);
  IElementType UNTIL_STATEMENT = new RubyElementType("until statement", RUntilStatementImpl::new);
  IElementType FOR_STATEMENT = new RubyElementType("for statement", RForStatementImpl::new);
  IElementType CASE_STATEMENT = new RubyElementType("case statement", RCaseStatementImpl::new);
  /**
   * IN_CASE shares RWhenCaseImpl with WHEN_CASE, so "in" clauses of pattern matching and "when"
   * clauses of a case look alike at the PSI level; only the element type tells them apart.
   */
  IElementType WHEN_CASE = new RubyElementType("when case", RWhenCaseImpl::new);
  IElementType IN_CASE = new RubyElementType("in case", RWhenCaseImpl::new);
  IElementType IF_MOD_STATEMENT = new RubyElementType("if modifier statement", RIfModStatementImpl::new);
  IElementType UNLESS_MOD_STATEMENT = new RubyElementType("unless modifier statement", RUnlessModStatementImpl::new);
  IElementType WHILE_MOD_STATEMENT = new RubyElementType("while modifier statement", RWhileModStatementImpl::new);
  IElementType UNTIL_MOD_STATEMENT = new RubyElementType("until modifier statement", RUntilModStatementImpl::new);
  IElementType RESCUE_MOD_STATEMENT = new RubyElementType("rescue modifier statement", RRescueModStatementImpl::new);
  /**
   * Return, break and next are in LexicalBNF.COMMANDS, so they accept arguments without
   * parentheses, as in "return a, b".
   */
  IElementType RETURN_STATEMENT = new RubyElementType("return statement", RReturnStatementImpl::new);
  IElementType BREAK_STATEMENT = new RubyElementType("break statement", RBreakStatementImpl::new);
  IElementType NEXT_STATEMENT = new RubyElementType("next statement", RNextStatementImpl::new);
  IElementType REDO_STATEMENT = new RubyElementType("redo statement", RRedoStatementImpl::new);
  IElementType RETRY_STATEMENT = new RubyElementType("retry statement", RRetryStatementImpl::new);
  IElementType YIELD_STATEMENT = new RubyElementType("yield statement", RYieldStatementImpl::new);
  /**
   * Shares RYieldStatementImpl with YIELD_STATEMENT; only the element type tells a yield statement
   * from a yield call.
   */
  IElementType YIELD_CALL = new RubyElementType("yield call", RYieldStatementImpl::new);
  /**
   * Unlike its neighbours it has a null factory, so an undef gets a plain node and no PSI class of
   * its own.
   */
  IElementType UNDEF_STATEMENT = new RubyElementType("undef statement", null);
  /**
   * The upper-case BEGIN { } and END { } blocks of a program, not begin ... end.
   */
  IElementType LBEGIN_STATEMENT = new RubyElementType("BEGIN statement", RLBeginStatementImpl::new);
  IElementType LEND_STATEMENT = new RubyElementType("END statement", RLEndStatementImpl::new);

  // pattern matching
  IElementType P_ARRAY_PATTERN = new RubyElementType("array pattern", RArrayPatternImpl::new);
  /**
   * Hash patterns such as "in {name:}".
   */
  IElementType P_HASH_PATTERN = new RubyElementType("hash pattern", RHashPatternImpl::new);
  /**
   * Alternatives joined by "|", as in "in 1 | 2".
   */
  IElementType P_ALTERNATIVES = new RubyElementType("alternative patterns", RAltPatternImpl::new);
  /**
   * Binding a matched value to a name, as in "in Integer => n".
   */
  IElementType P_VARIABLE_BIND = new RubyElementType("variable bind", RVariableBindImpl::new);
  /**
   * A pinned variable, as in "in ^x", which compares against the value of x instead of binding it.
   */
  IElementType P_VAR_REF = new RubyElementType("pattern variable reference", RPatternVarRefImpl::new);
  IElementType P_IF_GUARD = new RubyElementType("if guard", RIfGuardedPatternImpl::new);
  IElementType P_UNLESS_GUARD = new RubyElementType("unless guard", RUnlessGuardedPatternImpl::new);
}
