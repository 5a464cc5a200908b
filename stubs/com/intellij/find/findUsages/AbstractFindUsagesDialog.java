// Stand-in for the host platform's com.intellij.find.findUsages.AbstractFindUsagesDialog.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.StateRestoringCheckBox;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** The find usages options dialog: OK writes the dialog's choices into the options. */
public abstract class AbstractFindUsagesDialog extends DialogWrapper {
  protected final FindUsagesOptions myFindUsagesOptions;
  private final boolean myToShowInNewTab;
  private final boolean myMustOpenInNewTab;
  private final boolean myIsSingleFile;

  protected AbstractFindUsagesDialog(Project project, FindUsagesOptions findUsagesOptions, boolean toShowInNewTab,
                                     boolean mustOpenInNewTab, boolean isSingleFile) {
    super(project, true);
    myFindUsagesOptions = findUsagesOptions;
    myToShowInNewTab = toShowInNewTab;
    myMustOpenInNewTab = mustOpenInNewTab;
    myIsSingleFile = isSingleFile;
    setTitle("Find Usages");
  }

  /** Writes the dialog's choices into the options. */
  public void calcFindUsagesOptions(FindUsagesOptions options) {
  }

  protected JPanel createFindWhatPanel() {
    return null;
  }

  @Override
  protected JComponent createCenterPanel() {
    // Only the find-what panel is added; the platform's dialog also adds a scope chooser and a
    // text-occurrences check box.
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    JPanel findWhat = createFindWhatPanel();
    if (findWhat != null) panel.add(findWhat);
    update();
    return panel;
  }

  /** Turns OK on or off as the choices allow. */
  protected void update() {
  }

  protected boolean shouldDoOkAction() {
    return isOKActionEnabled();
  }

  @Override
  protected void doOKAction() {
    if (!shouldDoOkAction()) return;
    // calcFindUsagesOptions is empty here, so OK leaves the options unchanged unless a subclass
    // fills it in.
    calcFindUsagesOptions(myFindUsagesOptions);
    super.doOKAction();
  }

  public boolean isSingleFile() {
    return myIsSingleFile;
  }

  protected static boolean isSelected(StateRestoringCheckBox checkBox) {
    return checkBox != null && checkBox.isSelected();
  }

  protected StateRestoringCheckBox addCheckboxToPanel(String name, boolean toSelect, JPanel panel, boolean toUpdate) {
    StateRestoringCheckBox checkBox = new StateRestoringCheckBox(name, toSelect);
    if (toUpdate) checkBox.addItemListener(e -> update());
    panel.add(checkBox);
    return checkBox;
  }
}
