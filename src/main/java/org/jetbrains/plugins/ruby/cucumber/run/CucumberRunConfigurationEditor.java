/*
 * Builds the Swing form for editing a Cucumber run configuration and moves values between that
 * form and a configuration. The editor implements CucumberRunConfigurationParams itself, so
 * resetEditorFrom and applyEditorTo pass it to BaseCucumberRunConfigurationUtil.copyParams once as
 * target and once as source. Most accessors either read or write one widget or delegate to the
 * general Cucumber params editor or the gem-runner editor. The constructor must build the widgets
 * in setupUI first, then place the sub-editors into the panels setupUI made, then wire listeners
 * and finally share one label anchor across all parts.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.EnumComboBoxModel;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.GemRunnerBasedParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

public class CucumberRunConfigurationEditor extends SettingsEditor<CucumberRunConfiguration>
                                            implements CucumberRunConfigurationParams, PanelWithAnchor {
  /**
   * Placeholder text shown in the runner path field when no custom runner is set;
   * getCustomCucumberRunnerPath maps it back to an empty string, so it is never stored as a path.
   */
  private static final String DEFAULT_CUSTOM_CUCUMBER_RUNNER =
    RBundle.message ("run.configuration.messages.not.specified");
  private JPanel myContentPanel;
  private JComponent anchor;
  private JCheckBox myOptionVerboseCB;
  private JCheckBox myOptionBacktraceCB;
  private JPanel myCommonOptionsPanel;
  private JPanel myGemRunnerParamsPanel;

  private JCheckBox myCBUseCustomSpecRunner;
  private TextFieldWithBrowseButton myCustomSpecsRunnerTextField;
  private JPanel myGeneralCucumberParamsPanel;
  /**
   * Wraps myPreloadServer with a label; both are created in createUIComponents before setupUI lays
   * them out.
   */
  private LabeledComponent myPreloadServerComponent;
  private final GemRunnerBasedParamsEditor myGemRunnerParamsEditor;
  private final GeneralCucumberParamsEditor myGeneralCucumberParamsEditor;
  private JComboBox myPreloadServer;

  private final Project myProject;
  private final RubyCommonRunParamsEditor myCommonEditor;

  public CucumberRunConfigurationEditor (Project project, CucumberRunConfiguration configuration) {
    myProject = project;
    setupUI ();
    // setupUI has already created myGeneralCucumberParamsPanel with a BorderLayout; running this
    // earlier would call add on a null panel.
    myGeneralCucumberParamsEditor =  createGeneralCucParamsEditor(project, myGeneralCucumberParamsPanel);
    myCommonEditor = RunConfigurationUIUtil.createRubyCommonRunParamsEditor (configuration,
                                                                     "cucumber",
                                                                     myCommonOptionsPanel);

    List<String> gemNameList = new ArrayList<String>();
    gemNameList.add ("cucumber");
    gemNameList.add ("cuke4duke");

    // Built after myCommonEditor, which it receives as an argument.
    myGemRunnerParamsEditor = RunConfigurationUIUtil.createGemRunnerBasedParamsEditor (myGemRunnerParamsPanel,
                                                                               gemNameList,                                       
                                                                               null,
                                                                               myCommonEditor
    );

    initComponents ();
    // Runs last because setAnchor forwards to every sub-editor and to myPreloadServerComponent, so
    // all of them must exist; the anchor is taken from the common editor so the labels of every
    // part line up with it.
    setAnchor(myCommonEditor.getAnchor());
  }

  private void initComponents () {
    final String title = RBundle.message ("cucumber.run.configuration.tests.dialog.components.select.custom.runner");
    RunConfigurationUIUtil.addFileChooser(title, myCustomSpecsRunnerTextField, myProject);
    // Keeps the path field enabled only while the checkbox is ticked.
    myCBUseCustomSpecRunner.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        final boolean useCustomRunner = shouldUseCustomCucumberRunner ();
        myCustomSpecsRunnerTextField.setEnabled (useCustomRunner);
      }
    });
    // setupUI leaves the field enabled; this unticks the box and disables the field directly,
    // since setSelected does not fire the action listener.
    setShouldUseCustomCucumberRunner (false);

    // The model lists every PreLoadServer constant, which is what lets getPreloadServer cast the
    // selected item.
    myPreloadServer.setModel(new EnumComboBoxModel<PreLoadUtil.PreLoadServer>(PreLoadUtil.PreLoadServer.class));
  }

  public JComponent getPanel () {
    return myContentPanel;
  }

  /**
   * No file mask is edited in this form: the getter returns an empty string and the setter ignores
   * its argument.
   */
  public String getTestFileMask() {
    return "";
  }
  public void setTestFileMask(String testFileMask) {
  }

  public boolean shouldUseCustomCucumberRunner () {
    return myCBUseCustomSpecRunner.isSelected ();
  }

  /**
   * Sets the field's enabled state here as well, because setSelected does not trigger the listener
   * added in initComponents.
   */
  public void setShouldUseCustomCucumberRunner (boolean shouldUse) {
    myCBUseCustomSpecRunner.setSelected (shouldUse);
    myCustomSpecsRunnerTextField.setEnabled (shouldUse);
  }

  /**
   * Trims the text, maps the placeholder to an empty string, and otherwise stores the path with
   * forward slashes; for example, on Windows C:\tools\run.rb becomes C:/tools/run.rb.
   */
  public String getCustomCucumberRunnerPath () {
    final String path = myCustomSpecsRunnerTextField.getText().trim();
    if (DEFAULT_CUSTOM_CUCUMBER_RUNNER.equals(path)) {
      return "";
    } else {
      return FileUtil.toSystemIndependentName(path);
    }
  }

  /**
   * Inverse of the getter: null or empty shows the placeholder, and any other path is shown with
   * the platform's separators, so a set-then-get of an empty path returns an empty string.
   */
  public void setCustomCucumberRunnerPath (String path) {
    if (StringUtil.isEmpty(path)) {
      myCustomSpecsRunnerTextField.setText(DEFAULT_CUSTOM_CUCUMBER_RUNNER);
    } else {
      myCustomSpecsRunnerTextField.setText(FileUtil.toSystemDependentName(path));
    }
  }

  public Project getProject () {
    return myProject;
  }

  /**
   * The test-path accessors map onto the general editor's feature folder and feature file fields.
   */
  public String getTestsFolderPath () {
    return myGeneralCucumberParamsEditor.getFeaturesFolderPath();
  }

  public void setTestsFolderPath (String path) {
    myGeneralCucumberParamsEditor.setFeaturesFolderPath(path);
  }

  public String getTestScriptPath () {
    return myGeneralCucumberParamsEditor.getFeaturesFilePath();    
  }

  public void setTestScriptPath (String path) {
    myGeneralCucumberParamsEditor.setFeatureFilePath(path);
  }

  public String getTagsFilters () {
    return myGeneralCucumberParamsEditor.getTagsFilters();
  }

  public void setTagsFilter (String tagsLine) {
    myGeneralCucumberParamsEditor.setTagsFilter(tagsLine);    
  }

  public String getFeatureElementNameFilter() {
    return myGeneralCucumberParamsEditor.getFeatureElementNameFilter();
  }

  public void setFeatureElementNameFilter(String namePart) {
    myGeneralCucumberParamsEditor.setFeatureElementNameFilter(namePart);  
  }

  public String getRunnerOptions () {
    return myGeneralCucumberParamsEditor.getRunnerOptions();    
  }

  public void setRunnerOptions (String specArgs) {
    myGeneralCucumberParamsEditor.setRunnerOptions(specArgs);
  }

  public boolean isBacktraceEnabled () {
    return myOptionBacktraceCB.isSelected ();    
  }

  public void setBacktraceEnabled (boolean isEnabled) {
    myOptionBacktraceCB.setSelected (isEnabled);
  }

  public boolean isVerboseEnabled () {
    return myOptionVerboseCB.isSelected ();    
  }

  public void setVerboseEnabled (boolean isEnabled) {
    myOptionVerboseCB.setSelected (isEnabled);
  }

  public AbstractRubyTestsRunConfigurationParams.TestType getTestType() {
    return myGeneralCucumberParamsEditor.getTestType();
  }

  public void setTestType(@NotNull AbstractRubyTestsRunConfigurationParams.TestType testType) {
    myGeneralCucumberParamsEditor.setTestType(testType);
  }

  /**
   * Copies the shared params into this editor through its own setters, then lets the common editor
   * and the gem-runner editor load their parts; the gem-runner editor also receives the
   * configuration's SDK and module.
   */
  public void resetEditorFrom (@NotNull CucumberRunConfiguration config) {
    BaseCucumberRunConfigurationUtil.copyParams (config, this);
    myCommonEditor.resetEditorFrom (config);
    myGemRunnerParamsEditor.resetEditorFrom (config, config.getSdk (), config.getModule ());
  }

  /**
   * Reads this editor's getters into the configuration, then applies the common editor's fields.
   */
  public void applyEditorTo (@NotNull CucumberRunConfiguration config) {
    BaseCucumberRunConfigurationUtil.copyParams (this, config);
    myCommonEditor.applyEditorTo (config);
  }

  /**
   * Returns the panel already built in the constructor; getPanel and $$$getRootComponent$$$ return
   * the same panel.
   */
  @NotNull
  protected JComponent createEditor () {
    return myContentPanel;
  }

  public String getRunnerGemVersion () {
    return myGemRunnerParamsEditor.getRunnerGemVersion ();
  }

  public void setRunnerGemVersion (@Nullable String gemVersion) {
    myGemRunnerParamsEditor.setRunnerGemVersion (gemVersion);
  }

  public JComponent getAnchor() {
    return anchor;
  }

  /**
   * Stores the anchor and pushes it into each sub-editor and the preload label so their labels
   * align.
   */
  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    myGeneralCucumberParamsEditor.setAnchor (anchor);
    myGemRunnerParamsEditor.setAnchor (anchor);
    myCommonEditor.setAnchor (anchor);
    myPreloadServerComponent.setAnchor(anchor);
  }

  /**
   * Creates a general params editor and puts its main panel in the centre of paramsPanel; the
   * CENTER constraint applies only if paramsPanel uses a BorderLayout, as setupUI arranges.
   */
  public static GeneralCucumberParamsEditor createGeneralCucParamsEditor (@NotNull final Project project,
                                                                          @NotNull final JPanel paramsPanel) {

    final GeneralCucumberParamsEditor comonEditor = new GeneralCucumberParamsEditor(project);

    paramsPanel.add(comonEditor.getMainPanel(), BorderLayout.CENTER);    
    return comonEditor;
  }

  /**
   * Called first in setupUI, which reads myPreloadServerComponent right away and needs it
   * non-null.
   */
  private void createUIComponents() {
    myPreloadServer = new ComboBox();
    myPreloadServerComponent = LabeledComponent.create(myPreloadServer, RBundle.message("preload.use.server"));
  }

  /**
   * The cast holds because initComponents gives the combo a model of PreLoadServer constants only.
   */
  @NotNull
  public PreLoadUtil.PreLoadServer getPreloadServer() {
    //noinspection ConstantConditions
    return (PreLoadUtil.PreLoadServer) myPreloadServer.getSelectedItem();
  }

  public void setPreloadServer(@NotNull PreLoadUtil.PreLoadServer server) {
    myPreloadServer.setSelectedItem(server);
  }

  /**
   * Lays out three rows in the content panel: the Cucumber panel, a separator and the common
   * options panel. The Cucumber panel's four rows hold the general params, gem-runner params,
   * custom runner and options panels, and the options panel holds backtrace, verbose and preload
   * rows. Assigns the panel fields that the constructor's sub-editors fill afterwards.
   */
  private void setupUI () {
    createUIComponents();
    final JPanel contentPanel = new JPanel();
    myContentPanel = contentPanel;
    contentPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    contentPanel.setEnabled(false);

    final JPanel cucumberPanel = new JPanel();
    cucumberPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    cucumberPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    contentPanel.add(cucumberPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));

    final JPanel optionsPanel = new JPanel();
    optionsPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    cucumberPanel.add(optionsPanel, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));

    final JCheckBox verboseCB = new JCheckBox();
    myOptionVerboseCB = verboseCB;
    loadButtonText(verboseCB,
                   ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
                     .getString("cucumber.run.configuration.tests.verbose.checkbox"));
    optionsPanel.add(verboseCB, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

    final JCheckBox backtraceCB = new JCheckBox();
    myOptionBacktraceCB = backtraceCB;
    loadButtonText(backtraceCB,
                   ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
                     .getString("cucumber.run.configuration.tests.backtrace.checkbox"));
    optionsPanel.add(backtraceCB, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

    final LabeledComponent preloadServerComponent = myPreloadServerComponent;
    preloadServerComponent.setLabelLocation("West");
    preloadServerComponent.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
                                     .getString("preload.use.server"));
    optionsPanel.add(preloadServerComponent, new GridConstraints(2, 0, 1, 1, 0, 1, 3, 3, null, null, null));

    final JPanel gemRunnerParamsPanel = new JPanel();
    myGemRunnerParamsPanel = gemRunnerParamsPanel;
    gemRunnerParamsPanel.setLayout(new BorderLayout(0, 0));
    cucumberPanel.add(gemRunnerParamsPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

    final JPanel customRunnerPanel = new JPanel();
    customRunnerPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, 0, false, false));
    cucumberPanel.add(customRunnerPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));

    final JCheckBox useCustomRunnerCB = new JCheckBox();
    myCBUseCustomSpecRunner = useCustomRunnerCB;
    useCustomRunnerCB.setSelected(false);
    loadButtonText(useCustomRunnerCB,
                   ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle")
                     .getString("cucumber.run.configuration.tests.dialog.components.use.custom.runner"));
    customRunnerPanel.add(useCustomRunnerCB, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

    final TextFieldWithBrowseButton customRunnerTextField = new TextFieldWithBrowseButton();
    myCustomSpecsRunnerTextField = customRunnerTextField;
    // Enabled here, but initComponents disables it until the custom runner box is ticked.
    customRunnerTextField.setEnabled(true);
    customRunnerTextField.setText("");
    customRunnerPanel.add(customRunnerTextField, new GridConstraints(1, 0, 1, 1, 0, 1, 7, 3, null, null, null, 2));

    final JPanel generalParamsPanel = new JPanel();
    myGeneralCucumberParamsPanel = generalParamsPanel;
    generalParamsPanel.setLayout(new BorderLayout(0, 0));
    cucumberPanel.add(generalParamsPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));

    final JPanel commonOptionsPanel = new JPanel();
    myCommonOptionsPanel = commonOptionsPanel;
    commonOptionsPanel.setLayout(new BorderLayout(0, 0));
    contentPanel.add(commonOptionsPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));

    contentPanel.add(new JSeparator(), new GridConstraints(1, 0, 1, 1, 0, 1, 0, 7, null, null, null));
    new ButtonGroup();
    new ButtonGroup();
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPanel;
  }

  // Sets the button text; the first '&' not followed by another '&' marks the mnemonic character
  private void loadButtonText(AbstractButton button, String text) {
    final StringBuffer buffer = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      // An '&' is dropped and the next character kept, so '&&' yields one literal '&'; a lone '&'
      // at the end stops the loop without appending anything.
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        // Only the first qualifying character becomes the mnemonic, recorded at its index in the
        // output text: "Save &As" gives the text "Save As", mnemonic 'A' and index 5.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(i));
    }
    button.setText(buffer.toString());
    if (haveMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
