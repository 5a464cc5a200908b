/*
 * Implements the introduce-field refactoring. It suggests both instance ("@") and class ("@@")
 * variable names, rejects names of existing fields, and refuses occurrences that mix instance and
 * class access. Instance fields introduced for all occurrences inside a namespace may be placed in
 * a constructor by ConstructorSelector, which can generate an "initialize" method. performAction
 * adds special cases for a caret on a single identifier. For a method parameter it inserts a field
 * assignment at the start of the body. For a locally scoped variable it starts an in-place rename
 * to an "@" name.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce.field;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RNamespace;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.IntroduceValidator;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.NamesSuggestor;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceSettings;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.variable.RubyIntroduceVariableHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.replacement.RubyReplacementElement;

public class RubyIntroduceFieldHandler extends RubyIntroduceHandlerBase {
  @NotNull
  public static final String HELP_ID = "refactoring.introduceField";

  @Override
  protected String getHelpId() {
    return HELP_ID;
  }

  protected String getTitle() {
    return RefactoringBundle.message("introduce.field.title");
  }

  protected String getFeatureID() {
    return HELP_ID;
  }

  @Override
  protected IntroduceValidator createValidator(PsiElement element, List<PsiElement> occurences) {
    return new MyValidator(element, occurences);
  }

  @Override
  @Nullable
  protected RPsiElement getSearchScope(final PsiElement expression) {
    return RefactoringPsiHelper.getClassOrModuleOrFile(expression);
  }

  @Override
  protected List<String> getSuggestedNames(final PsiElement expression, final IntroduceValidator validator) {
    final List<String> instanceResult = new ArrayList<>();
    final List<String> classResult = new ArrayList<>();
    final String[] suggestedNames = NamesSuggestor.getSuggestedNames(expression);
    final String instancePrefix = "@";
    final String classPrefix = "@@";
    // Each base suggestion yields two candidates, for example "foo" gives "@foo" and "@@foo". Each
    // candidate is kept only if the validator accepts it.
    for (String name : suggestedNames) {
      String iVarName = instancePrefix + name;
      String cVarName = classPrefix + name;

      if (validator.checkPossibleName(iVarName) == null) {
        instanceResult.add(iVarName);
      }
      if (validator.checkPossibleName(cVarName) == null) {
        classResult.add(cVarName);
      }
    }
    // When every candidate of one kind was rejected, a numbered variant of the first suggestion is
    // added. This guarantees at least one instance name and one class name whenever any suggestion
    // exists.
    if (suggestedNames.length != 0) {
      fillSuggestedNamesIfEmpty(validator, instanceResult, instancePrefix + suggestedNames[0]);
      fillSuggestedNamesIfEmpty(validator, classResult, classPrefix + suggestedNames[0]);
    }
    // Instance-variable names come first, followed by class-variable names.
    instanceResult.addAll(classResult);
    return instanceResult;
  }

  private static void fillSuggestedNamesIfEmpty(@NotNull IntroduceValidator validator, @NotNull List<String> result, @NotNull String name) {
    if (!result.isEmpty()) {
      return;
    }
    String possibleName = name;
    // Appends an increasing counter until the validator accepts the name. For example, if "@foo"
    // and "@foo1" are taken, the result is "@foo2".
    for (int i = 1; validator.checkPossibleName(possibleName) != null; i++) {
      possibleName = name + i;
    }
    result.add(possibleName);
  }

  @Override
  protected PsiElement insertDeclaration(String name, PsiElement assignment, PsiElement expression, List<PsiElement> occurrences,
                                         boolean all) {
    // Class-variable names use the base class's two-argument insertion and skip the body selection
    // below.
    if (name.startsWith("@@")) {
      return insertDeclaration(assignment, expression);
    }
    BiFunction<? super RCompoundStatement, ? super RCompoundStatement, ? extends RCompoundStatement> bodyProducer;
    // The constructor-preferring selector applies only when all occurrences are replaced, the
    // first occurrence's enclosing field holder is a namespace, and its access context is not
    // class-level.
    if (all && !occurrences.isEmpty()) {
      PsiElement occurrence = occurrences.get(0);
      RFieldHolder container = PsiTreeUtil.getParentOfType(occurrence, RFieldHolder.class);
      if (container instanceof RNamespace && Context.getContext(occurrence).getAccess() != Access.CLASS) {
        bodyProducer = ConstructorSelector.INSTANCE;
      }
      else {
        bodyProducer = RubyIntroduceVariableHandler.STANDARD_BODY_PRODUCER;
      }
    }
    else {
      bodyProducer = RubyIntroduceVariableHandler.STANDARD_BODY_PRODUCER;
    }
    return RubyIntroduceVariableHandler.insertDeclaration(assignment, expression, occurrences, all, bodyProducer);
  }

  private static class MyValidator extends IntroduceValidator {
    /**
     * Must be non-null, as the constructor asserts. checkPossibleName passes it directly to the
     * member lookup.
     */
    private final Symbol mySymbol;
    private Set<String> myProhibitedNames;

    protected MyValidator(final PsiElement element, final List<PsiElement> occurrences) {
      super(element, occurrences);
      final RContainer clazz = RefactoringPsiHelper.getClassOrModuleOrFile(element);
      mySymbol = SymbolUtil.getSymbolByContainer(clazz);
      assert mySymbol != null;
    }

    public String check(final RubyIntroduceSettings settings) {
      // Check access contexts of the occurrences
      boolean instanceFound = false;
      boolean staticFound = false;
      // With replace-all, every occurrence's access context is considered; otherwise only the
      // selected element's context is. Finding both instance and class access makes one field
      // unusable for all of them, so an error is returned before any name check.
      if (settings.doReplaceAllOccurrences()) {
        for (final PsiElement occurence : myOccurrences) {
          final Access access = Context.getContext(occurence).getAccess();
          instanceFound |= access == Access.INSTANCE;
          staticFound |= access == Access.CLASS;
        }
      } else {
        final Access access = Context.getContext(myElement).getAccess();
        instanceFound = access == Access.INSTANCE;
        staticFound = access == Access.CLASS;
      }

      if (instanceFound && staticFound) {
        return RBundle.message("refactoring.introduce.field.context.error");
      }

      final String name = settings.getName();
      return checkPossibleName(name);
    }

    public boolean isNameValid(final String name) {
      return name != null && TextUtil.isField(name);
    }

    @Override
    public String checkPossibleName(String name) {
      if (myProhibitedNames == null) {
        myProhibitedNames = new HashSet<>();
        SymbolUtil.processMembers(mySymbol, Symbol.Filter.byTypes(Types.FIELDS), myElement, member -> {
          // Stored names carry their sigil, "@@" for class fields and "@" for the others, so they
          // compare directly with candidates such as "@count".
          String fieldName = member.getType() == Type.CLASS_FIELD ? "@@" + member.getName() : "@" + member.getName();
          myProhibitedNames.add(fieldName);
          return true;
        });
      }
      return myProhibitedNames.contains(name) ? RBundle.message("refactoring.introduce.field.scope.error") : null;
    }
  }

  @Override
  protected void performAction(Project project, Editor editor, PsiFile file, @Nullable String name, boolean replaceAll, int startOffset) {
    // Fails early if the file cannot be modified.
    CommonRefactoringUtil.checkReadOnlyStatus(project, file);
    final SelectionModel selectionModel = editor.getSelectionModel();
    PsiElement start;
    PsiElement end;
    // With no selection, the element at the caret serves as both start and end.
    if (!selectionModel.hasSelection()) {
      start = end = file.findElementAt(editor.getCaretModel().getOffset());
    }
    else {
      final Pair<PsiElement, PsiElement> pair = RefactoringPsiHelper.getSelectedElements(editor, file);
      start = pair.first;
      end = pair.second;
    }

    // Rejects a missing element, a reversed range, or a selection that sits inside an existing
    // instance variable.
    if (start == null || end == null || !RubyPsiUtil.isBefore(start, end) || start.getParent() instanceof RInstanceVariable) {
      CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.introduce.selection.error"), getTitle(), HELP_ID);
      return;
    }

    // A single element inside an identifier is handled here and never reaches the generic
    // expression flow.
    if (start == end) {
      RIdentifier identifier = PsiTreeUtil.getParentOfType(start, RIdentifier.class);
      if (identifier != null) {
        if (identifier.isMethodParameterDeclaration()) {
          performActionOnMethodParameter(project, editor, identifier, name, replaceAll);
          return;
        }
        // A variable whose use scope is local is turned into a field by an in-place rename,
        // offered "@" plus its name as the only suggestion.
        if (identifier.getUseScope() instanceof LocalSearchScope) {
          final LinkedHashSet<String> nameSet = new LinkedHashSet<>();
          nameSet.add("@" + identifier.getName());
          new VariableInplaceRenamer(identifier, editor).performInplaceRefactoring(nameSet);
          return;
        }
      }
    }
    super.performAction(project, editor, file, name, replaceAll, startOffset);
  }

  @Nullable
  private PsiElement performActionOnMethodParameter(Project project, Editor editor, RIdentifier identifier, String name, boolean replaceAll) {
    // Gathers the parameter's occurrences in the enclosing class, module or file, then asks for
    // the name and the replace-all choice. A null in either answer ends the action with a null
    // result.
    final RPsiElement scope = getSearchScope(identifier);
    final List<PsiElement> occurrences = RubyRefactoringUtil.getOccurrences(identifier, scope);
    final Pair<String, Boolean> result = getParametersForRefactoring(project, identifier, occurrences, name, replaceAll);
    name = result.first;
    final Boolean replaceChoice = result.second;
    if (name == null || replaceChoice == null) {
      return null;
    }

    final RubyReplacementElement parm = new RubyReplacementElement(identifier, identifier, getSearchScope(identifier));
    // A null expression means the identifier no longer forms a usable expression, so an error hint
    // is shown instead of a refactoring.
    if (parm.getExpression() == null) {
      CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.introduce.variable.changed.error"), getTitle(),
                                          HELP_ID);
      return null;
    }

    final RExpression declaration = createDeclaration(project, parm, name, isSplatAllowed());
    final String finalName = name;
    final boolean finalReplaceAll = replaceChoice;
    final Ref<PsiElement> refResult = new Ref<>();
    // The change runs as one undoable command inside a write action, with reformatting postponed
    // until it finishes. The inserted declaration is passed back through the Ref.
    CommandProcessor.getInstance().executeCommand(project, () -> PostprocessReformattingAspect.getInstance(project).postponeFormattingInside(() ->
        WriteAction.run(() -> refResult.set(performReplaceParameterAndUsages(project, declaration, identifier, finalName, occurrences, 
                                                                             finalReplaceAll)))),
                                                  getTitle(), null);
    return refResult.get();
  }

  private static PsiElement performReplaceParameterAndUsages(Project project, RExpression declaration, RIdentifier identifier,
                                                            String finalName, List<PsiElement> occurrences, boolean finalReplaceAll) {
    // Places the declaration before the container's first statement, so the field is assigned
    // before any later use. An empty body receives it by append. The container must not be null.
    RContainer container = identifier.getParentContainer();
    assert container != null;
    List<RPsiElement> statements = container.getStatements();
    PsiElement result;
    if (statements.isEmpty()) {
      result = container.getCompoundStatement().add(declaration);
    }
    else {
      RPsiElement first = statements.get(0);
      result = first.getParent().addBefore(declaration, first);
    }
    // Each occurrence is replaced by the field name's text only when the user chose to replace
    // all.
    if (finalReplaceAll) {
      for (PsiElement occurrence : occurrences) {
        RefactoringPsiHelper.replaceExpressionWithText(project, occurrence, finalName);
      }
    }
    return result;
  }

  /**
   * Chooses the body that receives an instance-field assignment when occurrences lie in two
   * different bodies, preferring a constructor.
   */
  private static class ConstructorSelector implements BiFunction<RCompoundStatement, RCompoundStatement, RCompoundStatement> {

    private static final ConstructorSelector INSTANCE = new ConstructorSelector();

    @Override
    public RCompoundStatement apply(RCompoundStatement body1, RCompoundStatement body2) {
      RMethod method1 = RubyPsiUtil.getContainingRMethod(body1);
      RMethod method2 = RubyPsiUtil.getContainingRMethod(body2);
      // Falls back to the standard choice when either body is outside a method or both bodies
      // share one method.
      if (method1 == null || method2 == null || method1 == method2) {
        return RubyIntroduceVariableHandler.STANDARD_BODY_PRODUCER.apply(body1, body2);
      }
      // An existing constructor among the two methods takes priority, checking the first method
      // before the second.
      if (method1.isConstructor()) {
        return method1.getCompoundStatement();
      }
      if (method2.isConstructor()) {
        return method2.getCompoundStatement();
      }
      // Inside a class, the class's own constructor is used, and one is generated when none
      // exists.
      RContainer classModule = RubyPsiUtil.getContainingRClassOrModule(method1);
      if (classModule instanceof RClass) {
        RPsiStructureElement constructor =
          ContainerUtil.find(classModule.getStructureElements(), element -> element instanceof RMethod && ((RMethod)element).isConstructor());
        if (constructor == null) {
          constructor = generateConstructor(classModule);
        }
        return ((RMethod)constructor).getCompoundStatement();
      }
      // Outside a class, for example in a module, the assignment goes to whichever method appears
      // first in the file.
      return RubyPsiUtil.isBefore(method1, method2) ? method1.getCompoundStatement() : method2.getCompoundStatement();
    }

    @NotNull
    private static RMethod generateConstructor(RContainer clazz) {
      RMethod method =
        (RMethod)RubyElementFactory.createElementFromText(clazz, "def initialize\nend");
      Optional<RPsiStructureElement> firstMethod =
        clazz.getStructureElements().stream()
             .filter(element -> element instanceof RMethod)
             .min(Comparator.comparingInt(PsiElement::getTextOffset));
      assert firstMethod.isPresent();
      return (RMethod)clazz.getCompoundStatement().addBefore(method, firstMethod.get());
    }
  }
}
