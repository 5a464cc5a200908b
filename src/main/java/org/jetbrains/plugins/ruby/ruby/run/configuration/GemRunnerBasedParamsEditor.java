package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;

public class GemRunnerBasedParamsEditor implements RGemRunnerBasedParams, PanelWithAnchor {

  public static final String DEFAULT_GEM_VERSION = "[default]";

  private LabeledComponent<JComboBox> myRunnerGemVersionComponent;
  private JComboBox myRunnerGemVersionCB;
  private JComponent anchor;
  private JPanel myContentPane;
  @NotNull
  private final List<String> myGemNameList;
  @Nullable
  private final Map<String, Filter> myGems2FilterTable;
  private final String myGemName;

  public GemRunnerBasedParamsEditor(@NotNull final List<String> gemNameList,
                                    @Nullable final Map<String, Filter> gems2FilterTable,
                                    final RubyCommonRunParamsEditor commonEditor) {
    myGemNameList = gemNameList;
    myGems2FilterTable = gems2FilterTable;
    $$$setupUI$$$();
    commonEditor.addSDKChangedListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        refreshRunnerGemVersionCBModel(commonEditor.getSdk(), null, commonEditor.getModule());
      }
    });
    myGemName = gemNameList.size() > 0 ? gemNameList.get(0) : "";
    myRunnerGemVersionComponent.setText(RBundle.message("run.configuration.messages.runner.version", myGemName));
  }

  public JPanel getMainPanel() {
    return myContentPane;
  }

  private void createUIComponents() {
    myRunnerGemVersionCB = new ComboBox(50);
    myRunnerGemVersionComponent = new LabeledComponent<JComboBox>();
    myRunnerGemVersionComponent.setComponent(myRunnerGemVersionCB);
  }

  public String getRunnerGemVersion() {
    if (!(myRunnerGemVersionCB.getModel() instanceof CollectionComboBoxModel)) {
      return "";
    }
    final String versionString = myRunnerGemVersionCB.getSelectedItem().toString();
    return DEFAULT_GEM_VERSION.equals(versionString) ? "" : versionString;
  }

  public void setRunnerGemVersion(@Nullable final String versionRequirement) {
    final String itemToSelect;
    if (StringUtil.isEmpty(versionRequirement)) {
      itemToSelect = DEFAULT_GEM_VERSION;
    }
    else {
      itemToSelect = versionRequirement;
    }
    myRunnerGemVersionCB.setSelectedItem(itemToSelect);
  }

  public void resetEditorFrom(final RGemRunnerBasedParams config, @Nullable Sdk sdk, @Nullable final Module module) {
    refreshRunnerGemVersionCBModel(sdk, config.getRunnerGemVersion(), module);
  }

  private void refreshRunnerGemVersionCBModel(@Nullable final Sdk sdk,
                                              @Nullable final String preselectedVersion,
                                              @Nullable final Module module) {
    final GemManager gemManager = GemManager.getInstance();
    final List<GemInfo> gems = new ArrayList<GemInfo>();
    for (String gemName : myGemNameList) {
      Set<GemInfo> gemsForName = new HashSet<GemInfo>();
      gemsForName.addAll(gemManager.getAllGems(sdk, gemName));
      if (module != null) {
        for (GemInfo gemInfo : GemManager.getAllGems(module)) {
          if (gemName.equals(gemInfo.getName())) {
            gemsForName.add(gemInfo);
          }
        }
      }
      for (GemInfo gemInfo : gemsForName) {
        if (myGems2FilterTable != null) {
          final Filter filter = myGems2FilterTable.get(gemName);
          if (filter != null && !filter.accept(gemInfo)) {
            continue;
          }
        }
        gems.add(gemInfo);
      }
    }
    final ComboBoxModel model;
    if (!gems.isEmpty()) {
      model = GemUiUtil.buildGemVersionsModel(gems, DEFAULT_GEM_VERSION);
    }
    else {
      model = new DefaultComboBoxModel<String>(new String[]{RBundle.message("run.configuration.messages.runner.version.no.gems", myGemName)});
    }
    myRunnerGemVersionCB.setModel(model);
    if (preselectedVersion != null) {
      myRunnerGemVersionCB.setSelectedItem(preselectedVersion);
    }
  }

  public JComponent getAnchor() {
    return anchor;
  }

  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    myRunnerGemVersionComponent.setAnchor(anchor);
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
    myContentPane = new JPanel();
    myContentPane.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final LabeledComponent labeledComponent1 = myRunnerGemVersionComponent;
    labeledComponent1.setLabelLocation("West");
    labeledComponent1.setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.messages.runner.version"));
    labeledComponent1.setToolTipText("");
    myContentPane.add(labeledComponent1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final Spacer spacer1 = new Spacer();
    myContentPane.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
  public static abstract class Filter {
    public abstract boolean accept(@NotNull final GemInfo gemInfo);
  }
}
