package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArgumentToBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Helpers over the Ruby PSI: finding the enclosing statement, call, method, class or module of
 * an element, the element's file and language level, and small tree edits.
 */
public class RubyPsiUtil extends RubyPsiUtilBase {
  @NonNls private static final String NIL = "nil";
  @NonNls private static final String[] EXIT_COMMANDS = {"exit", "exit!", "abort"};
  @NonNls private static final String[] RAISE_COMMANDS = {"raise", "fail"};
  @NonNls private static final String LOOP = "loop";
  @NonNls private static final String RUBY_STUBS_FOLDER = "/rubystubs";
  /**
   * Only markGenerated sets this key.
   */
  private static final Key<Boolean> GENERATED = Key.create("RUBY_GENERATED_ELEMENT");
  /**
   * Put on an expression made from a selection that cuts through the tree (such as "b + c" of
   * "a + b + c"): the element that holds the selection, and the selected range.
   */
  public static final Key<Pair<RPsiElement, TextRange>> SELECTION_BREAKS_AST_NODE = Key.create("SELECTION_BREAKS_AST_NODE");
  private static final Pattern PRAGMA_COMMENT = Pattern.compile("#\\s*[\\w-]+\\s*:\\s*\\S.*");

  protected RubyPsiUtil() {
  }

  // ---------------------------------------------------------------------------------------------
  // Files and language level
  // ---------------------------------------------------------------------------------------------

  /**
   * The virtual file that holds the element: the file of its original file for a copy (completion,
   * code fragments); null for an element without file.
   */
  @Nullable
  public static VirtualFile getVirtualFileFromElement(@Nullable final PsiElement element) {
    if (element == null) {
      return null;
    }
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    if (file == null) {
      return null;
    }
    // The original file's virtual file is preferred, so an element of a completion copy or code
    // fragment maps to the real file. The copy's own virtual file is the fallback.
    final PsiFile original = file.getOriginalFile();
    VirtualFile virtualFile = original.getVirtualFile();
    return virtualFile != null ? virtualFile : file.getVirtualFile();
  }

  @Nullable
  public static RFile getRFile(@Nullable final PsiElement element) {
    if (element == null) {
      return null;
    }
    final PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    return file instanceof RFile ? (RFile)file : null;
  }

  /**
   * The language level of the element's file, or the default one when the element is outside a
   * Ruby file.
   */
  @NotNull
  public static LanguageLevel getLanguageLevel(@Nullable final PsiElement element) {
    if (element == null) {
      return LanguageLevel.DEFAULT;
    }
    // A level stored on the Ruby element wins. Otherwise the pusher is asked, and the default
    // level is used only when both give nothing.
    if (element instanceof RPsiElement) {
      final LanguageLevel level = ((RPsiElement)element).getLanguageLevel();
      if (level != null) {
        return level;
      }
    }
    final LanguageLevel level = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(element);
    return level != null ? level : LanguageLevel.DEFAULT;
  }

  /**
   * The offset of the element in its original file (for an element of a copy that is the offset
   * of the same text in the file that was copied).
   */
  public static int getOriginalTextOffset(@NotNull final PsiElement element) {
    // Falls back to the element itself when it has no original element.
    final PsiElement original = element.getOriginalElement();
    return (original != null ? original : element).getTextRange().getStartOffset();
  }

  // ---------------------------------------------------------------------------------------------
  // Enclosing elements
  // ---------------------------------------------------------------------------------------------

  /**
   * The nearest Ruby PSI element that covers the element, the element itself included.
   */
  @Nullable
  public static RPsiElement getCoveringRPsiElement(@Nullable final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RPsiElement.class, false);
  }

  @Nullable
  public static RExpression getCoveringExpression(@Nullable final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RExpression.class, false);
  }

  @Nullable
  public static RCall getCoveringRCall(@Nullable final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RCall.class, false);
  }

  @Nullable
  public static RContainer getParentContainer(@Nullable final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RContainer.class);
  }

  @Nullable
  public static RContainer getParentContainerOrSelf(@Nullable final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RContainer.class, false);
  }

  @Nullable
  public static RMethod getContainingRMethod(@Nullable final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RMethod.class);
  }

  @Nullable
  public static RClass getContainingRClass(@Nullable final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RClass.class);
  }

  @Nullable
  public static RModule getContainingRModule(@Nullable final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RModule.class);
  }

  /**
   * The nearest class or module around the element, whichever is closer.
   */
  @Nullable
  public static RContainer getContainingRClassOrModule(@Nullable final PsiElement element) {
    return (RContainer)PsiTreeUtil.getParentOfType(element, RClass.class, RModule.class);
  }

  /**
   * The outermost class that encloses the container, the container itself included; null when no
   * class encloses it.
   */
  @Nullable
  public static RClass getContainingUpperRClass(@Nullable final RContainer container) {
    // The container counts only when it is a class itself; a module container with no class around
    // it gives null.
    RClass result = container instanceof RClass ? (RClass)container : null;
    PsiElement current = container;
    // getParentOfType does not count the element it starts from, so every step moves strictly
    // upward. The last class found is the outermost one. Example: for a class B nested in class A,
    // the result is A.
    while ((current = PsiTreeUtil.getParentOfType(current, RClass.class)) != null) {
      result = (RClass)current;
    }
    return result;
  }

  @Nullable
  public static RBlockCall getContainingRBlockCall(@Nullable final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RBlockCall.class);
  }

  /**
   * The nearest block call around the element whose call satisfies the condition.
   */
  @Nullable
  public static RBlockCall getParentBlockCall(@NotNull final PsiElement element, @NotNull final Predicate<RPossibleCall> condition) {
    RBlockCall blockCall = getContainingRBlockCall(element);
    // The condition tests the call of each block call, not the block call itself. The search goes
    // outward from each rejected block call and ends with null at the top.
    while (blockCall != null && !condition.test(blockCall.getCall())) {
      blockCall = getContainingRBlockCall(blockCall);
    }
    return blockCall;
  }

  /**
   * True if some block call around the call satisfies the condition.
   */
  public static boolean isInBlockCall(@NotNull final PsiElement element, @NotNull final Predicate<RBlockCall> condition) {
    RBlockCall blockCall = getContainingRBlockCall(element);
    while (blockCall != null) {
      if (condition.test(blockCall)) {
        return true;
      }
      blockCall = getContainingRBlockCall(blockCall);
    }
    return false;
  }

  /**
   * The context that a name in the element is resolved in: the element itself, or the nearest Ruby
   * element above it.
   */
  @Nullable
  public static RPsiElement getRealContext(@NotNull final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RPsiElement.class, false);
  }

  // ---------------------------------------------------------------------------------------------
  // Statements
  // ---------------------------------------------------------------------------------------------

  @Nullable
  public static RCompoundStatement getCompoundStatement(@Nullable final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RCompoundStatement.class);
  }

  /**
   * The statement that holds the element: the element or its ancestor whose parent is a compound
   * statement.
   */
  @Nullable
  public static RPsiElement getStatement(@Nullable final PsiElement element) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      final PsiElement parent = current.getParent();
      if (parent instanceof RCompoundStatement) {
        // The walk stops at the first ancestor whose parent is a compound statement. If that child
        // is not a Ruby element the result is null; the walk does not go further up to an outer
        // compound statement.
        return current instanceof RPsiElement ? (RPsiElement)current : null;
      }
      current = parent;
    }
    return null;
  }

  /**
   * The statement of the given compound statement that holds the element, or null when the element
   * is not inside it.
   */
  @Nullable
  public static RPsiElement getStatement(@Nullable final RCompoundStatement compoundStatement, @Nullable final PsiElement element) {
    if (compoundStatement == null) {
      return null;
    }
    final PsiElement child = getCompoundStatementChild(compoundStatement, element);
    return child instanceof RPsiElement ? (RPsiElement)child : null;
  }

  /**
   * The direct child of the compound statement that holds the element (the element itself
   * included), any kind of child; null when the element is outside.
   */
  @Nullable
  public static PsiElement getCompoundStatementChild(@Nullable final RCompoundStatement compoundStatement, @Nullable final PsiElement element) {
    PsiElement current = element;
    while (current != null && compoundStatement != null) {
      final PsiElement parent = current.getParent();
      if (parent == compoundStatement) {
        return current;
      }
      // Climbing stops at the file. Passing the compound statement itself, or an element outside
      // it, gives null.
      if (parent instanceof PsiFile) {
        return null;
      }
      current = parent;
    }
    return null;
  }

  /**
   * The nearest sibling to the left of the element, of the given class, whose parent is the same
   * as the element's; whitespace, comments and other siblings are skipped.
   */
  @Nullable
  public static <T extends PsiElement> T getElementToLeftWithSameParent(@Nullable final PsiElement element, @NotNull final Class<T> clazz) {
    if (element == null) {
      return null;
    }
    PsiElement current = element.getPrevSibling();
    while (current != null && !clazz.isInstance(current)) {
      current = current.getPrevSibling();
    }
    // Class.cast returns null for null, so running out of siblings yields null.
    return clazz.cast(current);
  }

  /**
   * The previous sibling that is not whitespace, a line end or a comment.
   */
  @Nullable
  public static PsiElement getPrevSignificantSibling(@Nullable final PsiElement element) {
    if (element == null) {
      return null;
    }
    PsiElement current = element.getPrevSibling();
    // TokenSet.EMPTY means only whitespace, line ends and comments are skipped.
    while (current != null && isInsignificant(current, TokenSet.EMPTY)) {
      current = current.getPrevSibling();
    }
    return current;
  }

  /**
   * The leaf at or after the element that is not whitespace, a line end or a comment.
   */
  @Nullable
  public static PsiElement getSignificantLeafToTheRight(@Nullable final PsiElement element) {
    PsiElement current = element;
    while (current != null && isInsignificant(current, TokenSet.EMPTY)) {
      current = PsiTreeUtil.nextLeaf(current);
    }
    return current;
  }

  @Nullable
  public static PsiElement getSignificantLeafToTheLeft(@Nullable final PsiElement element) {
    return getSignificantLeafToTheLeft(element, TokenSet.EMPTY);
  }

  /**
   * The leaf at or before the element that is neither whitespace, a line end, a comment nor of
   * the extra skipped types.
   */
  @Nullable
  public static PsiElement getSignificantLeafToTheLeft(@Nullable final PsiElement element, @NotNull final TokenSet skipped) {
    PsiElement current = element;
    while (current != null && isInsignificant(current, skipped)) {
      current = PsiTreeUtil.prevLeaf(current);
    }
    return current;
  }

  private static boolean isInsignificant(@NotNull final PsiElement element, @NotNull final TokenSet skipped) {
    if (element instanceof PsiWhiteSpace || element instanceof PsiComment) {
      return true;
    }
    final ASTNode node = element.getNode();
    // An element without an AST node counts as significant, which stops the walks above.
    if (node == null) {
      return false;
    }
    final IElementType type = node.getElementType();
    // Line ends count as insignificant too. The extra set lets a caller skip further token types
    // when walking left.
    return type == RubyTokenTypes.tEOL || TokenBNF.tWHITESPACES_OR_COMMENTS.contains(type) || skipped.contains(type);
  }

  /**
   * Orders elements by their place in the file; elements of different files keep no order.
   */
  @NotNull
  public static Comparator<PsiElement> getRelativePositionComparator() {
    return (first, second) -> {
      // Elements of different files compare as equal, so only elements of one file are ordered.
      // The order uses getTextOffset, which for some elements is not the start of their range.
      if (first.getContainingFile() != second.getContainingFile()) {
        return 0;
      }
      return Integer.compare(first.getTextOffset(), second.getTextOffset());
    };
  }

  /**
   * True if the first element starts before the second one in the same file, or where it starts.
   */
  public static boolean isBefore(@NotNull final PsiElement first, @NotNull final PsiElement second) {
    // Equal starts count as before, so an element and its first child are each "before" the other.
    return first.getTextRange().getStartOffset() <= second.getTextRange().getStartOffset();
  }

  // ---------------------------------------------------------------------------------------------
  // Children
  // ---------------------------------------------------------------------------------------------

  /**
   * The index-th direct child of the given class (counting from 0), or null.
   */
  @Nullable
  public static <T extends PsiElement> T getChildByFilter(@NotNull final PsiElement element, @NotNull final Class<T> clazz, final int index) {
    // Only matching children are counted, so index 1 is the second matching child, whatever lies
    // between. A negative index or too few matches gives null.
    int count = 0;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (clazz.isInstance(child)) {
        if (count == index) {
          return clazz.cast(child);
        }
        count++;
      }
    }
    return null;
  }

  /**
   * The index-th direct child of the given element type (counting from 0), or null.
   */
  @Nullable
  public static PsiElement getChildByFilter(@NotNull final PsiElement element, @NotNull final IElementType type, final int index) {
    return getChildByFilter(element, TokenSet.create(type), index);
  }

  /**
   * The index-th direct child whose element type is in the set (counting from 0), or null.
   */
  @Nullable
  public static PsiElement getChildByFilter(@NotNull final PsiElement element, @NotNull final TokenSet types, final int index) {
    int count = 0;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      final ASTNode node = child.getNode();
      if (node != null && types.contains(node.getElementType())) {
        if (count == index) {
          return child;
        }
        count++;
      }
    }
    return null;
  }

  @NotNull
  public static <T extends PsiElement> List<T> getChildrenByFilter(@NotNull final PsiElement element, @NotNull final Class<T> clazz) {
    final List<T> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (clazz.isInstance(child)) {
        result.add(clazz.cast(child));
      }
    }
    return result;
  }

  @NotNull
  public static List<PsiElement> getChildrenByFilter(@NotNull final PsiElement element, @NotNull final TokenSet types) {
    final List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      final ASTNode node = child.getNode();
      if (node != null && types.contains(node.getElementType())) {
        result.add(child);
      }
    }
    return result;
  }

  // ---------------------------------------------------------------------------------------------
  // Tests on elements
  // ---------------------------------------------------------------------------------------------

  public static boolean isInParentheses(@Nullable final RPsiElement element) {
    return element instanceof RGroupedExpression && "(".equals(element.getFirstChild().getText()) &&
           ")".equals(element.getLastChild().getText());
  }

  public static boolean isNil(@Nullable final PsiElement element) {
    return element instanceof RPseudoConstant && NIL.equals(element.getText());
  }

  /**
   * True if the element is a call whose command is the given one.
   */
  public static boolean isCallWithCommand(@Nullable final PsiElement element, @NotNull final String command) {
    return isCallWithCommand(element, command::equals);
  }

  /**
   * Whether the element is a call (or a block call) whose command the condition accepts.
   */
  public static boolean isCallWithCommand(@Nullable final PsiElement element, @NotNull final Predicate<String> condition) {
    // A block call is judged by its call. An element that is not actually a call, or has no
    // command, never matches.
    if (element instanceof RBlockCall) {
      return isCallWithCommand(((RBlockCall)element).getCall(), condition);
    }
    if (!(element instanceof RPossibleCall) || !((RPossibleCall)element).isCall()) return false;
    final String command = ((RPossibleCall)element).getCommand();
    return command != null && condition.test(command);
  }

  /**
   * True if the element is a call of the given call type.
   */
  public static boolean isCallOfType(@Nullable final PsiElement element, @NotNull final RubyCallType<?> callType) {
    return isCallOfType(element, type -> type == callType);
  }

  /**
   * True if the element is a call whose call type satisfies the condition.
   */
  public static boolean isCallOfType(@Nullable final PsiElement element, @NotNull final Predicate<RubyCallType<?>> condition) {
    // Unlike the command test, isCall() is not checked here; the call type alone decides.
    if (element instanceof RBlockCall) {
      return isCallOfType(((RBlockCall)element).getCall(), condition);
    }
    return element instanceof RPossibleCall && condition.test(((RPossibleCall)element).getCallType());
  }

  public static boolean isExit(@Nullable final PsiElement element) {
    return isCallWithOneOfCommands(element, EXIT_COMMANDS);
  }

  public static boolean isInRaiseCall(@Nullable final PsiElement element) {
    // Only the nearest call around the element, the element itself included, is tested. In "raise
    // foo(x)" an element inside foo(x) gives false, because foo is the nearest call.
    final RPossibleCall call = PsiTreeUtil.getParentOfType(element, RPossibleCall.class, false);
    return call != null && isCallWithOneOfCommands(call, RAISE_COMMANDS);
  }

  private static boolean isCallWithOneOfCommands(@Nullable final PsiElement element, @NotNull final String[] commands) {
    for (String command : commands) {
      if (isCallWithCommand(element, command)) {
        return true;
      }
    }
    return false;
  }

  /**
   * An identifier is an explicit call when it is written with an argument list (foo()) or has a
   * block.
   */
  public static boolean isExplicitCall(@NotNull final RIdentifier identifier) {
    // The next significant leaf is looked up before the other tests, but it only matters for the
    // last one. The parenthesis must start exactly where the identifier ends: "foo(1)" counts,
    // while "foo (1)" or a parenthesis on the next line does not, because skipping whitespace and
    // line ends moves the offset.
    final PsiElement next = getSignificantLeafToTheRight(PsiTreeUtil.nextLeaf(identifier));
    final PsiElement parent = identifier.getParent();
    // Being the command of an RCall makes the identifier a call even without parentheses, as in
    // "foo 1".
    if (parent instanceof RCall && ((RCall)parent).getPsiCommand() == identifier) {
      return true;
    }
    if (RBlockCallNavigator.getByCall(identifier) != null) {
      return true;
    }
    return next != null && next.getNode() != null && TokenBNF.tLPARENS.contains(next.getNode().getElementType())
           && next.getTextRange().getStartOffset() == identifier.getTextRange().getEndOffset();
  }

  /**
   * True if the element is the name of a class, module or method definition.
   */
  public static boolean isClassModuleOrMethodName(@Nullable final PsiElement element) {
    if (element == null) {
      return false;
    }
    final PsiElement parent = element.getParent();
    // A name wrapped in an RName is judged by the RName's place, so the wrapped leaf counts as the
    // name too.
    if (parent instanceof RName) {
      return isClassModuleOrMethodName(parent);
    }
    if (parent instanceof RClass) {
      return ((RClass)parent).getClassName() == element;
    }
    if (parent instanceof RModule) {
      return ((RModule)parent).getModuleName() == element;
    }
    if (parent instanceof RMethod) {
      return ((RMethod)parent).getMethodName() == element;
    }
    return false;
  }

  public static boolean isRClassName(@Nullable final PsiElement element) {
    return element != null && element.getParent() instanceof RClass && ((RClass)element.getParent()).getClassName() == element;
  }

  public static boolean isPsiInStringLiteral(@NotNull final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RBaseString.class, false) != null;
  }

  /**
   * True if the element is in the argument list of a method definition.
   */
  public static boolean isInArgumentDeclaration(@NotNull final PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RArgumentList.class, false) != null;
  }

  /**
   * True if the element directly follows a number literal (as the "." in "1.").
   */
  public static boolean isPsiAfterNumberLiteral(@NotNull final PsiElement element) {
    // The leaf is taken as is, without skipping whitespace: in "1 ." the previous leaf is
    // whitespace, so the result is false.
    final PsiElement previous = PsiTreeUtil.prevLeaf(element);
    if (previous == null || previous.getNode() == null) {
      return false;
    }
    final IElementType type = previous.getNode().getElementType();
    return type == RubyTokenTypes.tINTEGER || type == RubyTokenTypes.tFLOAT;
  }

  /**
   * The keyword that turns the conditional statement into its negation: unless for if, if for
   * unless, until for while and while for until; null for the other statements.
   */
  @Nullable
  public static IElementType getNegativeKeyword(@NotNull final RConditionalStatement statement) {
    // Other conditional statements, such as case, give null.
    if (statement instanceof RIfStatement) {
      return RubyTokenTypes.kUNLESS;
    }
    if (statement instanceof RUnlessStatement) {
      return RubyTokenTypes.kIF;
    }
    if (statement instanceof RWhileStatement) {
      return RubyTokenTypes.kUNTIL;
    }
    if (statement instanceof RUntilStatement) {
      return RubyTokenTypes.kWHILE;
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------
  // Declarations and names
  // ---------------------------------------------------------------------------------------------

  /**
   * True if the element is assigned here: the left part of an assignment (A::B = 1 for B too).
   */
  public static boolean isDeclaration(@NotNull final PsiElement element) {
    // The second test covers a constant assigned through a qualified name, as B in A::B = 1.
    return RAssignmentExpressionNavigator.getAssignmentByLeftPart(element) != null
           || RAssignmentExpressionNavigator.getQualifiedConstantAssignment(element) != null;
  }

  /**
   * The PSI answer to whether a variable occurrence declares it, as its stub keeps it.
   */
  public static boolean isDeclarationImpl(@NotNull final PsiElement variable) {
    return isDeclaration(variable);
  }

  /**
   * The assignment that declares the element, or the element itself when it is not assigned.
   */
  @NotNull
  public static PsiElement getDeclaration(@NotNull final PsiElement element) {
    final RAssignmentExpression assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(element);
    if (assignment != null) {
      return assignment;
    }
    // Falls back to the element itself, so the result is never null.
    final RAssignmentExpression qualified = RAssignmentExpressionNavigator.getQualifiedConstantAssignment(element);
    return qualified != null ? qualified : element;
  }

  /**
   * Renames a variable-like element by replacing the text of its name token; the prefix (such as
   * "@" or "$") is put before the new name when given.
   */
  @NotNull
  public static PsiElement setElementName(@NotNull final PsiElement element, @NotNull final String newName, @Nullable final String prefix)
    throws IncorrectOperationException {
    // The prefix is not doubled: with prefix "@", "x" becomes "@x" and "@x" stays "@x".
    final String text = prefix != null && !newName.startsWith(prefix) ? prefix + newName : newName;
    ASTNode leaf = element.getNode();
    // Only the first leaf, reached by first children, is replaced. The name must therefore be the
    // element's first leaf. An element with no leaf at all throws.
    while (leaf != null && !(leaf instanceof LeafElement)) {
      leaf = leaf.getFirstChildNode();
    }
    if (leaf == null) {
      throw new IncorrectOperationException("No name to rename in " + element);
    }
    ((LeafElement)leaf).replaceWithText(text);
    return element;
  }

  /**
   * True for a magic comment at the top of a file (# frozen_string_literal: true, # encoding: utf-8).
   */
  public static boolean isPragmaComment(@NotNull final PsiComment comment) {
    return PRAGMA_COMMENT.matcher(comment.getText()).matches();
  }

  /**
   * The method of the class with the given name that can be called without arguments.
   */
  @Nullable
  public static RMethod getMethodWithPossibleZeroArgsByName(@Nullable final RClass rClass, @NotNull final String name) {
    if (rClass == null) {
      return null;
    }
    // The first method in the order of getMethods_2 that matches both the name and the argument
    // test wins.
    for (RMethod method : rClass.getMethods_2()) {
      if (name.equals(method.getName()) && canBeCalledWithoutArguments(method)) {
        return method;
      }
    }
    return null;
  }

  private static boolean canBeCalledWithoutArguments(@NotNull final RMethod method) {
    for (ArgumentInfo info : method.getArgumentInfos()) {
      // Required positional (SIMPLE) and required keyword (KEYREQ) parameters make an
      // argument-free call impossible; every other kind is optional. A method with no parameters
      // passes.
      if (info.getType() == ArgumentInfo.Type.SIMPLE || info.getType() == ArgumentInfo.Type.KEYREQ) {
        return false;
      }
    }
    return true;
  }

  /**
   * True if the element, a call or reference, is given a block: it is the call of a block call, or
   * has a block argument (&amp;blk).
   */
  public static boolean isBlockGivenToPsiElement(@NotNull final RPsiElement element) {
    if (RBlockCallNavigator.getByCall(element) != null) {
      return true;
    }
    if (element instanceof RPossibleCall) {
      for (RPsiElement argument : ((RPossibleCall)element).getArguments()) {
        if (argument instanceof RArgumentToBlock) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True for a loop call that never ends by itself: loop do ... end.
   */
  public static boolean isInfiniteLoop(@NotNull final RBlockCall blockCall) {
    final RPossibleCall call = blockCall.getCall();
    // An explicit receiver (a reference such as x.loop) or any argument means this is not the bare
    // loop method.
    return LOOP.equals(call.getCommand()) && call.getArguments().isEmpty() && !(call instanceof RReference);
  }

  /**
   * True for a hash key written as a string or an expression (not as identifier: or :identifier).
   */
  public static boolean isNotIdentifierAssocKey(@NotNull final RPsiElement element) {
    if (!(element instanceof RAssocKey)) {
      return false;
    }
    final String text = element.getText();
    // Only one trailing colon is dropped before the text goes to TextUtil.isCID: "key:" is tested
    // as "key", and "\"key\":" as "\"key\"".
    return !TextUtil.isCID(text.endsWith(":") ? text.substring(0, text.length() - 1) : text);
  }

  /**
   * Marks an element made by a refactoring as generated, so that the formatter lays it out.
   */
  public static void markGenerated(@NotNull final PsiElement element) {
    // The flag is kept in the element's user data.
    element.putUserData(GENERATED, Boolean.TRUE);
  }

  /**
   * True if the method is declared in the Ruby stubs of the core library that the plug-in ships,
   * not in code of the project or a gem.
   */
  public static boolean isLocatedInStubs(@NotNull final RMethod method) {
    final VirtualFile file = getVirtualFileFromElement(method);
    // This is a plain substring test on the path, so any path that contains "/rubystubs" counts.
    return file != null && file.getPath().contains(RUBY_STUBS_FOLDER);
  }

  /**
   * True if a parameter of the kind can be added at the end of the method's parameters: Ruby
   * wants required and optional ones, then *rest, keywords, **opts and &amp;block, with at most one
   * of the last three kinds each.
   */
  public static boolean canInsertArgumentOfType(@NotNull final RMethod method, @NotNull final ArgumentInfo.Type type) {
    // Ranks give Ruby's parameter order: required and predefined 0, *rest 1, keywords 2, **opts 3,
    // &block 4. Inserting is refused when an existing parameter ranks higher, or when the kind is
    // *rest, **opts or &block and one is already present.
    final int rank = getParameterRank(type);
    for (ArgumentInfo info : method.getArgumentInfos()) {
      final ArgumentInfo.Type existing = info.getType();
      if (existing == type && (type == ArgumentInfo.Type.ARRAY || type == ArgumentInfo.Type.HASH || type == ArgumentInfo.Type.BLOCK)) {
        return false;
      }
      final int existingRank = getParameterRank(existing);
      // A required parameter may still follow *rest (post-required parameters).
      if (existingRank > rank && !(type == ArgumentInfo.Type.SIMPLE && existing == ArgumentInfo.Type.ARRAY)) {
        return false;
      }
    }
    return true;
  }

  private static int getParameterRank(@NotNull final ArgumentInfo.Type type) {
    // The switch expression must cover every ArgumentInfo.Type, so a new constant makes this fail
    // to compile until it is given a rank.
    return switch (type) {
      case SIMPLE, PREDEFINED -> 0;
      case ARRAY -> 1;
      case NAMED, KEYREQ -> 2;
      case HASH -> 3;
      case BLOCK -> 4;
    };
  }

  // ---------------------------------------------------------------------------------------------
  // Edits
  // ---------------------------------------------------------------------------------------------

  /**
   * Deletes the elements, skipping those that are already gone.
   */
  public static void removeElements(@NotNull final PsiElement... elements) throws IncorrectOperationException {
    for (PsiElement element : elements) {
      // Elements that are null or already invalid are skipped. Removing a parent earlier in the
      // array invalidates its children, so listing both is allowed. Removing through the parent's
      // AST node is tried first; delete() is used only when there is no node or parent node.
      if (element != null && element.isValid()) {
        final ASTNode node = element.getNode();
        final PsiElement parent = element.getParent();
        if (node != null && parent != null && parent.getNode() != null) {
          parent.getNode().removeChild(node);
        }
        else {
          element.delete();
        }
      }
    }
  }

  /**
   * Adds the element as the last child of the parent and returns it.
   */
  @NotNull
  public static PsiElement addToEnd(@NotNull final PsiElement parent, @NotNull final PsiElement element) {
    final ASTNode parentNode = parent.getNode();
    final ASTNode node = element.getNode();
    parentNode.addChild(node);
    // The PSI of the added node is returned.
    return node.getPsi();
  }

  /**
   * Adds the elements, in order, just before the anchor under the anchor's parent.
   */
  public static void addBeforeInParent(@NotNull final PsiElement anchor, @NotNull final PsiElement... elements) {
    final ASTNode anchorNode = anchor.getNode();
    // The anchor must have a parent node. Each element goes just before the anchor, so the given
    // order is kept: [a, b] gives "a b anchor".
    final ASTNode parentNode = anchorNode.getTreeParent();
    for (PsiElement element : elements) {
      parentNode.addChild(element.getNode(), anchorNode);
    }
  }

  /**
   * The part of the scope that lies in Ruby files.
   */
  @NotNull
  public static SearchScope restrictScopeToRubyFiles(@NotNull final SearchScope scope) {
    if (scope instanceof GlobalSearchScope) {
      return new DelegatingGlobalSearchScope((GlobalSearchScope)scope, RubyFileType.RUBY) {
        @Override
        public boolean contains(VirtualFile file) {
          // The file-type test is added to the delegate's own test, so a file is in scope only if
          // both accept it.
          return file.getFileType() == RubyFileType.RUBY && super.contains(file);
        }
      };
    }
    if (scope instanceof LocalSearchScope) {
      final List<PsiElement> elements = new ArrayList<>();
      // Elements outside Ruby files are dropped. If none remain, the result is an empty local
      // scope rather than the original one. Scopes of other kinds are returned as they are.
      for (PsiElement element : ((LocalSearchScope)scope).getScope()) {
        if (element.getContainingFile() instanceof RFile) {
          elements.add(element);
        }
      }
      return new LocalSearchScope(elements.toArray(PsiElement.EMPTY_ARRAY));
    }
    return scope;
  }

  /**
   * The number of openers (class, module, def, begin, case, do, if, unless, while, until, for) less
   * the number of end keywords in the text, as a check whether a typed text is complete.
   */
  public static int getBeginEndBalance(@NotNull final CharSequence text) {
    // The text is always lexed at the default language level, whatever file it came from. Worked
    // example: "def a\n  if b\n" gives 2, "def a; end; end" gives -1, and "x.class" gives 0.
    final Lexer lexer = new RubyLexer(LanguageLevel.DEFAULT);
    lexer.start(text);
    final BlockBalance balance = new BlockBalance();
    for (IElementType type; (type = lexer.getTokenType()) != null; lexer.advance()) {
      balance.add(type);
    }
    return balance.myDepth;
  }

  /**
   * Passes the tokens of a body up to the end keyword that closes its construct, and leaves that
   * end unconsumed.
   *
   * @return whether a rescue clause of the body itself (not of a nested construct) was seen
   */
  public static boolean passTokensUntilBalanceIsNegative(@NotNull final RBuilder builder) {
    final BlockBalance balance = new BlockBalance();
    boolean hasRescue = false;
    for (IElementType type; (type = builder.getTokenType()) != null; builder.advanceLexer()) {
      if (type == RubyTokenTypes.kRESCUE && balance.myDepth == 0) {
        hasRescue = true;
      }
      // The loop breaks before advanceLexer, so the closing end stays as the builder's current
      // token for the caller. The rescue test runs before add and only at depth 0, so a rescue
      // inside a nested begin or def is not reported.
      if (balance.add(type) < 0) {
        break;
      }
    }
    return hasRescue;
  }

  /**
   * Counts openers against end keywords over a token stream. Modifier forms open nothing, and the
   * optional do of a while, until or for loop belongs to the loop.
   */
  private static final class BlockBalance {
    private static final TokenSet OPENERS = TokenSet.create(RubyTokenTypes.kCLASS, RubyTokenTypes.kMODULE, RubyTokenTypes.kDEF,
                                                            RubyTokenTypes.kBEGIN, RubyTokenTypes.kCASE, RubyTokenTypes.kIF,
                                                            RubyTokenTypes.kUNLESS);
    private static final TokenSet LOOPS = TokenSet.create(RubyTokenTypes.kWHILE, RubyTokenTypes.kUNTIL, RubyTokenTypes.kFOR);

    private static final TokenSet SKIPPED = TokenSet.create(RubyTokenTypes.tWHITE_SPACE, RubyTokenTypes.TLINE_COMMENT,
                                                           RubyTokenTypes.tBLOCK_COMMENT);
    /** After these a keyword is a method name (x.class, Foo::end, def begin) or a symbol's name (:module). */
    private static final TokenSet BEFORE_NAME = TokenSet.create(RubyTokenTypes.tDOT, Ruby19TokenTypes.tDOTQ, RubyTokenTypes.tCOLON2,
                                                                RubyTokenTypes.kDEF, RubyTokenTypes.tSYMBEG);

    private int myDepth;
    private boolean myInLoopCondition;
    private IElementType myPrevious;

    /**
     * Tokens that are skipped here return before myPrevious is updated, so the name test below
     * sees through whitespace and comments: in "x. class" the class still follows tDOT and opens
     * nothing. A line end right after a continuation token is skipped the same way, so it neither
     * ends a loop condition nor becomes the previous token.
     */
    int add(@NotNull final IElementType type) {
      // a line end after an operator or a comma continues the expression (and a loop's condition)
      if (SKIPPED.contains(type) || type == RubyTokenTypes.tEOL && TokenBNF.tCONTINUATION_INDENT.contains(myPrevious)) {
        return myDepth;
      }
      // This must be computed from the token before this one, before myPrevious is overwritten.
      // The keyword that follows def, a dot, :: or a symbol start is a name and never changes the
      // depth, but it still becomes the previous token.
      final boolean isName = myPrevious != null && BEFORE_NAME.contains(myPrevious);
      myPrevious = type;
      if (isName) {
        return myDepth;
      }
      if (OPENERS.contains(type)) {
        myDepth++;
      }
      else if (LOOPS.contains(type)) {
        // A loop keyword opens one level for the whole loop. Until the condition ends at a line
        // end or semicolon, a do belongs to the loop and adds nothing: "while x do y end" goes 1,
        // 1, 0, while "foo do |x| end" goes 1 at do and 0 at end.
        myDepth++;
        myInLoopCondition = true;
      }
      else if (type == RubyTokenTypes.kDO) {
        if (myInLoopCondition) {
          myInLoopCondition = false;
        }
        else {
          myDepth++;
        }
      }
      else if (type == RubyTokenTypes.tEOL || type == RubyTokenTypes.tSEMICOLON) {
        // Ending the condition here means a do on a later line opens its own block: in "while x\n
        // foo do end\nend" the depth goes 1, 2, 1, 0.
        myInLoopCondition = false;
      }
      else if (type == RubyTokenTypes.kEND) {
        // The depth is not floored at zero, so extra ends make it negative. Callers rely on this:
        // the first negative value marks the end that closes the surrounding construct.
        myDepth--;
      }
      return myDepth;
    }
  }
}
