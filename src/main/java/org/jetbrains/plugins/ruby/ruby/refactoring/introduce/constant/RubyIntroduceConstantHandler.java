/*
 * Implements the introduce-constant refactoring on top of the shared introduce handler. It
 * proposes upper-cased name suggestions and rejects any name that matches a class, module or
 * constant visible from the enclosing class, module or file. It places the new assignment outside
 * every enclosing method or conditional. The validator builds its set of forbidden names once, on
 * the first check, and reuses that set for the suggestions and for the final name the user picks.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce.constant;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.IntroduceValidator;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.NamesSuggestor;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceSettings;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.variable.RubyIntroduceVariableHandler;

public class RubyIntroduceConstantHandler extends RubyIntroduceHandlerBase {
  @NotNull
  public static final String HELP_ID = "refactoring.introduceConstant";

  protected String getHelpId() {
    return HELP_ID;
  }

  protected String getTitle() {
    return RefactoringBundle.message("introduce.constant.title");
  }

  protected String getFeatureID() {
    return HELP_ID;
  }

  @Override
  @NotNull
  protected String getDefaultName() {
    return "CONST";
  }

  @Override
  protected IntroduceValidator createValidator(final PsiElement element, final List<PsiElement> occurences) {
    return new MyValidator(element, occurences);
  }

  @Nullable
  @Override
  protected RPsiElement getSearchScope(final PsiElement expression) {
    return RefactoringPsiHelper.getClassOrModuleOrFile(expression);
  }

  @Override
  protected List<String> getSuggestedNames(final PsiElement expression, final IntroduceValidator validator) {
    final List<String> result = new ArrayList<>();
    for (String name: NamesSuggestor.getSuggestedNames(expression)) {
      // Each suggestion is upper-cased so that it can serve as a constant name, for example "name"
      // becomes "NAME". Suggestions the validator rejects are dropped, so the returned list may be
      // empty.
      name = StringUtil.toUpperCase(name);
      if (validator.checkPossibleName(name) == null) {
        result.add(name);
      }
    }
    return result;
  }

  @Override
  protected PsiElement insertDeclaration(final String name, final PsiElement assignment, final PsiElement expression,
                                         final List<PsiElement> occurences, final boolean all) {
    Pair<RCompoundStatement, RPsiElement> place =
        RubyIntroduceVariableHandler.getPlaceForDeclaration(expression, occurences, all, RubyIntroduceVariableHandler.STANDARD_BODY_PRODUCER);
    PsiElement statement = place.first;
    PsiElement anchor = place.second;

    // Insert declaration before the outermost enclosing method or conditional statement
    PsiElement curAnchor = PsiTreeUtil.getParentOfType(statement, RMethod.class, RConditionalStatement.class);
    while (curAnchor != null) {
      anchor = curAnchor;
      statement = anchor.getParent();
      curAnchor = PsiTreeUtil.getParentOfType(anchor, RMethod.class, RConditionalStatement.class, RCall.class);
    }

    assert statement != null;
    return statement.addBefore(assignment, anchor);
  }

  private static class MyValidator extends IntroduceValidator {
    /**
     * Null until the first name check fills it; later checks reuse the same set.
     */
    private Set<String> myProhibitedNames;
    /**
     * When the symbol or the container is null, the forbidden set stays empty and every name
     * passes the scope check.
     */
    @Nullable private final Symbol mySymbol;
    @Nullable private final RContainer myContainer;

    protected MyValidator(PsiElement element, List<PsiElement> occurrences) {
      super(element, occurrences);
      myContainer = RefactoringPsiHelper.getClassOrModuleOrFile(element);
      mySymbol = SymbolUtil.getSymbolByContainer(myContainer);
    }

    public String check(final RubyIntroduceSettings settings) {
      return checkPossibleName(settings.getName());
    }

    @Nullable
    public String checkPossibleName(String name) {
      if (myProhibitedNames == null) {
        myProhibitedNames = new HashSet<>();
        Symbol symbol = mySymbol;
        if (symbol != null && myContainer != null) {
          Predicate<Symbol> filter = Symbol.Filter.byTypes(Types.MODULE_OR_CLASS_OR_CONSTANT);
          // Collects the names of the classes, modules and constants that are visible, with
          // nesting, from the selected element.
          SymbolUtil.processMembersWithNesting(symbol, myContainer, filter, myElement, member -> {
            myProhibitedNames.add(member.getName());
            return true;
          });
          // Also forbids the name of the container's own symbol and of each of its parent symbols.
          while (symbol != null) {
            myProhibitedNames.add(symbol.getName());
            symbol = symbol.getParentSymbol();
          }
        }
      }
      // Returns an error message for a clashing name and null for an acceptable one.
      return myProhibitedNames.contains(name) ? RBundle.message("refactoring.introduce.constant.scope.error") : null;
    }

    public boolean isNameValid(final String name) {
      // Syntax check only: the name must be non-null, must not be a keyword, and must have the
      // form of a constant identifier.
      return name != null && !RubyRefactoringUtil.KEYWORDS.contains(name) && TextUtil.isConstId(name);
    }
  }
}
