/*
 * Builds and shows the dialogs that collect a Rails generator's arguments. A GenerateDialog hosts
 * a GeneratorPanel, which is filled from the project's saved generator options when the dialog is
 * built. On OK the dialog hands the panel's data to a SimpleGeneratorInputValidator, then passes
 * it the environment and the arguments, and saves the panel's options only after both checks pass.
 * NamePanel is the single-field panel used for channels.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorInputValidator;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.special.ChannelInputValidator;
import org.jetbrains.plugins.ruby.settings.RProjectUtil;

/**
 * The dialogs that ask for a generator's arguments and run it when OK is pressed.
 */
public final class GenerateDialogs {
  private GenerateDialogs() {
  }

  /**
   * Shows the dialog; the validator runs the generator when the arguments are accepted.
   *
   * @return the dialog's exit code
   */
  public static int showGenerateDialog(@NotNull Module module, @NotNull String title, @NotNull GeneratorPanel panel,
                                       @NotNull SimpleGeneratorInputValidator validator) {
    GenerateDialog dialog = new GenerateDialog(module, title, validator, panel);
    dialog.show();
    return dialog.getExitCode();
  }

  /**
   * Asks for a channel's name (and its actions) and runs the channel generator.
   */
  public static int showGenerateChannelDialog(@NotNull Module module, @NotNull String title, @NotNull ChannelInputValidator validator) {
    // The field starts with the validator's default name, if it has one, and the label uses the
    // validator's entity name.
    return showGenerateDialog(module, title, new NamePanel(validator.getEntityName(), validator.getDefaultName()), validator);
  }

  /**
   * A dialog around a {@link GeneratorPanel}: OK checks the typed data, runs the generator and keeps the options.
   */
  public static class GenerateDialog extends DialogWrapper {
    @NotNull protected final Module myModule;
    @NotNull protected final SimpleGeneratorInputValidator myValidator;
    /**
     * Null for dialogs built without a panel; they then show an empty center and give an empty
     * argument string.
     */
    @Nullable private final GeneratorPanel myPanel;

    public GenerateDialog(@NotNull Module module, @NotNull String title, @NotNull SimpleGeneratorInputValidator validator) {
      this(module, title, validator, null);
    }

    public GenerateDialog(@NotNull Module module, @NotNull String title, @NotNull SimpleGeneratorInputValidator validator,
                          @Nullable GeneratorPanel panel) {
      super(module.getProject(), true);
      myModule = module;
      myValidator = validator;
      myPanel = panel;
      // The panel is loaded with the project's saved generator options before init() below asks it
      // for its content.
      if (panel != null) panel.initPanel(RProjectUtil.getGeneratorsOptions(module.getProject()), module);
      setTitle(title);
      // Runs last because DialogWrapper.init calls createCenterPanel, which reads myPanel, so the
      // fields must already be set.
      init();
    }

    @Override
    protected JComponent createCenterPanel() {
      JPanel result = new JPanel(new BorderLayout());
      if (myPanel != null) {
        result.add(myPanel.getContent(), BorderLayout.CENTER);
        JComponent options = myPanel.getOptionsPanel();
        // The options go below the panel's content only when the panel has a separate options
        // panel.
        if (options != null) result.add(options, BorderLayout.SOUTH);
      }
      return result;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      return myPanel != null ? myPanel.getPreferredFocusedComponent() : null;
    }

    @NotNull
    protected String getGeneratorArgs() {
      return myPanel != null ? myPanel.getGeneratorArgs() : "";
    }

    @Nullable
    protected String getDataToValidate() {
      // Without a panel the validator is given an empty string.
      return myPanel != null ? myPanel.getDataToValidate() : "";
    }

    @Override
    protected void doOKAction() {
      // A failed check returns without calling super, which keeps the dialog open so the input can
      // be corrected. The environment is set before canClose so the validator has it when it
      // receives the arguments. Settings are saved only after both checks have passed.
      if (!myValidator.checkInput(getDataToValidate())) return;
      if (myPanel != null) myValidator.setEnvironment(myPanel.getEnvironment());
      if (!myValidator.canClose(getGeneratorArgs())) return;
      if (myPanel != null) myPanel.saveSettings(myModule.getProject());
      super.doOKAction();
    }
  }

  /**
   * A field for the name of the entity to generate, followed by any other arguments.
   */
  private static class NamePanel implements GeneratorPanel {
    private final JPanel myContent = new JPanel(new BorderLayout());
    private final JTextField myField = new JTextField();

    NamePanel(@NotNull String entityName, @Nullable String defaultName) {
      myContent.add(new JLabel(entityName + " name and arguments:"), BorderLayout.NORTH);
      myContent.add(myField, BorderLayout.CENTER);
      if (defaultName != null) myField.setText(defaultName);
    }

    /**
     * Has no general options, so the saved ones are ignored here and nothing is saved.
     */
    @Override
    public void initPanel(@NotNull GeneratorOptions options, @NotNull Module module) {
    }

    @NotNull
    @Override
    public JPanel getContent() {
      return myContent;
    }

    @NotNull
    @Override
    public String getGeneratorArgs() {
      // The whole trimmed text, name plus any further words, becomes the generator's arguments:
      // "chat speak listen" passes all three words.
      return myField.getText().trim();
    }

    /**
     * The name alone: the first word typed.
     */
    @Override
    public String getDataToValidate() {
      String text = myField.getText().trim();
      int space = text.indexOf(' ');
      // For "chat speak listen" this returns "chat". Text without a space is returned whole, and
      // an empty field gives "".
      return space < 0 ? text : text.substring(0, space);
    }

    @NotNull
    @Override
    public JComponent getPreferredFocusedComponent() {
      return myField;
    }

    @Override
    public void saveSettings(Project project) {
    }
  }
}
