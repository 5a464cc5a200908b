package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.support.ConfigurationUIUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class SporkServerRunConfigurationEditor extends SettingsEditor<SporkServerRunConfiguration>
        implements SporkServerRunConfigurationParams, PanelWithAnchor {
    protected JPanel myContentPane;
    protected /*NotNull*/ TextFieldWithBrowseButton myServerScriptPathTextField;
    protected LabeledComponent myServerScriptComponent;
    private JComponent anchor;
    private /*NotNull*/ RawCommandLineEditor myServerArgsEditor;
    protected LabeledComponent myServerArgsComponent;
    private JPanel myCommonOptionsPanel;
    private JRadioButton myAttachTestUnitCB;
    private JRadioButton myAttachRSpecCB;
    private JRadioButton myAttachCucumberSpecCB;
    private JBLabel myTestFrameworkJBLabel;
    private final Project myProject;
    private final RubyCommonRunParamsEditor myCommonEditor;

    public SporkServerRunConfigurationEditor(Project project, final SporkServerRunConfiguration configuration) {
        this.myProject = project;
        $$$setupUI$$$();

        myCommonEditor = new RubyCommonRunParamsEditor(configuration);
        myCommonOptionsPanel.add(myCommonEditor.getMainPanel(), BorderLayout.CENTER);

        initComponents();
        setAnchor(myCommonEditor.getAnchor());
    }

    protected void resetEditorFrom(@NotNull SporkServerRunConfiguration config) {
        SporkServerRunConfiguration.copyParams(config, this);
        myCommonEditor.resetEditorFrom(config);
    }

    protected void applyEditorTo(@NotNull SporkServerRunConfiguration config) throws ConfigurationException {
        SporkServerRunConfiguration.copyParams(this, config);
        myCommonEditor.applyEditorTo(config);
    }

    @NotNull
    protected JComponent createEditor() {
        return myContentPane;
    }

    protected void initComponents() {
        String title = RBundle.message("spork.server.run.configuration.messages.select.ruby.script.path");
        ConfigurationUIUtil.addFileChooser(title, myServerScriptPathTextField, myProject);
    }

    protected LabeledComponent createScriptArgsComponent() {
        String dialogCaption = RBundle.message("spork.server.run.configuration.messages.edit.script.args");
        String text = RBundle.message("spork.server.run.configuration.messages.script.args");
        Ref<RawCommandLineEditor> scriptArgsEditorWrapper = new Ref<RawCommandLineEditor>();

        LabeledComponent<RawCommandLineEditor> myComponent = RunConfigurationUIUtil.createRawEditorComponent(scriptArgsEditorWrapper,
                dialogCaption, text);
        myServerArgsEditor = scriptArgsEditorWrapper.get();
        return myComponent;
    }

    private void createUIComponents() {
        myServerArgsComponent = createScriptArgsComponent();

        Ref<TextFieldWithBrowseButton> scriptTextFieldWrapper = new Ref<TextFieldWithBrowseButton>();
        myServerScriptComponent = RunConfigurationUIUtil.createScriptPathComponent(scriptTextFieldWrapper,
                RBundle.message("spork.server.run.configuration.messages.script.path"));
        myServerScriptPathTextField = scriptTextFieldWrapper.get();
    }

    public String getScriptPath() {
        return FileUtil.toSystemIndependentName(myServerScriptPathTextField.getText().trim());
    }

    public String getScriptArgs() {
        return myServerArgsEditor.getText().trim();
    }

    public void setScriptPath(String value) {
        myServerScriptPathTextField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(value)));
    }

    public void setScriptArgs(String value) {
        myServerArgsEditor.setText(value);
    }

    public SupportedTestFramework getTestFramework() {
        if (myAttachTestUnitCB.isSelected()) return SupportedTestFramework.TEST_UNIT;
        if (myAttachCucumberSpecCB.isSelected()) return SupportedTestFramework.CUCUMBER;
        if (myAttachRSpecCB.isSelected()) return SupportedTestFramework.RSPEC;
        return SupportedTestFramework.RSPEC;
    }

    public void setTestFramework(@NotNull SupportedTestFramework framework) {
        if(":test_spec".equals(framework.getFrameworkId())){
            return;
        }
        switch (framework) {
            case TEST_UNIT:
                myAttachTestUnitCB.setSelected(true);
                break;
            case RSPEC:
                myAttachRSpecCB.setSelected(true);
                break;
            case CUCUMBER:
                myAttachCucumberSpecCB.setSelected(true);
                break;
            default:
                throw new IllegalArgumentException("Unexpected option: " + framework.toString());

        }
    }

    public JComponent getAnchor() {
        return anchor;
    }

    public void setAnchor(JComponent anchor) {
        this.anchor = anchor;
        myServerArgsComponent.setAnchor(anchor);
        myServerScriptComponent.setAnchor(anchor);
        myCommonEditor.setAnchor(anchor);
        myTestFrameworkJBLabel.setAnchor(anchor);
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
        myContentPane = new JPanel();
        myContentPane.setLayout(new GridLayoutManager(8, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myTestFrameworkJBLabel = new JBLabel();
        this.$$$loadLabelText$$$(myTestFrameworkJBLabel, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.configuration.settings.framework"));
        myContentPane.add(myTestFrameworkJBLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myAttachCucumberSpecCB = new JRadioButton();
        this.$$$loadButtonText$$$(myAttachCucumberSpecCB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.cucumber"));
        myContentPane.add(myAttachCucumberSpecCB, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myAttachRSpecCB = new JRadioButton();
        this.$$$loadButtonText$$$(myAttachRSpecCB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.rspec"));
        myContentPane.add(myAttachRSpecCB, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myAttachTestUnitCB = new JRadioButton();
        this.$$$loadButtonText$$$(myAttachTestUnitCB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.run.settings.testunit"));
        myContentPane.add(myAttachTestUnitCB, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myServerScriptComponent.setLabelLocation("West");
        myServerScriptComponent.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.server.run.configuration.messages.script.path"));
        myContentPane.add(myServerScriptComponent, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myServerArgsComponent.setLabelLocation("West");
        myServerArgsComponent.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("spork.server.run.configuration.messages.script.args"));
        myContentPane.add(myServerArgsComponent, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JSeparator separator1 = new JSeparator();
        myContentPane.add(separator1, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myCommonOptionsPanel = new JPanel();
        myCommonOptionsPanel.setLayout(new BorderLayout(0, 0));
        myContentPane.add(myCommonOptionsPanel, new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer1 = new Spacer();
        myContentPane.add(spacer1, new GridConstraints(7, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(myAttachTestUnitCB);
        buttonGroup.add(myAttachCucumberSpecCB);
        buttonGroup.add(myAttachRSpecCB);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return myContentPane;
    }

    /**
     * @noinspection ALL
     */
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

    /**
     * @noinspection ALL
     */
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
