/*
 * Edits a Rake run configuration through a form with a task-name field, a task-arguments editor,
 * three Rake option checkboxes, four test-framework checkboxes and an embedded common Ruby
 * run-parameters panel. The task-name field autocompletes from the Rake tasks cached for the
 * selected module. The constructor builds the form through $$$setupUI$$$, which first calls
 * createUIComponents to make the custom task-name and arguments components. The editor implements
 * RakeRunConfigurationParams itself, so resetEditorFrom and applyEditorTo move values through
 * RakeRunConfiguration.copyParams using the getters and setters below. A module change refreshes
 * the completion list, and may also reset the working directory.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.IdeBorderFactory;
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
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.tasks.rake.RakeTaskModuleCache;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class RakeRunConfigurationEditor extends SettingsEditor<RakeRunConfiguration> implements RakeRunConfigurationParams, PanelWithAnchor {
  private JComponent myContentPane;
  private LabeledComponent<TextFieldWithAutoCompletion> myRakeTaskNameComponent;
  private LabeledComponent<RawCommandLineEditor> myTaskArgumentsComponent;
  private JCheckBox myOptionTraceCB;
  private JCheckBox myOptionDryRunCB;
  private JCheckBox myOptionPrereqsCB;
  private JCheckBox myAttachTestUnitCB;
  private JCheckBox myAttachShouldCB;
  private JCheckBox myAttachCucumberSpecCB;
  private JCheckBox myAttachRSpecCB;
  /**
   * Pairs each attach checkbox with the framework it stands for. Both getAttachedTestFrameworks
   * and setAttachedTestFrameworks walk only this array, so a framework checkbox that is not listed
   * here is neither saved nor restored.
   */
  private final Pair<JCheckBox, SupportedTestFramework>[] myCB2TestFrameworkPairs;

  private TextFieldWithAutoCompletion myRakeTaksNameTextField;
  private RawCommandLineEditor myTaskArgumentsEditor;
  private final Project myProject;
  private JPanel myCommonOptionsPanel;
  private final RubyCommonRunParamsEditor myCommonEditor;

  /**
   * True only while resetEditorFrom runs. A module-change event that arrives while it is set
   * leaves the working directory untouched, so loading a configuration keeps its stored directory.
   */
  private boolean myResetting;

  public RakeRunConfigurationEditor(final Project project, final RakeRunConfiguration runConfiguration) {
    myProject = project;
    // Must run before the common editor is created, because it creates myCommonOptionsPanel, which
    // hosts that editor. It also creates the checkboxes that are paired below.
    $$$setupUI$$$();

    myCommonEditor = RunConfigurationUIUtil.createRubyCommonRunParamsEditor(runConfiguration, "rake", myCommonOptionsPanel);
    // A source that is a JComboBox is treated as the user picking a module, and only that case may
    // rewrite the working directory.
    myCommonEditor.addModuleChangedListener(new ChangeListener() {
      public void stateChanged(final ChangeEvent e) {
        onModuleChanged(myCommonEditor.getModule(), e.getSource() instanceof JComboBox);
      }
    });

    // Java cannot create a generic array directly, so a raw Pair array is built and assigned under
    // an unchecked cast.
    @SuppressWarnings({"unchecked"})
    final Pair<JCheckBox, SupportedTestFramework>[] pairs = new Pair[] {
        Pair.create(myAttachRSpecCB, SupportedTestFramework.RSPEC),
        Pair.create(myAttachCucumberSpecCB, SupportedTestFramework.CUCUMBER),
        Pair.create(myAttachShouldCB, SupportedTestFramework.SHOULDA),
        Pair.create(myAttachTestUnitCB, SupportedTestFramework.TEST_UNIT)
    };
    myCB2TestFrameworkPairs = pairs;


    // Runs last because setAnchor also pushes the anchor into myCommonEditor, which must exist by
    // then. It aligns the task-name and argument labels with the common panel's labels.
    setAnchor(myCommonEditor.getAnchor());
  }

  protected void resetEditorFrom(@NotNull final RakeRunConfiguration config) {
    // The flag is cleared in finally, so a failing copy cannot leave later user module changes
    // ignored.
    myResetting = true;
    try {
      // Pushes the configuration's values into the form through this editor's setters. The common
      // part is loaded afterwards while the flag is still set.
      RakeRunConfiguration.copyParams(config, this);
      myCommonEditor.resetEditorFrom(config);
    }
    finally {
      myResetting = false;
    }
  }

  protected void applyEditorTo(@NotNull final RakeRunConfiguration config) throws ConfigurationException {
    // The reverse direction: the configuration reads the form through this editor's getters, such
    // as the trimmed task name and the checked frameworks.
    RakeRunConfiguration.copyParams(this, config);
    myCommonEditor.applyEditorTo(config);
  }

  @NotNull
  protected JComponent createEditor() {
    return myContentPane;
  }

  /**
   * Called from $$$setupUI$$$ before any layout. The static factories return only the labeled
   * wrappers, so Ref out-parameters hand back the inner text field, completion provider and
   * arguments editor that the getters, setters and module listener need.
   */
  private void createUIComponents() {
    final Ref<TextFieldWithAutoCompletion> textFieldWithAutoCompletionRef = new Ref<TextFieldWithAutoCompletion>();
    final Ref<TextFieldWithAutoCompletionListProvider<RakeTask>> completionProviderRef = new Ref<TextFieldWithAutoCompletionListProvider<RakeTask>>();
    myRakeTaskNameComponent = createRakeTaskNamesComponent(myProject, textFieldWithAutoCompletionRef, completionProviderRef);
    myRakeTaksNameTextField = textFieldWithAutoCompletionRef.get();
    myCompletionProvider = completionProviderRef.get();

    final Ref<RawCommandLineEditor> taskArgsEditorRef = new Ref<RawCommandLineEditor>();
    myTaskArgumentsComponent = createRakeTaskArgumentsComponent(taskArgsEditorRef);
    myTaskArgumentsEditor = taskArgsEditorRef.get();
  }

  /**
   * Static so that other editors can reuse it. The provider starts with no items;
   * updateTasksListOnModuleChanged fills it once a module is known.
   */
  public static LabeledComponent<TextFieldWithAutoCompletion> createRakeTaskNamesComponent(@NotNull final Project project,
                                                                              @NotNull final Ref<? super TextFieldWithAutoCompletion> textFieldRef,
                                                                              @NotNull final Ref<? super TextFieldWithAutoCompletionListProvider<RakeTask>> completionProviderRef) {
    final String text = RBundle.message("run.configuration.rake.task.name");
    final TextFieldWithAutoCompletionListProvider<RakeTask> rakeTaskTFWACompletion = new TextFieldWithAutoCompletionListProvider<RakeTask>(null) {
      @Override
      protected Icon getIcon(@NotNull final RakeTask item) {
        return RubyIcons.Rake.Rake_runConfiguration;
      }

      @NotNull
      @Override
      protected String getLookupString(@NotNull final RakeTask item) {
        // The full command is what completion inserts into the field, so it is also what
        // getTaskName later returns.
        return item.getFullCommand();
      }

      @Override
      protected String getTypeText(@NotNull final RakeTask item) {
        // Null type text shows nothing on the right side of a lookup entry.
        return null;
      }

      @Override
      protected String getTailText(@NotNull final RakeTask item) {
        // A leading space separates the description from the command in the lookup row.
        return " " + item.getDescription();
      }

      // Orders lookup entries by full command. The false argument makes the comparison
      // case-sensitive.
      public int compare(final RakeTask item1, final RakeTask item2) {
        return StringUtil.compare(item1.getFullCommand(), item2.getFullCommand(), false);
      }
    };
    completionProviderRef.set(rakeTaskTFWACompletion);

    final TextFieldWithAutoCompletion textField = new TextFieldWithAutoCompletion(project, rakeTaskTFWACompletion, true, null);
    textFieldRef.set(textField);

    final LabeledComponent<TextFieldWithAutoCompletion> myComponent = new LabeledComponent<TextFieldWithAutoCompletion>();
    myComponent.setComponent(textField);
    // $$$setupUI$$$ later sets this label again from the same bundle key.
    myComponent.setText(text);
    return myComponent;
  }

  /**
   * The Ref receives the raw command-line editor so that the caller can read and write the
   * arguments text directly.
   */
  public static LabeledComponent<RawCommandLineEditor> createRakeTaskArgumentsComponent(@NotNull final Ref<? super RawCommandLineEditor> argsEditorWrapper) {
    final String dialogCaption = RBundle.message("run.configuration.rake.task.arguments.editor");
    final String text = RBundle.message("run.configuration.rake.task.arguments");
    return RunConfigurationUIUtil.createRawEditorComponent(argsEditorWrapper, dialogCaption, text);
  }

  public String getTaskName() {
    // Surrounding whitespace is dropped: "  db:migrate " yields "db:migrate".
    return myRakeTaksNameTextField.getText().trim();
  }

  public String getTaskArgs() {
    return myTaskArgumentsEditor.getText().trim();
  }

  @NotNull
  public List<SupportedTestFramework> getAttachedTestFrameworks() {
    // Entries follow the array order RSpec, Cucumber, Shoulda, Test::Unit. The list is empty when
    // no box is checked.
    final List<SupportedTestFramework> frameworks = new ArrayList<SupportedTestFramework>(1);

    for (Pair<JCheckBox, SupportedTestFramework> cb2TestFrameworkPair : myCB2TestFrameworkPairs) {
      final JCheckBox cb = cb2TestFrameworkPair.first;
      final SupportedTestFramework framework = cb2TestFrameworkPair.second;
      if (cb.isSelected()) {
        frameworks.add(framework);
      }
    }
    return frameworks;
  }

  public void setTaskName(@Nullable final String name) {
    // A null name becomes the empty string, which clears the field.
    myRakeTaksNameTextField.setText(StringUtil.notNullize(name));
  }

  public void setTaskArgs(@Nullable final String args) {
    myTaskArgumentsEditor.setText(StringUtil.notNullize(args));
  }

  /**
   * Each box is set from membership alone, so a framework missing from the list is unchecked, and
   * a framework listed twice changes nothing. The list must not be null.
   */
  public void setAttachedTestFrameworks(final List<SupportedTestFramework> frameworks) {
    for (Pair<JCheckBox, SupportedTestFramework> cb2TestFrameworkPair : myCB2TestFrameworkPairs) {
      final JCheckBox cb = cb2TestFrameworkPair.first;
      final SupportedTestFramework framework = cb2TestFrameworkPair.second;
      cb.setSelected(frameworks.contains(framework));
    }
  }

  public boolean isOptionTraceEnabled() {
    return myOptionTraceCB.isSelected();
  }

  public boolean isOptionDryrunEnabled() {
    return myOptionDryRunCB.isSelected();
  }

  public boolean isOptionPrereqsEnabled() {
    return myOptionPrereqsCB.isSelected();
  }

  @NotNull
  public String getTestopts() {
    // Always empty, whatever setTestopts was given.
    return "";
  }

  public void setOptionTrace(final boolean enabled) {
    myOptionTraceCB.setSelected(enabled);
  }

  public void setOptionDryrun(final boolean enabled) {
    myOptionDryRunCB.setSelected(enabled);
  }

  public void setOptionPrereqs(final boolean enabled) {
    myOptionPrereqsCB.setSelected(enabled);
  }

  public void setTestopts(@NotNull final String value) {
    // test options are not used by this editor
  }

  private void onModuleChanged(@Nullable final Module module, final boolean isTriggeredByUser) {
    // The completion list is refreshed on every module change, whatever its source.
    updateTasksListOnModuleChanged(module, myCompletionProvider);

    updateWorkingDirOnModuleChanged(module, isTriggeredByUser);
  }

  private void updateWorkingDirOnModuleChanged(final Module module, final boolean isTriggeredByUser) {
    // Acts only for a user change outside a reset. The directory becomes the module's Rake home
    // directory, or is cleared to null when there is no module or no home directory.
    if (isTriggeredByUser && !myResetting) {
       if (module != null) {
        final VirtualFile homeDir = RakeUtil.getRakeHomeDir(module);
        if (homeDir != null) {
          myCommonEditor.setWorkDir(homeDir.getPath());
          return;
        }
      }
      myCommonEditor.setWorkDir(null);
    }
  }

  /**
   * Static so that other editors can reuse it. A null or disposed module, a missing cache, or a
   * null task list all end in setItems(null), which clears suggestions instead of leaving the
   * previous module's tasks.
   */
  public static void updateTasksListOnModuleChanged(final Module module, final TextFieldWithAutoCompletionListProvider<RakeTask> completionListProvider) {
    if (module != null && !module.isDisposed()) {
      final RakeTaskModuleCache rakeTaskModuleCache = RakeTaskModuleCache.getInstance(module);
      final List<RakeTask> tasks = rakeTaskModuleCache != null ? rakeTaskModuleCache.getRakeTaskCmdsList() : null;
      if (tasks != null) {
        completionListProvider.setItems(tasks);
        return;
      }
    }
    completionListProvider.setItems(null);
  }

  /**
   * The shared label anchor, which keeps label columns aligned across the task, argument and
   * common sections.
   */
  private JComponent anchor;
  private TextFieldWithAutoCompletionListProvider<RakeTask> myCompletionProvider;

  public JComponent getAnchor() {
    return anchor;
  }

  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    // Passed on to both labeled components and to the common editor, so all labels line up on one
    // column.
    myRakeTaskNameComponent.setAnchor(anchor);
    myTaskArgumentsComponent.setAnchor(anchor);
    myCommonEditor.setAnchor(anchor);
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    // The custom components have to exist before they can be placed in the grid below.
    createUIComponents();
    myContentPane = new JPanel();
    // Six rows: task name, arguments, options panel, test-framework panel, separator, common
    // options. The separator is added last in code but sits in row 4.
    myContentPane.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final LabeledComponent labeledComponent1 = myRakeTaskNameComponent;
    labeledComponent1.setLabelLocation("West");
    // The label is placed West of the field, and its text comes from the same bundle key the
    // factory used.
    labeledComponent1.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.rake.task.name"));
    myContentPane.add(labeledComponent1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final LabeledComponent labeledComponent2 = myTaskArgumentsComponent;
    labeledComponent2.setLabelLocation("West");
    labeledComponent2.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.rake.task.arguments"));
    myContentPane.add(labeledComponent2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JPanel panel1 = new JPanel();
    // Checkboxes sit in column 0. A spacer spans all three rows of column 1 and takes the spare
    // width, which keeps the boxes left-aligned.
    panel1.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myContentPane.add(panel1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JCheckBox _myOptionTraceCB = new JCheckBox();
    myOptionTraceCB = _myOptionTraceCB;
    loadButtonText(_myOptionTraceCB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.rake.task.options.trace"));
    panel1.add(_myOptionTraceCB, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JCheckBox _myOptionDryRunCB = new JCheckBox();
    myOptionDryRunCB = _myOptionDryRunCB;
    loadButtonText(_myOptionDryRunCB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.rake.task.options.dry.run"));
    panel1.add(_myOptionDryRunCB, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JCheckBox _myOptionPrereqsCB = new JCheckBox();
    myOptionPrereqsCB = _myOptionPrereqsCB;
    loadButtonText(_myOptionPrereqsCB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.rake.task.options.prereqs"));
    panel1.add(_myOptionPrereqsCB, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(0, 1, 3, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final JPanel panel2 = new JPanel();
    // 2x2 grid: Test::Unit (0,0), RSpec (0,1), Shoulda (1,0), Cucumber (1,1). The order on screen
    // differs from the order of myCB2TestFrameworkPairs.
    panel2.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel2.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myContentPane.add(panel2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel2.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.rake.task.attach.test.runner.ui"), 0, 0, null, null));
    final JCheckBox _myAttachTestUnitCB = new JCheckBox();
    myAttachTestUnitCB = _myAttachTestUnitCB;
    loadButtonText(_myAttachTestUnitCB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("test.frameworks.names.testunit"));
    panel2.add(_myAttachTestUnitCB, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JCheckBox _myAttachCucumberSpecCB = new JCheckBox();
    myAttachCucumberSpecCB = _myAttachCucumberSpecCB;
    loadButtonText(_myAttachCucumberSpecCB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("test.frameworks.names.cucumber"));
    panel2.add(_myAttachCucumberSpecCB, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JCheckBox _myAttachRSpecCB = new JCheckBox();
    myAttachRSpecCB = _myAttachRSpecCB;
    loadButtonText(_myAttachRSpecCB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("test.frameworks.names.rspec"));
    panel2.add(_myAttachRSpecCB, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JCheckBox _myAttachShouldCB = new JCheckBox();
    myAttachShouldCB = _myAttachShouldCB;
    loadButtonText(_myAttachShouldCB, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("test.frameworks.names.shoulda"));
    panel2.add(_myAttachShouldCB, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel3 = new JPanel();
    // This BorderLayout panel is the host the constructor hands to
    // createRubyCommonRunParamsEditor.
    myCommonOptionsPanel = panel3;
    panel3.setLayout(new BorderLayout(0, 0));
    myContentPane.add(panel3, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JSeparator separator1 = new JSeparator();
    myContentPane.add(separator1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }

  // Sets the button text, taking the first single '&' as the mnemonic marker
  private void loadButtonText(final AbstractButton component, String text) {
    // Builds the visible text without the markers. "Dry &run" gives "Dry run" with mnemonic 'r' at
    // index 4. "A&&B" gives "A&B" with no mnemonic, and a trailing lone '&' is dropped.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        // Skips the marker itself; the character after it is appended below unless the marker was
        // the last character.
        i++;
        if (i == text.length()) break;
        // Only the first single marker sets the mnemonic. Later single markers are still removed
        // but set nothing.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index counts positions in the stripped text, which is where the underline must
          // appear.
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
