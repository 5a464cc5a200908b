package org.jetbrains.plugins.ruby.cucumber.actions.generators;

import com.intellij.openapi.module.Module;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.GenerateDialogs;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorInputValidator;

/**
 * Asks how the Cucumber support is to be generated (RSpec or Test::Unit matchers, Spork, Capybara or
 * Webrat) and runs the generator with those options when OK is pressed.
 */
public class InitCucumberSupportDialog extends GenerateDialogs.GenerateDialog {
  // Created in createCenterPanel, which the base constructor calls: no initializers here, they
  // would run after it and drop the components.
  private JCheckBox myRSpecCheckBox;
  private JCheckBox mySporkCheckBox;
  private JRadioButton myCapybaraButton;

  public InitCucumberSupportDialog(@NotNull Module module, @NotNull String title, @NotNull SimpleGeneratorInputValidator validator) {
    super(module, title, validator);
  }

  @Override
  protected JComponent createCenterPanel() {
    // Defaults: RSpec on, Spork off, Capybara chosen.
    myRSpecCheckBox = new JCheckBox(RBundle.message("cucumber.init.dialog.use.rspec"), true);
    mySporkCheckBox = new JCheckBox(RBundle.message("cucumber.init.dialog.use.spork"), false);
    myCapybaraButton = new JRadioButton(RBundle.message("cucumber.init.dialog.capybara"), true);
    final JRadioButton webratButton = new JRadioButton(RBundle.message("cucumber.init.dialog.webrat"), false);
    // The group makes Capybara and Webrat exclusive, so Webrat is chosen exactly when Capybara
    // isn't. That is why no field keeps the Webrat button.
    final ButtonGroup backends = new ButtonGroup();
    backends.add(myCapybaraButton);
    backends.add(webratButton);

    // Zero rows and one column: one row per component, in the order added.
    final JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.add(myRSpecCheckBox);
    panel.add(mySporkCheckBox);
    panel.add(myCapybaraButton);
    panel.add(webratButton);
    return panel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myRSpecCheckBox;
  }

  @NotNull
  @Override
  protected String getGeneratorArgs() {
    return CucumberUtil.getArguments(myRSpecCheckBox.isSelected(), mySporkCheckBox.isSelected(), myCapybaraButton.isSelected());
  }

  /**
   * Nothing is typed in this dialog, so there is no name to check.
   */
  @Override
  protected String getDataToValidate() {
    return "";
  }
}
