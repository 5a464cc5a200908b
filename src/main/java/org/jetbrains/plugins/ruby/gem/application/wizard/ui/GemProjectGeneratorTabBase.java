package org.jetbrains.plugins.ruby.gem.application.wizard.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.Consumer;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.application.wizard.GemWizardSettingsHolder;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemProjectUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.wizard.RubyProjectGeneratorPane;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettings;
import org.jetbrains.plugins.ruby.wizard.RubySdkPanel;

public class GemProjectGeneratorTabBase extends RubyProjectGeneratorPane {
  private final GemWizardSettingsHolder mySettingsHolder;
  private final SdkPanel mySdkPanel;
  private JBRadioButton myUseMinitest;
  private JPanel myGenerateGemPanel;
  private HyperlinkLabel myBundlerVersionLink;
  private JBCheckBox myCreateExecutable;
  private JBCheckBox myAddCoc;
  private JBCheckBox myCreateCExt;
  private JBCheckBox myAddMITLicense;
  private JBRadioButton myUseRspec;
  private String myBundlerVersion;
  // gem versions, which are available to install
  private Pair<GemInfo, List<String>> myVersionsCache;

  public GemProjectGeneratorTabBase(final GemWizardSettingsHolder settingsHolder) {
    super(settingsHolder);
    mySettingsHolder = settingsHolder;
    final Consumer<Sdk> sdkSelectionConsumer = new Consumer<Sdk>() {
      @Override
      public void consume(Sdk sdk) {
        refreshBundlerVersion(sdk);
      }
    };

    $$$setupUI$$$();
    mySettingsHolder.addSdkChangeListener(sdkSelectionConsumer);
    refreshBundlerVersion(mySettingsHolder.getSdk());
    myBundlerVersionLink.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        final Sdk sdk = mySettingsHolder.getSdk();
        if (sdk != null){
          Module module = RModuleUtil.getInstance().getModule(DataManager.getInstance().getDataContext(myGenerateGemPanel));
          myVersionsCache = GemProjectUtil.installBundler(sdk, module, myVersionsCache);
          refreshBundlerVersion(sdk);
        }
      }
    });

    mySdkPanel = new SdkPanel();
    init();
    mySdkPanel.setOnRVMGemsetChange(sdkSelectionConsumer);
    if (mySettingsHolder.getTestType() == GemWizardSettingsHolder.TestType.MINITEST){
      myUseMinitest.setSelected(true);
    } else {
      myUseRspec.setSelected(true);
    }
    myCreateExecutable.setSelected(mySettingsHolder.isCreateExecutable());
    myAddCoc.setSelected(mySettingsHolder.isAddCoc());
    myAddMITLicense.setSelected(mySettingsHolder.isAddMit());
    myCreateCExt.setSelected(mySettingsHolder.isCreateCExt());
  }

  public void fillSettings(){
    mySettingsHolder.setAddCoc(myAddCoc.isSelected());
    mySettingsHolder.setAddMit(myAddMITLicense.isSelected());
    mySettingsHolder.setCreateExecutable(myCreateExecutable.isSelected());
    mySettingsHolder.setCreateCExt(myCreateCExt.isSelected());
    mySettingsHolder.setTestType(
       myUseMinitest.isSelected() ? GemWizardSettingsHolder.TestType.MINITEST
         : GemWizardSettingsHolder.TestType.RSPEC);
  }

  public JComponent addInstallBundlerShortcut(){
    return new JPanel(new BorderLayout()){
      @Override
      public void addNotify() {
        super.addNotify();
        new AnAction() {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e) {
            getBundlerVersionLink().doClick();
          }
        }.
        registerCustomShortcutSet(CustomShortcutSet.fromString("alt V"), getRootPane());
      }
    };
  }

  public HyperlinkLabel getBundlerVersionLink() {
    return myBundlerVersionLink;
  }

  private void refreshBundlerVersion(Sdk sdk){
    sdk = mySettingsHolder.getRVMCheckboxGemsetSdk(sdk);
    final GemInfo gem = BundlerUtil.getBundlerGem(sdk, null, false);
    myBundlerVersion = gem != null ? gem.getVersion() : null;
    mySettingsHolder.setBundlerVersion(myBundlerVersion);
    setBundlerVersionComboBox();
  }

  private void setBundlerVersionComboBox(){
    if (myBundlerVersion != null){
      myBundlerVersionLink.setText(myBundlerVersion);
    } else {
      myBundlerVersionLink.setHyperlinkText("No bundler gem found. ", "Install...","");
    }
    myBundlerVersionLink.repaint();
  }

  private void createUIComponents() {
    myGenerateGemPanel = new JPanel();
  }

  public void sdkChangedInRubyPluginWizard(Sdk sdk){
    mySettingsHolder.setSdk(sdk);
  }

  @NotNull
  protected JComponent getSettingsComponent() {
    return myGenerateGemPanel;
  }

  @Nullable
  @Override
  protected RubySdkPanel getSdkComboPane() {
    return mySdkPanel;
  }

  class SdkPanel extends RubySdkPanel {
    @Override
    protected void onSdkSelected(@NotNull RubyProjectSettings settingsHolder) {
      super.onSdkSelected(settingsHolder);
      Object selectedObj = myRubyInterpreterComboBox.getSelectedItem();
      if (selectedObj instanceof Sdk) {
        refreshBundlerVersion((Sdk) selectedObj);
      }
    }
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myGenerateGemPanel.setLayout(new GridLayoutManager(7, 4, new Insets(0, 0, 0, 0), -1, -1, false, true));
    final Spacer spacer1 = new Spacer();
    myGenerateGemPanel.add(spacer1, new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel label1 = new JLabel();
    this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gem.wizard.bundler.version"));
    myGenerateGemPanel.add(label1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    myBundlerVersionLink = new HyperlinkLabel();
    myGenerateGemPanel.add(myBundlerVersionLink, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    final Spacer spacer2 = new Spacer();
    myGenerateGemPanel.add(spacer2, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    myUseMinitest = new JBRadioButton();
    myUseMinitest.setHorizontalAlignment(2);
    myUseMinitest.setHorizontalTextPosition(11);
    myUseMinitest.setIconTextGap(4);
    myUseMinitest.setSelected(true);
    this.$$$loadButtonText$$$(myUseMinitest, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gem.wizard.create.test.minitest"));
    myGenerateGemPanel.add(myUseMinitest, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    final Spacer spacer3 = new Spacer();
    myGenerateGemPanel.add(spacer3, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    myCreateExecutable = new JBCheckBox();
    myCreateExecutable.setHorizontalAlignment(2);
    myCreateExecutable.setHorizontalTextPosition(11);
    myCreateExecutable.setIconTextGap(4);
    this.$$$loadButtonText$$$(myCreateExecutable, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gem.wizard.create.exe.folder"));
    myGenerateGemPanel.add(myCreateExecutable, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    final Spacer spacer4 = new Spacer();
    myGenerateGemPanel.add(spacer4, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    myAddCoc = new JBCheckBox();
    myAddCoc.setHorizontalAlignment(2);
    myAddCoc.setHorizontalTextPosition(11);
    myAddCoc.setIconTextGap(4);
    myAddCoc.setSelected(true);
    this.$$$loadButtonText$$$(myAddCoc, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gem.wizard.create.coc"));
    myGenerateGemPanel.add(myAddCoc, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    final Spacer spacer5 = new Spacer();
    myGenerateGemPanel.add(spacer5, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    myCreateCExt = new JBCheckBox();
    myCreateCExt.setHorizontalAlignment(2);
    myCreateCExt.setHorizontalTextPosition(11);
    myCreateCExt.setIconTextGap(4);
    this.$$$loadButtonText$$$(myCreateCExt, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gem.wizard.create.c.ext"));
    myGenerateGemPanel.add(myCreateCExt, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    final Spacer spacer6 = new Spacer();
    myGenerateGemPanel.add(spacer6, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    myAddMITLicense = new JBCheckBox();
    myAddMITLicense.setHorizontalAlignment(2);
    myAddMITLicense.setHorizontalTextPosition(11);
    myAddMITLicense.setIconTextGap(4);
    myAddMITLicense.setSelected(true);
    this.$$$loadButtonText$$$(myAddMITLicense, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gem.wizard.create.mit"));
    myGenerateGemPanel.add(myAddMITLicense, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    final Spacer spacer7 = new Spacer();
    myGenerateGemPanel.add(spacer7, new GridConstraints(5, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    myUseRspec = new JBRadioButton();
    this.$$$loadButtonText$$$(myUseRspec, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gem.wizard.create.test.rspec"));
    myGenerateGemPanel.add(myUseRspec, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    ButtonGroup buttonGroup;
    buttonGroup = new ButtonGroup();
    buttonGroup.add(myUseMinitest);
    buttonGroup.add(myUseRspec);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myGenerateGemPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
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
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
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
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

}
