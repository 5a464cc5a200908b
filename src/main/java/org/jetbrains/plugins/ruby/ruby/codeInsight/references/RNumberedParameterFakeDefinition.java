/*
 * Synthetic PSI element that acts as the definition of a numbered parameter; it is parented to the
 * scope holder it was created with and takes its text, type, file and presentation from the
 * wrapped parameter element. isEquivalentTo treats two such definitions as the same when they
 * share that scope holder instance and their names match. Navigation opens a usages popup for the
 * wrapped element instead of moving the caret. The language level is fixed, and there is no parent
 * container and no reference of its own.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.find.actions.ShowUsagesAction;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.ui.awt.RelativePoint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RNumberedParameterFakeDefinition extends FakePsiElement implements RNumberedParameter {
  @NotNull
  private final ScopeHolder myScope;
  @NotNull
  private final RNumberedParameter myElement;

  /**
   * Package-private, so instances are created only by code in this package.
   */
  RNumberedParameterFakeDefinition(@NotNull ScopeHolder scope, @NotNull RNumberedParameter element) {
    myScope = scope;
    myElement = element;
  }

  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public ItemPresentation getPresentation() {
    return myElement.getPresentation();
  }

  @Override
  public PsiElement getParent() {
    // The parent is the scope holder rather than the wrapped element's syntactic parent, so walks
    // up the tree go straight to that scope.
    return myScope;
  }

  @Override
  public PsiFile getContainingFile() {
    return myElement.getContainingFile();
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    if (another instanceof RNumberedParameterFakeDefinition) {
      final RNumberedParameterFakeDefinition anotherNumberedParameter = (RNumberedParameterFakeDefinition)another;
      // Scopes are compared by identity: two definitions named _1 under the same scope holder
      // instance are equivalent, while the same name under another holder is not.
      return anotherNumberedParameter.myScope == myScope && getName().equals(anotherNumberedParameter.getName());
    }
    return false;
  }

  @Override
  public void navigate(boolean requestFocus) {
    // Does nothing while indexes are being built, since Find Usages depends on them.
    if (DumbService.getInstance(getProject()).isDumb()) return;
    final Editor editor = FileEditorManager.getInstance(getProject()).getSelectedTextEditor();
    // Without a selected text editor there is nowhere to show the popup, so nothing happens.
    if (editor == null) return;
    final RelativePoint popupPosition = JBPopupFactory.getInstance().guessBestPopupLocation(editor);
    final ShowUsagesAction action = new ShowUsagesAction();
    // Runs Find Usages on the wrapped element, showing the results at the guessed popup position
    // with the default page size.
    action.startFindUsages(myElement, popupPosition, editor, ShowUsagesAction.getUsagesPageSize());
  }

  @Override
  public boolean canNavigate() {
    // Reports true unconditionally, even though navigate may return without doing anything.
    return true;
  }

  @NotNull
  @Override
  public String getText() {
    return myElement.getText();
  }

  @NotNull
  @Override
  public String getName() {
    // The name is the wrapped element's source text, which is what isEquivalentTo compares.
    return getText();
  }

  @NotNull
  @Override
  public RType getType() {
    return myElement.getType();
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return RubyFileType.RUBY.getLanguage();
  }

  @Nullable
  @Override
  public LanguageLevel getLanguageLevel() {
    // Always reports Ruby 2.7, whatever the project's SDK is.
    return LanguageLevel.RUBY27;
  }

  @Nullable
  @Override
  public RContainer getParentContainer() {
    return null;
  }

  @Nullable
  @Override
  public PsiReference getReferenceEx(boolean ignoreParamDefs) {
    // Returns no reference, so resolution stops at this definition.
    return null;
  }
}
