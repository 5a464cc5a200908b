/*
 * Static helpers for Ruby refactorings that work on the PSI tree without shared mutable state;
 * only KEYWORDS is filled once at class load. getOccurrences finds subtrees structurally
 * equivalent to a pattern, and getSubstringOccurrences finds plain-text hits inside interpolating
 * string literals. findMethodBySignature looks up a same-name, same-arity method in a class's
 * declarations and optionally up its superclass chain through areConflictingMethods.
 * negateExpression builds a logically negated element from text, choosing the simplest form it
 * recognises.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.find.FindManager;
import com.intellij.find.FindModel;
import com.intellij.find.FindResult;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBoolMatchingImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RubyRefactoringUtil {

    /**
     * Filled by the static initializer with the string form of every keyword token type.
     */
    public static final Set<String> KEYWORDS = new HashSet<>();
    /**
     * Whitespace, end-of-line and operator tokens that callers can skip through isTypeToIgnore.
     */
    private static final TokenSet TYPES_TO_IGNORE = TokenSet.orSet(TokenSet.WHITE_SPACE, TokenSet.create(RubyTokenTypes.tEOL), TokenBNF.tOPS, TokenBNF.tWHITESPACES);

    static {
        for (IElementType iElementType : TokenBNF.kALL_KEYWORDS.getTypes()) {
            KEYWORDS.add(iElementType.toString());
        }
    }

    private RubyRefactoringUtil() {
    }

    /**
     * Walks the children of context depth-first, collecting each element equivalent to pattern; a
     * null context gives an immutable empty list.
     */
    @NotNull
    public static List<PsiElement> getOccurrences(@NotNull final RPsiElement pattern, @Nullable RPsiElement context) {
        if (context == null) {
            return Collections.emptyList();
        }
        final ArrayList<PsiElement> occurrences = new ArrayList<>();
        RubyElementVisitor visitor = new RubyElementVisitor() {
            @Override
            public void visitElement(@NotNull PsiElement element) {
                // Argument declarations and block parameter lists are never matched or searched
                // into, so a parameter is not reported as an occurrence.
                if (element instanceof RArgument || element instanceof RBlockArgumentList) {
                    return;
                }
                // A result of 0 makes the comparator treat the two nodes as equal and -1 as
                // different; equal means same-named local variables, nodes inside the compared
                // fragments, or a reference from one fragment to the other.
                if (PsiEquivalenceUtil.areElementsEquivalent(element, pattern, (o1, o2) -> {
                    if (o1 instanceof RIdentifier && o2 instanceof RIdentifier &&
                            o1.getText().equals(o2.getText()) &&
                            ((RIdentifier) o1).isLocalVariable() &&
                            ((RIdentifier) o2).isLocalVariable()) {
                        return 0;
                    }

                    // A node lying inside pattern, or inside the candidate on the other side,
                    // counts as equal, so names declared within the fragments themselves don't
                    // break the match.
                    if (o1 != null && PsiTreeUtil.isAncestor(pattern, o1, false)) return 0;
                    if (o2 != null && PsiTreeUtil.isAncestor(element, o2, false)) return 0;

                    // Either side resolving to the other also counts as a match.
                    if (pattern.getReference() != null && ResolveUtil.isReferenceTo(pattern.getReference(), element) ||
                            (element.getReference() != null && ResolveUtil.isReferenceTo(element.getReference(), pattern))) {
                        return 0;
                    }

                    return -1;
                }, false)) {
                    // A match's children are not visited, so occurrences nested inside an
                    // occurrence are not reported separately.
                    occurrences.add(element);
                } else {
                    element.acceptChildren(this);
                }
            }

        };

        // acceptChildren rather than accept, so context itself is never reported.
        context.acceptChildren(visitor);

        return occurrences;
    }

    /**
     * Case-sensitive, non-regex text search for pattern over the text of context. A hit is kept
     * only if it lies within a single leaf of a double-quoted literal or heredoc value. Each
     * literal is mapped to its first hit, with the range relative to that literal. A null context
     * gives an empty map.
     */
    @NotNull
    public static Map<PsiElement, TextRange> getSubstringOccurrences(@NotNull String pattern, @Nullable RPsiElement context) {
        Map<PsiElement, TextRange> results = new HashMap<>();
        if (context == null) {
            return results;
        }
        FindManager findManager = FindManager.getInstance(context.getProject());
        // Cloned so changing the flags below does not alter the shared in-file find settings.
        FindModel findModel = findManager.getFindInFileModel().clone();
        findModel.setCaseSensitive(true);
        findModel.setRegularExpressions(false);
        findModel.setStringToFind(pattern);

        String text = context.getText();
        //Offset of the file fragment inside the file
        int offset = context.getTextRange().getStartOffset();

        // Offsets returned here are relative to the start of context, which is also what
        // findElementAt on context expects.
        FindResult result = findManager.findString(text, 0, findModel);
        while (result.isStringFound()) {
            int start = result.getStartOffset();
            int end = result.getEndOffset();
            RStringLiteral literalExpression = PsiTreeUtil.getParentOfType(context.findElementAt(start), RStringLiteral.class);
            if (isInterpolationAllowed(literalExpression) && isSubstring(context, start, end)) {
                if (!results.containsKey(literalExpression)) {
                    // Converts a context-relative range to a literal-relative one: with context at
                    // 100 and the literal at 130, substringOffset is 30 and a hit at 35..40
                    // becomes 5..10.
                    int substringOffset = literalExpression.getTextRange().getStartOffset() - offset;
                    results.put(literalExpression, new TextRange(start - substringOffset, end - substringOffset));
                }
            }
            // Resuming at the previous end offset keeps hits from overlapping.
            result = findManager.findString(text, result.getEndOffset(), findModel);
        }

        return results;
    }

    /**
     * End offsets are exclusive, hence endOffset - 1; both ends must fall in the same leaf, and
     * that leaf's parent must be an interpolating literal.
     */
    private static boolean isSubstring(@NotNull RPsiElement element, int startOffset, int endOffset) {
        PsiElement element1 = element.findElementAt(startOffset);
        PsiElement element2 = element.findElementAt(endOffset - 1);
        return element1 != null && element1 == element2 && isInterpolationAllowed(element1.getParent());
    }

    /**
     * A signature here means name plus argument count, as defined by areConflictingMethods;
     * returns null when the container has no symbol or nothing matches.
     */
    @Nullable
    public static RMethod findMethodBySignature(RContainer clazz, RMethod method, boolean checkBases) {
        Symbol symbol = SymbolUtil.getSymbolByContainer(clazz);
        return findMethodBySignature(symbol, method, checkBases);
    }

    /**
     * Checks each RClass declaration of the symbol, so reopened classes are covered, and the first
     * match wins. With checkBases the symbol must be a ClassModuleSymbol for the cast, and the
     * search recurses up the superclass chain until a match or a missing superclass.
     */
    private static RMethod findMethodBySignature(Symbol symbol, RMethod method, boolean checkBases) {
        if (symbol == null) return null;
        Collection<PsiElement> declarations = symbol.getAllDeclarations(method);
        for (PsiElement declaration : declarations) {
            if (declaration instanceof RClass) {
                RMethod methodInClass = findMethod((RClass) declaration, method);
                if (methodInClass != null) return methodInClass;
            }
        }
        if (checkBases) {
            Symbol superSymbol = ((ClassModuleSymbol) symbol).getSuperClassSymbol(method);
            if (superSymbol != null) {
                RMethod baseClassMethod = findMethodBySignature(superSymbol, method, true);
                if (baseClassMethod != null) {
                    return baseClassMethod;
                }
            }
        }

        return null;
    }

    @Nullable
    private static RMethod findMethod(RClass clazz, RMethod method) {
        // Only direct structure elements of the class are examined, not nested classes or modules.
        for (RPsiStructureElement element : clazz.getStructureElements()) {
            if (element instanceof RMethod && areConflictingMethods(method, (RMethod) element)) {
                return (RMethod) element;
            }
        }
        return null;
    }

    /**
     * Names are compared with strEqual and arguments only by count, so foo(a, b = 1) and foo(x, y)
     * conflict regardless of argument kinds or defaults.
     */
    public static boolean areConflictingMethods(RMethod method1, RMethod method2) {
        int argumentsCount = method1.getArgumentInfos().size();
        String newMethodName = method1.getName();
        return Comparing.strEqual(method2.getName(), newMethodName) &&
                (method2.getArgumentInfos().size() == argumentsCount);
    }

    /**
     * Appends the Ruby extension to the underscore-case form of name.
     */
    public static String getNewFileName(String name) {
        return NamingConventions.toUnderscoreCase(name) + ".rb";
    }

    @NotNull
    public static RPsiElement negateExpression(@NotNull PsiElement expression) {
        //'a > b' -> 'a <= b'
        //'!a' -> 'a'
        //'!(a)' -> 'a'
        if (expression instanceof RBoolNegExpression) {
            RPsiElement element = ((RBoolNegExpression) expression).getElement();
            if (element != null) {
                // Strips one layer of parentheses when the group has an inner expression, so
                // '!(a)' gives 'a'.
                if (element instanceof RGroupedExpression && ((RGroupedExpression) element).getExpression() != null) {
                    RPsiElement poElement = ((RGroupedExpression) element).getExpression();
                    assert poElement != null;
                    return poElement;
                }
                return element;
            }
        }

        // true becomes false, and false or nil becomes true; any other pseudo-constant falls
        // through to the generic negation below.
        if (expression instanceof RPseudoConstant) {
            String expresionText = expression.getText();
            if (RubyTokenTypes.kTRUE.toString().equals(expresionText)) {
                RPsiElement retElement = RubyElementFactory.createElementFromText(expression, RubyTokenTypes.kFALSE.toString());
                assert retElement != null;
                return retElement;
            } else if (RubyTokenTypes.kFALSE.toString().equals(expresionText) || RubyTokenTypes.kNIL.toString().equals(expresionText)) {
                RPsiElement retElement = RubyElementFactory.createElementFromText(expression, RubyTokenTypes.kTRUE.toString());
                assert retElement != null;
                return retElement;
            }
        }

        // Comparisons with a known opposite operator are rebuilt from the operand texts; a missing
        // right operand contributes empty text.
        if (expression instanceof RBoolMatchingExpression) {
            IElementType operationType = ((RBoolMatchingExpression) expression).getOperationType();
            IElementType negativeOp = RBoolMatchingImpl.getOppositeOperation(operationType);
            if (negativeOp != null) {
                RPsiElement rightOperand = ((RBoolMatchingExpression) expression).getRightOperand();
                RPsiElement retElement = RubyElementFactory.createElementFromText(expression,
                        ((RBoolMatchingExpression) expression).getLeftOperand().getText() +
                                ' ' +
                                negativeOp.toString() +
                                ' ' +
                                ((rightOperand != null) ? rightOperand.getText() : ""));
                assert retElement != null;
                return retElement;
            }
        }

        // Generic fallback: wrap the text in '!(...)', then rebuild without parentheses when the
        // parsed result is a negation and RubyReplaceExpressionUtil says the expression needs none
        // under '!'.
        RPsiElement negExpression = RubyElementFactory.createElementFromText(expression, "!(" + expression.getText() + ')');
        if (negExpression instanceof RBoolNegExpression && expression instanceof RPsiElement) {
            //keep the parentheses only where they are needed
            RPsiElement negElement = ((RBoolNegExpression) negExpression).getElement();
            assert negElement != null;

            if (!RubyReplaceExpressionUtil.isNeedParenthesis(negElement, (RPsiElement) expression)) {
                negExpression = RubyElementFactory.createElementFromText(expression, '!' + expression.getText());
                assert negExpression != null;
                return negExpression;
            }
        }

        assert negExpression != null;
        return negExpression;
    }

    public static boolean isTypeToIgnore(@NotNull IElementType type) {
        return TYPES_TO_IGNORE.contains(type);
    }

    /**
     * True only for double-quoted literal implementations and heredoc values, the forms whose text
     * this class searches for substrings.
     */
    public static boolean isInterpolationAllowed(@Nullable PsiElement element) {
        return element instanceof RDStringLiteralImpl || element instanceof RHeredocValue;
    }
}
