/*
 * Swing settings editor for the Ruby script run configuration, offering a script path field with a
 * file chooser, a raw editor for script arguments, and the shared Ruby run options below a
 * separator. The constructor first builds and lays out the components, then creates the common
 * editor and places it in the options panel, then wires the file chooser and aligns labels. Reset
 * and apply copy the script values through this class's own getters and setters, since the editor
 * itself implements the params interface, and then delegate the rest to the common editor.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript;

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
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationWithScriptPath;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.support.ConfigurationUIUtil;

public class RubyRunConfigurationEditor extends SettingsEditor<RubyRunConfiguration> implements RubyRunConfigurationParams, PanelWithAnchor {
    protected JPanel generatedPanel;
    protected TextFieldWithBrowseButton scriptPathTextField;
    protected LabeledComponent scriptComponent;
    /**
     * Component that the labels of every section align to; it is shared with the common editor.
     */
    private JComponent anchor;
    private RawCommandLineEditor scriptArgsEditor;
    protected LabeledComponent scriptArgsComponent;
    private JPanel myCommonOptionsPanel;
    private final Project myProject;
    private final RubyCommonRunParamsEditor myCommonEditor;

    public RubyRunConfigurationEditor(final Project project, RubyRunConfiguration configuration) {
        myProject = project;
        // Must run before the common editor is added, because it creates myCommonOptionsPanel;
        // adding to it earlier would fail with a null reference.
        $$$setupUI$$$();
        myCommonEditor = new RubyCommonRunParamsEditor(configuration);
        myCommonOptionsPanel.add(myCommonEditor.getMainPanel(), BorderLayout.CENTER);
        initComponents();
        // Adopts the common editor's anchor so the script labels line up with the common option
        // labels.
        setAnchor(myCommonEditor.getAnchor());
    }

    protected void resetEditorFrom(@NotNull final RubyRunConfiguration config) {
        // Reads the script values from the configuration into this editor via setScriptPath and
        // setScriptArgs; the common editor then loads its own fields.
        AbstractRubyRunConfigurationWithScriptPath.copyParams(config, this);
        myCommonEditor.resetEditorFrom(config);
    }

    protected void applyEditorTo(@NotNull final RubyRunConfiguration config) throws ConfigurationException {
        // The reverse copy: this editor's getters supply the values written into the
        // configuration.
        AbstractRubyRunConfigurationWithScriptPath.copyParams(this, config);
        myCommonEditor.applyEditorTo(config);
    }

    @NotNull
    protected JComponent createEditor() { return generatedPanel; }

    protected void initComponents(){
        final String title = RBundle.message("run.configuration.messages.select.ruby.script.path");
        ConfigurationUIUtil.addFileChooser(title, scriptPathTextField, myProject);
    }

    protected LabeledComponent createScriptArgsComponent() {
        final String dialogCaption = RBundle.message("run.configuration.messages.edit.script.args");
        final String text = RBundle.message("run.configuration.messages.script.args");
        Ref<RawCommandLineEditor> scriptArgsEditorWrapper = new Ref<RawCommandLineEditor>();
        // The helper returns the labeled wrapper and passes the inner editor back through the Ref,
        // which serves as an out parameter.
        LabeledComponent<RawCommandLineEditor> myComponent = RunConfigurationUIUtil.createRawEditorComponent(scriptArgsEditorWrapper, dialogCaption, text);
        scriptArgsEditor = scriptArgsEditorWrapper.get();
        return myComponent;
    }

    private void createUIComponents() {
      // Runs at the start of UI setup so both labeled components exist before the layout adds them
      // to the grid.
      scriptArgsComponent = createScriptArgsComponent();

        Ref<TextFieldWithBrowseButton> scriptTextFieldWrapper = new Ref<TextFieldWithBrowseButton>();
        scriptComponent = RunConfigurationUIUtil.createScriptPathComponent(scriptTextFieldWrapper, RBundle.message("run.configuration.messages.script.path"));
        scriptPathTextField = scriptTextFieldWrapper.get();
    }

    public String getScriptPath() {
        // Trims and normalizes separators to forward slashes, so a typed value of " C:\dir\app.rb
        // " is stored as "C:/dir/app.rb".
        return FileUtil.toSystemIndependentName(scriptPathTextField.getText().trim());
    }

    public String getScriptArgs() {
        return scriptArgsEditor.getText().trim();
    }

    public void setScriptPath(final String value) {
        // A null value is shown as an empty field; separators are converted to the platform's form
        // for display.
        scriptPathTextField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(value)));
    }

    public void setScriptArgs(final String value) {
        scriptArgsEditor.setText(value);
    }

    public JComponent getAnchor() {
      return anchor;
    }

    public void setAnchor(final JComponent anchor) {
      this.anchor = anchor;
      // Pushes the anchor to both script rows and to the common editor so every label column has
      // the same width.
      scriptArgsComponent.setAnchor(anchor);
      scriptComponent.setAnchor(anchor);
      myCommonEditor.setAnchor(anchor);
    }

    private void $$$setupUI$$$() {
        createUIComponents();
        final JPanel rootPanel;
        rootPanel = new JPanel();
        generatedPanel = rootPanel;
        // Four rows in one column: row 0 script path, row 1 script arguments, row 2 separator, row
        // 3 common options.
        rootPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final LabeledComponent scriptPathLabeled;
        scriptPathLabeled = scriptComponent;
        scriptPathLabeled.setLabelLocation("West");
        // Overwrites the label text with the same bundle key that createUIComponents already used,
        // with the label placed to the left of the field.
        scriptPathLabeled.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.messages.script.path"));
        rootPanel.add(scriptPathLabeled, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final LabeledComponent scriptArgsLabeled;
        scriptArgsLabeled = scriptArgsComponent;
        scriptArgsLabeled.setLabelLocation("West");
        scriptArgsLabeled.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.messages.script.args"));
        rootPanel.add(scriptArgsLabeled, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel commonOptionsPanel;
        commonOptionsPanel = new JPanel();
        myCommonOptionsPanel = commonOptionsPanel;
        commonOptionsPanel.setLayout(new BorderLayout(0, 0));
        // The common options panel sits in the last row and may grow in both directions to take
        // the remaining space.
        rootPanel.add(commonOptionsPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JSeparator separator;
        separator = new JSeparator();
        // The separator is fixed vertically and only stretches horizontally between the script
        // rows and the common options.
        rootPanel.add(separator, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        new ButtonGroup();
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel that createEditor hands to the settings framework.
        return generatedPanel;
    }
}
