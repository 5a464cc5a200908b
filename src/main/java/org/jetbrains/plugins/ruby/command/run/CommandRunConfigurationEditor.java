package org.jetbrains.plugins.ruby.command.run;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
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
import java.util.Collection;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.command.run.cache.GemCommand;
import org.jetbrains.plugins.ruby.command.run.cache.GemCommandsCache;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

public class CommandRunConfigurationEditor extends SettingsEditor<CommandRunConfiguration> implements CommandRunConfigurationParams, PanelWithAnchor {
  private JComponent myContentPane;

  private LabeledComponent<TextFieldWithAutoCompletion> myGemComponent;
  private TextFieldWithAutoCompletion myGemNameTextField;
  private TextFieldWithAutoCompletionListProvider<GemInfo> myGemNameCompletionProvider;

  private LabeledComponent<TextFieldWithAutoCompletion> myGemCommandNameComponent;
  private TextFieldWithAutoCompletion myGemCommandNameTextField;
  private TextFieldWithAutoCompletionListProvider<GemCommand> myGemCommandCompletionProvider;

  private LabeledComponent<RawCommandLineEditor> myGemCommandArgumentsComponent;
  private RawCommandLineEditor myCommandArgumentsEditor;

  private final RubyCommonRunParamsEditor myCommonEditor;
  private JComponent anchor;
  private JPanel myCommonOptionsPanel;

  private final Project myProject;

  public CommandRunConfigurationEditor(final Project project, final CommandRunConfiguration runConfiguration) {
    myProject = project;
    $$$setupUI$$$();

    myCommonEditor = RunConfigurationUIUtil.createRubyCommonRunParamsEditor(runConfiguration,
                                                                            getExecutableName(),
                                                                            myCommonOptionsPanel);
    myCommonEditor.addModuleChangedListener(new ChangeListener() {
      public void stateChanged(final ChangeEvent e) {
        onModuleChanged(myCommonEditor.getModule());
      }
    });

    setAnchor(myCommonEditor.getAnchor());
  }

  private void onModuleChanged(@Nullable final Module module) {
    refreshGems(module, myGemNameCompletionProvider);
    refreshCommands(module, myGemCommandCompletionProvider);
  }

  private void createUIComponents() {
    Ref<TextFieldWithAutoCompletion> gemNameRef = new Ref<TextFieldWithAutoCompletion>();
    Ref<TextFieldWithAutoCompletionListProvider<GemInfo>> gemNameProviderRef = new Ref<TextFieldWithAutoCompletionListProvider<GemInfo>>();
    myGemComponent = createGemComponent(myProject, gemNameRef, gemNameProviderRef);
    myGemNameTextField = gemNameRef.get();
    myGemComponent.setComponent(myGemNameTextField);
    myGemNameCompletionProvider = gemNameProviderRef.get();

    Ref<TextFieldWithAutoCompletion> gemCommandRef = new Ref<TextFieldWithAutoCompletion>();
    Ref<TextFieldWithAutoCompletionListProvider<GemCommand>> gemCommandProviderRef = new Ref<TextFieldWithAutoCompletionListProvider<GemCommand>>();
    myGemCommandNameComponent = createGemCommandComponent(myProject, gemCommandRef, gemCommandProviderRef);
    myGemCommandNameTextField = gemCommandRef.get();
    myGemCommandNameComponent.setComponent(myGemCommandNameTextField);
    myGemCommandCompletionProvider = gemCommandProviderRef.get();

    Ref<RawCommandLineEditor> argsEditorWrapper = new Ref<RawCommandLineEditor>();
    myGemCommandArgumentsComponent = RunConfigurationUIUtil.createRawEditorComponent(argsEditorWrapper, "Edit command parameters and options", "Command parameters");
    myCommandArgumentsEditor = argsEditorWrapper.get();

  }

  public static LabeledComponent<TextFieldWithAutoCompletion> createGemComponent(@NotNull Project project,
                                                                                 @NotNull Ref<? super TextFieldWithAutoCompletion> textFieldRef,
                                                                                 @NotNull Ref<? super TextFieldWithAutoCompletionListProvider<GemInfo>> completionProviderRef) {
    final TextFieldWithAutoCompletionListProvider<GemInfo> gemNameCompletionProvider = new TextFieldWithAutoCompletionListProvider<GemInfo>(null) {
      @Override
      protected Icon getIcon(@NotNull GemInfo item) {
        return RubyIcons.Ruby.Rubygems;
      }

      @NotNull
      @Override
      protected String getLookupString(@NotNull GemInfo item) {
        return item.getName();
      }

      @Override
      protected String getTypeText(@NotNull GemInfo item) {
        return null;
      }

      @Override
      public int compare(GemInfo item1, GemInfo item2) {
        return StringUtil.compare(item1.getName(), item2.getName(), false);
      }

      @Override
      protected String getTailText(@NotNull GemInfo item) {
        return null;
      }
    };
    completionProviderRef.set(gemNameCompletionProvider);

    final TextFieldWithAutoCompletion textField = new TextFieldWithAutoCompletion(project, gemNameCompletionProvider, true, null);
    textFieldRef.set(textField);

    LabeledComponent<TextFieldWithAutoCompletion> component = new LabeledComponent<TextFieldWithAutoCompletion>();
    component.setComponent(textField);
    component.setText("Gem name");
    return component;
  }

  public static LabeledComponent<TextFieldWithAutoCompletion> createGemCommandComponent(@NotNull Project project,
                                                                                        @NotNull Ref<? super TextFieldWithAutoCompletion> textFieldRef,
                                                                                        @NotNull Ref<? super TextFieldWithAutoCompletionListProvider<GemCommand>> completionProviderRef) {
    TextFieldWithAutoCompletionListProvider<GemCommand> gemCommandCompletionProvider = new TextFieldWithAutoCompletionListProvider<GemCommand>(null) {
      @Override
      protected Icon getIcon(@NotNull GemCommand item) {
        return RubyIcons.Ruby.Rubygems;
      }

      @NotNull
      @Override
      protected String getLookupString(@NotNull GemCommand item) {
        return item.getCommandName();
      }

      @Override
      protected String getTypeText(@NotNull GemCommand item) {
        return null;
      }

      @Override
      public int compare(GemCommand item1, GemCommand item2) {
        return StringUtil.compare(item1.getCommandName(), item2.getCommandName(), false);
      }

      @Override
      protected String getTailText(@NotNull GemCommand item) {
        return " " + item.getCommandName() + " executable";
      }
    };
    completionProviderRef.set(gemCommandCompletionProvider);

    final TextFieldWithAutoCompletion textField = new TextFieldWithAutoCompletion(project, gemCommandCompletionProvider, true, null);
    textFieldRef.set(textField);

    LabeledComponent<TextFieldWithAutoCompletion> component = new LabeledComponent<TextFieldWithAutoCompletion>();
    component.setComponent(textField);
    component.setText("Gem command name");
    return component;

  }

  public void refreshGems(Module module,
                          TextFieldWithAutoCompletionListProvider<GemInfo> completionListProvider) {
    if (module != null) {
      Collection<GemInfo> allGems = GemManager.getAllGems(module);
      if (allGems != null) {
        completionListProvider.setItems(allGems);
        return;
      }
    }
    completionListProvider.setItems(null);
  }

  public void refreshCommands(Module module,
                              TextFieldWithAutoCompletionListProvider<GemCommand> completionListProvider) {
    if (module != null) {
      GemCommandsCache commandsCache = GemCommandsCache.getInstance(module);
      Sdk sdk = myCommonEditor.getSdk();
      if (sdk != null) {
        Set<GemCommand> commands = commandsCache.getGemCommands(sdk);
        completionListProvider.setItems(commands);
        return;
      }
    }
    completionListProvider.setItems(null);
  }

  public void setAnchor(final JComponent anchor) {
    this.anchor = anchor;
    myGemComponent.setAnchor(anchor);
    myGemCommandNameComponent.setAnchor(anchor);
    myGemCommandArgumentsComponent.setAnchor(anchor);
    myCommonEditor.setAnchor(anchor);
  }

  protected void resetEditorFrom(@NotNull final CommandRunConfiguration s) {
    CommandRunConfiguration.copyParams(s, this);
    myCommonEditor.resetEditorFrom(s);
  }

  protected void applyEditorTo(@NotNull final CommandRunConfiguration config) throws ConfigurationException {
    CommandRunConfiguration.copyParams(this, config);
    myCommonEditor.applyEditorTo(config);
  }

  @NotNull
  protected JComponent createEditor() {
    return myContentPane;
  }

  @Override
  public JComponent getAnchor() {
    return anchor;
  }

  public String getGemName() {
    return myGemNameTextField.getText();
  }

  public void setGemName(String name) {
    myGemNameTextField.setText(StringUtil.notNullize(name));
  }

  public String getExecutableName() {
    return myGemCommandNameTextField.getText();
  }

  public String getExecutableArguments() {
    return myGemCommandArgumentsComponent.getComponent().getText();
  }

  public void setExecutableName(String name) {
    myGemCommandNameTextField.setText(StringUtil.notNullize(name));
  }

  public void setExecutableArguments(String args) {
    myCommandArgumentsEditor.setText(StringUtil.notNullize(args));
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection *
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    JPanel panel;
    panel = new JPanel();
    myContentPane = panel;
    panel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1));
    LabeledComponent gemCommandNameComponent;
    gemCommandNameComponent = myGemCommandNameComponent;
    gemCommandNameComponent.setLabelLocation("West");
    gemCommandNameComponent.setText("Executable name");
    panel.add(gemCommandNameComponent, new GridConstraints(1, 0, 1, 1, 0, 1, 3, 3, null, null, null));
    final Spacer spacer;
    spacer = new Spacer();
    panel.add(spacer, new GridConstraints(4, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    LabeledComponent argumentsComponent;
    argumentsComponent = myGemCommandArgumentsComponent;
    argumentsComponent.setLabelLocation("West");
    argumentsComponent.setText("Arguments");
    panel.add(argumentsComponent, new GridConstraints(2, 0, 1, 1, 0, 1, 3, 3, null, null, null));
    JPanel commonOptionsPanel;
    commonOptionsPanel = new JPanel();
    myCommonOptionsPanel = commonOptionsPanel;
    commonOptionsPanel.setLayout(new BorderLayout(0, 0));
    panel.add(commonOptionsPanel, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    LabeledComponent gemComponent;
    gemComponent = myGemComponent;
    gemComponent.setLabelLocation("West");
    gemComponent.setText("Gem name");
    panel.add(gemComponent, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 3, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() { return myContentPane; }
}
