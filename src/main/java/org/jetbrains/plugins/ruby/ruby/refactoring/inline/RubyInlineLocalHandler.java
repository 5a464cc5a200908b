/*
 * Inlines a Ruby local variable. It finds the one assignment that defines the variable, checks
 * that it can be inlined, asks the user to confirm, then replaces each later use with the assigned
 * value and deletes the assignment. invoke drives the whole flow. getAssignmentToInline picks the
 * definition, RubyDefUseUtil supplies the uses and the definitions that reach them, and
 * prepareValue and parenthesizeRCall shape the replacement. Each failed check shows an error hint
 * and returns before anything is edited. All edits run in one command and write action, so they
 * undo as a single step.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.inline;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.lang.Language;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.refactoring.util.RefactoringMessageDialog;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RIdentifierReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyDefUseUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyReplaceExpressionUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyInlineLocalHandler extends InlineActionHandler {

  private static final Logger LOG = Logger.getInstance(RubyInlineLocalHandler.class);
  private static final String REFACTORING_NAME = RefactoringBundle.message("inline.variable.title");

  public boolean isEnabledForLanguage(Language l) {
    return l instanceof RubyLanguage;
  }

  /**
   * Only identifiers that are local variables are offered; other identifiers are refused here.
   */
  public boolean canInlineElement(PsiElement element) {
    return element instanceof RIdentifier && ((RIdentifier) element).isLocalVariable();
  }

  public void inlineElement(Project project, final Editor editor, PsiElement element) {
    // The caret reference is kept only if it is an RIdentifierReference. Otherwise it is null, and
    // getAssignmentToInline falls back to a reference search.
    final PsiReference psiReference = TargetElementUtil.findReference(editor);
    RIdentifierReference refExpr = psiReference instanceof RIdentifierReference ? (RIdentifierReference) psiReference : null;
    invoke(project, editor, (RIdentifier) element, refExpr);
  }

  public static void invoke(@NotNull final Project project,
                            final Editor editor,
                            final RIdentifier local,
                            final RIdentifierReference refExpr) {
    // Checked first, so no dialog or highlight appears for code that cannot be edited.
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, local)) {
      return;
    }

    final HighlightManager highlightManager = HighlightManager.getInstance(project);
    final String localName = local.getName();
    final ScopeHolder containerBlock = (ScopeHolder) ScopeUtil.getLocalVariableScope(local);
    LOG.assertTrue(containerBlock != null);
    Pair<RAssignmentExpression, Boolean> defPair = getAssignmentToInline(containerBlock, refExpr, local, project);
    final RAssignmentExpression def = defPair.first;

    // The pair's flag picks the message. True means several definitions reach the caret use, so
    // none dominates. False means no definition was found, or the one found has no value.
    if (def == null || def.getValue() == null) {
      String key = defPair.second ? "variable.has.no.dominating.definition" : "variable.has.no.initializer";
      String message = RefactoringBundle.getCannotRefactorMessage(RefactoringBundle.message(key, localName));
      CommonRefactoringUtil.showErrorHint(project, editor, message, REFACTORING_NAME, "refactoring.inlineVariable");
      return;
    }

    // A multiple assignment such as a, b = 1, 2 is refused.
    if (def instanceof RMultiAssignmentExpression) {
      final String message = RefactoringBundle.getCannotRefactorMessage(
          RBundle.message("refactoring.inline.local.multiassignment", localName)
      );
      CommonRefactoringUtil.showErrorHint(project, editor, message, REFACTORING_NAME, "refactoring.inlineVariable");
      return;
    }

    // The uses that follow the definition's left side; these are the ones to be replaced.
    PsiElement[] refsToInline = RubyDefUseUtil.getPostRefs(containerBlock, local, def.getObject());
    if (refsToInline.length == 0) {
      String message = RefactoringBundle.message("variable.is.never.used", localName);
      CommonRefactoringUtil.showErrorHint(project, editor, message, REFACTORING_NAME, "refactoring.inlineVariable");
      return;
    }

    final TextAttributes attributes = EditorColorsManager.getInstance().getGlobalScheme().getAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES);
    // The confirmation step runs only with an editor and outside unit-test mode; in tests the
    // refactoring goes straight on. The highlighters are collected so they can be removed if the
    // user cancels.
    if (editor != null && !ApplicationManager.getApplication().isUnitTestMode()) {
      ArrayList<RangeHighlighter> highlighters = new ArrayList<RangeHighlighter>();
      highlightManager.addOccurrenceHighlights(editor, refsToInline, attributes, true, highlighters);

      int occurrencesCount = refsToInline.length;
      String occurencesString = RefactoringBundle.message("occurrences.string", occurrencesCount);
      String question = RefactoringBundle.message("inline.local.variable.prompt", localName) + " " + occurencesString;
      RefactoringMessageDialog dialog = new RefactoringMessageDialog(
          REFACTORING_NAME, question, "refactoring.inlineVariable",
          "OptionPane.questionIcon", true, project
      );

      if (!dialog.showAndGet()) {
        highlighters.forEach(highlighter -> highlightManager.removeSegmentHighlighter(editor, highlighter));
        return;
      }
    }

    PsiFile workingFile = local.getContainingFile();
    // A single use in another file aborts the whole refactoring before any edit is made.
    for (PsiElement ref : refsToInline) {
      PsiFile otherFile = ref.getContainingFile();
      if (!otherFile.equals(workingFile)) {
        String message = RefactoringBundle.message("variable.is.referenced.in.multiple.files", localName);
        CommonRefactoringUtil.showErrorHint(project, editor, message, REFACTORING_NAME, "refactoring.inlineVariable");
        return;
      }
    }

    // Every definition reaching every use must be def itself. For x = 1; x = 2 if c; puts x, the
    // use is reached by two definitions, one check fails and the refactoring stops. A use with no
    // reaching definitions leaves the flag true.
    for (PsiElement ref : refsToInline) {
      final PsiElement[] defs = RubyDefUseUtil.getLatestDefs(containerBlock, local, ref);
      boolean isSameDefinition = true;
      for (PsiElement otherDef : defs) {
        isSameDefinition &= isSameDefinition(def, otherDef);
      }
      if (!isSameDefinition) {
        String message = RefactoringBundle.getCannotRefactorMessage(RefactoringBundle.message("variable.is.accessed.for.writing.and.used.with.inlined", localName));
        CommonRefactoringUtil.showErrorHint(project, editor, message, REFACTORING_NAME, "refactoring.inlineVariable");
        return;
      }
    }

    // Uses are replaced from the last back, so a use in a string that an earlier replacement rebuilt is found at its offset.
    Arrays.sort(refsToInline, Comparator.comparingInt(PsiElement::getTextOffset).reversed());
    // Offsets are taken before any edit. Because the uses are sorted in descending order, an edit
    // at offset 40 cannot shift a use at offset 12, so a saved offset still locates its use after
    // earlier replacements.
    final int[] offsets = Arrays.stream(refsToInline).mapToInt(PsiElement::getTextOffset).toArray();
    CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(() -> {
      // One reference per replaced use, kept for the second pass below.
      PsiReference[] exprs = new PsiReference[refsToInline.length];
      // The value is built once, outside the loop, and reused for every use.
      RPsiElement value = prepareValue(def, localName);

      for (int i = 0, refsToInlineLength = refsToInline.length; i < refsToInlineLength; i++) {
        // A use that an earlier replacement made invalid is found again at its saved offset. The
        // search walks up from the leaf there, with the leaf itself included, to the nearest
        // RIdentifier.
        final PsiElement element = refsToInline[i].isValid() ? refsToInline[i] :
                                   PsiTreeUtil.getParentOfType(workingFile.findElementAt(offsets[i]), RIdentifier.class, false);
        // A call that is not array indexing is rebuilt with parenthesized arguments, for example
        // foo a, b becomes foo(a, b).
        final RPsiElement newValue = parenthesizeRCall(value);
        RExpressionSubstitution substitution = getExpressionSubstitution(element);
        // When the value is a double-quoted string and the use is the sole statement inside a
        // substitution of another double-quoted string, the value's content is spliced into the
        // outer literal's text instead of being nested.
        if (newValue instanceof RDStringLiteralImpl &&
            substitution != null && substitution.getParent() instanceof RDStringLiteralImpl) {
          exprs[i] = replaceSubstitution(substitution, ((RDStringLiteralImpl) newValue).getContent());
        }
        else if (RubyReplaceExpressionUtil.isNeedParenthesis((RPsiElement) element, newValue)) {
          final PsiElement paren = element.replace(
              RubyElementFactory.createElementFromText(local, "(" + newValue.getText() + ")"));
          exprs[i] = new RPsiElementReference(paren);
        }
        else {
          exprs[i] = new RPsiElementReference(element.replace(newValue));
        }
      }

      // Second pass: a replaced use whose parent is RArrayToArguments and which contains an
      // RListOfExpressions has its grandparent replaced by that list.
      for (PsiReference expr : exprs) {
        PsiElement element = expr.getElement();
        final PsiElement parent = element.getParent();
        if (parent instanceof RArrayToArguments) {
          RListOfExpressions list = PsiTreeUtil.findChildOfType(element, RListOfExpressions.class);
          if (list != null) {
            parent.getParent().replace(list);
          }
        }
      }
      // Removes one following whitespace or newline sibling, plus one more whitespace after it, so
      // no empty line is left where the assignment stood.
      PsiElement next = def.getNextSibling();
      if (next instanceof PsiWhiteSpace || (next != null && "\n".equals(next.getText()))) {
        PsiElement nextNext = next.getNextSibling();
        RubyPsiUtil.removeElements(next);
        if (nextNext instanceof PsiWhiteSpace) {
          RubyPsiUtil.removeElements(nextNext);
        }
      }
      // The assignment is removed last because value, when it is not rebuilt, is its own child and
      // was the source of every replacement above.
      RubyPsiUtil.removeElements(def);
    }), RefactoringBundle.message("inline.command", localName), null);
  }

  @Nullable
  private static RExpressionSubstitution getExpressionSubstitution(@NotNull PsiElement element) {
    // Matches only an identifier whose parent is a compound statement sitting directly in a
    // substitution; any other shape gives null.
    if (element instanceof RIdentifier &&
        element.getParent() instanceof RCompoundStatement &&
        element.getParent().getParent() instanceof RExpressionSubstitution) {
      return (RExpressionSubstitution) element.getParent().getParent();
    }

    return null;
  }

  @NotNull
  private static PsiReference replaceSubstitution(@NotNull final RExpressionSubstitution substitution,
                                                  @NotNull final String valueText) {
    final PsiElement stringCandidate = substitution.getParent();
    assert stringCandidate instanceof RDStringLiteralImpl;
    final RDStringLiteralImpl string = (RDStringLiteralImpl)stringCandidate;
    final String stringText = string.getText();
    // The whole string literal is rebuilt from text. Only the text range of this substitution is
    // swapped in that literal.
    final int start = substitution.getStartOffsetInParent();
    // Example: if the literal text is "a#{x}b" with its quotes, the substitution starts at 2 and
    // is 4 long, so end is 6. The new text is "a + valueText + b".
    final int end = start + substitution.getTextLength();
    return new RPsiElementReference(string.replace(RubyElementFactory.createElementFromText(
      substitution, stringText.substring(0, start) + valueText + stringText.substring(end)
    )));
  }

  @NotNull
  public static RPsiElement parenthesizeRCall(@NotNull final RPsiElement value) {
    // Only an RCall that is not array indexing, and only when the language level is known, is
    // reparsed as command(arguments) at that level. Every other value is returned unchanged.
    final LanguageLevel level = value.getLanguageLevel();
    RPsiElement newValue = value;
    if (value instanceof RCall && level != null && !(value instanceof RArrayIndexing)) {
      String text = ((RCall) value).getPsiCommand().getText() + "(" + ((RCall) value).getCallArguments().getText() + ")";
      newValue = RubyElementFactory.createExpressionFromText(value.getProject(), text, level);
    }
    return newValue;
  }

  private static boolean isSameDefinition(RAssignmentExpression def, PsiElement otherDef) {
    // The assignment whose left part is otherDef is compared with def by identity. The cast
    // assumes every reaching definition is an RPsiElement.
    return getAssignmentByLeftPart((RPsiElement)otherDef) == def;
  }

  private static RPsiElement prepareValue(RAssignmentExpression def, String localName) {
    // A plain assignment returns its value element as is. A self-assignment is rebuilt from text
    // with each '=' in the operator turned into a space. For x += 1 this gives "x " + "+ " +
    // "(1)", that is x + (1).
    RPsiElement value = def.getValue();
    assert value != null;
    if (def instanceof RSelfAssignmentExpressionImpl) {
      final RSelfAssignmentExpressionImpl expression = (RSelfAssignmentExpressionImpl)def;
      String op = expression.getOperation().getText().replace('=', ' ');
      return RubyElementFactory.createElementFromText(def, localName + " " + op + "(" + value.getText() + ")");
    }
    return value;
  }

  /**
   * A null definition with a false flag leads invoke to show the no-initializer message.
   */
  private static final Pair<RAssignmentExpression, Boolean> EMPTY_DEF_RESULT = Pair.create(null, false);

  @NotNull
  private static Pair<RAssignmentExpression, Boolean> getAssignmentToInline(final ScopeHolder containerBlock,
                                                                            final RIdentifierReference expr,
                                                                            final RIdentifier local,
                                                                            final Project project) {

    // Exactly one reaching definition gives its assignment, which may still be null. Several give
    // null with true, and none gives null with false.
    if (expr != null) {
      final RPsiElement[] candidates = RubyDefUseUtil.getLatestDefs(containerBlock, local, expr.getElement());
      if (candidates.length == 1) {
        return Pair.create(getAssignmentByLeftPart(candidates[0]), false);
      }
      return Pair.create(null, candidates.length > 0);
    }

    // Without a caret reference, the first reference found anywhere in the project is resolved.
    // Only a plain assignment is looked up here, not a self-assignment.
    final Query<PsiReference> query = ReferencesSearch.search(local, GlobalSearchScope.allScope(project), false);

    final PsiReference first = query.findFirst();
    final RPsiElement lValue = first != null ? (RPsiElement) first.resolve() : null;

    return lValue != null
           ? Pair.create(RAssignmentExpressionNavigator.getAssignmentByLeftPart(lValue), false)
           : EMPTY_DEF_RESULT;
  }

  @Nullable
  private static RAssignmentExpression getAssignmentByLeftPart(RPsiElement candidate) {
    // A plain assignment is tried first; a self-assignment is used only when none is found.
    RAssignmentExpression def = RAssignmentExpressionNavigator.getAssignmentByLeftPart(candidate);
    def = def == null ? RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(candidate) : def;
    return def;
  }

}
