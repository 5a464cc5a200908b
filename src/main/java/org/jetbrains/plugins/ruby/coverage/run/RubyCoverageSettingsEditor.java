package org.jetbrains.plugins.ruby.coverage.run;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.PlatformIcons;
import com.intellij.util.text.VersionComparatorUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.coverage.RCovBundle;
import org.jetbrains.plugins.ruby.coverage.RubyCoverageEnabledConfiguration;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class RubyCoverageSettingsEditor<T extends AbstractRubyRunConfiguration> extends SettingsEditor<T> {
  private JCheckBox myCBTrackTestsFolders;
  private JPanel myContentPane;
  private JCheckBox myCBDoNotUseRCovrt;
  private final PatternsListComponent myPatternsListComponent;
  private JButton myInstallBundled;
  private JLabel myJRubyWarningLabel;
  private JPanel myJRubyWarningPanel;
  private JLabel myRSpec2WaringLabel;
  private JPanel myWarningsPanel;
  private JPanel myWarningSeparatorLine;
  private JPanel myPatternsListPanel;
  private Sdk mySdk;
  private Module myModule;

  private final Project myProject;

  public RubyCoverageSettingsEditor(final Project project) {
    myProject = project;
    $$$setupUI$$$();
    myInstallBundled.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        assert (mySdk != null && myModule != null);
        boolean ok = GemInstallUtil.installBundledRCov(mySdk, myModule);
        myJRubyWarningPanel.setVisible(!ok);
      }
    });
    myJRubyWarningLabel.setIcon(PlatformIcons.WARNING_INTRODUCTION_ICON);
    myJRubyWarningLabel.setText("<html><body>" + TextUtil.escapeComparisonForHTML(RCovBundle.message("rcov.jruby.rcov.version.warning")).replace("\n", "<br>") + "</body></html>");
    myRSpec2WaringLabel.setIcon(PlatformIcons.WARNING_INTRODUCTION_ICON);
    myRSpec2WaringLabel.setText("<html><body>" + TextUtil.escapeComparisonForHTML(RCovBundle.message("rcov.rspec.rcov.version.warning")).replace("\n", "<br>") + "</body></html>");

    myPatternsListComponent = new PatternsListComponent(myProject);
    myPatternsListPanel.add(myPatternsListComponent.getContentPane(), BorderLayout.CENTER);
  }


  protected void resetEditorFrom(@NotNull final T runConf) {
    RubyCoverageEnabledConfiguration configuration = RubyCoverageEnabledConfiguration.getFrom(runConf);
    assert configuration != null;
    myCBTrackTestsFolders.setSelected(configuration.isTrackTestFolders());
    myCBDoNotUseRCovrt.setSelected(configuration.shouldIgnoreRCovrt());
    myPatternsListComponent.reset(configuration.getAllPatterns());

    mySdk = runConf.getSdk();
    myModule = runConf.getModule();
    updateWarnings(runConf);
    final String engineName = isUsingSimpleCov() ? "simplecov" : "rcov";
    myCBDoNotUseRCovrt.setEnabled(!isUsingSimpleCov());
  }

  private boolean isUsingSimpleCov() {
    return !RubySdkUtil.isRuby18(mySdk) && GemSearchUtil.findGem(myModule, mySdk, "simplecov") != null;
  }

  private void updateWarnings(T runConf) {
    myWarningSeparatorLine.setVisible(false);
    myJRubyWarningPanel.setVisible(false);
    myRSpec2WaringLabel.setVisible(false);
    if (isUsingSimpleCov() ) {
      return;
    }

    if (myModule != null && JRubySdkUtil.isJRubySDK(mySdk)) {
      GemInfo rcov = getGem(runConf, "rcov", null, false);
      String version = rcov != null ? rcov.getVersion() : null;
      if (version != null && VersionComparatorUtil.compare("0.9.9", version) > 0 && !version.contains("jb")) {
        myJRubyWarningPanel.setVisible(true);
      }
    }
    if (myModule != null && runConf instanceof RakeRunConfiguration) {
      List<SupportedTestFramework> attachedTestFrameworks = ((RakeRunConfiguration)runConf).getAttachedTestFrameworks();
      for (SupportedTestFramework framework : attachedTestFrameworks) {
        if (framework == SupportedTestFramework.RSPEC) {
          GemInfo rspec2 = getGem(runConf, "rspec", ">=2.0.0.beta.1", true);
          if (rspec2 != null) {
            myRSpec2WaringLabel.setVisible(true);
          }
          break;
        }
      }
    }
    if (myJRubyWarningPanel.isVisible() || myRSpec2WaringLabel.isVisible() ) {
      myWarningSeparatorLine.setVisible(true);
    }
  }

  @Nullable
  private GemInfo getGem(T configuration, String gemName, @Nullable final String gemVersion, boolean findAttachedOnly) {
    Sdk sdk = configuration.getSdk();
    Module module = configuration.shouldUseAlternativeSdk() ? null : configuration.getModule();
    if (module == null && findAttachedOnly) {
      return null;
    }
    GemInfo gemInfo = module != null ? GemSearchUtil.findGem(module, gemName, gemVersion) : null;
    if (gemInfo == null && findAttachedOnly) {
      return null;
    }
    gemInfo = gemInfo == null ? GemSearchUtil.findGemByRequirement(module, sdk, gemName, gemVersion) : gemInfo;
    return gemInfo;
  }


  protected void applyEditorTo(@NotNull final T runConf) throws ConfigurationException {
    RubyCoverageEnabledConfiguration configuration = RubyCoverageEnabledConfiguration.getFrom(runConf);
    assert configuration != null;
    configuration.setTrackTestFolders(myCBTrackTestsFolders.isSelected());
    configuration.setShouldIgnoreRCovrt(myCBDoNotUseRCovrt.isSelected());
    configuration.setAllPatterns(myPatternsListComponent.getAllPatterns());
  }

  @NotNull
  protected JComponent createEditor() {
    return myContentPane;
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myContentPane = new JPanel();
    myContentPane.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1));
    final Spacer spacer1 = new Spacer();
    myContentPane.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myCBTrackTestsFolders = new JCheckBox();
    myCBTrackTestsFolders.setText("Enable coverage in test folders");
    myCBTrackTestsFolders.setMnemonic('T');
    myCBTrackTestsFolders.setDisplayedMnemonicIndex(19);
    myCBTrackTestsFolders.setVisible(true);
    myContentPane.add(myCBTrackTestsFolders, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myWarningsPanel = new JPanel();
    myWarningsPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1));
    myContentPane.add(myWarningsPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myRSpec2WaringLabel = new JLabel();
    this.loadLabelText(myRSpec2WaringLabel, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/coverage/RCovBundle").getString("rcov.rspec.rcov.version.warning"));
    myWarningsPanel.add(myRSpec2WaringLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myWarningSeparatorLine = new JPanel();
    myWarningSeparatorLine.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
    myWarningsPanel.add(myWarningSeparatorLine, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 2), new Dimension(-1, 2), new Dimension(-1, 2)));
    myWarningSeparatorLine.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, 0, 0, null, null));
    myJRubyWarningPanel = new JPanel();
    myJRubyWarningPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
    myWarningsPanel.add(myJRubyWarningPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myJRubyWarningLabel = new JLabel();
    this.loadLabelText(myJRubyWarningLabel, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/coverage/RCovBundle").getString("rcov.jruby.rcov.version.warning"));
    myJRubyWarningPanel.add(myJRubyWarningLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myInstallBundled = new JButton();
    myInstallBundled.setText("Install...");
    myInstallBundled.setMnemonic('I');
    myInstallBundled.setDisplayedMnemonicIndex(0);
    myJRubyWarningPanel.add(myInstallBundled, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null));
    myCBDoNotUseRCovrt = new JCheckBox();
    myCBDoNotUseRCovrt.setText("Do not use the optimized C runtime");
    myCBDoNotUseRCovrt.setMnemonic('O');
    myCBDoNotUseRCovrt.setDisplayedMnemonicIndex(15);
    myContentPane.add(myCBDoNotUseRCovrt, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPatternsListPanel = new JPanel();
    myPatternsListPanel.setLayout(new BorderLayout(0, 0));
    myContentPane.add(myPatternsListPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  private void loadLabelText(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}
