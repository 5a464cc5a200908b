// Stand-in for the host platform's com.intellij.ide.util.projectWizard.ProjectSettingsStepBase.
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.io.File;

/** The new project dialog's page for one generator: the location field, the generator's form, and "Create". */
public class ProjectSettingsStepBase<T> extends AnAction {
  protected final DirectoryProjectGenerator<T> myProjectGenerator;
  protected final AbstractNewProjectStep.AbstractCallback<T> myCallback;
  protected final TextFieldWithBrowseButton myLocationField = new TextFieldWithBrowseButton();
  private final JLabel myErrorLabel = new JLabel();
  private NotNullLazyValue<ProjectGeneratorPeer<T>> myLazyPeer;

  public ProjectSettingsStepBase(DirectoryProjectGenerator<T> projectGenerator, AbstractNewProjectStep.AbstractCallback<T> callback) {
    super(projectGenerator.getName(), projectGenerator.getDescription(), projectGenerator.getLogo());
    myProjectGenerator = projectGenerator;
    myCallback = callback;
    // The default is always "untitled" under the base folder, even if that exists; the platform
    // picks the next free name, such as untitled1.
    myLocationField.setText(ProjectUtil.getBaseDir() + File.separator + "untitled");
  }

  protected NotNullLazyValue<ProjectGeneratorPeer<T>> createLazyPeer() {
    return NotNullLazyValue.createValue(myProjectGenerator::createPeer);
  }

  public ProjectGeneratorPeer<T> getPeer() {
    if (myLazyPeer == null) myLazyPeer = createLazyPeer();
    return myLazyPeer.getValue();
  }

  public DirectoryProjectGenerator<T> getProjectGenerator() {
    return myProjectGenerator;
  }

  public String getProjectLocation() {
    return myLocationField.getText();
  }

  /** The page: the location field over the generator's form, with the error line under them. */
  public JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(myLocationField, BorderLayout.NORTH);
    JComponent form = getPeer().getComponent(myLocationField, this::checkValid);
    if (form != null) panel.add(form, BorderLayout.CENTER);
    panel.add(myErrorLabel, BorderLayout.SOUTH);
    return panel;
  }

  public void onPanelSelected() {
    checkValid();
  }

  /** True when the location and the generator's settings are valid; shows what is wrong otherwise. */
  public boolean checkValid() {
    String location = myLocationField.getText().trim();
    if (location.isEmpty()) {
      myErrorLabel.setText("Enter the project's location");
      return false;
    }
    ValidationInfo info = getPeer().validate();
    myErrorLabel.setText(info == null ? "" : info.message);
    return info == null;
  }

  /** "Create": hands this page and its peer to the callback when the input is valid. */
  @Override
  public void actionPerformed(AnActionEvent e) {
    if (!checkValid()) {
      System.out.println("[new project] " + myProjectGenerator.getName() + ": " + myErrorLabel.getText());
      return;
    }
    myCallback.consume(this, getPeer());
  }
}
