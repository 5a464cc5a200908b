// Stand-in for the host platform's com.intellij.find.findUsages.AbstractFindUsagesDialog.
package com.intellij.find.findUsages;

import com.intellij.codeInsight.HostCalls;
import com.intellij.openapi.project.Project;
import com.intellij.ui.StateRestoringCheckBox;

import javax.swing.JPanel;
import java.awt.Component;

/**
 * The find usages options dialog. The stand-in host has no one to click: showing it builds the
 * panel and takes the default answer, OK, when OK is enabled; OK writes the choices into the options.
 */
public abstract class AbstractFindUsagesDialog {
  protected final Project myProject;
  protected final FindUsagesOptions myFindUsagesOptions;
  private final boolean myToShowInNewTab;
  private final boolean myMustOpenInNewTab;
  private final boolean myIsSingleFile;
  private boolean myOKActionEnabled = true;
  private boolean myOK;
  private JPanel myFindWhatPanel;

  protected AbstractFindUsagesDialog(Project project, FindUsagesOptions findUsagesOptions, boolean toShowInNewTab,
                                     boolean mustOpenInNewTab, boolean isSingleFile) {
    myProject = project;
    myFindUsagesOptions = findUsagesOptions;
    myToShowInNewTab = toShowInNewTab;
    myMustOpenInNewTab = mustOpenInNewTab;
    myIsSingleFile = isSingleFile;
  }

  /** Writes the dialog's choices into the options. */
  public void calcFindUsagesOptions(FindUsagesOptions options) {
  }

  protected JPanel createFindWhatPanel() {
    return null;
  }

  /** Turns OK on or off as the choices allow. */
  protected void update() {
  }

  protected boolean shouldDoOkAction() {
    return isOKActionEnabled();
  }

  protected void doOKAction() {
    if (!shouldDoOkAction()) return;
    calcFindUsagesOptions(myFindUsagesOptions);
    myOK = true;
  }

  public void show() {
    if (myFindWhatPanel == null) myFindWhatPanel = createFindWhatPanel();
    update();
    if (isOKActionEnabled()) doOKAction();
  }

  public boolean showAndGet() {
    show();
    return myOK;
  }

  public boolean isOK() {
    return myOK;
  }

  public FindUsagesOptions getFindUsagesOptions() {
    return myFindUsagesOptions;
  }

  protected void setOKActionEnabled(boolean enabled) {
    myOKActionEnabled = enabled;
  }

  public boolean isOKActionEnabled() {
    return myOKActionEnabled;
  }

  public boolean isShowInSeparateWindow() {
    return myToShowInNewTab || myMustOpenInNewTab;
  }

  public boolean isSingleFile() {
    return myIsSingleFile;
  }

  protected static boolean isSelected(StateRestoringCheckBox checkBox) {
    return checkBox != null && Boolean.TRUE.equals(HostCalls.call(checkBox, "isSelected"));
  }

  protected StateRestoringCheckBox addCheckboxToPanel(String name, boolean toSelect, JPanel panel, boolean toUpdate) {
    StateRestoringCheckBox checkBox = new StateRestoringCheckBox();
    HostCalls.call(checkBox, "setText", name);
    HostCalls.call(checkBox, "setSelected", toSelect);
    panel.add((Component)(Object)checkBox);
    return checkBox;
  }
}
