/*
 * Runs the shared flow of a Ruby "introduce" refactoring. It finds an expression, wraps it in a
 * replacement object that also collects its occurrences, chooses a name, inserts a declaration and
 * rewrites the occurrences. The editor entry goes to performAction, which either resolves the
 * selection or falls back to smartIntroduce, which walks up from the caret. Both paths end in
 * performActionOnElement, which uses either the in-place rename flow with an occurrence chooser or
 * the validated-name and dialog path, and then performIntroduce. Subclasses supply the title, help
 * id, feature id, validator, search scope and the place where the declaration goes.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce;

import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.introduce.inplace.InplaceVariableIntroducer;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ArrayUtilRt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;
import org.jetbrains.plugins.ruby.ruby.refactoring.replacement.RubyReplacementBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.replacement.RubyReplacementElement;
import org.jetbrains.plugins.ruby.ruby.refactoring.replacement.RubyReplacementSubstringElement;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public abstract class RubyIntroduceHandlerBase implements RefactoringActionHandler {
	private static final Logger LOG = Logger.getInstance(RubyIntroduceHandlerBase.class);

	@Override
	public void invoke(@NotNull Project project, Editor editor, PsiFile psiFile, DataContext dataContext) {
		// Editor entry point: there is no suggested name, replace-all starts false, and occurrence
		// index 0 makes smartIntroduce take the innermost candidate in unit test mode.
		performAction(project, editor, psiFile, null, false, 0);
	}

	@NotNull
	protected String getDefaultName() {
		// Fallback name for the in-place path when no suggested name passes validation.
		return "var";
	}

	protected void performAction(final Project project, final Editor editor, final PsiFile psiFile, @Nullable String suggestedName, final boolean replaceAll,
										  final int occurrenceNumber) {
		CommonRefactoringUtil.checkReadOnlyStatus(project, psiFile);
		final SelectionModel selectionModel = editor.getSelectionModel();
		// Without a selection, the target expression is inferred from the caret position.
		if (!selectionModel.hasSelection()) {
			smartIntroduce(project, psiFile, editor, suggestedName, replaceAll, occurrenceNumber);
			return;
		}
		final Pair<PsiElement, PsiElement> e = RefactoringPsiHelper.getSelectedElements(editor, psiFile);
		final PsiElement e1 = e.getFirst();
		final PsiElement e2 = e.getSecond();

		// The selection must resolve to two elements, with the first before the second; otherwise
		// an error hint ends the action.
		if (e1 == null ||
				 e2 == null ||
				 !RubyPsiUtil.isBefore(e1, e2)) {
			CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.introduce.selection.error"),
													  getTitle(), getHelpId());
			return;
		}

		final PsiElement parent = e1.getParent();
		final RubyReplacementBase elementToReplace;
		// A selection inside a single string-contents token, in a parent that allows
		// interpolation, extracts only the selected substring. Offsets are made relative to the
		// parent: a parent starting at 100 with selection 104–109 gives range 4–9.
		if (TokenBNF.tSTRING_LIKE_CONTENTS.contains(e1.getNode().getElementType()) &&
			 e1 == e2 &&
			 RubyRefactoringUtil.isInterpolationAllowed(parent)
			) {
			final int parentOffset = parent.getTextRange().getStartOffset();
			int start = selectionModel.getSelectionStart() - parentOffset;
			int end = selectionModel.getSelectionEnd() - parentOffset;
			elementToReplace = new RubyReplacementSubstringElement(e1, (RPsiElement)parent, getSearchScope(parent), selectionModel.getSelectedText(), new TextRange(start, end));

		} else {
			// The helper returns either an element or a String. A non-empty String is an error
			// message shown as is, while null or an empty String gets the generic selection error.
			final Object expressionObject = RefactoringPsiHelper.getSelectedExpression(project, psiFile, e1, e2, true, getHelpId());
			if (expressionObject == null || (expressionObject instanceof String &&
													  StringUtil.isEmpty((String)expressionObject))) {
				CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.introduce.selection.error"),
														  getTitle(), getHelpId());
				return;
			}
			if (expressionObject instanceof String) {
				CommonRefactoringUtil.showErrorHint(project, editor, (String)expressionObject, getTitle(), getHelpId());
				return;
			}

			elementToReplace = new RubyReplacementElement(e1, (RPsiElement)expressionObject, getSearchScope((RPsiElement)expressionObject));

			// A wrapper that ends up with no expression stops the action with an error hint before
			// anything is changed.
			if (elementToReplace.getExpression() == null) {
				CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.introduce.variable.changed.error"),
														  getTitle(), getHelpId());
				return;
			}
		}

		// Usage is recorded only after a valid target has been built.
		FeatureUsageTracker.getInstance().triggerFeatureUsed(getFeatureID());

		performActionOnElement(project, editor, elementToReplace, suggestedName, replaceAll);
	}

	protected void performActionOnElement(final Project project, final Editor editor, final RubyReplacementBase elementToReplace, @Nullable String suggestedName,
													  final boolean replaceAll) {
		final RPsiElement expression = elementToReplace.getExpression();
		final PsiElement element = elementToReplace.getElement();
		final List<PsiElement> occurrences = elementToReplace.getOccurrences();


		final TemplateIntegrationUtils utils = TemplateIntegrationUtils.getInstance();
		// The in-place mode needs all four conditions: not a template file, subclass support,
		// in-place rename enabled in the editor settings, and not unit test mode. Otherwise the
		// name comes from getParametersForRefactoring.
		if (!utils.isTemplateFile(expression.getContainingFile().getFileType())
			 && supportsInplace()
			 && editor.getSettings().isVariableInplaceRenameEnabled()
			 && !ApplicationManager.getApplication().isUnitTestMode()) {

			final IntroduceValidator validator = createValidator(element, occurrences);
			// Suggestions are computed once, before the chooser. The first becomes the inserted
			// name and the whole list seeds the in-place rename.
			final List<String> names = getSuggestedNames(expression, validator);

			final OccurrencesChooser<PsiElement> chooser = OccurrencesChooser.simpleChooser(editor);
			chooser.showChooser(element, occurrences, new Pass<OccurrencesChooser.ReplaceChoice>() {
				@Override
				public void pass(OccurrencesChooser.ReplaceChoice o) {
					// ALL rewrites every occurrence; any other choice rewrites only the chosen
					// element.
					final boolean replace = o == OccurrencesChooser.ReplaceChoice.ALL;
					final PsiElement psiElement =
								 performIntroduce(project, elementToReplace, names.isEmpty() ? getDefaultName() : names.get(0), replace);
					editor.getCaretModel().moveToOffset(psiElement.getTextRange().getStartOffset());
					final RPsiElement scope = getSearchScope(psiElement);
					// Occurrences were collected before the replace and are handed to the
					// introducer as its occurrence array.
					final PsiElement[] arr = occurrences.toArray(PsiElement.EMPTY_ARRAY);
					if (!(psiElement instanceof RAssignmentExpression)) {
						LOG.error("element is not RAssignmentExpression", psiElement.getText(),expression.getText());
					}
					final RAssignmentExpression assignmentElement = (RAssignmentExpression)psiElement;
					// The assignment's left-hand object is the named element that the in-place
					// introducer renames.
					final PsiNamedElement target = (PsiNamedElement)assignmentElement.getObject();
					final InplaceVariableIntroducer<PsiElement> introducer =
								 new InplaceVariableIntroducer<PsiElement>(target, editor, project, getTitle(), arr, expression) {
					 		@Override
							protected PsiElement checkLocalScope() {
								return scope;
							}

							@Override
							public String getInitialName() {
								// For a field, the field's prefix is prepended to the initial
								// name, so the offered name matches the field's written form.
								if (myElementToRename instanceof RField) {
									return ((RField)myElementToRename).getPrefix() + super.getInitialName();
								}
								return super.getInitialName();
							}
					};
					// A LinkedHashSet keeps the suggestion order while dropping duplicates.
					introducer.performInplaceRefactoring(new LinkedHashSet<String>(names));
				}
			});
		} else {
			final Pair<String, Boolean> pair =
						 getParametersForRefactoring(project, expression, occurrences, suggestedName, replaceAll);
			// Both values are null only when the dialog was cancelled, so nothing is changed.
			if (pair.first == null &&
				 pair.second == null) {
				return;
			}
			performIntroduce(project, elementToReplace, pair.first, pair.second);
		}
	}

	/**
	 * Builds the declaration before the write action starts. It then runs the replacement as one
	 * command titled by getTitle(), with formatting postponed and the edit inside a write action.
	 * The result is read back through a smart pointer so that it stays valid after the postponed
	 * reformatting runs.
	 */
	private PsiElement performIntroduce(final Project project, final RubyReplacementBase elementToReplace, final String name, final boolean replaceAll) {
		final PsiElement declaration = createDeclaration(project, elementToReplace, name, isSplatAllowed());
		final Ref<SmartPsiElementPointer> inserted = Ref.create();

		CommandProcessor.getInstance().executeCommand(project, () -> PostprocessReformattingAspect.getInstance(project).postponeFormattingInside(() -> WriteAction.run(() ->
		{
			final PsiElement psiElement = performReplace(project, declaration, elementToReplace, name, replaceAll);
			inserted.set(SmartPointerManager.getInstance(project).createSmartPsiElementPointer(psiElement));
		})), getTitle(), null);
		return inserted.get().getElement();
	}

	protected PsiElement performReplace(Project project,
												PsiElement declaration,
												RubyReplacementBase elementToReplace,
												String name,
												boolean replaceAll) {
		final RPsiElement expression = elementToReplace.getExpression();
		// When the selection cuts across AST nodes, the expression carries user data naming the
		// real element, and the declaration is placed relative to that element instead.
		final Pair<RPsiElement, TextRange> data = expression.getUserData(RubyPsiUtil.SELECTION_BREAKS_AST_NODE);
		final PsiElement localVariable;
		if (data != null) {
			final RPsiElement realElement = data.first;
			localVariable = insertDeclaration(name, declaration, realElement, elementToReplace.getOccurrences(), replaceAll);
		} else {
			localVariable = insertDeclaration(name, declaration, expression, elementToReplace.getOccurrences(), replaceAll);
		}
		// The pointer is taken before the occurrences are rewritten, because that rewrite edits
		// the tree around the declaration.
		final SmartPsiElementPointer localVariablePointer =
				 localVariable == null ? null : SmartPointerManager.getInstance(project).createSmartPsiElementPointer(localVariable);
		String insertName = name;
		// a plain list (not a hash) is put back as a splat
		if (expression instanceof RListOfExpressions && !(((RListOfExpressions)expression).getFirstElement() instanceof RAssoc)) {
			// For example, name "items" is inserted as "*items" at each occurrence.
			insertName = "*" + name;
		}
		// Occurrences are rewritten only after the declaration is in place.
		elementToReplace.replaceOccurrences(project, insertName, replaceAll);
		return localVariablePointer == null ? null : localVariablePointer.getElement();
	}


	protected RExpression createDeclaration(Project project, RubyReplacementBase elementToReplace, String name, boolean isListAllowed) {
		final String assignmentText = elementToReplace.getExtractedText(name, false, isListAllowed);
		// The assignment text is parsed at the expression's language level, so it follows the
		// syntax of the file's Ruby version.
		final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(elementToReplace.getExpression());
		return RubyElementFactory.createExpressionFromText(project, assignmentText, languageLevel);
	}

	protected Pair<String, Boolean> getParametersForRefactoring(Project project, PsiElement e, List<PsiElement> occurrences, @Nullable String suggestedName, boolean replaceAll) {
		// A name passed in is checked by the validator; a failure throws a RuntimeException
		// carrying the message rather than showing a hint.
		final IntroduceValidator validator = createValidator(e, occurrences);
		final String newName;
		if (suggestedName != null) {
			final String errorMessage = validator.check(new RubyIntroduceSettings(suggestedName, true, true));
			if (errorMessage != null) {
				throw new RuntimeException(errorMessage);
			}
			newName = suggestedName;
		} else {
			final List<String> names = getSuggestedNames(e, validator);
			if (ApplicationManager.getApplication().isUnitTestMode()) {
				// Unit test mode takes the first suggestion, so at least one suggestion must pass
				// validation.
				newName = names.get(0);
			} else {
				// The dialog gets the occurrence count, the validator and the suggestions, so it
				// can offer replace-all and check what the user types.
				RubyIntroduceDialog dialog = new RubyIntroduceDialog(project, getTitle(), getHelpId(), occurrences.size(), validator, ArrayUtilRt.toStringArray(names));
				if (!dialog.showAndGet()) {
					// Cancelling returns (null, null), which performActionOnElement treats as an
					// abort.
					return Pair.create(null,null);
				}
				newName = dialog.getName();
				// The user's choice in the dialog overrides the replaceAll argument.
				replaceAll = dialog.doReplaceAllOccurrences();
			}
		}
		return Pair.create(newName, replaceAll);
	}

	protected abstract String getHelpId();

	protected abstract String getTitle();

	protected abstract String getFeatureID();

	protected abstract IntroduceValidator createValidator(PsiElement e, List<PsiElement> occurrences);

	@Nullable
	protected abstract RPsiElement getSearchScope(PsiElement e);

	/**
	 * Inserts the declaration and returns the inserted element, which becomes the caret target and
	 * the rename anchor. The expression passed is the selected one, or the real element when the
	 * selection breaks AST nodes.
	 */
	protected abstract PsiElement insertDeclaration(String name, PsiElement declaration, PsiElement expression,
																	List<PsiElement> occurrences, boolean replaceAll);


	protected boolean supportsInplace() {
		return true;
	}

	protected void smartIntroduce(final Project project, PsiFile psiFile, final Editor editor, @Nullable String suggestedName,
											final boolean replaceAll, final int occurrenceNumber) {
		// Tries the element at the caret, then the one just before it when the caret sits at the
		// end of the file.
		final int offset = editor.getCaretModel().getOffset();
		PsiElement expression = psiFile.findElementAt(offset);
		expression = expression == null && offset > 0 ? psiFile.findElementAt(offset - 1) : expression;
		if (expression == null) {
			CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.introduce.context.error"), getTitle(), getHelpId());
			return;
		}
		final IElementType type = expression.getNode().getElementType();
		// Token types that the refactoring ignores make the search step back to the previous leaf.
		expression = RubyRefactoringUtil.isTypeToIgnore(type) ? PsiTreeUtil.prevLeaf(expression) : expression;

		// If the leaf is not directly inside an expression, the previous leaf is preferred when
		// its parent is one.
		if (expression != null && !(expression.getParent() instanceof RExpression)) {
			final PsiElement prev = PsiTreeUtil.prevLeaf(expression);
			expression = prev != null && prev.getParent() instanceof RExpression ? prev : expression;
		}

		final List<RExpression> expressions = new ArrayList<>();
		final List<RubyReplacementElement> replacements = new ArrayList<>();
		// Walks up the parents until a compound statement or the root, collecting each extractable
		// expression, so the list runs from innermost to outermost.
		while (expression != null &&
				 !(expression instanceof RCompoundStatement)) {
			if (expression instanceof RExpression &&
				 RefactoringPsiHelper.checkCanExtract((RExpression)expression, true, getHelpId()) == null) {
				final RubyReplacementElement replacement =
							 new RubyReplacementElement(expression, (RPsiElement)expression, getSearchScope(expression));
				if (replacement.getExpression() != null) {
					expressions.add((RExpression)expression);
					replacements.add(replacement);
				}
			}
			expression = expression.getParent();
		}

		// A single candidate is used directly. In unit tests any non-empty list is indexed by
		// occurrenceNumber, clamped to the last entry: with 3 candidates and number 5, index 2 is
		// used.
		if (expressions.size() == 1 || (ApplicationManager.getApplication().isUnitTestMode() && !expressions.isEmpty())) {
			final RubyReplacementElement replacement = replacements.get(Math.min(occurrenceNumber, expressions.size() - 1));
			performActionOnElement(project, editor, replacement, suggestedName, replaceAll);
		} else if(expressions.size() > 1) {
			// With several candidates in interactive mode, a popup lists each expression's text,
			// and a fresh replacement is built for the one picked.
			IntroduceTargetChooser.showChooser(editor, expressions, new Pass<RExpression>() {
												public void pass(final RExpression selectedValue) {
													performActionOnElement(project, editor,
																				 new RubyReplacementElement(selectedValue, selectedValue, getSearchScope(selectedValue)),
																				 suggestedName, replaceAll);
												}
											},
											RExpression::getText);
		} else {
			CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.introduce.context.error"), getTitle(), getHelpId());
		}
	}

	/**
	 * Passed to createDeclaration as the isListAllowed flag.
	 */
	protected boolean isSplatAllowed() {
		return true;
	}

	/**
	 * Keeps, in order, the suggestions that are valid names and for which checkPossibleName
	 * reports no error.
	 */
	protected List<String> getSuggestedNames(PsiElement e, IntroduceValidator validator) {
		final List<String> result = new ArrayList<>();
		for (String name : NamesSuggestor.getSuggestedNames(e)) {
			if (validator.isNameValid(name) && validator.checkPossibleName(name) == null) {
				result.add(name);
			}
		}
		return result;
	}

	@Override
	public void invoke(@NotNull Project project, @NotNull PsiElement[] elements, DataContext dataContext) {
	}

	/**
	 * Puts the declaration into the nearest class, module or file. It goes after the first run of
	 * consecutive assignments: statements [call, a=1, b=2, puts] give insertion after b=2. If the
	 * run reaches the end, it goes after the last statement; with no assignments, it goes before
	 * the first.
	 */
	protected static PsiElement insertDeclaration(PsiElement varDeclaration, PsiElement rPsiElement) {

		RContainer container = RefactoringPsiHelper.getClassOrModuleOrFile(rPsiElement);
		// A container with at least one statement is required.
		assert container != null;
		List<RPsiElement> statements = container.getStatements();
		assert !statements.isEmpty();

		boolean skipDeclarations = false;
		PsiElement wasElement = null;
		for (RPsiElement statement : statements) {

			final boolean declaration = isDeclaration(statement);
			if (skipDeclarations && !declaration) {
				return wasElement.getParent().addAfter(varDeclaration, wasElement);
			}
			skipDeclarations |= declaration;
			wasElement = statement;
		}
		if (skipDeclarations) {
			return wasElement.getParent().addAfter(varDeclaration, wasElement);
		}
		final RPsiElement first = statements.get(0);
		return first.getParent().addBefore(varDeclaration, first);
	}

	/**
	 * Only assignment expressions count as declarations for placement.
	 */
	private static boolean isDeclaration(RPsiElement statement) {
		return statement instanceof RAssignmentExpression;
	}
}
