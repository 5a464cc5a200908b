/*
 * Runs the Ruby extract-method refactoring on either a single expression or a range of statements.
 * The user's choices come from a dialog: method name, parameters and visibility. Inside one write
 * command the code builds the method text from a signature plus the selected text and inserts it
 * into the enclosing class or module body, or before the enclosing statement. It then renames the
 * parameters to the names chosen in the dialog and replaces the selection with a call. Finally it
 * offers to replace duplicates of the extracted code, found in a scope that depends on where the
 * call landed. The duplicates finder is built from the untouched selection before any edit, so the
 * two handlers must create it before starting the write command.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod;

import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.extractMethod.ExtractMethodHelper;
import com.intellij.refactoring.extractMethod.ExtractMethodSettings;
import com.intellij.refactoring.extractMethod.ExtractMethodSettingsImpl;
import com.intellij.refactoring.extractMethod.ExtractMethodValidator;
import com.intellij.refactoring.extractMethod.SimpleMatch;
import com.intellij.refactoring.listeners.RefactoringElementListenerComposite;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.refactoring.util.AbstractVariableData;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.CommonProcessors;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RNumberedParameterReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.inspections.blocktoreference.MethodDescriptor;
import org.jetbrains.plugins.ruby.ruby.inspections.blocktoreference.RubyBlockToMethodReferenceUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.VisibilityUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RCodeBlockNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;

public class RubyExtractMethodHelper extends RubyExtractMethodHelperBase {
  /**
   * Shared stateless instance; the package-private constructor keeps other code on this one
   * object.
   */
  public static final RubyExtractMethodHelper HELPER = new RubyExtractMethodHelper();

  RubyExtractMethodHelper() {
  }


  /**
   * Expression path: the selection becomes the method body and the call replaces the expression in
   * place, so no assignment of output variables is possible and any output variable aborts the
   * refactoring.
   */
  @Override
  protected void handleExtractFromExpression(final Project project, final Editor editor, final CodeFragment fragment, final RPsiElement expression) {
    if (!fragment.getOutputVariables().isEmpty()) {
      // The message differs only by cause: a `return` inside the selection together with output
      // variables, or output variables alone.
      final String key = fragment.isReturnInstructionInside() ?
                         "refactoring.extract.method.error.cannot.perform.refactoring.with.return.statement.inside.and.notempty.output.variables" :
                         "refactoring.extract.method.error.cannot.perform.refactoring.from.expression.with.notempty.output.variables";
      CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message(key), RubyExtractMethodHandler.DIALOG_TITLE, "refactoring.extractMethod");
      return;
    }
    var settings = getExtractSettings(project, fragment, expression);
    // A null result means the dialog was cancelled, so nothing has been changed yet.
    if (settings == null) return;


    final String methodName = settings.getMethodName();
    final AbstractVariableData[] variableData = settings.getAbstractVariableData();
    // Built with the same element as both start and end, before the write command replaces the
    // expression, so it still sees the original code.
    var finder = new RubyDuplicatesFinder(expression.getContainingFile(), expression, expression, variableData);
    WriteCommandAction.runWriteCommandAction(project, RubyExtractMethodHandler.DIALOG_TITLE, null, () -> {
      RMethod generatedMethod = generateMethodFromExpression(project, settings, expression);
      // Reassigned to the element that the insertion returns; renaming and duplicate search work
      // on that inserted method, not on the factory-built one.
      generatedMethod = insertGeneratedMethod(expression, generatedMethod, settings.getVisibility());

      processParameters(project, generatedMethod, variableData);

      // The call uses the caller's original variable names, because the arguments must refer to
      // variables at the call site.
      PsiElement callElement = generateCallElement(fragment, methodName, variableData, expression, project);
      callElement = RefactoringPsiHelper.replaceExpression(project, expression, callElement);
      RContainer container = RubyPsiUtil.getParentContainer(callElement);
      // The container is looked up from the new call element, since the replaced expression is no
      // longer in the tree.
      processDuplicates(container, callElement, generatedMethod, finder, editor);

      setSelectionAndCaret(editor, callElement);
    }, expression.getContainingFile());
  }

  /**
   * Builds the call text, always with parentheses when there are arguments. For example, method
   * "foo" with passed variables a and b gives "foo(a, b)", and with a return inside the selection
   * it gives "return foo(a, b)".
   */
  private static PsiElement generateCallElement(@NotNull CodeFragment fragment, @NotNull String methodName, @NotNull AbstractVariableData[] variableData, @NotNull RPsiElement expression, @NotNull Project project) {
    String text4Call = (fragment.isReturnInstructionInside() ? "return " : "") + methodName;
    String args = createArguments(variableData, false, true);
    if (StringUtil.isNotEmpty(args)) text4Call += "(" + args + ")";
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(expression);
    assert languageLevel != null;
    return RubyElementFactory.createElementFromText(project, text4Call, languageLevel);
  }

  private static RMethod generateMethodFromExpression(Project project, ExtractMethodSettings<Visibility> settings, RPsiElement expression) {
    // For example, name "foo", one parameter a and expression "a + 1" give "def foo(a)\na +
    // 1\nend" when the parentheses style is on.
    String methodText = generateSignature(settings, expression, true) + expression.getText() + "\nend";
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(expression);
    assert languageLevel != null;
    RMethod method = (RMethod)RubyElementFactory.createElementFromText(project, methodText, languageLevel);
    // The method is marked as generated before insertion.
    RubyPsiUtil.markGenerated(method);
    return method;
  }

  /**
   * Statement path: output variables are allowed here and are returned from the new method and
   * assigned at the call site. Only the mix of output variables with a `return` in the selection
   * is rejected.
   */
  @Override
  protected void handleExtractFromStatements(final Project project,
                                             final Editor editor,
                                             final CodeFragment fragment,
                                             RPsiElement startElement, RPsiElement endElement)   {

    final List<String> outputVariables = (List<String>)fragment.getOutputVariables();
    if (!outputVariables.isEmpty() && fragment.isReturnInstructionInside()) {
      final String key = "refactoring.extract.method.error.cannot.perform.refactoring.with.return.statement.inside.and.notempty.output.variables";
      CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message(key), RubyExtractMethodHandler.DIALOG_TITLE, "refactoring.extractMethod");
      return;
    }

    var extractMethodSettings = getExtractSettings(project, fragment, startElement);
    if (extractMethodSettings == null) return;

    final String methodName = extractMethodSettings.getMethodName();
    final AbstractVariableData[] variableData = extractMethodSettings.getAbstractVariableData();

    // The statement range is collected before the write command, while start and end still point
    // into the unmodified file.
    List<PsiElement> elementsRange = collectElements(startElement, endElement);
    var finder = new RubyDuplicatesFinder(startElement.getContainingFile(), startElement, endElement, variableData);
    var languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(startElement);

    WriteCommandAction.runWriteCommandAction(project, RubyExtractMethodHandler.DIALOG_TITLE, null, () -> {
      RMethod generatedMethod = generateMethodFromElements(project, extractMethodSettings, elementsRange);
      generatedMethod = insertGeneratedMethod(startElement, generatedMethod, extractMethodSettings.getVisibility());

      // Makes the extracted method return its output variables unless its last statement already
      // yields the single output.
      if (!outputVariables.isEmpty()) {
        // Holds because the early check rejected output variables combined with a `return`.
        assert !fragment.isReturnInstructionInside();

        // For example, with the single output x and a body whose last return name is x, nothing is
        // appended. With outputs x and y, "return x,y" is appended. With the single output x and a
        // different last statement, just "x" is appended as the final expression.
        if (outputVariables.size() != 1 || !StringUtil.equals(ScopeUtil.getLastReturnName(generatedMethod), outputVariables.get(0))) {
          StringBuilder builder = new StringBuilder();

          for (String s : outputVariables) {
            if (builder.length() > 0) builder.append(",");
            builder.append(s);
          }

          if (outputVariables.size() > 1) {
            builder.insert(0, "return ");
          }
          RPsiElement returnStatement = RubyElementFactory.createElementFromText(project, builder.toString(), languageLevel);
          generatedMethod.getCompoundStatement().add(returnStatement);
        }
      }

      processParameters(project, generatedMethod, variableData);


      String prefix;
      // Without outputs the call gets a `return` prefix only when the selection held one and it is
      // not directly in a class or module body. With outputs x and y the prefix is "x,y = ", which
      // destructures the returned values.
      if (outputVariables.isEmpty()) {
        prefix =  insertReturn(startElement, fragment) ? "return " : "";
      }
      else {
        StringBuilder builder = new StringBuilder();
        for (String s : outputVariables) {
          if (builder.length() > 0) builder.append(",");
          builder.append(s);
        }
        builder.append(" = ");
        prefix = builder.toString();
      }

      String params = createArguments(variableData, false, true);
      // Parentheses follow the code style only when there are arguments; otherwise spaces stand
      // in. So outputs x, passed variable a and method foo give "x = foo(a)" with the style on and
      // "x = foo a " with it off.
      final boolean generateParenthesesAroundArguments = RubyCodeStyleSettings.getInstance(editor).PARENTHESES_AROUND_METHOD_ARGUMENTS
                                                         && params.length() > 0;
      final char open = generateParenthesesAroundArguments ? '(' : ' ';
      final char close = generateParenthesesAroundArguments ? ')' : ' ';

      String text4Call = prefix + methodName + open + params + close;
      PsiElement callElement = RubyElementFactory.createElementFromText(project, text4Call, languageLevel);

      // The whole collected range is replaced by the single call, and the element that ends up in
      // the tree is kept.
      callElement = replaceElements(elementsRange, callElement);
      RContainer container = RubyPsiUtil.getParentContainer(callElement);
      // If the call became the body of a block, the block may be turned into a method reference
      // before duplicates are searched.
      applyPostReplacementInspections(callElement);
      processDuplicates(container, callElement, generatedMethod, finder, editor);

      setSelectionAndCaret(editor, callElement);
    }, startElement.getContainingFile());
  }

  @Override
  @NotNull
  protected String getFeatureId() {
    return  "refactoring.extractMethod";
  }

  /**
   * A class or module body is not inside a method, so there the call gets no `return` prefix even
   * when the selection held one.
   */
  private static boolean insertReturn(RPsiElement startElement, CodeFragment fragment) {
    var container = startElement.getParentContainer();
    return !(container instanceof RClass || container instanceof RModule) && fragment.isReturnInstructionInside();
  }

  // Rename parameters after user input
  private static void processParameters(Project project, RMethod generatedMethod, AbstractVariableData[] variableData) {
    // The method was generated with every variable under its original name. The map takes each
    // original name to the name chosen in the dialog. Numbered block parameters are swapped for
    // identifiers, and other parameters go through the platform rename. The loop stops after the
    // first failed rename, leaving later parameters untouched.
    Map<String, String> variableMap = createVariableMap(variableData);

    RArgumentList argumentList = generatedMethod.getArgumentList();
    assert argumentList != null;
    for (RArgument argument : argumentList.getArguments()) {
      if (TextUtil.isNumberedParameter(argument.getText())) {
        renameNumberedParameter(project, variableMap, argument, generatedMethod);
      }
      else {
        boolean ok = renameIdentifierParameter(project, variableMap, argument);
        if (!ok) break;
      }
    }

  }

  private static void renameNumberedParameter(@NotNull Project project,
                                              @NotNull Map<String, String> variableMap,
                                              @NotNull RArgument argument,
                                              @NotNull RMethod generatedMethod) {
    // The argument of a numbered parameter is expected to wrap an RNumberedParameter child; if
    // there is none, requireNonNull throws.
    final RNumberedParameter parameter = Objects.requireNonNull(PsiTreeUtil.getChildOfType(argument, RNumberedParameter.class));
    final String name = parameter.getText();
    final String newName = variableMap.get(name);
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(parameter);
    assert languageLevel != null;
    // A fresh identifier is built for each usage, because each replace call puts a new element
    // into the tree.
    Computable<RIdentifier> createIdentifier =  () -> (RIdentifier)RubyElementFactory.createElementFromText(project, newName, languageLevel);

    var processor = new CommonProcessors.CollectProcessor<RNumberedParameter>();
    // All usages of that numbered parameter name inside the generated method are collected first
    // and replaced afterwards, so the tree is not changed while it is being visited.
    RNumberedParameterReference.visitUsagesInBlock(generatedMethod, name, processor);
    for (RNumberedParameter numberedParameter : processor.getResults()) {
      numberedParameter.replace(createIdentifier.compute());
    }
  }

  /**
   * Returns true when there is nothing to do: the name is unchanged, or the argument has no
   * identifier. It returns false only after a rename failed and the error was shown to the user.
   */
  private static boolean renameIdentifierParameter(@NotNull Project project, @NotNull Map<String, String> variableMap, @NotNull RArgument argument) {
    String name = argument.getName();
    String newName = variableMap.get(name);
    if (!StringUtil.equals(name, newName)) {
      RIdentifier identifier = argument.getIdentifier();
      if (identifier == null) return true;

      // Usages are searched only for the parameter identifier, with the new name mapped onto that
      // element alone.
      UsageInfo[] usages = RenameUtil.findUsages(identifier, newName, false, false, Collections.singletonMap(identifier, newName));
      try {
        RenameUtil.doRename(identifier, newName, usages, project, new RefactoringElementListenerComposite());
      }
      catch (IncorrectOperationException e) {
        RenameUtil.showErrorMessage(e, identifier, project);
        return false;
      }
    }
    return true;
  }


  // separator = ", "
  private static String createArguments(AbstractVariableData[] variableData, boolean fakeSignature, boolean isParams) {
    // With fakeSignature every variable is listed by its original name, whether passed or not.
    // Otherwise only passed variables are listed, by original name when isParams is set and by the
    // new name when it is not. For example, take a (renamed x, passed) and b (not passed): the
    // fake signature gives "a, b", the call gives "a", and the new-name form gives "x".
    StringBuilder builder = new StringBuilder();
    for (AbstractVariableData datum : variableData) {
      if (fakeSignature || datum.isPassAsParameter()) {  // Add parameter to methorDecl or callStm
        if (builder.length() > 0) builder.append(", ");
        builder.append(fakeSignature || isParams ? datum.getOriginalName() : datum.getName());
      }
    }
    return builder.toString();
  }

  /**
   * If two entries share an original name, the later one wins in the map.
   */
  private static Map<String, String> createVariableMap(AbstractVariableData[] variableData) {
    final HashMap<String, String> result = new HashMap<>();
    for (AbstractVariableData data : variableData) {
      result.put(data.getOriginalName(), data.getName());
    }

    return result;
  }


  /**
   * Inserts the detached method and returns the inserted element. When the selection split an AST
   * node, the anchor saved in the user data replaces the start element. Inside a method of a class
   * or module, the method goes after an anchor chosen for the requested visibility. Otherwise it
   * goes before the statement that holds the anchor.
   */
  private static RMethod insertGeneratedMethod(@NotNull RPsiElement elementToInsertAfter,
                                               @NotNull RMethod newMethod,
                                               final @Nullable Visibility visibility) {
    RPsiElement anchor = elementToInsertAfter;
    final Pair<RPsiElement, TextRange> data = elementToInsertAfter.getUserData(RubyPsiUtil.SELECTION_BREAKS_AST_NODE);
    if (data != null) {
      anchor = data.first;
    }
    RContainer contextContainer = PsiTreeUtil.getParentOfType(anchor, RTopLevelContainer.class, RModule.class, RClass.class);
    // Outside any top-level container, class or module, the nearest compound statement around the
    // anchor is used instead.
    RCompoundStatement compoundStatement = contextContainer != null ? contextContainer.getCompoundStatement()
                                                                    : PsiTreeUtil.getNonStrictParentOfType(anchor, RCompoundStatement.class);
    assert compoundStatement != null : anchor.getContainingFile();

    RContainer parentMethod = RubyPsiUtil.getParentContainer(anchor);
    if (parentMethod instanceof RMethod && !(contextContainer instanceof RTopLevelContainer) && contextContainer != null) {  // SINGLETON,CLASS,MODULE
      final RPsiElement elementToAddAfter = findOrCreateElementForVisibility((RMethod)parentMethod, contextContainer, visibility);
      return (RMethod)compoundStatement.addAfter(newMethod, elementToAddAfter);
    }
    // This is the statement of that compound statement which contains the anchor; the new method
    // is placed before it.
    var statement = RubyPsiUtil.getStatement(compoundStatement, anchor);
    assert statement != null;
    List<PsiComment> comments = RubyCommentsUtil.getPsiComments(statement);
    // Leading comments are kept above their statement by inserting before the first of them.
    PsiElement element2AddBefore = comments.isEmpty() ? statement : comments.get(0);

    return (RMethod)element2AddBefore.getParent().addBefore(newMethod, element2AddBefore);
  }

  /**
   * Finds or creates anchor for method: `public` or `protected` or `private` statement.
   *
   * @param containerMethod This container can be nested in container class. Need to avoid clashes with nested structure.
   * @param containerClassModule Visibility settings will be applied only for it.
   * @return null means just add first.
   */
  @Nullable("null means add first")
  private static RPsiElement findOrCreateElementForVisibility(@NotNull RMethod containerMethod,  final @NotNull RContainer containerClassModule, @Nullable Visibility visibility) {
    // Returns the element after which the method is added. With no visibility requested, that is
    // the statement covering the method, so the new method follows it directly.
    RCompoundStatement compoundStatement = containerClassModule.getCompoundStatement();
    var coveringStatement = RubyPsiUtil.getStatement(compoundStatement, containerMethod);
    if (coveringStatement == null) return reportUnexpectedExtraction(containerMethod, containerClassModule);
    if (visibility == null) return coveringStatement;

    // Both maps are keyed by visibility. The last map holds the latest modifier or method seen in
    // each section, and the first map holds the first modifier call of each kind.
    var lastElementsForVisibility = new EnumMap<Visibility, RPsiElement>(Visibility.class);
    var firstElementsForVisibility = new EnumMap<Visibility, RPsiElement>(Visibility.class);
    // A class body starts in the public section until a modifier call is seen.
    Visibility currentVisibility = Visibility.PUBLIC;

    for (RPsiElement element : compoundStatement.getStatements()) {
      if (VisibilityUtil.isVisibilityChangeCall(element.getNode())) {
        currentVisibility = VisibilityUtil.getVisibility(element.getText());
        lastElementsForVisibility.put(currentVisibility, element);
        firstElementsForVisibility.put(currentVisibility, element);
        // Probably we can find something after this method
      } else if (element instanceof RMethod) {
        lastElementsForVisibility.put(currentVisibility, element);
      }
      // On reaching the covering method, the last element of the wanted section is returned if one
      // exists. For example, in "def a; end; private; def b; end" with the selection in b: asking
      // for private returns b itself, and asking for public returns a.
      if (element == coveringStatement && lastElementsForVisibility.containsKey(visibility)) {
        return lastElementsForVisibility.get(visibility);
      }
    }

    // Reaching this point means the wanted section had no element before the covering method, so a
    // modifier of that kind, if any, comes later. The method is then placed right after that
    // modifier.
    if (firstElementsForVisibility.containsKey(visibility)) {
      return firstElementsForVisibility.get(visibility);
    }

    if (visibility == Visibility.PUBLIC) {
      // For public, the earlier of the first protected and first private modifier is chosen, with
      // nulls sorted last. The method then goes after the sibling before that modifier, which puts
      // it just ahead of the non-public sections. If the modifier is the first statement, the
      // sibling is null and the method is added first.
      RPsiElement visibilityModifier = Stream.of(firstElementsForVisibility.get(Visibility.PROTECTED), firstElementsForVisibility.get(Visibility.PRIVATE))
        .min((o1, o2) -> {
          if (o1 == null) return 1;
          if (o2 == null) return -1;
          return o1.getTextRange().getStartOffset() - o2.getTextRange().getStartOffset();
        }).orElseGet(() -> reportUnexpectedExtraction(containerMethod, containerClassModule));
      return PsiTreeUtil.getPrevSiblingOfType(visibilityModifier, RPsiElement.class);
    } else {
      // A new protected modifier is placed before the first private modifier, if any, so protected
      // code stays ahead of private code. A private modifier gets no anchor.
      var anchorForModifier = visibility == Visibility.PRIVATE ? null : firstElementsForVisibility.get(Visibility.PRIVATE);
      var newModifier = RubyElementFactory.createElementFromText(containerClassModule, visibility.getPresentableName());
      var addedModifier = compoundStatement.addBefore(newModifier, anchorForModifier);
      if (!(addedModifier instanceof RPsiElement)) reportUnexpectedExtraction(containerMethod, containerClassModule);
      return (RPsiElement)addedModifier;
    }
  }

  /**
   * Always throws, and carries the container and method texts separated by ";;;". The declared
   * return type lets callers use it inside return expressions and orElseGet.
   */
  private static RPsiElement reportUnexpectedExtraction(@NotNull RMethod method, @NotNull RContainer container) {
    throw new AssertionError(container.getText() + ";;;" + method.getText());
  }


  /**
   * Builds the body by appending the text of each collected element in order after the signature.
   * The first element sets the language level and the signature context.
   */
  private static  RMethod generateMethodFromElements(Project project, ExtractMethodSettings<Visibility> settings, List<PsiElement> elementsRange) {
    final PsiElement first = elementsRange.get(0);
    StringBuilder methodText = new StringBuilder(generateSignature(settings, (RPsiElement)first, true));
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(first);
    for (PsiElement element : elementsRange) methodText.append(element.getText());
    methodText.append("\nend");

    RMethod method = (RMethod)RubyElementFactory.createElementFromText(project, methodText.toString(), languageLevel);
    RubyPsiUtil.markGenerated(method);
    return method;
  }


  /**
   * Writes "def self." when the selection sits directly in a class or module body or in a
   * singleton method, which gives a class-level method. For example, name foo with parameters a
   * and b gives "def foo(a, b)\n" with the parentheses style on, "def foo a, b \n" with it off,
   * and "def foo\n" with no parameters.
   */
  public static String generateSignature(ExtractMethodSettings<Visibility> extractMethodSettings,
                                         @NotNull RPsiElement expression, boolean fakeSignature) {
    RContainer parentContainer = expression.getParentContainer();
    boolean includeSelf = parentContainer instanceof RSingletonMethod || parentContainer instanceof RClass || parentContainer instanceof RModule;
    String params = createArguments(extractMethodSettings.getAbstractVariableData(), fakeSignature, false);
    final boolean generateParenthesesAroundArguments = RubyCodeStyleSettings.getInstance(expression).PARENTHESES_AROUND_METHOD_ARGUMENTS
                                                       && params.length() > 0;
    final char open = generateParenthesesAroundArguments ? '(' : ' ';
    final char close = generateParenthesesAroundArguments ? ')' : ' ';
    return (includeSelf ? "def self." : "def ") + extractMethodSettings.getMethodName() +
           (params.isEmpty() ? "" : open + params + close) + "\n";
  }


  /**
   * @return {@code null} if user canceled the operation
   */
  @Nullable
  ExtractMethodSettings<Visibility> getExtractSettings(final Project project,
                                                              final CodeFragment fragment, RPsiElement startElement) {
    // The validator works on the context of the start element, so clashing names are checked in
    // the scope of the selection. The dialog starts with a fixed default method name.
    final Context context = Context.getContext(startElement);
    final RubyExtractMethodValidator validator = new RubyExtractMethodValidator(startElement, context);

    String defaultMethodName = "method_name";
    final RubyExtractMethodDialog dialog = new RubyExtractMethodDialog(project, defaultMethodName, fragment, validator, startElement);
    return dialog.showAndGet()
           ? new ExtractMethodSettingsImpl<>(dialog.getMethodName(), dialog.getAbstractVariableData(), dialog.getVisibility())
           : null;
  }


  /**
   * Builds the duplicate search scope from where the call landed. For a method inside a class or
   * module, the scope is that method plus its sibling methods of the same PSI class, leaving out
   * the generated method. For a method directly in a file, it is the file's top-level statements.
   * For a call at file top level, it is those statements as well. Any other container gives an
   * empty scope.
   */
  private static void processDuplicates(@Nullable RContainer container,
                                        @NotNull PsiElement callElement,
                                        @NotNull RMethod generatedMethod,
                                        @NotNull RubyDuplicatesFinder finder,
                                        @NotNull Editor editor) {
    List<PsiElement> scope = new ArrayList<>();
    if (container instanceof RMethod) {
      RContainer parentContainer = RubyPsiUtil.getParentContainer(container);
      if (parentContainer instanceof RClass || parentContainer instanceof RModule) {
        scope.add(container);
        for (RMethod method : ((RMethodHolder)parentContainer).getMethods()) {
          // Comparing runtime classes keeps only methods of the same PSI kind as the generated
          // one.
          if(!method.equals(container) && !method.equals(generatedMethod) && method.getClass() == generatedMethod.getClass()) {
            scope.add(method);
          }
        }
      } else {
        addFileStatements(parentContainer, scope);
      }
    }
    addFileStatements(container, scope);

    ExtractMethodHelper.processDuplicates(callElement, generatedMethod, scope, finder, editor,
                                          (Pair<SimpleMatch, PsiElement> pair) -> replaceMatch(pair.first, pair.second.copy()));
  }

  /**
   * Only file containers contribute, and top-level classes and modules are skipped, so their
   * bodies are not searched here.
   */
  private static void addFileStatements(RContainer container, List<PsiElement> scope) {
    if (container instanceof RFile) {
      for (RPsiElement element : container.getStatements()) {
        if (!(element instanceof RClass || element instanceof RModule)) {
          scope.add(element);
        }
      }
    }
  }

  /**
   * Follows the call up to its compound statement, then to the code block with that body, then to
   * the block call. Any missing link stops quietly. When the block-to-method-reference utility
   * gives a descriptor, the block is replaced by that reference.
   */
  private static void applyPostReplacementInspections(final @NotNull PsiElement callElement) {
    RCompoundStatement statement = RCompoundStatementNavigator.getByPsiElement(callElement);
    if (statement == null) {
      return;
    }
    RCodeBlock codeBlock = RCodeBlockNavigator.getByBlockCmsSt(statement);
    if (codeBlock == null) {
      return;
    }
    RBlockCall blockCall = codeBlock.getBlockCall();
    if (blockCall == null) {
      return;
    }
    final MethodDescriptor descriptor = RubyBlockToMethodReferenceUtil.getBlockMethodDescriptor(blockCall);
    if (descriptor != null) {
      RubyBlockToMethodReferenceUtil.replaceBlock(blockCall, descriptor.getReference());
    }
  }

  /**
   * A replaced duplicate gets the same block-to-reference step as the main call.
   */
  private static void replaceMatch(@NotNull SimpleMatch match, @NotNull PsiElement callElement) {
    PsiElement newCallElement = replaceElements(match, callElement);
    applyPostReplacementInspections(newCallElement);
  }

  /**
   * Validates names typed in the dialog against the scope of the selection.
   */
  static class RubyExtractMethodValidator implements ExtractMethodValidator {

    private final RPsiElement myExpression;
    private final Context myContext;

    RubyExtractMethodValidator(RPsiElement expression, Context context) {
      myExpression = expression;
      myContext = context;
    }

    /**
     * Returns an error message when a method-like symbol with this name already exists in the
     * symbol for the scope of the selection, and null when the name is free.
     */
    public String check(String methodName) {
      final Symbol contextScope =
        SymbolUtil.getSymbolRepresentingContext(SymbolUtil.getScopeContextWithCaching(myExpression), myContext);

      // A context symbol is expected to exist for any selection in a Ruby file.
      assert contextScope != null;
      if (SymbolUtil.findMethod(contextScope, methodName, Types.METHODS_LIKE, myExpression) != null) {
        return RBundle.message("refactoring.extract.method.error.method.name.clashes.with.existing.method");
      }

      return null;
    }

    /**
     * Checks only syntax, using Ruby's rules for method names; name clashes are left to check.
     */
    public boolean isValidName(String name) {
      return TextUtil.isMethodName(name);
    }
  }
}
