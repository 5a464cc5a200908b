/*
 * Find-usages dialog for Ruby elements whose find-what panel has two checkboxes, one for plain
 * usages and one for symbols or hash keys. createFindWhatPanel creates both boxes, so it must run
 * before calcFindUsagesOptions, doOKAction or update read them. The selections are written back
 * into RubyFindUsagesOptions, the options type the constructor demands and the private getter
 * casts to.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.find.findUsages.CommonFindUsagesDialog;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.StateRestoringCheckBox;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;

public final class RubyFindUsagesDialog extends CommonFindUsagesDialog {
  /**
   * Both checkboxes stay null until createFindWhatPanel builds them.
   */
  private StateRestoringCheckBox myCbUsages;
  private StateRestoringCheckBox myCbSymbolsOrHashKeys;

  RubyFindUsagesDialog(@NotNull PsiElement element,
                       @NotNull Project project,
                       @NotNull RubyFindUsagesOptions options,
                       boolean toShowInNewTab,
                       boolean mustOpenInNewTab,
                       boolean isSingleFile,
                       @NotNull FindUsagesHandler handler) {
    super(element, project, options, toShowInNewTab, mustOpenInNewTab, isSingleFile, handler);
  }

  @Override
  public void calcFindUsagesOptions(@NotNull FindUsagesOptions options) {
    super.calcFindUsagesOptions(options);

    // The base class fills the common options first; the Ruby flag is set only when the options
    // object is the Ruby subtype.
    options.isUsages = myCbUsages.isSelected();
    if (options instanceof RubyFindUsagesOptions) {
      ((RubyFindUsagesOptions)options).setFindSymbolsOrHashKeys(myCbSymbolsOrHashKeys.isSelected());
    }
  }

  @Override
  protected JPanel createFindWhatPanel() {
    final JPanel findWhatPanel = new JPanel();
    findWhatPanel.setBorder(IdeBorderFactory.createTitledBorder(RBundle.message("find.usages.find.what.panel")));
    findWhatPanel.setLayout(new BoxLayout(findWhatPanel, BoxLayout.Y_AXIS));
    // Each box starts from the value currently held in the options.
    myCbUsages = addCheckboxToPanel(RBundle.message("find.usages.find.what.usages"), getFindUsagesOptions().isUsages, findWhatPanel, true);
    myCbSymbolsOrHashKeys = addCheckboxToPanel(RBundle.message("find.usages.find.what.symbols"), getFindUsagesOptions().isFindSymbolsOrHashKeys(), findWhatPanel, true);

    // A symbol or hash key with no named target element gets its symbols/hash-keys box made
    // unselectable.
    if (myPsiElement instanceof RSymbol || myPsiElement instanceof RAssocKey) {
      PsiElement namedElement = TargetElementUtil.getInstance().getNamedElement(myPsiElement, 0);
      if (namedElement == null) {
        myCbSymbolsOrHashKeys.makeUnselectable(true);
      }
    }

    return findWhatPanel;
  }

  @Override
  protected void doOKAction() {
    if (!shouldDoOkAction()) {
      return;
    }

    // When shouldDoOkAction refuses, nothing is written; otherwise the flag is stored from
    // isSelectedWhenSelectable before the base OK handling runs.
    getFindUsagesOptions().setFindSymbolsOrHashKeys(myCbSymbolsOrHashKeys.isSelectedWhenSelectable());
    super.doOKAction();
  }

  @NotNull
  private RubyFindUsagesOptions getFindUsagesOptions() {
    return (RubyFindUsagesOptions)myFindUsagesOptions;
  }

  @Override
  protected void update() {
    // OK stays enabled only while at least one of the two searches is chosen.
    setOKActionEnabled(isSelected(myCbUsages) || isSelected(myCbSymbolsOrHashKeys));
  }
}
