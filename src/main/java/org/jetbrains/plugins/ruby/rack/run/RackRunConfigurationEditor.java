package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.Functions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

public class RackRunConfigurationEditor extends SettingsEditor<RackRunConfiguration> implements RackRunConfigurationParams, PanelWithAnchor {

  public static final String DEVELOPMENT = "development";
  private JPanel generatedPanel1;
  private com.intellij.openapi.ui.LabeledComponent myServerComponent;
  private com.intellij.openapi.ui.LabeledComponent myPort;
  private com.intellij.openapi.ui.LabeledComponent myIPAddr;
  private com.intellij.openapi.ui.LabeledComponent myEnvironment;
  private JBCheckBox myRunBrowserCheckBox;
  private JTextField myUrlTextField;
  private JPanel myCommonOptionsPanel;
  private JCheckBox myStartJavaScriptDebugger;
  private com.intellij.openapi.ui.LabeledComponent<TextFieldWithBrowseButton> myRackConfig;
  private TextFieldWithBrowseButton myRackupScriptLocation;
  private JTextField myIPAddrField;
  private JTextField myPortField;
  private JComboBox<String> myServerComboBox;
  private JTextField myEnvironmentField;
  private final RubyCommonRunParamsEditor myCommonEditor;
  private JComponent anchor;
  private final Project myProject;

  public RackRunConfigurationEditor(Project project, RackRunConfiguration configuration) {
    myProject = project;
    $$$setupUI$$$();

    myCommonEditor = new RubyCommonRunParamsEditor(configuration);
    myCommonOptionsPanel.add(myCommonEditor.getMainPanel(), BorderLayout.CENTER);
    myCommonEditor.setWorkDirVisible(false);
    initComponents();
    setAnchor(myCommonEditor.getAnchor());
  }

  private void initComponents() {
    myRunBrowserCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        myUrlTextField.setEnabled(myRunBrowserCheckBox.isSelected());
        myStartJavaScriptDebugger.setEnabled(myRunBrowserCheckBox.isSelected());
      }
    });

    myPortField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        updatePort();
      }
    });

    myIPAddrField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        updateHost();
      }
    });

    myUrlTextField.setText(getDefaultUrl());
    myServerComboBox.setModel(new DefaultComboBoxModel<String>(RackUtil.getSupportedServers()));

    myEnvironmentField.setText(DEVELOPMENT);
    myServerComboBox.setSelectedItem("Default");
    myServerComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        myIPAddr.setEnabled(true);
      }
    });
  }

  private void updateHost() {
    String url = myUrlTextField.getText();
    int index = url.lastIndexOf(':');
    if (index != -1) {
      myUrlTextField.setText("http://" + myIPAddrField.getText().trim() + url.substring(index));
    }
  }

  private void updatePort() {
    String url = myUrlTextField.getText();
    int index = url.lastIndexOf(':');
    if (index != -1) {
      // skip the old port digits, keep whatever path follows them
      int i;
      for (i = index + 1; i < url.length() && Character.isDigit(url.charAt(i)); i++);
      String route = i < url.length() ? url.substring(i) : "";
      myUrlTextField.setText(url.substring(0, index) + ":" + myPortField.getText().trim() + route);
    }
  }

  private String getDefaultUrl() {
    return "http://" + myIPAddrField.getText().trim() + ":" + myPortField.getText().trim();
  }

  private void createUIComponents() {
    myRackConfig = createRackupComponent();
    myServerComponent = createServersComponent();
    myEnvironment = createEnvironmentsComponent();
    myPort = createPortComponent();
    myIPAddr = createIPAddrComponent();
  }

  private com.intellij.openapi.ui.LabeledComponent createEnvironmentsComponent() {
    myEnvironmentField = new JTextField();
    LabeledComponent<JTextField> myComponent = new LabeledComponent<JTextField>();
    myComponent.setComponent(myEnvironmentField);
    myComponent.setText(DEVELOPMENT);
    return myComponent;
  }

  private com.intellij.openapi.ui.LabeledComponent createIPAddrComponent() {
    myIPAddrField = new JTextField();
    LabeledComponent<JTextField> myComponent = new LabeledComponent<JTextField>();
    myComponent.setComponent(myIPAddrField);
    myComponent.setText(RBundle.message("run.configuration.server.dialog.ip"));
    myComponent.setLabelLocation(BorderLayout.WEST);
    return myComponent;
  }

  private com.intellij.openapi.ui.LabeledComponent createPortComponent() {
    myPortField = new JTextField();
    LabeledComponent<JTextField> myComponent = new LabeledComponent<JTextField>();
    myComponent.setComponent(myPortField);
    myComponent.setLabelLocation(BorderLayout.WEST);
    myComponent.setText(RBundle.message("run.configuration.server.dialog.port"));
    return myComponent;
  }

  private com.intellij.openapi.ui.LabeledComponent createServersComponent() {
    myServerComboBox = new ComboBox<String>();
    myServerComboBox.setRenderer(SimpleListCellRenderer.create("", Functions.<String>id()));
    LabeledComponent<JComboBox> myComponent = new LabeledComponent<JComboBox>();
    myComponent.setComponent(myServerComboBox);
    myComponent.setText(RBundle.message("run.configuration.server.dialog.server"));
    myComponent.setLabelLocation(BorderLayout.WEST);
    return myComponent;
  }

  protected com.intellij.openapi.ui.LabeledComponent<TextFieldWithBrowseButton> createRackupComponent() {
    final String title = RBundle.message("run.configuration.rack.select.rackup.path");
    myRackupScriptLocation = new TextFieldWithBrowseButton();
    RunConfigurationUIUtil.addFileChooser(title, myRackupScriptLocation, myProject);
    myRackupScriptLocation.setText(getRackupConfig());
    return LabeledComponent.create(myRackupScriptLocation, RBundle.message("run.configuration.rack.select.rackup.path"));
  }

  @NotNull
  public String getHost() {
    return myIPAddrField.getText().trim();
  }

  public void setHost(String ip) {
    myIPAddrField.setText(ip);
  }

  public String getPort() {
    return myPortField.getText().trim();
  }

  public void setPort(String port) {
    myPortField.setText(port);
  }

  @NotNull
  public String getServer() {
    return (String)myServerComboBox.getSelectedItem();
  }

  public void setServer(@NotNull String type) {
    myServerComboBox.setSelectedItem(type);
  }

  @Nullable
  public String getBrowserUrl() {
    return myRunBrowserCheckBox.isSelected() ? myUrlTextField.getText() : null;
  }

  public void setBrowserUrl(String url) {
    if (url != null) {
      myRunBrowserCheckBox.setSelected(true);
      myUrlTextField.setText(url);
      myStartJavaScriptDebugger.setEnabled(true);
    }
    else {
      myRunBrowserCheckBox.setSelected(false);
      myUrlTextField.setText(getDefaultUrl());
      myStartJavaScriptDebugger.setEnabled(false);
    }
    myUrlTextField.setEnabled(myRunBrowserCheckBox.isSelected());
  }

  public boolean isLaunchJavascriptDebugger() {
    return myStartJavaScriptDebugger.isEnabled() && myStartJavaScriptDebugger.isSelected();
  }

  public void setLaunchJavascriptDebugger(boolean launch) {
    myStartJavaScriptDebugger.setSelected(launch);
  }

  public String getRackupConfig() {
    return FileUtil.toSystemIndependentName(myRackupScriptLocation.getText().trim());
  }

  public void setConfig(String location) {
    myRackupScriptLocation.setText(location);
  }

  public JComponent getPanel() {
    return generatedPanel1;
  }

  @Override
  public void resetEditorFrom(@NotNull RackRunConfiguration config) {
    RackRunConfiguration.copyParams(config, this);
    myCommonEditor.resetEditorFrom(config);
  }

  @Override
  public void applyEditorTo(@NotNull RackRunConfiguration config) {
    RackRunConfiguration.copyParams(this, config);
    myCommonEditor.applyEditorTo(config);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return this.generatedPanel1;
  }

  public JComponent getAnchor() {
    return anchor;
  }

  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    myIPAddr.setAnchor(anchor);
    myPort.setAnchor(anchor);
    myRackConfig.setAnchor(anchor);
    myEnvironment.setAnchor(anchor);
    myServerComponent.setAnchor(anchor);
    myRunBrowserCheckBox.setAnchor(anchor);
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
    generatedPanel1 = new JPanel();
    generatedPanel1.setLayout(new GridLayoutManager(9, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myServerComponent.setLabelLocation(BorderLayout.WEST);
    myServerComponent.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.server.dialog.server"));
    generatedPanel1.add(myServerComponent, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                                                               GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                                                GridConstraints.SIZEPOLICY_CAN_GROW,
                                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                               null, null, null));
    myIPAddr.setLabelLocation(BorderLayout.WEST);
    myIPAddr.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.server.dialog.ip"));
    generatedPanel1.add(myIPAddr, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null,
                                                      null));
    myRunBrowserCheckBox = new JBCheckBox();
    myRunBrowserCheckBox.setText("Run browser");
    generatedPanel1.add(myRunBrowserCheckBox, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  GridConstraints.SIZEPOLICY_FIXED,
                                                                  null, null, null));
    myPort.setLabelLocation(BorderLayout.WEST);
    myPort.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.server.dialog.port"));
    generatedPanel1.add(myPort, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null,
                                                    null));
    myStartJavaScriptDebugger = new JCheckBox();
    myStartJavaScriptDebugger.setMargin(new Insets(0, 0, 0, 1));
    myStartJavaScriptDebugger.setText("Start JavaScript debugger automatically when debugging");
    generatedPanel1.add(myStartJavaScriptDebugger, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                                                                       GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                                                  GridConstraints.SIZEPOLICY_CAN_GROW |
                                                                                                  GridConstraints.SIZEPOLICY_WANT_GROW,
                                                                       GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myUrlTextField = new JTextField();
    myUrlTextField.setEnabled(false);
    generatedPanel1.add(myUrlTextField, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                            GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    final JSeparator separator1 = new JSeparator();
    generatedPanel1.add(separator1, new GridConstraints(7, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                        GridConstraints.SIZEPOLICY_FIXED,
                                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                        GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myCommonOptionsPanel = new JPanel();
    myCommonOptionsPanel.setLayout(new BorderLayout(0, 0));
    generatedPanel1.add(myCommonOptionsPanel, new GridConstraints(8, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  null, null, null));
    final JSeparator separator2 = new JSeparator();
    generatedPanel1.add(separator2, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                        GridConstraints.SIZEPOLICY_FIXED,
                                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                        GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myRackConfig.setLabelLocation(BorderLayout.WEST);
    myRackConfig.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.rack.config.path"));
    generatedPanel1.add(myRackConfig, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                          GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                                                GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                          null, null));
    final ButtonGroup buttonGroup;
    buttonGroup = new ButtonGroup();
    final ButtonGroup buttonGroup1;
    buttonGroup1 = new ButtonGroup();
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return generatedPanel1;
  }
}
