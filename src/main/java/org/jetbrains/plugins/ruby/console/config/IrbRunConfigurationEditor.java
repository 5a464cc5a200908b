/*
 * Builds the settings form for an IRB run configuration: a script path field, a script arguments
 * editor, a separator and the shared Ruby options panel, laid out in one grid. The form itself
 * implements IrbRunConfigurationParams, so resetEditorFrom and applyEditorTo move values between
 * form and configuration through AbstractRubyRunConfigurationWithScriptPath.copyParams and this
 * class's getters and setters, then pass the common options to RubyCommonRunParamsEditor. The
 * constructor must run $$$setupUI$$$ before creating the common editor, because that method
 * creates the panel the common editor is added to. Anchor alignment is set last, once every
 * labeled component exists.
 */
package org.jetbrains.plugins.ruby.console.config;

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
import com.intellij.uiDesigner.core.Spacer;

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

/**
 * @see IrbRunConfigurationParams
 */
public class IrbRunConfigurationEditor extends SettingsEditor<IrbRunConfiguration> implements IrbRunConfigurationParams, PanelWithAnchor {
    protected JPanel myContentPane;
    protected TextFieldWithBrowseButton myServerScriptPathTextField;
    protected LabeledComponent myServerScriptComponent;
    private JComponent anchor;
    private RawCommandLineEditor myServerArgsEditor;
    protected LabeledComponent myServerArgsComponent;
    /**
     * Read once from the configuration in the constructor; setRailsConsole ignores its argument,
     * so this form keeps reporting the value captured at construction.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final boolean isRailsConsole;
    private JPanel myCommonOptionsPanel;
    private final Project myProject;
    private final RubyCommonRunParamsEditor myCommonEditor;

    public IrbRunConfigurationEditor(Project project, IrbRunConfiguration configuration) {
        myProject = project;

        // Must come first: it calls createUIComponents, which fills the script path and arguments
        // components and their inner editors, and it creates myCommonOptionsPanel, which the next
        // lines use.
        $$$setupUI$$$();

        myCommonEditor = new RubyCommonRunParamsEditor(configuration);
        myCommonOptionsPanel.add(myCommonEditor.getMainPanel(), BorderLayout.CENTER);

        isRailsConsole = configuration.isRailsConsole();

        // Attaches a file chooser to myServerScriptPathTextField, which is non-null only after
        // $$$setupUI$$$ has run.
        initComponents();

        // Takes the common editor's anchor so the labels of both sections line up in one column.
        setAnchor(myCommonEditor.getAnchor());
    }

    @Override
    protected void resetEditorFrom(@NotNull IrbRunConfiguration config) {
        // Copies the configuration's parameters into this editor, which, as an
        // IrbRunConfigurationParams, receives them through setScriptPath and setScriptArgs below.
        AbstractRubyRunConfigurationWithScriptPath.copyParams(config, this);

        myCommonEditor.resetEditorFrom(config);
    }

    @Override
    protected void applyEditorTo(@NotNull IrbRunConfiguration config) throws ConfigurationException {
        // Reverse direction: values are read through getScriptPath and getScriptArgs, so the
        // stored path is trimmed and system-independent, and the arguments are trimmed.
        AbstractRubyRunConfigurationWithScriptPath.copyParams(this, config);
        myCommonEditor.applyEditorTo(config);
    }

    @NotNull
    protected JComponent createEditor() {
        return myContentPane;
    }

    protected void initComponents() {
        final String title = RBundle.message("irb.run.configuration.messages.select.ruby.script.path");
        ConfigurationUIUtil.addFileChooser(title, myServerScriptPathTextField, myProject);
    }

    /**
     * The raw editor factory returns only the labeled wrapper, so the inner RawCommandLineEditor
     * comes back through the Ref; setting myServerArgsEditor here is a side effect the getters and
     * setters depend on.
     */
    protected LabeledComponent createScriptArgsComponent() {
        final String dialogCaption = RBundle.message("irb.run.configuration.messages.edit.script.args");
        final String text = RBundle.message("irb.run.configuration.messages.script.args");
        final Ref<RawCommandLineEditor> scriptArgsEditorWrapper = new Ref<RawCommandLineEditor>();
        final LabeledComponent<RawCommandLineEditor> myComponent = RunConfigurationUIUtil.createRawEditorComponent(scriptArgsEditorWrapper, dialogCaption, text);
        myServerArgsEditor = scriptArgsEditorWrapper.get();

        return myComponent;
    }

    /**
     * Called at the start of $$$setupUI$$$, so both labeled components exist before they are
     * placed in the grid; the script path field is recovered through a Ref in the same way as the
     * arguments editor.
     */
    private void createUIComponents() {
        myServerArgsComponent = createScriptArgsComponent();

        final Ref<TextFieldWithBrowseButton> scriptTextFieldWrapper = new Ref<TextFieldWithBrowseButton>();
        myServerScriptComponent = RunConfigurationUIUtil.createScriptPathComponent(scriptTextFieldWrapper, RBundle.message("irb.run.configuration.messages.script.path"));
        myServerScriptPathTextField = scriptTextFieldWrapper.get();
    }

    @Override
    @NotNull
    public String getScriptPath() {
        // Trims and converts separators to forward slashes, e.g. " C:\app\run.rb " becomes
        // "C:/app/run.rb"; setScriptPath applies the reverse conversion for display.
        final String path = FileUtil.toSystemIndependentName(myServerScriptPathTextField.getText().trim());

        return path;
    }

    @Override
    @NotNull
    public String getScriptArgs() {
        final String args = myServerArgsEditor.getText().trim();

        return args;
    }

    @Override
    public void setScriptPath(final String value) {
        // A null value is shown as an empty field, and separators are converted to the platform's
        // own form.
        myServerScriptPathTextField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(value)));
    }

    @Override
    public void setScriptArgs(final String value) {
        // Shown as given, without trimming; getScriptArgs trims when the value is read back.
        myServerArgsEditor.setText(value);
    }

    @Override
    public boolean isRailsConsole() {
        return isRailsConsole;
    }

    @Override
    public void setRailsConsole(boolean b) {
    }

    public JComponent getAnchor() {
        return anchor;
    }

    /**
     * Passes the same anchor to both labeled components and to the common editor, so every label
     * column takes the width of one shared component.
     */
    public void setAnchor(JComponent anchor) {
        this.anchor = anchor;

        myServerArgsComponent.setAnchor(anchor);
        myServerScriptComponent.setAnchor(anchor);

        myCommonEditor.setAnchor(anchor);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        myContentPane = new JPanel();
        // Grid of five rows and two columns: script path in row 0, arguments in row 1, separator
        // in row 2, common options in row 3 and a vertical spacer in row 4.
        myContentPane.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final com.intellij.openapi.ui.LabeledComponent labeledComponent1 = myServerScriptComponent;
        labeledComponent1.setLabelLocation("West");
        labeledComponent1.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("irb.run.configuration.messages.script.path"));
        myContentPane.add(labeledComponent1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final com.intellij.openapi.ui.LabeledComponent labeledComponent2 = myServerArgsComponent;
        labeledComponent2.setLabelLocation("West");
        labeledComponent2.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("irb.run.configuration.messages.edit.script.args"));
        myContentPane.add(labeledComponent2, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JSeparator separator1 = new JSeparator();
        myContentPane.add(separator1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myCommonOptionsPanel = new JPanel();
        myCommonOptionsPanel.setLayout(new BorderLayout(0, 0));
        myContentPane.add(myCommonOptionsPanel, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer1 = new Spacer();
        // The spacer wants to grow vertically, so spare height collects at the bottom and the rows
        // above stay at the top.
        myContentPane.add(spacer1, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return myContentPane;
    }
}
