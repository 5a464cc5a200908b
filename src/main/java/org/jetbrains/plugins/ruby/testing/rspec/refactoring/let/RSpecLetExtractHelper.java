/*
 * Implements the RSpec "extract let" refactoring for a selected expression or statement range
 * inside an RSpec example group. Each handler first runs guard checks that show an error hint and
 * abort; then, inside one write command, it builds a `let` block from the selected text, inserts
 * it at the top of the covering group, and replaces the selection with a call to the let name. An
 * inline template then lets the user rename the let, with the call and the collected references
 * mirroring the name. When the template finishes, the editing adapter finds the let and the call
 * again by their recorded offsets and runs the duplicates consumer. That consumer replaces
 * matching fragments in the other members of the group and then deletes call statements it no
 * longer needs, using smart pointers that were created before any edit.
 */
package org.jetbrains.plugins.ruby.testing.rspec.refactoring.let;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilder;
import com.intellij.codeInsight.template.TemplateBuilderFactory;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.extractMethod.AbstractExtractMethodDialog;
import com.intellij.refactoring.extractMethod.ExtractMethodHelper;
import com.intellij.refactoring.extractMethod.SimpleDuplicatesFinder;
import com.intellij.refactoring.extractMethod.SimpleMatch;
import com.intellij.refactoring.util.AbstractVariableData;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.PairConsumer;
import com.intellij.util.Query;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.codeFragment.RubyExtractMethodUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyExpressionCodeFragment;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RCodeBlockNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod.RubyDuplicatesFinder;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod.RubyExtractMethodHelperBase;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

/**
 * Stateless singleton reached through HELPER; it overrides the expression and statement handlers
 * of RubyExtractMethodHelperBase and keeps all its logic in static helpers.
 */
@SuppressWarnings("StringTemplateMigration")
public class RSpecLetExtractHelper extends RubyExtractMethodHelperBase {
  private static final Logger LOG = Logger.getInstance(RSpecLetExtractHelper.class);

  /**
   * Fallback let name used whenever the fragment does not have exactly one output variable, so an
   * expression with no outputs becomes `let(:name)`.
   */
  private static final String UNDEFINED_VARIABLE_NAME = "name";

  /**
   * Editable template variable that covers the let symbol's name; the call and reference variables
   * below are dependent copies of it.
   */
  @NonNls
  private static final String LET_NAME_VARIABLE = "LET_NAME_VARIABLE";
  /**
   * Non-editable template variable placed on the replacement call; its start offset is how
   * DuplicatesTemplateEditingAdapter finds the call again after renaming.
   */
  @NonNls
  private static final String CALL_VARIABLE_NAME = "CALL_VARIABLE_NAME";
  /**
   * Non-editable template variable placed on every later usage of the single output variable, so
   * renaming the let also renames those usages.
   */
  @NonNls
  private static final String REFERENCE_VARIABLE_NAME = "REFERENCE_VARIABLE_NAME";

  public static final RSpecLetExtractHelper HELPER = new RSpecLetExtractHelper();

  private RSpecLetExtractHelper() {
  }

  /**
   * Runs three guards in order, each of which shows its own hint and returns true to abort. The
   * let block is inserted while the expression is still in the tree, because the insertion uses it
   * as its anchor; the expression is replaced by the call only after that.
   */
  @Override
  protected void handleExtractFromExpression(
    final Project project,
    final Editor editor,
    final CodeFragment codeFragment,
    final RPsiElement expression
  ) {
    // check out variables
    if (checkForExpressionOut(project, editor, codeFragment)) {
      return;
    }

    // Rejects selections that are not inside any example group block, since the let has nowhere to
    // go.
    if (checkForGroupScope(project, editor, expression)) {
      return;
    }

    // The generated block is built without parameters, so any variable read from outside the
    // selection aborts the refactoring.
    if (checkForInputVariables(project, codeFragment)) {
      return;
    }

    // On this path the output list is always empty, because checkForExpressionOut has already
    // rejected non-empty outputs. As a result variableData has length 0, the let is named "name"
    // and usages is empty.
    final AbstractVariableData[] variableData = getVariableData(codeFragment);
    final List<PsiElement> usages = getSingleOutputVariableUsages(expression, variableData);

    // Built before the write command so that its smart pointers capture the covering example and
    // group while the PSI still has its original shape.
    final PairConsumer<PsiElement, RBlockCall> duplicatesConsumer =
      createDuplicatesConsumer(editor, expression, expression, variableData, !usages.isEmpty());

    // All PSI edits run as one write command attached to the containing file, so undo reverts the
    // insertion and the replacement together.
    WriteCommandAction.runWriteCommandAction(project, RSpecLetExtractRefactoringHandler.DIALOG_TITLE, null, () -> {
      RBlockCall generatedLetBlock = generateBraceLetFromExpression(project, variableData, expression);

      generatedLetBlock = insertGeneratedLetBlockCall(Collections.singletonList(expression), generatedLetBlock);

      PsiElement callElement = generateLetCallElement(variableData, expression, project);
      callElement = RefactoringPsiHelper.replaceExpression(project, expression, callElement);

      // The template is started inside the same command so that it sees the freshly inserted let
      // and call.
      startDefaultNameTemplate(project, editor,
                               generatedLetBlock,
                               callElement,
                               variableData,
                               usages,
                               duplicatesConsumer);
    }, expression.getContainingFile());
  }

  /**
   * Statement-range variant: output variables are allowed here, and they are turned into a return
   * statement in the block and a multi-assignment at the call site.
   */
  @Override
  protected void handleExtractFromStatements(
    final Project project,
    final Editor editor,
    final CodeFragment codeFragment,
    final RPsiElement statement1,
    final RPsiElement statement2
  ) {
    // The cast assumes the fragment returns a List; insertReturnStatement relies on get(0) and on
    // the list's order.
    final List<String> outputVariables = (List<String>)codeFragment.getOutputVariables();
    // Aborts only when there are outputs and also a `return` inside the selection.
    if (checkForOutVariables(project, editor, codeFragment, outputVariables)) {
      return;
    }

    if (checkForGroupScope(project, editor, statement1)) {
      return;
    }

    if (checkForInputVariables(project, codeFragment)) {
      return;
    }

    final AbstractVariableData[] variableData = getVariableData(codeFragment);
    // Elements from statement1 to statement2. This list is both the text copied into the let and
    // the range later replaced by the call.
    final List<PsiElement> elementsRange = collectElements(statement1, statement2);

    // Needed to parse the generated text at the same Ruby level as the source.
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(statement1);
    LOG.assertTrue(languageLevel != null, "Language level is null");

    // Usages of the single output variable are looked up from the first selected element's scope
    // before anything is moved.
    final List<PsiElement> usages = getSingleOutputVariableUsages(elementsRange.get(0), variableData);

    final PairConsumer<PsiElement, RBlockCall> duplicatesConsumer =
      createDuplicatesConsumer(editor, statement1, statement2, variableData, !usages.isEmpty());

    WriteCommandAction.runWriteCommandAction(project, RSpecLetExtractRefactoringHandler.DIALOG_TITLE, null, () -> {
      RBlockCall generatedLetBlock = generateLetBlockFromElements(project, variableData, elementsRange);

      generatedLetBlock = insertGeneratedLetBlockCall(elementsRange, generatedLetBlock);

      // Must run after insertion, because getLastReturnName inspects the inserted block. A
      // non-null result such as "a,b" turns the call into a multi-assignment.
      final String variables = insertReturnStatement(project, codeFragment, outputVariables, languageLevel, generatedLetBlock);

      PsiElement callElement = insertCallElement(project, variableData, elementsRange, languageLevel, variables);
      startDefaultNameTemplate(project, editor,
                               generatedLetBlock,
                               callElement,
                               variableData,
                               usages,
                               duplicatesConsumer);
    }, statement1.getContainingFile());
  }

  @NotNull
  @Override
  protected String getFeatureId() {
    return "rspec.extract.let";
  }

  /**
   * Returns the reference elements of the selection's single output variable, or an empty list
   * when there are zero or several outputs or no matching identifier is found. It takes the first
   * implicit local variable in the anchor's scope with that name and returns every reference to
   * it. Example: extracting `user = build(:user)` with a later `expect(user)` returns the later
   * `user` elements, which then follow the let name in the template.
   */
  @NotNull
  private static List<PsiElement> getSingleOutputVariableUsages(
    @NotNull final PsiElement anchor,
    @NotNull final AbstractVariableData[] variableData
  ) {
    if (variableData.length != 1) {
      return ContainerUtil.emptyList();
    }
    final String variableName = variableData[0].getName();
    final Collection<RIdentifier> identifiers = ScopeUtil.collectImplicitLocalVariables(anchor);
    final List<RIdentifier> identifierList = ContainerUtil.filter(identifiers, (identifier) -> variableName.equals(identifier.getName()));
    if (identifierList.isEmpty()) {
      return ContainerUtil.emptyList();
    }

    final RIdentifier element = identifierList.iterator().next();
    return ContainerUtil.map(ReferencesSearch.search(element).findAll(), PsiReference::getElement);
  }

  /**
   * Prepares a callback that runs after the template, once the final let name is known. The
   * duplicates finder is configured now from the original selection, its output names, and the
   * locals visible at statement2.
   */
  @NotNull
  private static PairConsumer<PsiElement, RBlockCall> createDuplicatesConsumer(
    @NotNull final Editor editor,
    @NotNull final RPsiElement statement1,
    @NotNull final RPsiElement statement2,
    @NotNull final AbstractVariableData[] variableData,
    final boolean hasUsages
  ) {
    final Collection<String> outputVariables = createOutputVariables(variableData);
    final Collection<RIdentifier> identifiers = ScopeUtil.collectImplicitLocalVariables(statement2);
    final AbstractVariableData[] localVariables = AbstractExtractMethodDialog.createVariableDataByNames(ContainerUtil.map2List(identifiers, ((NavigationItem::getName))));
    final RubyDuplicatesFinder duplicatesFinder =
      new RSpecLetDuplicatesFinder(statement1.getContainingFile(), statement1, statement2, localVariables, outputVariables);

    // This is null when the selection sits directly in the group body rather than inside an
    // example or a before/after hook.
    final RPossibleCall example = RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(statement1);
    final RPossibleCall groupBlock = getCoveringGroupBlock(statement1);

    // Without a covering group there is nothing to search, so the callback does nothing.
    if (groupBlock == null) {
      return (call, let) -> {};
    }
    final Project project = groupBlock.getProject();
    // Smart pointers keep the example and the group reachable across the inserts, replacements and
    // template edits; plain references could become invalid.
    SmartPsiElementPointer<RPossibleCall> scopePointer = null;
    if (example != null) {
      scopePointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(example);
    }
    final SmartPsiElementPointer<RPossibleCall> groupPointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(groupBlock);
    // An effectively-final copy so that the lambda can capture it.
    final SmartPsiElementPointer<RPossibleCall> finalScopePointer = scopePointer;
    // Resolves both pointers and disposes of them immediately, then collects duplicate
    // replacements per example into the accumulator. Deletion runs as a separate named command, so
    // it can be undone on its own.
    return (call, generatedLet) -> {
      RPossibleCall scopePointerElement = null;
      if (finalScopePointer != null) {
        scopePointerElement = finalScopePointer.getElement();
        SmartPointerManager.getInstance(project).removePointer(finalScopePointer);
      }
      final RPossibleCall groupPointerElement = groupPointer.getElement();
      SmartPointerManager.getInstance(project).removePointer(groupPointer);
      // Maps each example to pointers at the elements written into it: replaced calls and renamed
      // variable references.
      final MultiMap<RPossibleCall, SmartPsiElementPointer<?>> callsAccumulator =  new MultiMap<>();
      processDuplicates(call, generatedLet, duplicatesFinder, editor, scopePointerElement, groupPointerElement, callsAccumulator);
      CommandProcessor.getInstance().executeCommand(project, () -> {
        deleteUnnecessaryCalls(editor, call, hasUsages, callsAccumulator);
      }, "Delete unnecessary RSpec let calls", null);
    };
  }

  /**
   * Chooses call statements to remove, deletes them in one write action, and later reports how
   * many were removed. A call sitting between examples, at group level, is always removed.
   * Otherwise the original call is removed when the template linked usages to the let. In
   * addition, in any example with at least two recorded elements, those elements that are direct
   * statements of that example's block are removed.
   */
  private static void deleteUnnecessaryCalls(
    @NotNull final Editor editor,
    @NotNull final PsiElement call,
    final boolean hasUsages,
    @NotNull final MultiMap<RPossibleCall, SmartPsiElementPointer<?>> callsAccumulator
  ) {
    final List<SmartPsiElementPointer<?>> callsToDelete = new SmartList<>();
    if (isBetweenExamples(call)) {
      callsToDelete.add(SmartPointerManager.getInstance(call.getProject()).createSmartPsiElementPointer(call));
    }
    else {
      if (hasUsages) {
        callsToDelete.add(SmartPointerManager.getInstance(call.getProject()).createSmartPsiElementPointer(call));
      }

      for (RPossibleCall example : callsAccumulator.keySet()) {
        final Collection<SmartPsiElementPointer<?>> calls = callsAccumulator.get(example);
        // An example with a single recorded element only holds the replaced call itself, and that
        // call is kept.
        if (calls.size() <= 1) {
          continue;
        }

        for (SmartPsiElementPointer<?> referenceElementPointer : calls) {
          final PsiElement referenceElement = referenceElementPointer.getElement();
          if (referenceElement == null) {
            continue;
          }
          // Only standalone statements qualify: the element's parent must be a compound statement.
          final PsiElement compoundStatement = referenceElement.getParent();
          if (!(compoundStatement instanceof RCompoundStatement)) {
            continue;
          }
          // Maps the compound statement back to its code block. The block's parent is the example
          // call, so this keeps only statements directly in this example and not in nested blocks.
          final RCodeBlock blockCall = RCodeBlockNavigator.getByBlockCmsSt((RCompoundStatement)compoundStatement);
          if (blockCall != null && blockCall.getParent() == example) {
            callsToDelete.add(referenceElementPointer);
          }
        }
      }
    }

    // Pointers whose element vanished during earlier edits are logged and skipped rather than
    // failing the batch.
    ApplicationManager.getApplication().runWriteAction((Runnable) () -> {
      for (SmartPsiElementPointer<?> pointer : callsToDelete) {
        final PsiElement callToDelete = pointer.getElement();
        if (callToDelete == null) {
          Logger.getInstance(RSpecLetExtractHelper.class).warn("Pointer did not survive " + pointer);
          continue;
        }
        deleteElementsRange(Collections.singletonList(callToDelete));
      }

      // The hint is queued with invokeLater so that it appears after the write action. The count
      // picks between "call has" and "calls have".
      final int reducedCount = callsToDelete.size();
      if (reducedCount > 0) {
        ApplicationManager.getApplication().invokeLater(() -> {
          HintManager.getInstance().showInformationHint(editor,
                                                        RBundle.message("rspec.refactoring.extract.let.reduced.count.message",
                                                                        reducedCount,
                                                                        reducedCount == 1 ? "call has" : "calls have"));
        });
      }
    });
  }

  @NotNull
  private static Collection<String> createOutputVariables(@NotNull final AbstractVariableData[] data) {
    return ContainerUtil.map2List(data, (variable) -> variable.getName());
  }

  /**
   * Builds the call text, parses it and swaps it in for the whole selected range. For example,
   * variables "a,b" with data of length 2 gives "a,b = name".
   */
  @NotNull
  private static PsiElement insertCallElement(
    @NotNull final Project project,
    @NotNull final AbstractVariableData[] variableData,
    @NotNull final List<? extends PsiElement> elementsRange,
    @NotNull final LanguageLevel languageLevel,
    @Nullable final String variables
  ) {
    final String text4Call = createLetVariableCall(variableData, variables);

    RPsiElement callElement = RubyElementFactory.createElementFromText(project, text4Call, languageLevel);

    return replaceElements(elementsRange, callElement);
  }

  /**
   * Deletes the range together with one adjacent line break, preferring the one after the range
   * and otherwise taking the one before it. Afterwards it reformats the covering example, hook or
   * group.
   */
  private static void deleteElementsRange(@NotNull final List<? extends PsiElement> elementsRange) {
    if (elementsRange.isEmpty()) {
      return;
    }
    final PsiElement firstElement = elementsRange.get(0);
    // The block to reformat is resolved before deletion, while firstElement is still attached to
    // the tree.
    RPossibleCall block = RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(firstElement);
    if (block == null) {
      block = getCoveringGroupBlock(firstElement);
    }
    PsiElement element2 = elementsRange.get(elementsRange.size() - 1);
    PsiElement element1 = firstElement;
    PsiElement nextSibling = PsiTreeUtil.skipWhitespacesForward(element2);
    if (isEOL(nextSibling)) {
      element2 = nextSibling;
    }
    else {
      PsiElement prevSibling = PsiTreeUtil.skipWhitespacesBackward(element1);
      if (isEOL(prevSibling)) {
        element1 = prevSibling;
      }
    }

    // deleteChildRange requires element1 and element2 to be siblings under this parent.
    PsiElement parent = element1.getParent();
    parent.deleteChildRange(element1, element2);

    if (block != null) {
      CodeStyleManager.getInstance(block.getProject())
          .reformatText(block.getContainingFile(), block.getTextRange().getStartOffset(), block.getTextRange().getEndOffset());
    }
  }

  /**
   * True only for a non-null element whose node type is the Ruby end-of-line token.
   */
  private static boolean isEOL(@Nullable PsiElement nextSibling) {
    return nextSibling != null && RubyTokenTypes.tEOL.equals(nextSibling.getNode().getElementType());
  }

  /**
   * Builds an inline template over the covering group. The text after the colon of the let symbol
   * is editable, while the call and the references mirror it. The template starts at the group's
   * start offset, and DuplicatesTemplateEditingAdapter runs the duplicates consumer when editing
   * ends. It returns silently if the let's call has no arguments.
   */
  @SuppressWarnings("ConstantConditions")
  private static void startDefaultNameTemplate(
    @NotNull final Project project,
    @NotNull final Editor editor,
    @NotNull final RBlockCall generatedLetBlock,
    @NotNull PsiElement callElement,
    @NotNull final AbstractVariableData[] variableData,
    @NotNull final List<? extends PsiElement> references,
    @NotNull final PairConsumer<? super PsiElement, ? super RBlockCall> duplicatesConsumer
  ) {
    // For a multi-assignment such as "a,b = name", only the right-hand call is bound to the
    // template, so the assigned variables keep their names.
    if (callElement instanceof RMultiAssignmentExpression) {
      callElement = ((RMultiAssignmentExpression)callElement).getValue();
    }
    if (callElement == null) {
      LOG.error("MultiAssignment expression value is null.");
      return;
    }
    final RPossibleCall scope = getCoveringGroupBlock(generatedLetBlock);
    if (scope == null) {
      LOG.error("Example covering block hasn't found; let block: " + generatedLetBlock.getText());
      return;
    }
    // The builder covers the whole group so that the let, the call and every reference inside it
    // can be bound to template variables.
    TemplateBuilder templateBuilder = TemplateBuilderFactory.getInstance().createTemplateBuilder(scope);
    final RPossibleCall call = generatedLetBlock.getCall();
    if (!(call instanceof RCall)) {
      return;
    }
    final List<RPsiElement> arguments = ((RCall)call).getArguments();
    if (arguments.isEmpty()) {
      return;
    }
    // The first argument is the symbol, for example `:name`. TextRange.from(1, length - 1) skips
    // the colon, so for `:name` (length 5) it covers offsets 1 to 5, which is just "name".
    final RPsiElement letNameElement = arguments.get(0);
    // Flushes pending postprocessing such as formatting and re-finds the call element, so that the
    // template binds to its current position.
    callElement = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(callElement);
    final PsiElement finalCallElement = callElement;
    final Expression expression = new ConstantNode(finalCallElement == null ? createSingleOutputVariable(variableData) : finalCallElement.getText());
    ((TemplateBuilderImpl)templateBuilder).replaceElement(letNameElement, TextRange.from(1, letNameElement.getTextLength() - 1), LET_NAME_VARIABLE, expression, true);

    ((TemplateBuilderImpl)templateBuilder).replaceElement(callElement, CALL_VARIABLE_NAME, LET_NAME_VARIABLE, false);
    // References that became invalid during the earlier edits, for example ones inside the
    // replaced range, are skipped.
    references.forEach(element -> {
      if (element.isValid()) {
        ((TemplateBuilderImpl)templateBuilder).replaceElement(element, REFERENCE_VARIABLE_NAME, LET_NAME_VARIABLE, false);
      }
    });

    final CaretModel model = editor.getCaretModel();
    // The inline template is built around the caret, so the caret is moved to the group's start
    // first.
    model.moveToOffset(scope.getTextRange().getStartOffset());
    final Template inlineTemplate = ((TemplateBuilderImpl)templateBuilder).buildInlineTemplate();
    TemplateManager.getInstance(project).startTemplate(
      editor, inlineTemplate, new DuplicatesTemplateEditingAdapter(editor, duplicatesConsumer));
  }

  /**
   * An extracted expression cannot export variables, so any output aborts. The message depends on
   * whether a `return` is also inside the selection.
   */
  private static boolean checkForExpressionOut(final Project project, final Editor editor, final CodeFragment codeFragment) {
    if (codeFragment.getOutputVariables().isEmpty()) {
      return false;
    }
    final String message =
      RBundle.message(codeFragment.isReturnInstructionInside() ?
                      "refactoring.extract.method.error.cannot.perform.refactoring.with.return.statement.inside.and.notempty.output.variables" :
                      "refactoring.extract.method.error.cannot.perform.refactoring.from.expression.with.notempty.output.variables");
    CommonRefactoringUtil.showErrorHint(project, editor, message, RSpecLetExtractRefactoringHandler.DIALOG_TITLE, "refactoring.extractRSpecLet");
    return true;
  }

  /**
   * Lists every input name joined with ", " and picks the singular or plural message by count. No
   * editor is passed for the hint.
   */
  private static boolean checkForInputVariables(final Project project, final CodeFragment codeFragment) {
    final Collection<String> variables = codeFragment.getInputVariables();
    if (variables.isEmpty()) {
      return false;
    }

    final String inputVariables = StringUtil.join(variables, ", ");
    CommonRefactoringUtil.showErrorHint(project,
                                        null,
                                        RBundle.message(variables.size() == 1 ?
                                                        "rspec.refactoring.extract.let.error.cannot.perform.refactoring.with.input.variable" :
                                                        "rspec.refactoring.extract.let.error.cannot.perform.refactoring.with.input.variables",
                                                        inputVariables), RSpecLetExtractRefactoringHandler.DIALOG_TITLE, "refactoring.extractRSpecLet");
    return true;
  }

  private static boolean checkForOutVariables(
    final Project project,
    final Editor editor,
    final CodeFragment codeFragment,
    final List<String> outputVariables
  ) {
    if (!outputVariables.isEmpty() && codeFragment.isReturnInstructionInside()) {
      final String message = RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.with.return.statement.inside.and.notempty.output.variables");
      CommonRefactoringUtil.showErrorHint(project, editor, message, RSpecLetExtractRefactoringHandler.DIALOG_TITLE, "refactoring.extractRSpecLet");
      return true;
    }
    return false;
  }

  /**
   * Returns true, after showing a hint, only when no group block covers the selection.
   */
  private static boolean checkForGroupScope(final Project project, final Editor editor, final RPsiElement statement1) {
    final RPossibleCall contextContainer = getCoveringGroupBlock(statement1);
    if (contextContainer != null) {
      return false;
    }
    CommonRefactoringUtil.showErrorHint(project, editor,
                                        RBundle
                                          .message("rspec.refactoring.extract.let.error.cannot.perform.refactoring.with.not.in.example.scope"),
                                        RSpecLetExtractRefactoringHandler.DIALOG_TITLE, "refactoring.extractRSpecLet");
    return true;
  }

  /**
   * Appends a trailing value to the let block and returns the left-hand side for the call. With
   * zero outputs, or one output that is already the block's last returned name, nothing is added
   * and it returns null. With one other output `x`, it appends a bare `x` and returns null. With
   * outputs [a, b], it appends `return a,b` and returns "a,b".
   */
  @Nullable
  private static String insertReturnStatement(
    final Project project,
    final CodeFragment codeFragment,
    final List<String> outputVariables,
    final LanguageLevel languageLevel,
    final RBlockCall generatedLetBlock
  ) {
    String variablesToReturn = null;
    if (!outputVariables.isEmpty()) {
      LOG.assertTrue(!codeFragment.isReturnInstructionInside(), "Cannot perform refactoring with 'return' statement inside.");
      if (outputVariables.size() != 1 || !StringUtil.equals(getLastReturnName(project, generatedLetBlock), outputVariables.get(0))) {
        StringBuilder builder = new StringBuilder();
        for (String outputVariable : outputVariables) {
          if (builder.length() > 0) {
            builder.append(",");
          }
          builder.append(outputVariable);
        }
        if (outputVariables.size() > 1) {
          variablesToReturn = builder.toString();
          builder.insert(0, "return ");
        }
        final RPsiElement returnStatement = RubyElementFactory.createElementFromText(project, builder.toString(), languageLevel);
        generatedLetBlock.getBlock().getCompoundStatement().add(returnStatement);
      }
    }
    return variablesToReturn;
  }

  /**
   * Parses the let block's body text as an expression fragment, using the let as context, and asks
   * ScopeUtil which name the body ends by returning.
   */
  @Nullable
  public static String getLastReturnName(final Project project, final RBlockCall letBlock) {
    final RubyExpressionCodeFragment fragment =
      RubyElementFactory.createExpressionCodeFragment(project, letBlock.getBlock().getText(), letBlock, false);
    return ScopeUtil.getLastReturnName(fragment);
  }

  /**
   * The call is just the let name: the single output's name, or "name".
   */
  @NotNull
  private static PsiElement generateLetCallElement(final AbstractVariableData[] data, final RPsiElement expression, final Project project) {
    final String text4Call = createSingleOutputVariable(data);
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(expression);
    LOG.assertTrue(languageLevel != null, "Language level cannot be null for: " + expression.getText());
    return RubyElementFactory.createElementFromText(project, text4Call, languageLevel);
  }

  /**
   * Produces a one-line brace let. For example, the expression `User.new` with parentheses enabled
   * gives `let(:name){User.new}`. The result is marked as generated.
   */
  @NotNull
  protected static RBraceBlockCall generateBraceLetFromExpression(
    final Project project,
    final AbstractVariableData[] variableData,
    final RPsiElement expression
  ) {
    final String methodText = generateLetSignature(expression, variableData) + "{" + expression.getText() + "}";
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(expression);
    LOG.assertTrue(languageLevel != null, "Language level cannot be null for: " + expression.getText());
    RBraceBlockCall braceLet = (RBraceBlockCall)RubyElementFactory.createElementFromText(project, methodText, languageLevel);
    RubyPsiUtil.markGenerated(braceLet);
    return braceLet;
  }


  /**
   * Inserts the let into the tree and returns the inserted copy, which callers must use from then
   * on. If the selection cuts through an AST node, the node recorded under
   * SELECTION_BREAKS_AST_NODE becomes the anchor.
   */
  @NotNull
  protected static RBlockCall insertGeneratedLetBlockCall(
    final List<? extends PsiElement> elementsRange,
    final RBlockCall generatedLet
  ) {
    PsiElement anchor = elementsRange.get(0);
    Pair<RPsiElement, TextRange> data = anchor.getUserData(RubyPsiUtil.SELECTION_BREAKS_AST_NODE);
    if (data != null) {
      anchor = data.first;
    }

    final RPossibleCall coveringCodeBlockScope = getCoveringGroupBlock(anchor);

    // Inside a group block, the let goes before the first statement of the group body, or before
    // the anchor when the body has no statements.
    if (coveringCodeBlockScope instanceof RBlockCall) {
      final List<RPsiElement> statements = ((RBlockCall)coveringCodeBlockScope).getBlock().getCompoundStatement().getStatements();
      PsiElement element2AddBefore;
      if (statements.size() == 0) {
        element2AddBefore = anchor;
      }
      else {
        element2AddBefore = statements.get(0);
      }

      // The extra newline is skipped only when the anchor lies at group level outside any example
      // and the selection starts with the group's first statement.
      final boolean needInsertNewLine = !isBetweenExamples(anchor) || statements.get(0) != elementsRange.get(0);
      final RBlockCall newLet = (RBlockCall)element2AddBefore.getParent().addBefore(generatedLet, element2AddBefore);
      if (needInsertNewLine) {
        element2AddBefore.getParent().addBefore(RubyElementFactory.createNewLine(element2AddBefore), element2AddBefore);
      }
      return newLet;
    }

    // Fallback when the covering scope is not a block call: the let is placed right after the
    // statement containing the anchor in the nearest enclosing block call.
    final RBlockCall contextContainer = PsiTreeUtil.getParentOfType(anchor, RBlockCall.class);
    LOG.assertTrue(contextContainer != null, "It seems element is out of example group scope.");
    final RPsiElement statement = RubyPsiUtil.getStatement(contextContainer.getBlock().getCompoundStatement(), anchor);
    assert statement != null;
    return (RBlockCall)statement.getParent().addAfter(generatedLet, statement);
  }

  /**
   * True for code inside an example group but outside any example or before/after hook.
   */
  private static boolean isBetweenExamples(PsiElement anchor) {
    return RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(anchor) == null && getCoveringGroupBlock(anchor) != null;
  }

  /**
   * Finds the nearest enclosing block of one of the calls listed in RSpecUtil.CLASS_CONTEXT_CALLS,
   * or null when there is none.
   */
  @Nullable
  static RPossibleCall getCoveringGroupBlock(PsiElement anchor) {
    return RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(anchor, RSpecUtil.CLASS_CONTEXT_CALLS, null);
  }

  /**
   * Builds a do/end let from the raw texts of the elements, joined with no separator. For example,
   * for `x = 1` the text is "let(:x) do\n" + "x = 1" + "\nend\n".
   */
  private static RBlockCall generateLetBlockFromElements(
    final Project project,
    final AbstractVariableData[] variableData,
    final List<? extends PsiElement> elementsRange
  ) {
    final PsiElement first = elementsRange.get(0);
    StringBuilder methodText = new StringBuilder(generateLetSignature(first, variableData) + "do\n");
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(first);
    for (PsiElement element : elementsRange) {
      methodText.append(element.getText());
    }
    methodText.append("\nend").append("\n");
    LOG.assertTrue(languageLevel != null, "Language level is null");
    RBlockCall method = (RBlockCall)RubyElementFactory.createElementFromText(project, methodText.toString(), languageLevel);
    RubyPsiUtil.markGenerated(method);
    return method;
  }

  /**
   * Follows the code-style setting. For the name "user" it gives "let(:user)" with parentheses, or
   * "let :user " with spaces on both sides.
   */
  private static String generateLetSignature(@NotNull final PsiElement element, final AbstractVariableData[] variableData) {
    final String name = createSingleOutputVariable(variableData);
    final RubyCodeStyleSettings settings = RubyCodeStyleSettings.getInstance(element);
    final boolean generateParenthesesAroundArguments = settings.PARENTHESES_AROUND_METHOD_ARGUMENTS;
    final char open = generateParenthesesAroundArguments ? '(' : ' ';
    final char close = generateParenthesesAroundArguments ? ')' : ' ';
    return "let" + open + ":" + name + close;
  }

  /**
   * Returns just the let name, or "a,b = name" when a multi-assignment left-hand side is given.
   */
  @NotNull
  private static String createLetVariableCall(final AbstractVariableData[] data, final String variables) {
    String s = (variables == null ? createSingleOutputVariable(data) : variables + " = " + createSingleOutputVariable(data)); return s;
  }

  @NotNull
  private static String createSingleOutputVariable(final AbstractVariableData[] data) {
    String s = (data.length == 1 ? data[0].getName() : UNDEFINED_VARIABLE_NAME); return s;
  }

  /**
   * Wraps each output variable name in variable data, keeping the fragment's order.
   */
  @NotNull
  private static AbstractVariableData[] getVariableData(final CodeFragment fragment) {
    Collection<String> outputVariables = fragment.getOutputVariables();
    AbstractVariableData[] datas = AbstractExtractMethodDialog.createVariableDataByNames(ContainerUtil.collect(outputVariables.iterator())); return datas;
  }

  /**
   * Looks for copies of the extracted code and replaces each one with a fresh copy of the call.
   * The search scope is the original example plus every other statement of the group body except
   * the new let. It is filled only when both the group and the example are block calls; otherwise
   * the scope stays empty.
   */
  private static void processDuplicates(
    @NotNull final PsiElement callElement,
    @NotNull final RBlockCall generatedLet,
    @NotNull final SimpleDuplicatesFinder finder,
    @NotNull final Editor editor,
    @Nullable final RPossibleCall simpleCoveringExampleOrBeforeAfterScope,
    @Nullable final RPossibleCall parentContainer,
    @NotNull final MultiMap<RPossibleCall, SmartPsiElementPointer<?>> accumulator
  ) {

    List<PsiElement> scope = new SmartList<>();
    if (parentContainer == null) {
      return;
    }
    if (parentContainer instanceof RBlockCall && simpleCoveringExampleOrBeforeAfterScope instanceof RBlockCall) {
      scope.add(simpleCoveringExampleOrBeforeAfterScope);
      for (RPsiElement example : ((RBlockCall)parentContainer).getBlock().getCompoundStatement().getStatements()) {
        if (!example.equals(simpleCoveringExampleOrBeforeAfterScope) && !example.equals(generatedLet)) {
          scope.add(example);
        }
      }
    }

    // The finder needs the replacement call before matching starts.
    finder.setReplacement(callElement);
    List<SimpleMatch> duplicates = ExtractMethodHelper.collectDuplicates(finder, scope, generatedLet);

    ExtractMethodHelper.replaceDuplicates(callElement, editor,
                                          pair -> replaceDuplicateElements(generatedLet, pair.first, pair.second.copy(), accumulator),
                                          duplicates);
  }

  /**
   * Rewrites one duplicate inside its example, in one of three ways depending on the changed
   * parameters. With several, the match becomes a multi-assignment from the call and is not
   * recorded. With one, references to the renamed variable are rewritten to the let name. In both
   * the one and zero cases the match is replaced by the call, and the new elements are recorded
   * under the example.
   */
  protected static void replaceDuplicateElements(
    @NotNull final RBlockCall generatedLet,
    @NotNull final SimpleMatch match, @NotNull final PsiElement callElement,
    @NotNull final MultiMap<RPossibleCall, SmartPsiElementPointer<?>> accumulator) {
    final List<PsiElement> elementsRange = collectElements(match.getStartElement(), match.getEndElement());
    if (elementsRange.isEmpty()) {
      return;
    }
    final Map<String, String> changedParameters = match.getChangedParameters();
    final PsiElement firstElement = elementsRange.get(0);
    final RPossibleCall example = RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(firstElement);
    if (example == null) {
      return;
    }
    // Example: if the candidate's outputs are [p, q] and both are changed-parameter values, the
    // match becomes `p,q = name`.
    if (changedParameters.size() > 1) {
      final Collection<String> patternParameters = changedParameters.values();
      final StringBuilder builder = new StringBuilder();
      for (String variable : getCodeFragmentOutputVariables(firstElement, match)) {
        if (!patternParameters.contains(variable)) {
          continue;
        }
        if (builder.length() > 0) {
          builder.append(",");
        }
        builder.append(variable);
      }
      builder.append(" = ").append(callElement.getText());
      final RExpression multipleDuplicateCall = RubyElementFactory.createExpressionFromText(firstElement, builder.toString());
      replaceElements(elementsRange, multipleDuplicateCall);
      return;
    }
    if (changedParameters.size() == 1) {
      final RPossibleCall call = generatedLet.getCall();
      if (!(call instanceof RCall)) {
        return;
      }
      final List<RPsiElement> arguments = ((RCall)call).getArguments();
      if (arguments.size() != 1) {
        return;
      }
      final RPsiElement letName = arguments.get(0);
      // A symbol contributes its value without the colon; any other argument contributes its raw
      // text.
      final String newVariableName = letName instanceof RSymbol ? ((RSymbol)letName).getValue() : letName.getText();
      final String changedParameter = changedParameters.values().iterator().next();
      final List<RIdentifier> changedVariableList = getVariableUsagesInScope(changedParameter, firstElement);
      if (changedVariableList.isEmpty()) {
        return;
      }
      // The first identifier in scope with that text is treated as the defining one. Every other
      // reference to it is replaced by the let name and recorded for possible deletion.
      final RIdentifier variableToChange = changedVariableList.get(0);
      final Query<PsiReference> query = ReferencesSearch.search(variableToChange);
      for (PsiReference reference : query.findAll()) {
        final PsiElement element = reference.getElement();
        if (element == variableToChange) {
          continue;
        }
        final PsiElement newVariableElement =
          element.replace(RubyElementFactory.createElementFromText(variableToChange, newVariableName));
        final SmartPsiElementPointer<PsiElement> pointer = SmartPointerManager.getInstance(generatedLet.getProject()).createSmartPsiElementPointer(newVariableElement);
        accumulator.putValue(example, pointer);
      }
    }
    final PsiElement replacedCallElement = replaceElements(elementsRange, callElement);
    final SmartPsiElementPointer<PsiElement> replacedCallElementPointer = SmartPointerManager.getInstance(generatedLet.getProject()).createSmartPsiElementPointer(replacedCallElement);
    accumulator.putValue(example, replacedCallElementPointer);
  }

  /**
   * Matches on identifier text, unlike getSingleOutputVariableUsages, which compares getName.
   */
  @NotNull
  private static List<RIdentifier> getVariableUsagesInScope(final String variableName, final PsiElement anchor) {
    List<RIdentifier> list = ContainerUtil.filter(ScopeUtil.collectImplicitLocalVariables(anchor),
                                                  identifier -> variableName.equals(identifier.getText())); return list;
  }

  /**
   * Re-analyzes the matched range as a code fragment within its scope holder. It returns an empty
   * collection when there is no holder or the result is not a CodeFragment.
   */
  @NotNull
  private static Collection<String> getCodeFragmentOutputVariables(
    @NotNull final PsiElement anchor,
    @NotNull final SimpleMatch simpleMatch
  ) {
    final ScopeHolder owner = ScopeUtil.findScopeHolder(anchor);
    if (owner == null) {
      return ContainerUtil.emptyList();
    }
    final Object fragment = RubyExtractMethodUtil.createCodeFragment(owner, simpleMatch.getStartElement(), simpleMatch.getEndElement());
    if (!(fragment instanceof CodeFragment)) {
      return ContainerUtil.emptyList();
    }

    return ((CodeFragment)fragment).getOutputVariables();
  }

  /**
   * Adds one rule to the Ruby duplicate matching: the pattern's output variables, renamed through
   * the match's changed parameters, must equal the candidate's own output variables.
   */
  private static class RSpecLetDuplicatesFinder extends RubyDuplicatesFinder {
    @NotNull private final Collection<String> myOutputVariables;

    RSpecLetDuplicatesFinder(@NotNull final PsiFile file,
                             @NotNull final RPsiElement statement1,
                             @NotNull final RPsiElement statement2,
                             @NotNull final AbstractVariableData[] data,
                             @NotNull final Collection<String> outputVariables
    ) {
      super(file, statement1, statement2, outputVariables, data);
      myOutputVariables = outputVariables;
    }

    @Override
    @Nullable
    protected SimpleMatch isDuplicateFragment(@NotNull final PsiElement candidate) {
      final SimpleMatch simpleMatch = super.isDuplicateFragment(candidate);
      if (simpleMatch == null) {
        return null;
      }

      // Outputs with no entry in the changed-parameter map are dropped. For example, pattern [x]
      // matched with x→y accepts a candidate with outputs [y] and rejects one with [y, z].
      final Set<String> outputVariablesPattern = ContainerUtil.map2SetNotNull(myOutputVariables, (outputVariable ->
        simpleMatch.getChangedParameters().get(outputVariable)));
      final Collection<String> outputVariablesCandidate = getCodeFragmentOutputVariables(candidate, simpleMatch);
      if (ContainerUtil.compareLexicographically(ContainerUtil.sorted(outputVariablesPattern), ContainerUtil.sorted(outputVariablesCandidate)) != 0) {
        return null;
      }
      return simpleMatch;
    }
  }

  /**
   * Connects the template to the duplicates step by recording where the let name and the call
   * start, then finding them again by offset once editing ends.
   */
  private static class DuplicatesTemplateEditingAdapter extends TemplateEditingAdapter {
    private final PairConsumer<? super PsiElement, ? super RBlockCall> myDuplicatesConsumer;
    private final Editor myEditor;

    /**
     * Start offsets from the last variable change; -1 when the variable's range is missing.
     */
    private int myLetBlockArgumentOffset;
    private int myCallElementOffset;

    DuplicatesTemplateEditingAdapter(
      @NotNull final Editor editor,
      @NotNull final PairConsumer<? super PsiElement, ? super RBlockCall> duplicatesConsumer
    ) {
      myDuplicatesConsumer = duplicatesConsumer;
      myEditor = editor;
    }

    /**
     * Called on each switch between template variables. The offsets are refreshed so that they
     * reflect the text as it stands after editing.
     */
    @Override
    public void currentVariableChanged(@NotNull final TemplateState templateState, final Template template, final int oldIndex, final int newIndex) {
      final TextRange letRange = templateState.getVariableRange(LET_NAME_VARIABLE);
      myLetBlockArgumentOffset = letRange == null ? -1 : letRange.getStartOffset();
      final TextRange callRange = templateState.getVariableRange(CALL_VARIABLE_NAME);
      myCallElementOffset = callRange == null ? -1 : callRange.getStartOffset();
    }

    @Override
    public void templateFinished(@NotNull final Template template, final boolean brokenOff) {
      final Project project = myEditor.getProject();
      LOG.assertTrue(project != null, "Editor project is null.");
      final PsiFile containingFile = PsiDocumentManager.getInstance(project).getPsiFile(myEditor.getDocument());
      if (containingFile == null) {
        return;
      }
      final PsiElement callElement = PsiTreeUtil.findElementOfClassAtOffset(containingFile, myCallElementOffset, RIdentifier.class, false);
      final RBlockCall generatedLet =
        PsiTreeUtil.findElementOfClassAtOffset(containingFile, myLetBlockArgumentOffset, RBlockCall.class, false);
      if (generatedLet != null && callElement != null) {
        final Runnable runnable = () -> myDuplicatesConsumer.consume(callElement, generatedLet);
        Application application = ApplicationManager.getApplication();
        if (application.isHeadlessEnvironment()) {
          runnable.run();
        }
        else {
          application.invokeLater(runnable);
        }
      }
    }
  }
}
