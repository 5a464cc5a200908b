/*
 * Builds the interpreter part of a new-project wizard: a combo box of local Ruby and JRuby SDKs,
 * an RVM gemset check box and a link to create that gemset. getSettingsPanel wires listeners that
 * write the chosen SDK into a RubyProjectSettings holder. Each change of SDK or project location
 * ends in updateRVMGemsetCheckbox, which recomputes visibility and then stores the gemset name
 * through updateRVMGemsetSdk. Gemset names for the selected SDK's RVM version are cached in a
 * field that is reset whenever the SDK or the SDK list changes.
 */
package org.jetbrains.plugins.ruby.wizard;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.HyperlinkAdapter;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.SpeedSearchBase;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.Consumer;
import com.intellij.util.NullableConsumer;
import com.intellij.util.PathUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;
import org.jetbrains.plugins.ruby.ruby.ui.RubySdkRenderer;
import org.jetbrains.plugins.ruby.utils.RubyUIUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RvmSdkRefresher;

/**
 * The Panel with Sdk settings
 */
public class RubySdkPanel {

  /**
   * Keeps every non-remote SDK; a remote SDK passes only when its additional data is
   * RubyRemoteSdkAdditionalData marked available for new projects, so remote SDKs with any other
   * data are dropped.
   */
  private static final Predicate<Sdk> LOCAL_SDK_PREDICATE = sdk -> {
    if (!RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) {
      return true;
    }

    final SdkAdditionalData sdkAdditionalData = sdk.getSdkAdditionalData();
    return sdkAdditionalData instanceof RubyRemoteSdkAdditionalData
           && ((RubyRemoteSdkAdditionalData)sdkAdditionalData).isAvailableForNewProjects();
  };

  protected JComboBox myRubyInterpreterComboBox;
  private JPanel mySdkPanel;
  private JBLabel myRubyLabel;
  private JBCheckBox myRVMGemset;
  private HyperlinkLabel myCreateRVMGemsetLink;

  /**
   * Null means not yet computed; gemsetExists fills it lazily and each SDK change resets it so the
   * next check queries again.
   */
  private List<String> myAvailableRVMGemsetsForSelectedSdk = null;
  /**
   * Candidate gemset name derived from the project folder in updateRVMGemsetCheckbox; stays unset
   * until an RVM SDK without a gemset is selected.
   */
  private String myProjectName;
  private Consumer<Sdk> myOnRVMGemsetChange;

  public RubySdkPanel() {
    // the components that the panel's form lays out: the interpreter list with its label, the RVM gemset check box and link
    myRubyLabel = new JBLabel("Ruby SDK:");
    myRubyInterpreterComboBox = new JComboBox();
    myRVMGemset = new JBCheckBox("Use RVM gemset");
    myCreateRVMGemsetLink = new HyperlinkLabel("Create gemset");
    mySdkPanel = new JPanel();
    for (java.awt.Component component : new java.awt.Component[]{myRubyLabel, myRubyInterpreterComboBox, myRVMGemset, myCreateRVMGemsetLink}) {
      mySdkPanel.add(component);
    }
  }

  @NotNull
  public JPanel getSettingsPanel(@NotNull final RubyProjectSettings settingsHolder) {
    myRubyLabel.setLabelFor(myRubyInterpreterComboBox);
    myRubyLabel.setDisplayedMnemonic('S');

    myRubyInterpreterComboBox.setRenderer(new RubySdkRenderer(true, true));
    // refreshSdkList reads the current selection before replacing the model, so selecting the
    // stored SDK first hands it on as the preferred item; the call after the refresh selects it
    // again in the new model.
    if (settingsHolder.getRubyComboSdk() != null) {
      myRubyInterpreterComboBox.setSelectedItem(settingsHolder.getRubyComboSdk());
    }

    refreshSdkList();
    if (settingsHolder.getRubyComboSdk() != null) {
      myRubyInterpreterComboBox.setSelectedItem(settingsHolder.getRubyComboSdk());
    }

    // Selection events are ignored while a speed search is active, so moving through matches while
    // typing does not set the SDK or open the add-SDK flow.
    myRubyInterpreterComboBox.addItemListener(e -> {
      if (!SpeedSearchBase.hasActiveSpeedSearch(myRubyInterpreterComboBox) && e.getStateChange() == ItemEvent.SELECTED) {
        onSdkSelected(settingsHolder);
      }
    });

    myCreateRVMGemsetLink.addHyperlinkListener(new HyperlinkAdapter() {
      @Override
      protected void hyperlinkActivated(HyperlinkEvent e) {
        // After a gemset is created the list is reloaded, the cached names are dropped so the new
        // gemset is found, and the check box is recomputed.
        final NullableConsumer<Sdk> postCreateGemsetAction = sdk -> {
          refreshSdkList();
          myAvailableRVMGemsetsForSelectedSdk = null;
          updateRVMGemsetCheckbox(settingsHolder);
        };
        RvmSdkRefresher.createRVMGemset(ProjectManager.getInstance().getDefaultProject(),
                                        settingsHolder.getRubyComboSdk(), myProjectName, postCreateGemsetAction);
      }
    });

    myRVMGemset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateRVMGemsetSdk(settingsHolder);
      }
    });

    // Called with the new path when the project location changes; the location must be stored
    // first because updateRVMGemsetCheckbox derives the gemset name from it.
    settingsHolder.setUpdateRVMGemset(path -> {
      settingsHolder.setProjectLocation(path);
      updateRVMGemsetCheckbox(settingsHolder);
    });

    updateRVMGemsetCheckbox(settingsHolder);
    // When the shared SDK changes elsewhere, the combo follows it and the cached gemset names are
    // discarded.
    settingsHolder.addShareSdkListener(sdk -> setSelectedSdk(sdk));
    settingsHolder.addShareSdkListener(sdk -> myAvailableRVMGemsetsForSelectedSdk = null);

    return mySdkPanel;
  }

  private void updateRVMGemsetSdk(@NotNull RubyProjectSettings settingsHolder) {
    // A gemset name is passed only when the box is visible, checked and enabled; any other state
    // passes null. The callback fires only when setRVMGemset returns true.
    String newGemSetName = myRVMGemset.isVisible() && myRVMGemset.isSelected() && myRVMGemset.isEnabled() ? myProjectName : null;
    if (settingsHolder.setRVMGemset(newGemSetName)) {
      if (myOnRVMGemsetChange != null) {
        myOnRVMGemsetChange.consume(settingsHolder.getRubyComboSdk());
      }
    }
  }


  protected void onSdkSelected(@NotNull RubyProjectSettings settingsHolder) {
    Object item = myRubyInterpreterComboBox.getSelectedItem();
    // The "add SDK" pseudo-item starts SDK creation and returns without touching the holder or
    // gemset state.
    if (RubyUIUtil.isAddSdkItem(item)) {
      addSdk(settingsHolder);
      return;
    }

    if (item instanceof Sdk) {
      settingsHolder.setSdk((Sdk)item);
    }

    myAvailableRVMGemsetsForSelectedSdk = null;
    updateRVMGemsetCheckbox(settingsHolder);

  }

  protected void updateRVMGemsetCheckbox(@NotNull RubyProjectSettings settingsHolder) {
    Sdk sdk = settingsHolder.getRubyComboSdk();
    String projectLocation = settingsHolder.getInitProjectLocation();
    // Offered only for an RVM SDK with no gemset and a known location. Example: location "/work/My
    // App" gives file name "My App", then gemset name "My_App".
    if (projectLocation != null && RVMSupportUtil.isRVMInterpreter(sdk) && RVMSupportUtil.getGemsetName(sdk) == null) {
      myProjectName = PathUtil.getFileName(projectLocation);
      myProjectName = myProjectName.replace(' ', '_');
      myRVMGemset.setText(RBundle.message("new.project.wizard.rvm.gemset.exists", myProjectName));

      myRVMGemset.setVisible(true);
      showUseRVMCheckbox(gemsetExists(sdk, myProjectName));
    } else {
      myRVMGemset.setVisible(false);
      myCreateRVMGemsetLink.setVisible(false);
    }
    // Runs on both branches so a hidden check box also clears the stored gemset.
    updateRVMGemsetSdk(settingsHolder);
  }

  /**
   * Existing gemset: box enabled and checked, link hidden. Missing gemset: box disabled and
   * unchecked, link shown.
   */
  private void showUseRVMCheckbox(boolean isGemsetExists) {
    final boolean showCreateRvmLink = !isGemsetExists;
    myCreateRVMGemsetLink.setVisible(showCreateRvmLink);

    final boolean enableUseRvm = isGemsetExists;
    myRVMGemset.setEnabled(enableUseRvm);
    myRVMGemset.setSelected(enableUseRvm);
  }

  /**
   * Returns false when the SDK has no RVM version. Otherwise collects the non-empty gemset names
   * of every listed SDK with the same RVM version, caches them, and checks the project name
   * against that list; e.g. two SDKs of one version with gemsets "a" and "My_App" make "My_App"
   * exist.
   */
  private boolean gemsetExists(@NotNull Sdk sdk, @NotNull String projectName) {
    final String distName = RVMSupportUtil.getRVMSdkVersion(sdk);
    if (distName == null) {
      return false;
    }

    if (myAvailableRVMGemsetsForSelectedSdk == null) {
      myAvailableRVMGemsetsForSelectedSdk = getSdks().stream().
        filter(candidateSdk -> distName.equals(RVMSupportUtil.getRVMSdkVersion(candidateSdk))).
        map(candidateSdk -> candidateSdk.getSdkAdditionalData()).
        filter(data -> data instanceof RubySdkAdditionalData).
        map(data -> RVMSupportUtil.getGemsetName((RubySdkAdditionalData) data)).
        filter(StringUtil::isNotEmpty).collect(Collectors.toList());
    }

    return myAvailableRVMGemsetsForSelectedSdk.contains(projectName);
  }

  protected void addSdk(@NotNull final RubyProjectSettings settingsHolder) {
    final DataContext dataContext = DataManager.getInstance().getDataContext(myRubyInterpreterComboBox);
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);

    // A non-null SDK is registered and selected; on null the selection goes back to the holder's
    // SDK, moving the combo off the add item. Either way the selection runs later through
    // invokeLater.
    final NullableConsumer<Sdk> onSdkCreatedCallBack = sdk -> {
      final Runnable setSelectedItem;
      if (sdk != null) {
        // Registering in the SDK table before the refresh is what makes getSdks include the new
        // SDK.
        SdkConfigurationUtil.addSdk(sdk);
        refreshSdkList();
        setSelectedItem = () -> myRubyInterpreterComboBox.setSelectedItem(sdk);
      }
      else {
        setSelectedItem = () -> myRubyInterpreterComboBox.setSelectedItem(settingsHolder.getRubyComboSdk());
        myRubyInterpreterComboBox.repaint();
      }

      ApplicationManager.getApplication().invokeLater(setSelectedItem);
    };

    SdkConfigurationUtil.createSdk(project,
                                   ProjectJdkTable.getInstance().getAllJdks(),
                                   onSdkCreatedCallBack,
                                   RubySdkType.getInstance(), JRubySdkType.getInstance());
  }

  /**
   * Replaces the whole model from getSdks, passing the old selection only when it is an Sdk (not
   * the add item).
   */
  private void refreshSdkList() {
    final Object oldSelection = myRubyInterpreterComboBox.getSelectedItem();
    myRubyInterpreterComboBox.setModel(
      RubyUIUtil.createSdkComboboxModel(getSdks(), oldSelection instanceof Sdk ? (Sdk)oldSelection : null, true));
  }

  /**
   * Ruby SDKs come first, then JRuby, each filtered by LOCAL_SDK_PREDICATE.
   */
  protected List<Sdk> getSdks() {
    final List<Sdk> sdkList = new ArrayList<>();

    sdkList.addAll(Collections2.filter(ProjectJdkTable.getInstance().getSdksOfType(RubySdkType.getInstance()), LOCAL_SDK_PREDICATE));
    sdkList.addAll(Collections2.filter(ProjectJdkTable.getInstance().getSdksOfType(JRubySdkType.getInstance()), LOCAL_SDK_PREDICATE));

    return sdkList;
  }


  private void createUIComponents() {
    myRubyInterpreterComboBox = new ComboBox(395);
    // Installs the name speed search whose active state the item listener checks.
    RubySdkRenderer.installSdkNameSpeedSearch(myRubyInterpreterComboBox);

    myCreateRVMGemsetLink = new HyperlinkLabel();
    myCreateRVMGemsetLink.setHyperlinkText(RBundle.message("new.project.wizard.rvm.gemset"));

    myRVMGemset = new JBCheckBox();
  }

  public void setSelectedSdk(Sdk sdk) {
    myRubyInterpreterComboBox.setSelectedItem(sdk);
  }

  /**
   * Receives the holder's SDK each time setRVMGemset returns true.
   */
  public void setOnRVMGemsetChange(@NotNull Consumer<Sdk> onRVMGemsetChange) {
    myOnRVMGemsetChange = onRVMGemsetChange;
  }
}
