/*
 * Builds the Puppet part of the project generator form: one row shows the puppet gem version of
 * the chosen Ruby SDK or a link to install it, and two fields take a user name and a module name.
 * Every edit in either field copies both texts into the shared PuppetProjectGeneratorSettings and
 * then runs the optional change listener. SDK changes, gemset changes and a finished gem install
 * all go through updateVersionStringAndSaveSettings to refresh the version row. validateSettings
 * checks the stored settings values, not the fields.
 */
package com.intellij.lang.puppet.ide.project;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.lang.puppet.PuppetBundle;
import com.intellij.lang.puppet.ide.actions.CreatePuppetModuleAction;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.gem.GemCompatibilityUtil;
import org.jetbrains.plugins.ruby.wizard.RubyProjectGeneratorPane;
import org.jetbrains.plugins.ruby.wizard.RubySdkPanel;

public class PuppetProjectGeneratorPane extends RubyProjectGeneratorPane {
  private final PuppetProjectGeneratorSettings mySettings;
  private JPanel myAdditionalSettingsPanel;
  private JBTextField myUserNameField;
  private JBTextField myModuleNameField;
  private HyperlinkLabel myPuppetVersionLink;
  /**
   * Optional callback run at the end of each saveSettings; it stays null until
   * withSettingsChangeListener sets it, and a null value just skips the call.
   */
  private Runnable mySettingsChangeListener;

  /**
   * Both text fields share this listener, so any insert or removal in either one saves both values
   * again.
   */
  DocumentListener myTextFieldListener = new DocumentAdapter() {
    @Override
    protected void textChanged(@NotNull DocumentEvent e) {
      saveSettings();
    }
  };
  private RubySdkPanel mySdkPanel;

  /**
   * Order matters: the components must exist before the listeners below are attached, and
   * mySettings is assigned only after init, so the field is still null while super and init run.
   */
  public PuppetProjectGeneratorPane(PuppetProjectGeneratorSettings settings) {
    super(settings);
    $$$setupUI$$$();
    init();
    mySettings = settings;
    // mySdkPanel is created lazily in getSdkComboPane, so it may still be null here; the gemset
    // hook is attached only when the panel exists.
    if (mySdkPanel != null) {
      mySdkPanel.setOnRVMGemsetChange(sdk -> updateVersionStringAndSaveSettings());
    }

    // Fills the version row once before any listener can fire.
    updatePuppetVersionString();

    myUserNameField.getDocument().addDocumentListener(myTextFieldListener);

    myModuleNameField.getDocument().addDocumentListener(myTextFieldListener);

    mySettings.addSdkChangeListener(sdk -> updateVersionStringAndSaveSettings());

    // Clicking the install link starts a background install of the puppet gem into the effective
    // SDK; the label shows the installing message meanwhile, and the completion callback reads the
    // version again.
    myPuppetVersionLink.addHyperlinkListener(e -> {
      final Sdk sdk = mySettings.getEffectiveSdk();
      // Without an SDK there is nothing to install into, and the label already shows the no-SDK
      // message, so the click is ignored.
      if (sdk == null) {
        return;
      }
      myPuppetVersionLink.setText(PuppetBundle.message("puppet.project.dialog.installing"));
      myPuppetVersionLink.repaint();
      GemInstallUtil.installAndAddGemsInBackground(sdk,
                                                   null,
                                                   GemCompatibilityUtil.createDependency(sdk, "puppet"),
                                                   true,
                                                   false,
                                                   () -> updateVersionStringAndSaveSettings(),
                                                   new HashMap<>());
    });
  }

  /**
   * Returns this so the call can be chained after the constructor; a later call replaces the
   * earlier listener.
   */
  public PuppetProjectGeneratorPane withSettingsChangeListener(@Nullable Runnable settingsChangeListener) {
    mySettingsChangeListener = settingsChangeListener;
    return this;
  }

  /**
   * Picks one of three states: no SDK gives the error text, an SDK with a null or empty puppet
   * version gives the install hyperlink, and a known version is shown as plain text. Only the
   * install-link state makes the label focusable, so keyboard focus reaches it just when there is
   * something to click.
   */
  private void updatePuppetVersionString() {
    String version = mySettings.getPuppetVersion();
    boolean isFocusable = false;

    if (mySettings.getEffectiveSdk() == null) {
      myPuppetVersionLink.setText(RBundle.message("gem.facet.wizard.error.no.skd"));
    } else if (StringUtil.isEmpty(version)) {
      myPuppetVersionLink.setHyperlinkText("", PuppetBundle.message("puppet.project.dialog.install.link"), "");
      isFocusable = true;
    } else {
      myPuppetVersionLink.setText(version);
    }

    myPuppetVersionLink.setFocusable(isFocusable);

    myPuppetVersionLink.repaint();
  }

  private void createUIComponents() {
    myAdditionalSettingsPanel = new JPanel();
    myPuppetVersionLink = new FocusableHyperlinkLabel();
  }

  @NotNull
  @Override
  protected JComponent getSettingsComponent() {
    return myAdditionalSettingsPanel;
  }

  @Nullable
  @Override
  protected RubySdkPanel getSdkComboPane() {
    // Created on the first call, so repeated calls return the same panel.
    if (mySdkPanel == null) {
      mySdkPanel = new RubySdkPanel();
    }
    return mySdkPanel;
  }

  /**
   * Updates the label first, then saves, so the label is current by the time the change listener
   * runs.
   */
  public void updateVersionStringAndSaveSettings() {
    updatePuppetVersionString();
    saveSettings();
  }

  /**
   * Checks run in a fixed order and the first failure wins: a missing puppet gem, then the user
   * name, then the module name against the patterns from CreatePuppetModuleAction. Only a null
   * version counts as missing here. For example, with no SDK getPuppetVersion is null, so the
   * puppet error is reported before either name is looked at.
   */
  @NotNull
  public ValidationResult validateSettings() {
    if (mySettings.getPuppetVersion() == null) {
      return createError("puppet.project.dialog.error.no.puppet");
    }

    if (!CreatePuppetModuleAction.PUPPET_USER_NAME_PATTERN.matcher(mySettings.getUsername()).matches()) {
      return createError("puppet.project.dialog.error.username");
    }

    if (!CreatePuppetModuleAction.PUPPET_MODULE_NAME_PATTERN.matcher(mySettings.getModuleName()).matches()) {
      return createError("puppet.project.dialog.error.modulename");
    }
    return ValidationResult.OK;
  }

  /**
   * Copies both fields every time, whichever one changed, so the settings never hold a stale value
   * from the other field.
   */
  final void saveSettings() {
    mySettings.setModuleName(myModuleNameField.getText());
    mySettings.setUsername(myUserNameField.getText());
    if (mySettingsChangeListener != null) {
      mySettingsChangeListener.run();
    }
  }

  private static ValidationResult createError(@NotNull String messageKey) {
    return new ValidationResult(PuppetBundle.message(messageKey));
  }

  // Builds the form layout of the additional settings panel
  private void $$$setupUI$$$() {
    // Must run first: it creates the panel and the custom link label that the layout below fills
    // in.
    createUIComponents();
    Container panel = myAdditionalSettingsPanel;
    // Four rows by five columns: rows 0 to 2 hold the version, user name and module name rows, and
    // row 3 holds only a spacer.
    panel.setLayout(new GridLayoutManager(4, 5, new Insets(0, 0, 0, 0), -1, -1, false, true));

    JBLabel versionLabel = new JBLabel();
    $$$loadLabelText$$$(versionLabel, ResourceBundle.getBundle("com/intellij/lang/puppet/PuppetBundle")
      .getString("puppet.project.dialog.puppet.version"));
    panel.add(versionLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    panel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));

    JLabel userNameLabel = new JBLabel();
    $$$loadLabelText$$$(userNameLabel, ResourceBundle.getBundle("com/intellij/lang/puppet/PuppetBundle")
      .getString("puppet.project.dialog.username"));
    panel.add(userNameLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    JLabel moduleNameLabel = new JBLabel();
    $$$loadLabelText$$$(moduleNameLabel, ResourceBundle.getBundle("com/intellij/lang/puppet/PuppetBundle")
      .getString("puppet.project.dialog.module.name"));
    panel.add(moduleNameLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    panel.add(new Spacer(), new GridConstraints(1, 3, 1, 2, 0, 1, 6, 1, null, null, null));
    panel.add(new Spacer(), new GridConstraints(2, 3, 1, 2, 0, 1, 6, 1, null, null, null));

    JBTextField userNameField = new JBTextField();
    myUserNameField = userNameField;
    // Each text field spans two columns and gets a width of 100 as its minimum and preferred size.
    panel.add(userNameField,
              new GridConstraints(1, 1, 1, 2, 8, 0, 3, 3, new Dimension(100, -1), new Dimension(100, -1), null));

    JBTextField moduleNameField = new JBTextField();
    myModuleNameField = moduleNameField;
    panel.add(moduleNameField,
              new GridConstraints(2, 1, 1, 2, 8, 0, 3, 3, new Dimension(100, -1), new Dimension(100, -1), null));

    panel.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, 1, 6, 1, null, null, null));
    panel.add(myPuppetVersionLink, new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null));

    // Links each label to its field, so the label's mnemonic moves focus to that field.
    userNameLabel.setLabelFor(userNameField);
    moduleNameLabel.setLabelFor(moduleNameField);
  }

  public JComponent $$$getRootComponent$$$() {
    return myAdditionalSettingsPanel;
  }

  // Sets the label text, treating the first single '&' as the mnemonic marker
  private void $$$loadLabelText$$$(JLabel label, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    // Walks the text once. An '&' followed by another char drops the '&' and keeps that char, and
    // the first such char that is not '&' becomes the mnemonic at its index in the output. For
    // example, "&User" gives "User" with mnemonic U at 0, "a&&b" gives "a&b" with no mnemonic, and
    // a trailing '&' is dropped.
    for (int index = 0; index < text.length(); index++) {
      if (text.charAt(index) == '&') {
        index++;
        if (index == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(index) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(index);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(index));
    }
    label.setText(result.toString());
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * Hyperlink label that draws a dotted focus outline while it holds keyboard focus.
   */
  private static class FocusableHyperlinkLabel extends HyperlinkLabel {
    private boolean isFocused = false;

    FocusableHyperlinkLabel() {
      super("");
      // Each focus change flips the flag and repaints, so the outline appears or disappears at
      // once.
      addFocusListener(new FocusListener() {
        @Override
        public void focusGained(FocusEvent e) {
          isFocused = true;
          repaint();
        }

        @Override
        public void focusLost(FocusEvent e) {
          isFocused = false;
          repaint();
        }
      });
    }

    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (isFocused) {
        g.setColor(UIUtil.getTreeSelectionBorderColor());
        // Inset by one pixel so the right and bottom edges fall inside the component; a label with
        // zero width or height gets no outline.
        int w = getWidth() - 1;
        int h = getHeight() - 1;
        if (w > 0 && h > 0) {
          UIUtil.drawDottedRectangle(g, 0, 0, w, h);
        }
      }
    }
  }
}
