/*
 * Builds the settings form for a Zeus run configuration: a command field that completes the names
 * of ZeusCommandManager's commands, a raw arguments editor, and the shared Ruby run options panel
 * with its working directory field hidden. The constructor must call $$$setupUI$$$ first, because
 * that method calls createUIComponents to create the labeled command and arguments components and
 * then lays them out in a grid. Only after that can the common editor be placed into
 * myCommonOptionsPanel and the anchor be spread. Reset and apply pass this editor, as a
 * ZeusRunConfigurationParams, to ZeusRunConfiguration.copyParams for the command and arguments,
 * and leave the remaining options to RubyCommonRunParamsEditor.
 */
package org.jetbrains.plugins.ruby.rails.preload.zeus;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import icons.RubyIcons;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

public class ZeusRunConfigurationEditor extends SettingsEditor<ZeusRunConfiguration> implements ZeusRunConfigurationParams, PanelWithAnchor {

  private final Project myProject;
  private final RubyCommonRunParamsEditor myCommonEditor;


  private JComponent myContentPane;
  private LabeledComponent myArgumentsComponent;
  private JPanel myCommonOptionsPanel;

  private JComponent myAnchor;

  private TextFieldWithAutoCompletion myCommandTextField;
  private RawCommandLineEditor myArgumentsEditor;
  private LabeledComponent myCommandComponent;


  public ZeusRunConfigurationEditor(Project project, ZeusRunConfiguration configuration) {
    myProject = project;
    // This must come first: myCommonOptionsPanel, myCommandComponent and myArgumentsComponent stay
    // null until $$$setupUI$$$ assigns them, and the next lines and setAnchor dereference them.
    $$$setupUI$$$();
    myCommonEditor = new RubyCommonRunParamsEditor(configuration);
    myCommonOptionsPanel.add(myCommonEditor.getMainPanel(), BorderLayout.CENTER);
    // Only the working directory row of the shared editor is hidden; its other common options stay
    // visible.
    myCommonEditor.setWorkDirVisible(false);
    // Takes the common editor's anchor and hands it back through setAnchor to both labeled rows
    // and the common editor, so all their labels share one alignment component.
    setAnchor(myCommonEditor.getAnchor());
  }


  /**
   * The configuration is passed to copyParams as the first argument here and as the second in
   * applyEditorTo, so the same helper serves both directions, with this editor's getters and
   * setters on the form side.
   */
  protected void resetEditorFrom(@NotNull ZeusRunConfiguration configuration) {
    ZeusRunConfiguration.copyParams(configuration, this);
    myCommonEditor.resetEditorFrom(configuration);
  }


  /**
   * Zeus fields are copied before the common options, and any ConfigurationException thrown along
   * the way propagates to the caller of apply.
   */
  protected void applyEditorTo(@NotNull ZeusRunConfiguration configuration) throws ConfigurationException {
    ZeusRunConfiguration.copyParams(this, configuration);
    myCommonEditor.applyEditorTo(configuration);
  }

  @NotNull
  protected JComponent createEditor() {
    // Returns the single panel built in $$$setupUI$$$, so repeated calls give the same component.
    return myContentPane;
  }


  public JComponent getAnchor() {
    return myAnchor;
  }

  @Override
  public void setAnchor(@Nullable JComponent anchor) {
    myAnchor = anchor;
    // Each component that has a label gets the same anchor; a null anchor is passed on to all of
    // them as well.
    myCommandComponent.setAnchor(anchor);
    myArgumentsComponent.setAnchor(anchor);
    myCommonEditor.setAnchor(anchor);
  }

  private void createUIComponents() {
    // A Ref lets createCommandComponent return the inner completion field while it assigns the
    // labeled wrapper to myCommandComponent itself.
    Ref<TextFieldWithAutoCompletion> textFieldWithAutoCompletionRef = new Ref<TextFieldWithAutoCompletion>();
    createCommandComponent(myProject, textFieldWithAutoCompletionRef);
    myCommandTextField = textFieldWithAutoCompletionRef.get();
    createArgumentsComponent();
  }


  private void createArgumentsComponent() {
    Ref<RawCommandLineEditor> argsEditorWrapper = new Ref<RawCommandLineEditor>();
    // The helper fills the Ref with the inner RawCommandLineEditor and returns the labeled wrapper
    // around it, built from the two bundle messages.
    myArgumentsComponent = RunConfigurationUIUtil.createRawEditorComponent(argsEditorWrapper,
                                                                           RBundle.message(
                                                                             "zeus.server.run.configuration.edit.arguments"),
                                                                           RBundle.message("zeus.server.run.configuration.arguments"));

    myArgumentsEditor = argsEditorWrapper.get();

  }


  private void createCommandComponent(@NotNull Project project,
                                      @NotNull Ref<TextFieldWithAutoCompletion> textFieldRef) {

    myCommandComponent = new LabeledComponent();
    // Every suggestion shows the same Zeus icon and looks up by the command name, and it has no
    // tail or type text.
    final TextFieldWithAutoCompletionListProvider<ZeusCommandManager.ZeusCommand> commandCompletionProvider =
      new TextFieldWithAutoCompletionListProvider<ZeusCommandManager.ZeusCommand>(null) {

        protected Icon getIcon(@NotNull ZeusCommandManager.ZeusCommand item) {
          return RubyIcons.Zeus.Zeus;
        }

        @NotNull
        @Override
        protected String getLookupString(@NotNull ZeusCommandManager.ZeusCommand item) {
          return item.getName();
        }

        @Nullable
        @Override
        protected String getTailText(@NotNull ZeusCommandManager.ZeusCommand item) {
          return null;
        }

        @Override
        protected String getTypeText(@NotNull ZeusCommandManager.ZeusCommand item) {
          return null;
        }

        // Orders suggestions by name with case taken into account, because the third argument of
        // StringUtil.compare is ignoreCase=false.
        public int compare(ZeusCommandManager.ZeusCommand item1, ZeusCommandManager.ZeusCommand item2) {
          return StringUtil.compare(item1.getName(), item2.getName(), false);
        }
      };
    final ZeusCommandManager zeusCommandManager = ZeusCommandManager.getInstance();

    // The completion items are set once, when the editor's components are created.
    commandCompletionProvider.setItems(zeusCommandManager.getCommands());
    final TextFieldWithAutoCompletion textField =
      new TextFieldWithAutoCompletion(project, commandCompletionProvider, true, null);
    textFieldRef.set(textField);

    myCommandComponent.setComponent(textField);
    myCommandComponent.setText(RBundle.message("zeus.server.run.configuration.command"));
  }


  public String getCommandName() {
    // Surrounding whitespace is dropped, so "  server " is returned as "server".
    return myCommandTextField.getText().trim();
  }

  public String getArguments() {
    // As with the command, " -p 3000 " is returned as "-p 3000".
    return myArgumentsEditor.getText().trim();
  }

  public void setCommandName(@Nullable String name) {
    // A null name becomes an empty string, so the field always receives a non-null value.
    myCommandTextField.setText(StringUtil.notNullize(name));
  }

  public void setArguments(@Nullable String arguments) {
    // Unlike setCommandName, the value is not notNullize'd before it is passed to the editor.
    myArgumentsEditor.setText(arguments);
  }

  /**
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myContentPane = new JPanel();
    // Four rows by two columns: row 0 holds the command, row 1 the arguments, row 2 the common
    // options spanning both columns, and row 3 a spacer.
    myContentPane.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myCommandComponent.setLabelLocation("West");
    // This runs after createCommandComponent, so this text replaces the label set there.
    myCommandComponent.setText("Command");
    myContentPane.add(myCommandComponent,
                      new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myArgumentsComponent.setLabelLocation("West");
    // This label likewise replaces the text that createArgumentsComponent passed to the helper.
    myArgumentsComponent.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString(
      "run.configuration.rake.task.arguments"));
    myContentPane.add(myArgumentsComponent,
                      new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myCommonOptionsPanel = new JPanel();
    myCommonOptionsPanel.setLayout(new BorderLayout(0, 0));
    myContentPane.add(myCommonOptionsPanel,
                      new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    // The spacer wants to grow vertically, so it takes the extra height and keeps the three rows
    // packed at the top.
    final Spacer spacer1 = new Spacer();
    myContentPane.add(spacer1,
                      new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                          GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}
