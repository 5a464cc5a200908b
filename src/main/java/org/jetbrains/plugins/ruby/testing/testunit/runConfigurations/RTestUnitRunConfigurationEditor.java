package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.EnumComboBoxModel;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

/**
 * @see org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RTestUnitRunConfigurationParams
 *
 */
public class RTestUnitRunConfigurationEditor extends SettingsEditor<RTestUnitRunConfiguration> implements RTestUnitRunConfigurationParams, PanelWithAnchor {
  private JPanel myConfigurationPanel;
  private JRadioButton myAllInFolderRB;
  private JRadioButton myTestMethodRB;
  private JRadioButton myTestScriptRB;
  private JBLabel myTestTypeComponent;
  private LabeledComponent myTestMethodComponent;
  private LabeledComponent myTestFolderComponent;
  private LabeledComponent myTestScriptComponent;
  private LabeledComponent myTestFileMaskComponent;
  private JComponent anchor;
  private JPanel myCommonOptionsPanel;
  private LabeledComponent myRunnerOptionsComponent;

  private LabeledComponent myPreloadServerComponent;
  private JComboBox myPreloadServer;

  private TextFieldWithBrowseButton myTestFolderTextField;
  private TextFieldWithBrowseButton myTestScriptTextField;
  private JTextField myTestMethodTextField;
  private JTextField myTestFileMaskTextField;
  private RawCommandLineEditor myRunnerOptionsTextField;

  private final Project myProject;

  private final RubyCommonRunParamsEditor myCommonEditor;

  public RTestUnitRunConfigurationEditor(Project project, final RTestUnitRunConfiguration configuration) {
    myProject = project;

    $$$setupUI$$$();

    myCommonEditor = new RubyCommonRunParamsEditor(configuration);

    myCommonOptionsPanel.add(myCommonEditor.getMainPanel(), BorderLayout.CENTER);

    initComponents();

    setAnchor(myCommonEditor.getAnchor());
  }

  private void initComponents() {
    String title = RBundle.message("run.configuration.messages.select.folder.path");
    RunConfigurationUIUtil.addFolderChooser(title, myTestFolderTextField, myProject);
    title = RBundle.message("run.configuration.messages.select.ruby.script.path");
    RunConfigurationUIUtil.addFileChooser(title, myTestScriptTextField, myProject);

    ActionListener testTypeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setTestType(getTestType());
      }
    };

    myAllInFolderRB.addActionListener(testTypeListener);
    myTestScriptRB.addActionListener(testTypeListener);
    myTestMethodRB.addActionListener(testTypeListener);

    //preload server combo
    myPreloadServer.setModel(new EnumComboBoxModel<PreLoadUtil.PreLoadServer>(PreLoadUtil.PreLoadServer.class));
  }

  private LabeledComponent createTestMethodComponent() {
    myTestMethodTextField = new JTextField();
    LabeledComponent<JTextField> myComponent = new LabeledComponent<JTextField>();
    myComponent.setComponent(myTestMethodTextField);
    myComponent.setText(RBundle.message("run.configuration.tests.messages.method.name"));
    return myComponent;
  }

  private void createUIComponents() {
    myTestMethodComponent = createTestMethodComponent();

    Ref<TextFieldWithBrowseButton> testsFolderTextFieldWrapper = new Ref<TextFieldWithBrowseButton>();
    myTestFolderComponent = RunConfigurationUIUtil.createTestFolderComponent(testsFolderTextFieldWrapper);
    myTestFolderTextField = testsFolderTextFieldWrapper.get();

    Ref<TextFieldWithBrowseButton> testScriptTextFieldWrapper = new Ref<TextFieldWithBrowseButton>();
    myTestScriptComponent =
      RunConfigurationUIUtil.createScriptPathComponent(testScriptTextFieldWrapper, RBundle.message("run.configuration.messages.script.path"));
    myTestScriptTextField = testScriptTextFieldWrapper.get();

    Ref<JTextField> testFileMaskTextFieldWrapper = new Ref<JTextField>();
    String text = RBundle.message("run.configuration.tests.dialog.components.search.mask");
    myTestFileMaskComponent = RunConfigurationUIUtil.createTextFieldLabeledComponent(testFileMaskTextFieldWrapper, text);
    myTestFileMaskTextField = testFileMaskTextFieldWrapper.get();

    Ref<RawCommandLineEditor> runnerOptionsTextFieldWrapper = new Ref<RawCommandLineEditor>();
    myRunnerOptionsComponent = RunConfigurationUIUtil.createRawEditorComponent(runnerOptionsTextFieldWrapper,
                                                                               RBundle.message(
                                                                                 "run.configuration.tests.runner.options.editor.title"),
                                                                               RBundle.message(
                                                                                 "run.configuration.tests.runner.options"));
    myRunnerOptionsTextField = runnerOptionsTextFieldWrapper.get();

    //preload server combo
    myPreloadServer = new ComboBox();
    myPreloadServerComponent = LabeledComponent.create(myPreloadServer, RBundle.message("preload.use.server"));
  }

  protected void resetEditorFrom(@NotNull final RTestUnitRunConfiguration config) {
    RTestUnitRunConfiguration.copyParams(config, this);
    myCommonEditor.resetEditorFrom(config);
  }

  protected void applyEditorTo(@NotNull final RTestUnitRunConfiguration config) throws ConfigurationException {
    RTestUnitRunConfiguration.copyParams(this, config);
    myCommonEditor.applyEditorTo(config);
  }

  @NotNull
  protected JComponent createEditor() {
    return myConfigurationPanel;
  }

  public JComponent getPanel() {
    return myConfigurationPanel;
  }

  public String getPath() {
    return FileUtil.toSystemIndependentName(myTestFolderTextField.getText().trim());
  }

  public String getTestsFolderPath() {
    return FileUtil.toSystemIndependentName(myTestFolderTextField.getText().trim());
  }

  public String getTestScriptPath() {
    return FileUtil.toSystemIndependentName(myTestScriptTextField.getText().trim());
  }

  public String getTestFileMask() {
    return myTestFileMaskTextField.getText();
  }

  public String getRunnerOptions() {
    return myRunnerOptionsTextField.getText();
  }

  public String getTestMethodFilter() {
    return myTestMethodTextField.getText().trim();
  }

  public void setPath(String value) {
    myTestFolderTextField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(value)));
  }

  public void setTestsFolderPath(String path) {
    myTestFolderTextField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(path)));
  }

  public void setTestScriptPath(String path) {
    myTestScriptTextField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(path)));
  }

  public void setTestFileMask(String name) {
    myTestFileMaskTextField.setText(StringUtil.notNullize(name));
  }

  public void setRunnerOptions(String runnerOptions) {
    myRunnerOptionsTextField.setText(StringUtil.notNullize(runnerOptions));
  }

  public void setTestMethodFilter(String name) {
    myTestMethodTextField.setText(StringUtil.notNullize(name));
  }

  public TestType getTestType() {
    if (myAllInFolderRB.isSelected()) {
      return TestType.ALL_IN_FOLDER;
    }
    else if (myTestScriptRB.isSelected()) {
      return TestType.TEST_SCRIPT;
    }
    else {
      return TestType.TEST_METHOD;
    }
  }

  public void setTestType(@NotNull final TestType testType) {
    clearTestTypeSettings(testType);

    myTestScriptComponent.setEnabled(true);

    switch (testType) {
      case ALL_IN_FOLDER:
        myAllInFolderRB.setSelected(true);
        myTestFolderComponent.setEnabled(true);
        myTestFileMaskComponent.setEnabled(true);

        myTestScriptComponent.setEnabled(false);
        myTestMethodComponent.setEnabled(false);
        break;
      case TEST_SCRIPT:
        myTestScriptRB.setSelected(true);
        myTestScriptComponent.setEnabled(true);

        myTestFolderComponent.setEnabled(false);
        myTestFileMaskComponent.setEnabled(false);

        myTestMethodComponent.setEnabled(false);
        break;
      case TEST_METHOD:
        myTestMethodRB.setSelected(true);
        myTestMethodComponent.setEnabled(true);
        myTestScriptComponent.setEnabled(true);

        myTestFolderComponent.setEnabled(false);
        myTestFileMaskComponent.setEnabled(false);

        break;

    }
  }

  @NotNull
  public PreLoadUtil.PreLoadServer getPreloadServer() {
    return (PreLoadUtil.PreLoadServer) myPreloadServer.getSelectedItem();
  }

  public void setPreloadServer(@NotNull final PreLoadUtil.PreLoadServer server) {
    myPreloadServer.setSelectedItem(server);
  }

  private void clearTestTypeSettings(TestType newTestType) {
    if (newTestType == TestType.ALL_IN_FOLDER) {
      setTestScriptPath("");
      setTestFileMask(RTestUnitRunConfiguration.DEFAULT_TESTS_SEARCH_MASK);
    }
    else {
      setTestsFolderPath("");
      setTestFileMask("");
    }

    setTestMethodFilter("");
  }

  public JComponent getAnchor() {
    return anchor;
  }

  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    myTestMethodComponent.setAnchor(anchor);
    myTestTypeComponent.setAnchor(anchor);
    myCommonEditor.setAnchor(anchor);

    myTestFileMaskComponent.setAnchor(anchor);
    myTestFolderComponent.setAnchor(anchor);
    myTestScriptComponent.setAnchor(anchor);
    myRunnerOptionsComponent.setAnchor(anchor);

    myPreloadServerComponent.setAnchor(anchor);
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myConfigurationPanel = new JPanel();
    myConfigurationPanel.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myConfigurationPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                         null, null, null));
    myAllInFolderRB = new JRadioButton();
    this.$$$loadButtonText$$$(myAllInFolderRB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString(
      "run.configuration.tests.dialog.rb.allInFolder"));
    panel1.add(myAllInFolderRB, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                    GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myTestTypeComponent = new JBLabel();
    this.$$$loadLabelText$$$(myTestTypeComponent, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString(
      "run.configuration.test.form.testtype.title"));
    panel1.add(myTestTypeComponent, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                        GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                        null));
    myTestScriptRB = new JRadioButton();
    this.$$$loadButtonText$$$(myTestScriptRB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString(
      "run.configuration.tests.dialog.rb.file"));
    panel1.add(myTestScriptRB, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myTestMethodRB = new JRadioButton();
    this.$$$loadButtonText$$$(myTestMethodRB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString(
      "run.configuration.tests.dialog.rb.method"));
    panel1.add(myTestMethodRB, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                            GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, 1, null, null,
                                            null));
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel2.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myConfigurationPanel.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                         null, null, null));
    final LabeledComponent component1 = myTestMethodComponent;
    component1.setLabelLocation(BorderLayout.WEST);
    component1.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString(
      "run.configuration.tests.dialog.components.method"));
    panel2.add(component1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                               null, null, null));
    final LabeledComponent component2 = myTestFolderComponent;
    component2.setLabelLocation(BorderLayout.WEST);
    component2.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString(
      "run.configuration.tests.dialog.components.folder"));
    panel2.add(component2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                               null, null, null));
    final LabeledComponent component3 = myTestScriptComponent;
    component3.setLabelLocation(BorderLayout.WEST);
    component3.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString(
      "run.configuration.tests.dialog.components.file"));
    panel2.add(component3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                               null, null, null));
    final LabeledComponent component4 = myTestFileMaskComponent;
    component4.setLabelLocation(BorderLayout.WEST);
    component4.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString(
      "run.configuration.tests.dialog.components.search.mask"));
    panel2.add(component4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                               null, null, null));
    myCommonOptionsPanel = new JPanel();
    myCommonOptionsPanel.setLayout(new BorderLayout(0, 0));
    myConfigurationPanel.add(myCommonOptionsPanel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                                                                       GridConstraints.FILL_BOTH,
                                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                       null, null, null));
    final JSeparator separator1 = new JSeparator();
    myConfigurationPanel.add(separator1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                                                             GridConstraints.FILL_HORIZONTAL,
                                                             GridConstraints.SIZEPOLICY_FIXED,
                                                             GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW
                                                             | GridConstraints.SIZEPOLICY_CAN_SHRINK, null,
                                                             null, null));
    final LabeledComponent component5 = myRunnerOptionsComponent;
    component5.setLabelLocation(BorderLayout.WEST);
    component5.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.tests.runner.options"));
    component5.setToolTipText("");
    myConfigurationPanel.add(component5, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                             GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                             GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                             null, null, null));
    final LabeledComponent component6 = myPreloadServerComponent;
    component6.setLabelLocation(BorderLayout.WEST);
    component6.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("preload.use.server"));
    myConfigurationPanel.add(component6, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                             GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                             GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                             null, null, null));
    final ButtonGroup buttonGroup1 = new ButtonGroup();
    buttonGroup1.add(myAllInFolderRB);
    buttonGroup1.add(myTestScriptRB);
    buttonGroup1.add(myTestMethodRB);
    final ButtonGroup buttonGroup2 = new ButtonGroup();
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myConfigurationPanel;
  }

  private void $$$loadLabelText$$$(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  private void $$$loadButtonText$$$(AbstractButton component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
