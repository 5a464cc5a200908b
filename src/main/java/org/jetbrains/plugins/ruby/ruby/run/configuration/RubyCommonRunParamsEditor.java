/*
 * A Swing panel that edits the run settings shared by Ruby run configurations: working directory,
 * environment variables, Ruby interpreter arguments, the module, and whether to use the module's
 * SDK or an alternative SDK. resetEditorFrom copies a configuration into the widgets and
 * applyEditorTo writes them back. Module and SDK changes from the combo boxes, the radio button or
 * a reset notify the registered listeners. Each SDK change first re-checks the path mappings
 * panel, which is shown only when the SDK returned by getSdk is a remote one.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.application.options.ModulesComboBox;
import com.intellij.execution.configuration.EnvironmentVariablesComponent;
import com.intellij.execution.util.PathMappingsComponent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.projectImport.ProjectAttachProcessor;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.ui.RubySdkRenderer;
import org.jetbrains.plugins.ruby.utils.RubyUIUtil;

public class RubyCommonRunParamsEditor implements PanelWithAnchor {
  private JRadioButton myUseModuleSdkRB;
  private JRadioButton myUseAlternativeSdkGemRB;
  private JComboBox myAlternativeSdksComboBox;
  private ModulesComboBox myModulesComboBox;
  private JPanel myMainPanel;
  private LabeledComponent myRubyArgsComponent;
  private RawCommandLineEditor myRubyArgsEditor;
  private JComponent anchor;
  private EnvironmentVariablesComponent myEnvVariablesComponent;
  private JBLabel myWorkDirLabel;
  private TextFieldWithBrowseButton myWorkDirTextField;
  private JBLabel myRubySDKJBLabel;
  private JLabel myProjectSdkLabel;
  private PathMappingsComponent myPathMappings;

  /**
   * Lock-free copy-on-write lists, so a listener can register while an event is being fired
   * without disturbing the loop.
   */
  private final List<ChangeListener> myModuleChangeListeners;
  private final List<ChangeListener> mySDKChangeListeners;

  private final Project myProject;

  public RubyCommonRunParamsEditor(final AbstractRubyRunConfiguration configuration) {
    myModuleChangeListeners = ContainerUtil.createLockFreeCopyOnWriteList();
    mySDKChangeListeners = ContainerUtil.createLockFreeCopyOnWriteList();

    myProject = configuration.getProject();

    final List<Module> validModules = configuration.getValidModules();
    // The first valid module becomes the initial selection; with no valid modules nothing is
    // selected and getModule returns null.
    final Module selection = validModules.size() > 0 ? validModules.get(0) : null;
    myModulesComboBox.setModules(validModules);
    myModulesComboBox.setSelectedModule(selection);

    // Offers every valid Ruby SDK, not only those tied to the selected module.
    myAlternativeSdksComboBox.setModel(RubyUIUtil.createSdkComboboxModel(RubySdkType.getAllValidRubySdks(), null));

    // Enable the alternative SDK combobox only when the alternative SDK option is selected
    myUseAlternativeSdkGemRB.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent e) {
        // Either SDK source keeps exactly one combo box enabled: the alternative SDK list or the
        // module list.
        final boolean useAlternativeSDK = shouldUseAlternativeSdk();
        myAlternativeSdksComboBox.setEnabled(useAlternativeSDK);
        myModulesComboBox.setEnabled(!useAlternativeSDK);
        fireSdkChanged(myUseAlternativeSdkGemRB);
      }
    });
    // Starts in module-SDK mode, so the module combo is enabled and the alternative SDK combo is
    // disabled until a reset says otherwise.
    setShouldUseAlternativeSdk(false);

    boolean inRubyMine = PlatformUtils.isRubyMine();
    boolean isMultiProject = ProjectAttachProcessor.canAttachToProject();

    // Outside RubyMine the module combo is always shown. Inside RubyMine it is shown only when
    // projects can be attached; otherwise the project SDK label takes its place. For example,
    // RubyMine with no attach support shows the label and hides the combo.
    myModulesComboBox.setVisible(!inRubyMine || isMultiProject);
    myProjectSdkLabel.setVisible(inRubyMine && !isMultiProject);
    if (inRubyMine) {
      // In RubyMine the radio button describes the module SDK of the configuration; the label
      // shows its short text and the tooltip shows the full text.
      Sdk sdk = configuration.getModuleSdk();
      myUseModuleSdkRB.setText(RBundle.message("run.configuration.messages.select.module.rubymine"));
      myProjectSdkLabel.setText(RubySdkRenderer.getSdkText(sdk, false, true));
      myUseModuleSdkRB.setToolTipText(RubySdkRenderer.getSdkText(sdk));
      myProjectSdkLabel.setBorder(new EmptyBorder(0,5,0,0));
    }

    final String title = RBundle.message("run.configuration.messages.select.working.dir");
    RunConfigurationUIUtil.addFolderChooser(title, myWorkDirTextField, configuration.getProject());

    myModulesComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // A module change can also change the module SDK, so SDK listeners are notified as well.
        fireModuleChanged(myModulesComboBox);
        fireSdkChanged(myModulesComboBox);
      }
    });

    myAlternativeSdksComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        fireSdkChanged(myAlternativeSdksComboBox);
      }
    });

    // Uses the environment variables label as the shared anchor, so the labels of the other rows
    // line up with it.
    setAnchor(myEnvVariablesComponent.getLabel());

    // Sets the initial visibility of the path mappings panel from the state chosen above, before
    // any event has fired.
    updatePathMappingsVisibility();
  }

  public JPanel getMainPanel() {
    return myMainPanel;
  }

  public void resetEditorFrom(final AbstractRubyRunConfiguration config) {
    // A null working directory becomes an empty field; the path is shown with the platform's own
    // separators.
    myWorkDirTextField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(config.getWorkingDirectory())));

    myEnvVariablesComponent.setEnvs(config.getEnvs());
    myEnvVariablesComponent.setPassParentEnvs(config.isPassParentEnvs());
    myRubyArgsEditor.setText(config.getRubyArgs());

    // setModule fires module and SDK events before the alternative SDK and radio state below are
    // restored. At that moment, listeners calling getSdk still see the previous radio choice.
    setModule(config.getModule());

    myAlternativeSdksComboBox.setSelectedItem(config.getAlternativeSdk());
    setShouldUseAlternativeSdk(config.shouldUseAlternativeSdk());
    myPathMappings.setMappingSettings(config.getMappingSettings());
  }

  private void setModule(final Module module) {
    myModulesComboBox.setSelectedModule(module);
    // The editor itself is the event source here, unlike user actions, which pass the changed
    // widget.
    fireModuleChanged(this);
    fireSdkChanged(this);
  }

  private void fireModuleChanged(final Object cause) {
    for (ChangeListener listener : myModuleChangeListeners) {
      listener.stateChanged(new ChangeEvent(cause));
    }
  }

  private void fireSdkChanged(final Object cause) {
    // Visibility is updated before the listeners run, so they observe the panel in its new state.
    updatePathMappingsVisibility();

    for (ChangeListener listener : mySDKChangeListeners) {
      listener.stateChanged(new ChangeEvent(cause));
    }
  }

  private void updatePathMappingsVisibility() {
    myPathMappings.setVisible(RubyRemoteInterpreterManager.getInstance().isRemoteSdk(getSdk()));
  }

  public void applyEditorTo(final AbstractRubyRunConfiguration config) {
    // The text is trimmed and stored with '/' separators, so a field holding " C:\proj " is saved
    // as "C:/proj".
    config.setWorkingDirectory(FileUtil.toSystemIndependentName(myWorkDirTextField.getText().trim()));
    config.setEnvs(myEnvVariablesComponent.getEnvs());
    config.setPassParentEnvs(myEnvVariablesComponent.isPassParentEnvs());
    config.setRubyArgs(myRubyArgsEditor.getText().trim());
    config.setModule(getModule());
    config.setAlternativeSdk(getAlternativeSdk());
    config.setShouldUseAlternativeSdk(shouldUseAlternativeSdk());
    config.setMappingSettings(myPathMappings.getMappingSettings());
  }

  private boolean shouldUseAlternativeSdk() {
    return myUseAlternativeSdkGemRB.isSelected();
  }

  @Nullable
  private Sdk getAlternativeSdk() {
    final Object selectedSdk = myAlternativeSdksComboBox.getSelectedItem();
    // Any selection that is not an Sdk, including no selection, is reported as null.
    return selectedSdk instanceof Sdk ? (Sdk)selectedSdk : null;
  }

  /**
   * Supplies the custom components used by the panel: the argument editor wrapped in its labeled
   * component, the module combo and the alternative SDK combo with its renderer.
   */
  private void createUIComponents() {
    final Ref<RawCommandLineEditor> rubyArgsEditorWrapper = new Ref<RawCommandLineEditor>();
    final String dialogCaption = RBundle.message("run.configuration.messages.edit.ruby.args");
    final String text = RBundle.message("run.configuration.messages.ruby.args");
    myRubyArgsComponent = RunConfigurationUIUtil.createRawEditorComponent(rubyArgsEditorWrapper, dialogCaption, text);
    // createRawEditorComponent returns the labeled wrapper and hands back the inner editor through
    // the Ref.
    myRubyArgsEditor = rubyArgsEditorWrapper.get();
    myRubyArgsEditor.setName("RubyArgumentsEditor");

    myModulesComboBox = new ModulesComboBox();
    myAlternativeSdksComboBox = new ComboBox(150);
    myAlternativeSdksComboBox.setRenderer(new RubySdkRenderer(true, true));
  }

  public void setGemName(String gemName) {
    myUseAlternativeSdkGemRB.setText(RBundle.message("run.configuration.tests.use.gem.from.sdk.checkbox", gemName));
  }

  public void setWorkDir(String name) {
    myWorkDirTextField.setText(name);
  }

  @Nullable
  public Module getModule() {
    return myModulesComboBox.getSelectedModule();
  }

  /**
   * The effective SDK: the chosen alternative SDK when that radio button is on, otherwise the SDK
   * of the selected module resolved through the project. Either branch can yield null.
   */
  @Nullable
  public Sdk getSdk() {
    if (shouldUseAlternativeSdk()) {
      return getAlternativeSdk();
    }
    else {
      return AbstractRubyRunConfiguration.getModuleSdk(getModule(), myProject);
    }
  }

  public void setWorkDirVisible(boolean visible) {
    myWorkDirLabel.setVisible(visible);
    myWorkDirTextField.setVisible(visible);
  }

  public void addModuleChangedListener(final ChangeListener listener) {
    myModuleChangeListeners.add(listener);
  }

  public void addSDKChangedListener(final ChangeListener listener) {
    mySDKChangeListeners.add(listener);
  }

  /**
   * Sets both radio buttons explicitly and mirrors the enabled states of the item listener, so a
   * programmatic change leaves the same widget state as a user click.
   */
  private void setShouldUseAlternativeSdk(boolean value) {
    myUseModuleSdkRB.setSelected(!value);
    myUseAlternativeSdkGemRB.setSelected(value);
    myModulesComboBox.setEnabled(!value);
    myAlternativeSdksComboBox.setEnabled(value);
  }

  public JComponent getAnchor() {
    return anchor;
  }

  /**
   * Stores the anchor and pushes it to every labeled row, so all of them align to one component.
   */
  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    myWorkDirLabel.setAnchor(anchor);
    myRubyArgsComponent.setAnchor(anchor);
    myRubySDKJBLabel.setAnchor(anchor);
    myEnvVariablesComponent.setAnchor(anchor);
  }
}
