/*
 * Walks Ruby PSI elements through visitor callbacks and reports findings to the AnnotationHolder
 * passed to the constructor. There are two kinds of finding: info annotations that only set text
 * attributes (parameters, locals, method names, constant declarations, hash keys, special calls)
 * and error or warning annotations. The errors and warnings cover constructs that the file's
 * language level does not support, or that Ruby rejects in that position. Most visit methods call
 * ProgressManager.checkCanceled first, inspect the element and its neighbours, then call super so
 * the base visitor's handling continues. The only state is the holder and the paramdef name set
 * read once at construction, plus a static ProcessingContext shared by all instances. A check of
 * the form LanguageLevel.RUBYxx.isGreaterThan(level) is true when the file's level is below that
 * version, as the 2.6 constant check spells out.
 */
package org.jetbrains.plugins.ruby.ruby.lang.annotator;

import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rdoc.RDocHighlighter;
import org.jetbrains.plugins.ruby.rdoc.yard.references.YARDReferenceProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RFloatConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RIntegerConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RNumericConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentDestructing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RHashPattern;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RRangeExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RSymbolNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RNameNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArgumentToBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RHashToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

import static com.intellij.lang.annotation.HighlightSeverity.ERROR;
import static com.intellij.lang.annotation.HighlightSeverity.WARNING;
import static org.jetbrains.plugins.ruby.RBundle.message;
import static org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter.HASH_KEY;
import static org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter.LOCAL_VARIABLE;
import static org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter.METHOD_NAME;
import static org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter.PARAMETER;
import static org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel.RUBY26;

/**
 * Produces no return values; every result is an annotation added to myHolder, so one instance is
 * tied to one holder.
 */
public class RubyAnnotatorVisitor extends RubyElementVisitor {

  /**
   * Empty context shared by every instance and passed to the YARD reference provider for each
   * comment; no method here writes to it.
   */
  private static final ProcessingContext CONTEXT = new ProcessingContext();

  /**
   * Receives every annotation this visitor creates, both colouring-only info annotations and error
   * or warning annotations.
   */
  private final AnnotationHolder myHolder;
  /*
  * Holds 'paramdef'-like method call names. Including 'belongs_to', 'has_many'...
  */
  private final Set<String> myParamDefNames;


  /**
   * The paramdef method names are fetched once here and later consulted by highlightCallType for
   * calls whose call type is unknown.
   */
  public RubyAnnotatorVisitor(@NotNull AnnotationHolder holder) {
    myHolder = holder;
    myParamDefNames = ParamDefManager.getInstance().getHighlightedMethodNames();
  }

  /**
   * In unit test mode the annotation message is the colour key's external name, so tests can see
   * which colour was applied; otherwise the message is null and only the text attributes are set.
   */
  private void highlight(PsiElement element, TextAttributesKey colorKey) {
    String annotationText = ApplicationManager.getApplication().isUnitTestMode() ? colorKey.getExternalName() : null;
    myHolder.createInfoAnnotation(element, annotationText).setTextAttributes(colorKey);
  }

  @Override
  public void visitElement(PsiElement element) {
    // Lets a long highlighting pass stop promptly: checkCanceled throws when the current progress
    // has been cancelled.
    ProgressManager.checkCanceled();
    super.visitElement(element);
  }

  @Override
  public void visitRAliasStatement(RAliasStatement rAliasStatement) {
    ProgressManager.checkCanceled();
    // Only the new name, which is the first operand of alias, is checked; an nth-reference global
    // such as $1 there gets an error on the whole alias statement.
    RPsiElement newName = rAliasStatement.getPsiNewName();

    if (newName instanceof RGlobalVariable && ((RGlobalVariable)newName).getGlobalVariableType() == RGlobalVariable.Type.NTH_REFERENCE) {
      myHolder.createErrorAnnotation(rAliasStatement, RBundle.message("annotation.error.cannot.make.alias.for.nth.variable"));
    }
  }

  @Override
  public void visitRFName(RFName rFName) {
    ProgressManager.checkCanceled();
    // Method names that are the object of a symbol keep their symbol colouring; all other RFName
    // elements get METHOD_NAME.
    if (RSymbolNavigator.getSymbolByObject(rFName) == null) {
      highlight(rFName, METHOD_NAME);
    }
  }

  /**
   * True when the element sits under an RName, that is, in a class or module name position. In the
   * superclass position it counts only when its parent is the SUPER_CLASS name node itself, so
   * identifiers nested deeper inside the superclass expression are not reported.
   */
  private static boolean isClassName(@NotNull RPsiElement rIdentifier) {
    final RName rName = RNameNavigator.getRName(rIdentifier);
    if (rName == null) return false;

    if (rName.getNode().getElementType() == RubyElementTypes.SUPER_CLASS) {
      // 'ClassOrModule < SuperClass' case
      return rIdentifier.getParent().equals(rName);
    }
    return true;
  }

  @Override
  public void visitRIdentifier(@NotNull RIdentifier rIdentifier) {
    ProgressManager.checkCanceled();

    // This error does not stop the colouring below; an identifier can be both reported and
    // highlighted.
    if (isClassName(rIdentifier)) {
      myHolder.createErrorAnnotation(rIdentifier, message("annotation.error.class.module.name.must.be.constant"));
    }

    // The branches are ordered: parameter wins over local variable, and call-type colouring is
    // tried only for identifiers that are neither and stand alone as a statement or as the call of
    // a block call.
    if (rIdentifier.isParameter()) {
      highlight(rIdentifier, PARAMETER);
    } else if (rIdentifier.isLocalVariable()) {
      highlight(rIdentifier, LOCAL_VARIABLE);
    } else if (RCompoundStatementNavigator.isStatement(rIdentifier) || RBlockCallNavigator.getByCall(rIdentifier) != null) {
      RubyCallType<?> callType = rIdentifier.getCallType();
      highlightCallType(rIdentifier, rIdentifier.getName(), callType);
    }
  }

  @Override
  public void visitRName(RName name) {
    // Only names whose nearest enclosing container is a class or module are coloured, and only the
    // deepest last leaf, so in a qualified name like A::B only B gets CONSTANT_DECLARATION.
    final RContainer container = PsiTreeUtil.getParentOfType(name, RContainer.class);
    if (container instanceof RClass || container instanceof RModule) {
      highlight(PsiTreeUtil.getDeepestLast(name), RubyHighlighter.CONSTANT_DECLARATION);
    }
  }

  @Override
  public void visitRConstant(RConstant rConstant) {
    ProgressManager.checkCanceled();
    // Runs only for files below 2.6. A first code point above 'Z' (90) covers lowercase ASCII, '_'
    // (95) and every non-ASCII letter, for example 'Ä' (196). The isEmpty check keeps
    // codePointAt(0) from throwing on empty text.
    if (RUBY26.isGreaterThan(rConstant.getLanguageLevel())) {
      // Before 2.6 it was impossible to have constants not from ASCII range
      String text = rConstant.getText();
      if (!text.isEmpty() && text.codePointAt(0) > 'Z' && isClassName(rConstant)) {
        myHolder.createErrorAnnotation(rConstant, message("annotation.error.class.module.name.must.be.constant.unicode"));
      }
    }

    // Navigate from nested reference 'A' to top 'A::B::C' if possible

    final RPsiElement reference = RReferenceNavigator.getRRefenceOrTopReference(rConstant);
    // For a constant inside a qualified reference, the whole top reference is used, so the A in
    // A::B = 1 is matched against the assignment's left part as well.
    final PsiElement element = reference != null ? reference : rConstant;

    final RAssignmentExpression assignmentByLeftPart = RAssignmentExpressionNavigator.getAssignmentByLeftPart(element);

    // Only constants that are written, by plain assignment or by a self-assignment such as X ||=
    // 1, get the declaration colour; reads are left as they are.
    if (assignmentByLeftPart != null
        || RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element) != null) { // assignment case
      highlight(rConstant, RubyHighlighter.CONSTANT_DECLARATION);
    }
  }

  @Override
  public void visitComment(PsiComment comment) {
     // Reference ranges are relative to the comment, so each is shifted by the comment's start
     // offset into file coordinates; a comment starting at 100 with a reference at 5..9 is
     // coloured at 105..109.
     PsiReference[] references = YARDReferenceProvider.getInstance().getReferencesByElement(comment, CONTEXT);

    for (PsiReference ref : references) {
      final int offset = comment.getTextRange().getStartOffset();
      TextRange textRange = ref.getRangeInElement();
      TextRange range2highlight = textRange.shiftRight(offset);
      myHolder.createInfoAnnotation(range2highlight, null).setTextAttributes(RDocHighlighter.IDENTIFIER);
    }

    // Called after the YARD colouring so the base visitor's comment handling still runs.
    super.visitComment(comment);
  }

  /**
   * A known call type takes precedence and gets RUBY_SPECIFIC_CALL. Otherwise a name found in the
   * paramdef set gets RUBY_PARAMDEF_CALL, and any other call is left uncoloured.
   */
  private void highlightCallType(PsiElement call, String name, RubyCallType<?> callType) {
    if (callType != RubyCallTypes.UNKNOWN) {
      highlight(call, RubyHighlighter.RUBY_SPECIFIC_CALL);
    } else if (myParamDefNames.contains(name)) {
      highlight(call, RubyHighlighter.RUBY_PARAMDEF_CALL);
    }
  }

  @Override
  public void visitRCall(RCall rCall) {
    ProgressManager.checkCanceled();
    // When the command is itself a possible call, its own command is taken, so the colour lands on
    // the called name and not on the wrapper.
    PsiElement command = rCall.getPsiCommand();

    if (command instanceof RPossibleCall) {
      command = ((RPossibleCall) command).getPsiCommand();
    }

    if (command != null) {
      highlightCallType(command, command.getText(), rCall.getCallType());
    }

    // Once an association argument (key => value) has appeared, later arguments must also be
    // associations. The exceptions are do-block calls, commands, &block arguments and
    // hash-to-args, so in foo(a => 1, 2) the 2 is reported as expecting =>.
    boolean assocSeen = false;
    for (RPsiElement arg : rCall.getArguments()) {
      final IElementType type = arg.getNode().getElementType();
      if (type == RubyElementTypes.ASSOC) {
        assocSeen = true;
      } else if (assocSeen && type != RubyStubElementTypes.DO_BLOCK_CALL
                           && !LexicalBNF.COMMANDS.contains(type)
                           && type != RubyElementTypes.ARG_TO_BLOCK
                           && type != Ruby19ElementTypes.HASH_TO_ARGS) {
        myHolder.createErrorAnnotation(arg.getTextRange(), ErrorMsg.expected(RubyTokenTypes.tASSOC));
      }
    }
  }

  @Override
  public void visitRClass(RClass rClass) {
    ProgressManager.checkCanceled();
    // A class defined with a method as its parent container is an error; the annotation covers
    // only the class's first child, not the whole body.
    if (rClass.getParentContainer() instanceof RMethod) {
      myHolder.createErrorAnnotation(rClass.getFirstChild(), message("annotation.error.class.in.method"));
    }
  }

  @Override
  public void visitRModule(RModule rModule) {
    ProgressManager.checkCanceled();
    // Same rule as for classes: a module defined with a method as its parent container is reported
    // on its first child.
    if (rModule.getParentContainer() instanceof RMethod) {
      myHolder.createErrorAnnotation(rModule.getFirstChild(), message("annotation.error.module.in.method"));
    }
  }

  @Override
  public void visitRArgument(RArgument rParameter) {
    ProgressManager.checkCanceled();
    // The four kind checks are independent ifs on the first child, and at most one of them can
    // match a given child. The HASH-type check below can add a second error to the same argument.
    final PsiElement firstChild = rParameter.getFirstChild();
    if (firstChild instanceof RConstant) {
      myHolder.createErrorAnnotation(rParameter, message("annotation.error.formal.arg.cannot.be.constant"));
    }
    if (firstChild instanceof RInstanceVariable) {
      myHolder.createErrorAnnotation(rParameter, message("annotation.error.formal.arg.cannot.be.inst.var"));
    }
    if (firstChild instanceof RGlobalVariable) {
      myHolder.createErrorAnnotation(rParameter, message("annotation.error.formal.arg.cannot.be.global.var"));
    }
    if (firstChild instanceof RClassVariable) {
      myHolder.createErrorAnnotation(rParameter, message("annotation.error.formal.arg.cannot.be.class.var"));
    }
    // Parameters of type HASH are reported as unsupported named arguments in files below 2.0.
    if (rParameter.getType() == ArgumentInfo.Type.HASH && LanguageLevel.RUBY20.isGreaterThan(rParameter.getLanguageLevel())) {
      myHolder.createErrorAnnotation(rParameter, message("annotation.error.unsupported.named.arg"));
    }
  }

  @Override
  public void visitRAssocKey(RAssocKey rAssocKey) {
    ProgressManager.checkCanceled();
    // Keys written in the key: form are always coloured as hash keys, whatever the language level.
    highlight(rAssocKey, HASH_KEY);
  }

  @Override
  public void visitRAssoc(RAssoc rAssoc) {
    // Only symbol keys of key => value pairs are coloured; string or other expression keys keep
    // their normal colouring.
    final RPsiElement key = rAssoc.getKey();
    if (key instanceof RSymbol) {
      highlight(key, RubyHighlighter.HASH_KEY);
    }
    super.visitRAssoc(rAssoc);
  }

  @Override
  public void visitRNamedArgument(@NotNull RNamedArgument namedArgument) {
    ProgressManager.checkCanceled();

    // If whitespace directly follows the named argument's first child, the error is placed on that
    // whitespace, not on the whole argument.
    final PsiElement comma = namedArgument.getFirstChild().getNextSibling();
    if (comma instanceof PsiWhiteSpace) {
      myHolder.createErrorAnnotation(comma, message("annotation.error.unexpected.named.arg"));
    }
    // Below 2.0 any named argument is unsupported. At levels from 2.0 up to but not including 2.1,
    // a named argument without a value is reported, since required keyword arguments start at 2.1.
    // The error goes on the next leaf, or on the argument itself when no leaf follows.
    final LanguageLevel level = namedArgument.getLanguageLevel();
    if (LanguageLevel.RUBY20.isGreaterThan(level)) {
      myHolder.createErrorAnnotation(namedArgument, message("annotation.error.unsupported.named.arg"));
    } else if (LanguageLevel.RUBY21.isGreaterThan(level) && namedArgument.getValue() == null) {
      final PsiElement sibling = PsiTreeUtil.nextLeaf(namedArgument);
      myHolder.createErrorAnnotation(sibling != null ? sibling : namedArgument, ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
  }

  @Override
  public void visitRSymbols(@NotNull RWords rSymbols) {
    ProgressManager.checkCanceled();
    // Symbol word lists are rejected below 2.0, as are the double-quoted variant checked next.
    if (LanguageLevel.RUBY20.isGreaterThan(rSymbols.getLanguageLevel())) {
      myHolder.createErrorAnnotation(rSymbols, message("annotation.error.unsupported.i"));
    }
  }

  @Override
  public void visitRDSymbols(@NotNull RWords rdSymbols) {
    ProgressManager.checkCanceled();
    if (LanguageLevel.RUBY20.isGreaterThan(rdSymbols.getLanguageLevel())) {
      myHolder.createErrorAnnotation(rdSymbols, message("annotation.error.unsupported.i_u"));
    }
  }

  @Override
  public void visitRLambdaCall(@NotNull RLambdaCall rLambdaCall) {
    ProgressManager.checkCanceled();
    // Checked only at exactly 1.8. The assert requires that the lambda has a tLPAREN child there,
    // and the error is placed on the first one.
    if (rLambdaCall.getLanguageLevel() == LanguageLevel.RUBY18) {
      final PsiElement paren = RubyPsiUtil.getChildByFilter(rLambdaCall, RubyTokenTypes.tLPAREN, 0);
      assert paren != null;
      myHolder.createErrorAnnotation(paren, ErrorMsg.expected(message("parsing.operation")));
    }
    super.visitRLambdaCall(rLambdaCall);
  }

  @Override
  public void visitBlockLocalVariable(@NotNull RBlockLocalVariables rBlockLocalVariables) {
    ProgressManager.checkCanceled();
    // Block-local variables are reported only at exactly 1.8; super is called either way.
    if (rBlockLocalVariables.getLanguageLevel() == LanguageLevel.RUBY18) {
      myHolder.createErrorAnnotation(rBlockLocalVariables, message("annotation.error.unsupported.block.local.vars"));
    }
    super.visitBlockLocalVariable(rBlockLocalVariables);
  }

  @Override
  public void visitRAssocList(@NotNull RAssocList rAssocList) {
    ProgressManager.checkCanceled();
    // Runs for levels above 1.8 and only where the enclosing top-level container is absent or
    // allows hash checks. Each element must be of an allowed type (ASSOC, HEREDOC_VALUE or
    // HASH_TO_ARGS), so a 1.8-style {1, 2} list hash is reported element by element.
    if (LanguageLevel.RUBY18.isLessThan(rAssocList.getLanguageLevel())) {
      final RTopLevelContainer container = PsiTreeUtil.getParentOfType(rAssocList, RTopLevelContainer.class);
      if (container == null || container.checkHashes()) {
        for (RPsiElement element : rAssocList.getElements()) {
          IElementType type = element.getNode().getElementType();
          if (!ASSOC_LIST_ALLOWED_TYPES.contains(type)) {
            myHolder.createErrorAnnotation(element, ErrorMsg.expected(RubyTokenTypes.tASSOC));
          }
        }
      }
    }
    super.visitRAssocList(rAssocList);
  }

  @Override
  public void visitRHashToArguments(@NotNull RHashToArguments rHashToArguments) {
    ProgressManager.checkCanceled();
    // The hash-to-arguments form is reported as unsupported for files below 2.0.
    if (LanguageLevel.RUBY20.isGreaterThan(rHashToArguments.getLanguageLevel())) {
      myHolder.createErrorAnnotation(rHashToArguments, message("annotation.error.unsupported.hash.to.arguments"));
    }
    super.visitRHashToArguments(rHashToArguments);
  }

  @Override
  public void visitRListOfExpressions(@NotNull RListOfExpressions rListOfExpressions) {
    ProgressManager.checkCanceled();
    // At 1.8, inside an array literal or index, only one splat is allowed. The first splat just
    // sets splatSeen; the second is reported, and later ones are not reported again, so in [*a,
    // *b, *c] only *b is flagged. Every &block argument in the list is reported separately.
    if (rListOfExpressions.getLanguageLevel() == LanguageLevel.RUBY18) {
      final PsiElement parent = rListOfExpressions.getParent();
      if (parent instanceof RArray || parent instanceof RArrayIndexing) {
        boolean splatSeen = false;
        boolean splatProblemReported = false;
        // only one splat is allowed in an array
        for (PsiElement element : rListOfExpressions.getChildren()) {
          if (!splatProblemReported && element instanceof RArrayToArguments) {
            if (splatSeen) {
              splatProblemReported = true;
              myHolder.createErrorAnnotation(element, ErrorMsg.expected(RubyTokenTypes.tRBRACK));
            }

            splatSeen = true;
          } else if (element instanceof RArgumentToBlock) {
            myHolder.createErrorAnnotation(element, ErrorMsg.expected(RubyTokenTypes.tRBRACK));
          }
        }
      }
    }
    super.visitRListOfExpressions(rListOfExpressions);
  }

  @Override
  public void visitRArgumentDestructing(@NotNull RArgumentDestructing rArgumentDestructing) {
    ProgressManager.checkCanceled();
    if (rArgumentDestructing.getLanguageLevel() == LanguageLevel.RUBY18) {
      // At 1.8 a destructuring parameter's opening parenthesis is reported as unexpected; the
      // assert requires that the first child is that tLPAREN.
      final PsiElement lParen = rArgumentDestructing.getFirstChild();
      assert lParen.getNode().getElementType() == RubyTokenTypes.tLPAREN;
      myHolder.createErrorAnnotation(lParen, ErrorMsg.unexpected(RubyTokenTypes.tLPAREN));
    }
    super.visitRArgumentDestructing(rArgumentDestructing);
  }

  @Override
  public void visitRIntegerConstant(@NotNull RIntegerConstant rIntegerConstant) {
    // Integer and float literals share the same level check through visitRNumericConstant.
    visitRNumericConstant(rIntegerConstant);
  }

  @Override
  public void visitRFloatConstant(@NotNull RFloatConstant rFloatConstant) {
    visitRNumericConstant(rFloatConstant);
  }

  private void visitRNumericConstant(@NotNull RNumericConstant rNumericConstant) {
    ProgressManager.checkCanceled();
    // Below 2.1 a numeric literal's modifier is reported, and the error covers only the modifier,
    // not the number.
    if (LanguageLevel.RUBY21.isGreaterThan(rNumericConstant.getLanguageLevel())) {
      final PsiElement modifier = rNumericConstant.getModifier();
      if (modifier != null) {
        myHolder.createErrorAnnotation(modifier, message("annotation.error.unsupported.numeric.modifiers"));
      }
    }
  }

  @Override
  public void visitRBraceBlockCall(@NotNull RBraceBlockCall rBraceBlockCall) {
    // For a brace block attached to an RCall, the call's deepest last leaf must be one of the
    // closing tokens in TokenBNF.tRBRACES; otherwise the block's opening brace is reported as
    // unexpected.
    final RPossibleCall call = rBraceBlockCall.getCall();
    if (call instanceof RCall) {
      final PsiElement deepestLast = PsiTreeUtil.getDeepestLast(call.getNode().getPsi());
      final IElementType deepestLastType = deepestLast.getNode().getElementType();
      if (!TokenBNF.tRBRACES.contains(deepestLastType)) {
        myHolder.createErrorAnnotation(rBraceBlockCall.getBlock().getFirstChild(), ErrorMsg.unexpected(RubyTokenTypes.tLBRACE));
      }
    }
    super.visitRBraceBlockCall(rBraceBlockCall);
  }

  // FIXME: what is HEREDOC_VALUE doing here?
  private static final TokenSet ASSOC_LIST_ALLOWED_TYPES = TokenSet.create(
      RubyElementTypes.ASSOC, RubyElementTypes.HEREDOC_VALUE, Ruby19ElementTypes.HASH_TO_ARGS
  );

  @Override
  public void visitRReference(RReference rReference) {
    // Only references with a known call type are passed on, and with a null name, so the paramdef
    // lookup is never needed here; the value part of the reference gets the colour.
    RubyCallType<?> callType = rReference.getCallType();
    if (callType != RubyCallType.UNKNOWN) {
      highlightCallType(rReference.getValue(), null, callType);
    }
    super.visitRReference(rReference);
  }

  @Override
  public void visitRDotReference(RDotReference rDotReference) {
    // Below 2.3 the tDOTQ delimiter gets the error. If the node claims that form but has no tDOTQ
    // child, only a log warning is written and no annotation is made.
    if (rDotReference.isSafeNavigation() && LanguageLevel.RUBY23.isGreaterThan(rDotReference.getLanguageLevel())) {
      final ASTNode delimiter = rDotReference.getNode().findChildByType(Ruby19TokenTypes.tDOTQ);
      if (delimiter == null) {
        Logger.getInstance(RubyAnnotatorVisitor.class).warn("Safe navigation without tDOTQ");
      } else {
        myHolder.createErrorAnnotation(delimiter, message("annotation.error.unsupported.safe.navigation"));
      }
    }
    super.visitRDotReference(rDotReference);
  }

  @Override
  public void visitRHeredocId(RHeredocId heredocId) {
    // The <<~ heredoc prefix is reported on the heredoc id for files below 2.3; other prefixes
    // pass.
    if ("<<~".equals(heredocId.getIdPrefix()) && LanguageLevel.RUBY23.isGreaterThan(heredocId.getLanguageLevel())) {
      myHolder.createErrorAnnotation(heredocId, RBundle.message("annotation.error.unsupported.squiggly.heredoc"));
    }
    super.visitRHeredocId(heredocId);
  }

  @Override
  public void visitRDoCodeBlock(RDoCodeBlock rDoCodeBlock) {
    // A do-block without a body statement is skipped. Otherwise, below 2.5, every rescue container
    // directly in its body gets its own error.
    final RBodyStatement bodyStatement = rDoCodeBlock.getBodyStatement();
    if (bodyStatement != null) {
      final Collection<PsiElement> violators =
          RubyPsiUtil.getChildrenByFilter(bodyStatement, RubyElementTypes.RESCUE_CONTAINERS);
      if (!violators.isEmpty() && LanguageLevel.RUBY25.isGreaterThan(bodyStatement.getLanguageLevel())) {
        for (PsiElement violator : violators) {
          myHolder.createErrorAnnotation(violator, RBundle.message("annotation.error.unsupported.rescue.in.do.block"));
        }
      }
    }
    super.visitRDoCodeBlock(rDoCodeBlock);
  }

  @Override
  public void visitRRangeExpression(RRangeExpression rRangeExpression) {
    // A range with no right operand, such as 1.., is reported for files below 2.6.
    if (rRangeExpression.getRightOperand() == null && LanguageLevel.RUBY26.isGreaterThan(rRangeExpression.getLanguageLevel())) {
      myHolder.createErrorAnnotation(rRangeExpression, RBundle.message("annotation.error.unsupported.endless.range"));
    }
    super.visitRRangeExpression(rRangeExpression);
  }

  @Override
  public void visitRArgumentToBlock(@NotNull RArgumentToBlock rArgumentToBlock) {
    final PsiElement parent = rArgumentToBlock.getParent();
    // The &block argument is reported only when its parent is an expression list whose parent is a
    // yield statement, as in yield(&blk).
    if (parent instanceof RListOfExpressions && parent.getParent() instanceof RYieldStatement) {
      myHolder.createErrorAnnotation(rArgumentToBlock, RBundle.message("annotation.error.block.given.to.yield"));
    }
    super.visitRArgumentToBlock(rArgumentToBlock);
  }

  @Override
  public void visitRArgumentList(RArgumentList list) {
    // Method parameter lists have no block-local variables, so only duplicate parameter names are
    // checked.
    checkArguments(list.getArguments(), Collections.emptyList());
    super.visitRArgumentList(list);
  }

  @Override
  public void visitRCodeBlock(RCodeBlock codeBlock) {
    // Block parameters and the block-local variables after the semicolon in |a; b| are checked
    // together; a missing list is treated as empty.
    final RBlockArgumentList blockVariables = codeBlock.getBlockArguments();
    final RBlockLocalVariables localVariables = codeBlock.getBlockLocalVariables();

    checkArguments(blockVariables != null ? blockVariables.getArguments() : Collections.emptyList(),
                   localVariables != null ? localVariables.getVariables() : Collections.emptyList());
    super.visitRCodeBlock(codeBlock);
  }

  @Override
  public void visitRBodyStatement(RBodyStatement rBodyStatement) {
    ProgressManager.checkCanceled();
    final RElseBlock elseBlock = rBodyStatement.getElseBlock();
    // An else without any rescue block is a warning below 2.6 and an error from 2.6 on, covering
    // the else block's text range.
    if (elseBlock != null && rBodyStatement.getRescueBlocks().isEmpty()) {
      HighlightSeverity severity = LanguageLevel.RUBY26.isGreaterThan(rBodyStatement.getLanguageLevel()) ? WARNING : ERROR;
      myHolder.createAnnotation(severity, elseBlock.getTextRange(), RBundle.message("annotation.error.else.without.rescue.is.useless"));
    }
    super.visitRBodyStatement(rBodyStatement);
  }

  @Override
  public void visitRCaseStatement(RCaseStatement rCaseStatement) {
    // Only the first when or in clause decides whether the case is pattern matching; below 2.7 the
    // whole case statement is reported.
    RWhenCase firstCase = ContainerUtil.getFirstItem(rCaseStatement.getCases());
    if (firstCase != null) {
      boolean isPatternMatchingWhen = firstCase.isPatternMatching();
      if (isPatternMatchingWhen && LanguageLevel.RUBY27.isGreaterThan(rCaseStatement.getLanguageLevel())) {
        myHolder.createErrorAnnotation(rCaseStatement, RBundle.message("annotation.error.unsupported.pattern.matching"));
      }
    }
    super.visitRCaseStatement(rCaseStatement);
  }

  @Override
  public void visitRNumberedParameter(RNumberedParameter rNumberedParameter) {
    // Below 2.7 the parameter is reported as unsupported and no other checks run. Otherwise the
    // first character is dropped, so _1 gives "1"; an empty remainder returns early and skips the
    // assignment check too.
    if (LanguageLevel.RUBY27.isGreaterThan(rNumberedParameter.getLanguageLevel())) {
      myHolder.createErrorAnnotation(rNumberedParameter, RBundle.message("annotation.error.unsupported.numbered.parameter"));
    } else {
      String numberString = rNumberedParameter.getText().substring(1);
      if (numberString.isEmpty()) return;

      if (numberString.startsWith("0")) {
        myHolder.createErrorAnnotation(rNumberedParameter, RBundle.message("annotation.error.numbered.parameter.leading.zero"));
      } else if (numberString.length() <= 3 && Integer.valueOf(numberString) <= 100) {
        ScopeHolder parentBlock = PsiTreeUtil.getParentOfType(rNumberedParameter, ScopeHolder.class);
        if (!(parentBlock instanceof RCodeBlock)) {
          myHolder.createErrorAnnotation(rNumberedParameter, RBundle.message("annotation.error.numbered.parameter.outside.block"));
        } else if (((RCodeBlock)parentBlock).getBlockArguments() != null) {
          myHolder.createErrorAnnotation(rNumberedParameter, RBundle.message("annotation.error.numbered.parameter.ordinary.defined"));
        }
      } else {
        myHolder.createErrorAnnotation(rNumberedParameter, RBundle.message("annotation.error.numbered.parameter.too.large"));
      }

      // Independent of the range checks above: a numbered parameter used as the left part of an
      // assignment is reported on the whole assignment.
      RAssignmentExpression coveringAssignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(rNumberedParameter);
      if (coveringAssignment != null) {
        myHolder.createErrorAnnotation(coveringAssignment, RBundle.message("annotation.error.numbered.parameter.cant.assign"));
      }
    }
  }

  @Override
  public void visitRHashPattern(@NotNull RHashPattern rHashPattern) {
    // Keeps only association elements whose key is a key: form key with a string literal as its
    // first child, and reports those literals that contain substitutions; for example, in
    // {"a#{x}": 1} the key literal is flagged.
    rHashPattern.getPatternElements()
      .stream()
      .filter(element -> element instanceof RAssoc)
      .map(element -> ((RAssoc)element).getKey())
      .filter(element -> element instanceof RAssocKey)
      .map(PsiElement::getFirstChild)
      .filter(element -> element instanceof RStringLiteral && !((RStringLiteral)element).getExpressionSubstitutions().isEmpty())
      .forEach(element -> myHolder
        .createErrorAnnotation(element, RBundle.message("annotation.error.pattern.matching.symbol.literal.with.interpolation.is.not.allowed"))
      );

    super.visitRHashPattern(rHashPattern);
  }

  /**
   * Parameter names are collected into a set, and add returns false for a name already there,
   * which reports the second and each later duplicate. "_" and empty names are exempt, so |_, _|
   * passes. Block-local variables are then checked against the parameters and against each other
   * without the "_" exemption, so |a; a| reports the local a.
   */
  private void checkArguments(List<RArgument> arguments, List<RIdentifier> variables) {
    final Set<String> knownArgs = new HashSet<>(arguments.size());
    for (RArgument arg : arguments) {
      final String argumentName = arg.getName();
      if (!"_".equals(argumentName) && !argumentName.isEmpty() && !knownArgs.add(argumentName)) {
        myHolder.createErrorAnnotation(arg, RBundle.message("annotation.error.duplicated.arg.name"));
      }
    }
    for (RIdentifier var : variables) {
      if (!knownArgs.add(var.getName())) {
        myHolder.createErrorAnnotation(var, RBundle.message("annotation.error.duplicated.arg.name"));
      }
    }
  }
}
