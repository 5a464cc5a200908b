// Stand-in for the host platform's com.intellij.ide.util.projectWizard.AbstractNewProjectDialog.
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.DataManager;
import com.intellij.ide.actions.CreateFileFromTemplateAction;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The new project dialog: the project's name, the root step's entries (a group's entries in its place) with the chosen
 * one's page (the project's location and the generator's form), and Create. The project goes in the folder selected
 * where the dialog was opened (the project view's folder), under the name typed; Create hands the chosen page to its
 * callback, which makes the project.
 */
public abstract class AbstractNewProjectDialog extends DialogWrapper {
  private DefaultActionGroup myRootStep;
  private final List<ProjectSettingsStepBase<?>> mySteps = new ArrayList<>();
  private final JTextField myName = new JTextField("untitled");
  private final JComboBox<String> myEntries = new JComboBox<>();
  private final JPanel myPage = new JPanel(new BorderLayout());

  protected AbstractNewProjectDialog() {
    super(true);
    setTitle("New Project");
    init();
  }

  protected abstract DefaultActionGroup createRootStep();

  public DefaultActionGroup getRootStep() {
    if (myRootStep == null) myRootStep = createRootStep();
    return myRootStep;
  }

  @Override
  protected JComponent createCenterPanel() {
    addSteps(getRootStep());
    for (ProjectSettingsStepBase<?> step : mySteps) myEntries.addItem(step.getTemplateText());
    myEntries.addActionListener(e -> showPage());
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(myName, BorderLayout.NORTH);
    panel.add(myEntries, BorderLayout.WEST);
    panel.add(myPage, BorderLayout.CENTER);
    showPage();
    return panel;
  }

  private void addSteps(ActionGroup group) {
    for (AnAction entry : group.getChildren(null)) {
      if (entry instanceof ProjectSettingsStepBase<?> step) mySteps.add(step);
      else if (entry instanceof ActionGroup inner) addSteps(inner);
    }
  }

  private ProjectSettingsStepBase<?> chosenStep() {
    return myEntries.getSelectedIndex() < 0 ? null : mySteps.get(myEntries.getSelectedIndex());
  }

  private void showPage() {
    myPage.removeAll();
    if (chosenStep() == null) return;
    myPage.add(chosenStep().createPanel());
    chosenStep().onPanelSelected();
  }

  /**
   * Create: the project's folder is the name in the selected folder (else where new projects go). A kind asked for that
   * the list does not hold can't be chosen: the dialog is cancelled, naming the kinds that it lists.
   */
  @Override
  protected void doOKAction() {
    ProjectSettingsStepBase<?> step = chosenStep();
    String kind = CreateFileFromTemplateAction.NEW_FILE_KIND.getData(DataManager.getInstance().getDataContext());
    if (kind != null && !kind.equals(myEntries.getSelectedItem())) {
      System.out.println("[dialog] " + getTitle() + " lists no kind " + kind + "; its kinds: "
                         + String.join(", ", mySteps.stream().map(ProjectSettingsStepBase::getTemplateText).toList()));
      doCancelAction();
      return;
    }
    if (step != null) {
      VirtualFile selected = CommonDataKeys.VIRTUAL_FILE.getData(DataManager.getInstance().getDataContext());
      String parent = selected != null && selected.isDirectory() ? selected.getPath() : new File(step.getProjectLocation()).getParent();
      // Here the location field is overwritten with the typed name under the selected folder; in
      // the platform the field's own text is the location.
      step.myLocationField.setText(new File(parent, myName.getText().trim()).getPath());
      step.actionPerformed(null);
    }
    super.doOKAction();
  }
}
