package org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;
import com.intellij.util.ui.UIUtil;
import com.intellij.xml.util.XmlStringUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsApplicationSettings;
import org.jetbrains.plugins.ruby.rails.facet.ui.RailsUIUtil;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.RailsWizardSettingsHolder;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.RubyFacetEditorTab;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.ui.RubySdkRenderer;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettings;
import org.jetbrains.plugins.ruby.wizard.RubySdkPanel;

public abstract class RailsProjectGeneratorTabBase extends RubyFacetEditorTab implements RailsUIUtil.RailsVersionComponent {

    private static final Predicate<Sdk> LOCAL_SDK_PREDICATE =
            sdk -> !RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk);

    public static final int COMBOS_WIDTH = (PlatformUtils.isRubyMine()) ? 285 : 150;
    public static final String NO_RAILS_GEM_FOUND_MSG = RBundle.message("gems.no.rails.gem");

    private final SdkPanel mySdkPanel;
    private final RailsWizardSettingsHolder mySettingsHolder;
    private static final String TITLE =
            RBundle.message("rails.facet.wizard.tab.rails.project.generator.title");
    private static final String INSTALL_RAILS_GEM = "Install Rails Gem...";
    private JPanel mySettingsPane;
    private JCheckBox myCBPreconfigureForSelectedDB;
    private JComboBox<String> myCBoxDBName;
    private JTextField myRailsRootPath;
    private JPanel myRailsRootPanel;
    private JBLabel myRailsVersionWarning;
    private ComboboxWithBrowseButton myTemplate;
    private JLabel myRailsTemplateLabel;
    private JCheckBox myCBSkipTestUnit;
    private JComboBox<RailsWizardSettingsHolder.RailsJavaScriptLibrary> myJavaScriptLibrary;
    private JBCheckBox myGenerateEngine;
    private JComboBox<String> myRailsVersions;
    private JLabel myJavaScriptLibraryLabel;
    private JBLabel myErrorLabel;
    private String myRailsVersion;
    private Runnable mySettingsChangedHandler = null;
    private Pair<GemInfo, List<String>> myVersionsCache;
    private FacetValidatorsManager myValidators;
    private volatile boolean myIsClosed;

    class SdkPanel extends RubySdkPanel {

        @Override
        protected List<Sdk> getSdks() {
            List<Sdk> sdks = super.getSdks();
            //noinspection ConstantConditions
            if (mySettingsHolder.getMinRubyVersion() == null) {
                return sdks;
            }
            //noinspection ConstantConditions
            return ContainerUtil.filter(sdks, sdk -> VersionComparatorUtil.compare(sdk.getVersionString(),
                    mySettingsHolder.getMinRubyVersion()) >= 0);
        }

        @Override
        protected void onSdkSelected(@NotNull RubyProjectSettings settingsHolder) {
            super.onSdkSelected(settingsHolder);
            Object item = myRubyInterpreterComboBox.getSelectedItem();
            if ("!!!separator!!!".equals(item)) {
                CollectionComboBoxModel<String> model = GemUiUtil.buildGemVersionsModel(Collections.emptyList(), null);
                myRailsVersions.setModel(model);
                mySettingsHolder.setRailsVersion(null);
                if (mySettingsChangedHandler != null) {
                    mySettingsChangedHandler.run();
                }
            }
        }
    }

    public RailsProjectGeneratorTabBase(RailsWizardSettingsHolder settingsHolder)  {
        super(settingsHolder);
        $$$setupUI$$$();
        //noinspection ConstantConditions
        if (!LOCAL_SDK_PREDICATE.apply(settingsHolder.getSdk())) settingsHolder.setSdk(null);
        mySettingsHolder = settingsHolder;

        myErrorLabel.setIcon(AllIcons.Actions.Lightning);

        myErrorLabel.setText(XmlStringUtil.wrapInHtml("<font color='#"+ColorUtil.toHex(JBColor.RED)+"'>"+
        RBundle.message("rails.sdk.gem.not.found")+"</font>"));
        myErrorLabel.setVisible(false);

        myCBPreconfigureForSelectedDB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final boolean preconfigureDB = myCBPreconfigureForSelectedDB.isSelected();
                myCBoxDBName.setEnabled(preconfigureDB && myRailsVersion != null);
                setDBNameToPreconfigure();
            }
        });
        myCBoxDBName.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setDBNameToPreconfigure();
            }
        });

        myCBoxDBName.setModel(new DefaultComboBoxModel<>(ExternalRailsSettings.getRailsScriptDataBaseTypes()));

        myRailsVersions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String railsVersion = (String) myRailsVersions.getSelectedItem();
                if (INSTALL_RAILS_GEM.equals(railsVersion)) {
                    installRailsGem();
                } else {
                    if (railsVersion == NO_RAILS_GEM_FOUND_MSG || "!!!separator!!!".equals(railsVersion)) {
                        railsVersion = null;
                    }
                    setRailsVersion(railsVersion);
                    updateRailsVersionWarning();
                }
            }
        });
        setUpDBFromSavedSettings();
        myCBSkipTestUnit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                RailsApplicationSettings.getInstance().wizardRailsFacetPreconfigureSkipTUnitFiles =
                        myCBSkipTestUnit.isSelected();
                mySettingsHolder.setSkipTestUnitFiles(myCBSkipTestUnit.isSelected());
            }
        });
        resetSkipTestUnitCBox();
        final JComboBox templateComboBox = myTemplate.getComboBox();
        templateComboBox.setRenderer(new RubySdkRenderer(true, true));
        myRailsTemplateLabel.setLabelFor(templateComboBox);
        myRailsVersions.setRenderer(new RubySdkRenderer(true, true));
        RailsUIUtil.customizeTemplateSelector(myTemplate);
        myRailsRootPath.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                mySettingsHolder.setRailsApplicationHomeDirRelativePath(FileUtil.toSystemIndependentName(myRailsRootPath.getText().trim()));
            }
        });
        myJavaScriptLibrary.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                mySettingsHolder.setJavaScriptLibrary((RailsWizardSettingsHolder.RailsJavaScriptLibrary) myJavaScriptLibrary.getSelectedItem());
            }
        });
        myGenerateEngine.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                mySettingsHolder.setGenerateEngine(myGenerateEngine.isSelected());
            }
        });
        myTemplate.getComboBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final JComboBox comboBox = myTemplate.getComboBox();
                if (myTemplate.isEnabled()) {
                    mySettingsHolder.setRailsTemplate((String) comboBox.getSelectedItem());
                }
                RailsUIUtil.saveTemplateSettings(myTemplate);
            }
        });
        if (settingsHolder.getSdk() != null) {
            ApplicationManager.getApplication().invokeLater(()-> refreshRailsVersions(settingsHolder.getSdk()));
        }
        mySdkPanel = new SdkPanel();
        saveSettings();
        init();
        final RubySdkPanel sdkComboPanel = getSdkComboPanel();
        if (sdkComboPanel != null) {
            sdkComboPanel.setOnRVMGemsetChange(RailsProjectGeneratorTabBase.this::refreshRailsVersions);
        }
        settingsHolder.addSdkChangeListener(RailsProjectGeneratorTabBase.this::refreshRailsVersions);
    }

    public void sdkChangedInRubyPluginWizard(Sdk sdk){
        refreshRailsVersions(sdk);
        mySettingsHolder.setSdk(sdk);
    }

    private void setDBNameToPreconfigure() {
        if (myCBPreconfigureForSelectedDB.isSelected()) {
            mySettingsHolder.setDBNameToPreconfigure((String) myCBoxDBName.getSelectedItem());
        } else {
            mySettingsHolder.setDBNameToPreconfigure(null);
        }
        RailsApplicationSettings.getInstance().wizardRailsFacetPreconfigureDBName =
                mySettingsHolder.getDBNameToPreconfigure();
    }

    private void installRailsGem() {
        final Sdk sdk = mySettingsHolder.getSdk();
        if (sdk != null) {
            myVersionsCache = RailsUtil.installRailsSupport(sdk, null, myVersionsCache);
            refreshRailsVersions(sdk);
            if (myValidators != null) myValidators.validate();
        }
    }

    private void populateJavaScriptLibraries(final String version) {
        final List<RailsWizardSettingsHolder.RailsJavaScriptLibrary> libraries = RailsUIUtil.getKnownJavaScriptLibraries(version);
        myJavaScriptLibrary.setModel(new CollectionComboBoxModel<>(libraries, libraries.get(0)));
    }

    public void updateSdk(final Sdk sdk) {
        final RubySdkPanel sdkPanel = getSdkComboPanel();
        if (sdkPanel != null) {
            sdkPanel.setSelectedSdk(sdk);
        }
        refreshRailsVersions(sdk);
    }

    private void updateRailsVersionWarning() {
        final boolean shouldWarnRails = RailsUtil.shouldWarnRailsVersion(myRailsVersion);
        final boolean shouldWarnSdk = RailsUtil.shouldWarnSDKVersion(myRailsVersion, mySettingsHolder.getSdk());
        //noinspection ConstantConditions
        final boolean shouldWarnEngine = !RailsUtil.isRails31OrHigher(myRailsVersion) && myGenerateEngine.isSelected();
        if (shouldWarnRails || shouldWarnSdk || shouldWarnEngine) {
            myRailsVersionWarning.setIcon(RailsIcons.ERROR_ICON);
            final String key = shouldWarnEngine
                    ? "gems.rails.engine.not.supported" : shouldWarnSdk
                    ? "gems.rails.sdk.not.supported" : "gems.rails.not.fully.supported";
            myRailsVersionWarning.setText(RBundle.message(key));
        }
        myRailsVersionWarning.setVisible(shouldWarnRails || shouldWarnSdk || shouldWarnEngine);
    }

    private void setUpDBFromSavedSettings() {
        final String preconfigureDBName = RailsApplicationSettings.getInstance().wizardRailsFacetPreconfigureDBName;
        myCBPreconfigureForSelectedDB.setSelected(preconfigureDBName != null);
        myCBoxDBName.setEnabled(preconfigureDBName != null);
        myCBoxDBName.setSelectedItem(preconfigureDBName);
        if (myCBoxDBName.getSelectedItem() == null) {
            myCBoxDBName.setSelectedIndex(0);
        }
    }

    @Nls
    public String getDisplayName() {
        return TITLE;
    }

    private void refreshRailsVersions(final Sdk sdk) {
        final Sdk sdk2 = mySettingsHolder.getRVMCheckboxGemsetSdk(sdk);
        myRailsVersionWarning.setVisible(false);
        final ComboBoxModel<String> currentModel = myRailsVersions.getModel();
        final String oldValue = currentModel == null ? null : (String) currentModel.getSelectedItem();
        final CollectionComboBoxModel<String> versions = GemUiUtil.buildGemVersionsModel(computeGems(sdk2),
                INSTALL_RAILS_GEM, true, oldValue);
        if (versions.getSize() == 2) {
            myRailsVersions.setModel(
                    new DefaultComboBoxModel<>(new String[] {INSTALL_RAILS_GEM, "!!!separator!!!", NO_RAILS_GEM_FOUND_MSG}));
            myRailsVersions.setSelectedIndex(2);
            setRailsVersion(null);
        } else {
            myRailsVersions.setModel(versions);
            if (oldValue == null || !oldValue.equals(versions.getSelected()) || INSTALL_RAILS_GEM.equals(versions.getSelected())) {
                for (int i = 0; i < versions.getSize(); i++) {
                    Object element = versions.getElementAt(i);
                    if (!"!!!separator!!!".equals(element) && !INSTALL_RAILS_GEM.equals(element)) {
                        myRailsVersions.setSelectedIndex(i);
                        break;
                    }
                }
            }
            setRailsVersion((String) myRailsVersions.getSelectedItem());
        }
        updateRailsVersionWarning();
    }

    private List<GemInfo> computeGems(final Sdk sdk) {
        final ThrowableComputable<List<GemInfo>, RuntimeException> throwableComputable =
                () -> Lists.newArrayList(getRailsGems(sdk));
        return ApplicationManager.getApplication().isUnitTestMode() ? throwableComputable.compute() :
                ProgressManager.getInstance().
                        runProcessWithProgressSynchronously(throwableComputable,
                        RBundle.message("rails.facet.wizard.tab.rails.project.rails.version.title"), true,
                                CommonDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(myRailsVersions)));
    }

    @NotNull
    protected List<GemInfo> getRailsGems(final Sdk sdk) {
        final GemManager gemManager = GemManager.getInstance();
        gemManager.refresh(sdk);
        final List<GemInfo> railsGems = gemManager.getAllGems(sdk, "rails");
        //noinspection ConstantConditions
        if (mySettingsHolder.getMinRailsVersion() == null) {
            return railsGems;
        }
        List<GemInfo> filteredGems = new ArrayList<>();
        for (GemInfo gem : railsGems) {
            //noinspection ConstantConditions
            if (VersionComparatorUtil.compare(gem.getVersion(), mySettingsHolder.getMinRailsVersion()) >= 0) {
                filteredGems.add(gem);
            }
        }
        return filteredGems;
    }

    @NotNull
    @Override
    public JComponent createComponent() {
        return getMainPanel();
    }

    @Override
    public boolean isModified() {
        return true;
    }

    private void saveSettings() {
        final String relativePath = FileUtil.toSystemIndependentName(myRailsRootPath.getText().trim());
        mySettingsHolder.setRailsApplicationHomeDirRelativePath(relativePath);
        if (myCBPreconfigureForSelectedDB.isSelected()) {
            mySettingsHolder.setDBNameToPreconfigure((String) myCBoxDBName.getSelectedItem());
        } else {
            mySettingsHolder.setDBNameToPreconfigure(null);
        }
        mySettingsHolder.setSkipTestUnitFiles(myCBSkipTestUnit.isSelected());
        mySettingsHolder.setRailsVersion(myRailsVersion);
        final JComboBox comboBox = myTemplate.getComboBox();
        if (myTemplate.isEnabled()) {
            mySettingsHolder.setRailsTemplate((String) comboBox.getSelectedItem());
        }
        mySettingsHolder.setJavaScriptLibrary((RailsWizardSettingsHolder.RailsJavaScriptLibrary) myJavaScriptLibrary.getSelectedItem());
        mySettingsHolder.setGenerateEngine(myGenerateEngine.isSelected());
        final RailsApplicationSettings settings = RailsApplicationSettings.getInstance();
        settings.wizardRailsFacetPreconfigureDBName = mySettingsHolder.getDBNameToPreconfigure();
        RailsUIUtil.saveTemplateSettings(myTemplate);
    }

    @Override
    public void apply() {
        saveSettings();
        myIsClosed = true;
    }

    @Override
    public void reset() {
        final String relativeHomeDirPath = mySettingsHolder.getRailsApplicationHomeDirRelativePath();
        myRailsRootPath.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(relativeHomeDirPath)));
        resetSkipTestUnitCBox();
        setUpDBFromSavedSettings();
    }

    private void resetSkipTestUnitCBox() {
        myCBSkipTestUnit.setSelected(RailsApplicationSettings.getInstance().wizardRailsFacetPreconfigureSkipTUnitFiles);
    }

    @Override
    public void disposeUIResources() {
    }

    @Override
    public boolean isClosed() {
        return myIsClosed;
    }

    @Override
    public void setRailsVersion(@Nullable final String railsVersion) {
        mySettingsHolder.setRailsVersion(railsVersion);
        myRailsVersion = railsVersion;
        final boolean hasRailsGem = myRailsVersion != null;
        if (mySettingsChangedHandler != null) {
            mySettingsChangedHandler.run();
        }
        myErrorLabel.setVisible(PlatformUtils.isIdeaUltimate() && StringUtil.isEmpty(myRailsVersion));
        myCBPreconfigureForSelectedDB.setEnabled(hasRailsGem);
        myCBoxDBName.setEnabled(myCBPreconfigureForSelectedDB.isSelected() && hasRailsGem);
        final boolean newRails = RailsUtil.isRails23OrHigher(myRailsVersion);
        myTemplate.setEnabled(newRails);
        final JComboBox comboBox = myTemplate.getComboBox();
        final String currentText = (String) comboBox.getSelectedItem();
        if (!newRails && StringUtil.isEmpty(currentText)) {
            comboBox.setSelectedItem(RBundle.message("module.rails.generateapp.template.not.supported"));
        } else if (newRails && RailsUIUtil.isNotSupportedTemplateString(currentText)) {
            comboBox.setSelectedItem("");
        }
        myGenerateEngine.setEnabled(RailsUtil.isRails31OrHigher(myRailsVersion));
        if (myGenerateEngine.isVisible() && !myGenerateEngine.isEnabled()) {
            myGenerateEngine.setSelected(false);
        }
        myCBSkipTestUnit.setEnabled(RailsUtil.isRails30OrHigher(myRailsVersion));
        if (!myCBSkipTestUnit.isEnabled()) {
            myCBSkipTestUnit.setSelected(false);
        } else {
            resetSkipTestUnitCBox();
        }
        if (railsVersion != null) {
            myJavaScriptLibrary.setEnabled(RailsUtil.isRails31OrHigher(railsVersion));
            populateJavaScriptLibraries(railsVersion);
        }
    }

    void hideRailsRootPanel() {
        myRailsRootPanel.setVisible(false);
    }

    void hideEngineCheckbox() {
        myGenerateEngine.setVisible(false);
    }

    public void hideViewsSettings() {
        myRailsTemplateLabel.setVisible(false);
        myTemplate.setVisible(false);
        myJavaScriptLibrary.setVisible(false);
        myJavaScriptLibraryLabel.setVisible(false);
    }

    private void createUIComponents() {
        myRailsVersions = new ComboBox(COMBOS_WIDTH);
        myTemplate = new ComboboxWithBrowseButton(new ComboBox(COMBOS_WIDTH));
    }

    public String getHelpTopic() {
        return "Rails_Application_Settings";
    }

    public void setValidators(FacetValidatorsManager validators) {
        myValidators = validators;
    }

    public RailsWizardSettingsHolder getSettingsHolder() {
        return mySettingsHolder;
    }

    public void setSettingsChangedHandler(Runnable handler) {
        mySettingsChangedHandler = handler;
    }

    @Override
    protected JComponent getSettingsComp() {
        return mySettingsPane;
    }

    @Override
    protected RubySdkPanel getSdkComboPanel() {
        return mySdkPanel;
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
        mySettingsPane = new JPanel();
        mySettingsPane.setLayout(new GridLayoutManager(8, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final Spacer spacer1 = new Spacer();
        mySettingsPane.add(spacer1,
                new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                        GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        myRailsRootPanel = new JPanel();
        myRailsRootPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, 0, false, false));
        mySettingsPane.add(myRailsRootPanel,
                new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0,
                        true));
        final JLabel label1 = new JBLabel();
        label1.setText("Working Directory:");
        myRailsRootPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                new Dimension(-1, 26), new Dimension(-1, 26), null));
        myRailsRootPath = new JTextField();
        myRailsRootPanel.add(myRailsRootPath, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JBLabel jBLabel1 = new JBLabel();
        jBLabel1.setComponentStyle(UIUtil.ComponentStyle.SMALL);
        jBLabel1.setFontColor(UIUtil.FontColor.BRIGHTER);
        loadLabelText(jBLabel1,
                $$$getMessageFromBundle$$$("org/jetbrains/plugins/ruby/RBundle",
                        "rails.facet.wizard.tab.rails.project.generator.select.rails.relative.path"));
        myRailsRootPanel.add(jBLabel1,
                new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mySettingsPane.add(panel1,
                new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myCBPreconfigureForSelectedDB = new JCheckBox();
        loadButtonText(myCBPreconfigureForSelectedDB,
                $$$getMessageFromBundle$$$("org/jetbrains/plugins/ruby/RBundle",
                        "rails.facet.wizard.tab.rails.project.generator.select.rails.preconfigure.for.db"));
        panel1.add(myCBPreconfigureForSelectedDB, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                new Dimension(-1, 26), new Dimension(-1, 26), null));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        myCBoxDBName = new JComboBox();
        panel1.add(myCBoxDBName, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myCBSkipTestUnit = new JCheckBox();
        loadButtonText(myCBSkipTestUnit,
                $$$getMessageFromBundle$$$("org/jetbrains/plugins/ruby/RBundle",
                        "rails.facet.wizard.tab.rails.project.generator.select.rails.skip.test.unit"));
        panel1.add(myCBSkipTestUnit, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                new Dimension(-1, 26), new Dimension(-1, 26), null));
        myGenerateEngine = new JBCheckBox();
        loadButtonText(myGenerateEngine,
                $$$getMessageFromBundle$$$("org/jetbrains/plugins/ruby/RBundle",
                        "rails.facet.wizard.tab.rails.project.generator.select.rails.generate.mountable.engine"));
        panel1.add(myGenerateEngine,
                new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                        GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 26),
                        new Dimension(-1, 26), null));
        final JLabel label2 = new JLabel();
        loadLabelText(label2,
                $$$getMessageFromBundle$$$("org/jetbrains/plugins/ruby/RBundle", "module.rails.generateapp.rails.label"));
        mySettingsPane.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 26),
                new Dimension(-1, 26), null));
        myRailsTemplateLabel = new JLabel();
        loadLabelText(myRailsTemplateLabel,
                $$$getMessageFromBundle$$$("org/jetbrains/plugins/ruby/RBundle", "module.rails.generateapp.template"));
        mySettingsPane.add(myRailsTemplateLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                new Dimension(-1, 26), new Dimension(-1, 26), null));
        mySettingsPane.add(myTemplate, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myJavaScriptLibraryLabel = new JLabel();
        loadLabelText(myJavaScriptLibraryLabel,
                $$$getMessageFromBundle$$$("org/jetbrains/plugins/ruby/RBundle", "module.rails.generateapp.javascript.select"));
        mySettingsPane.add(myJavaScriptLibraryLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                new Dimension(-1, 26), new Dimension(-1, 26), null));
        myJavaScriptLibrary = new JComboBox();
        mySettingsPane.add(myJavaScriptLibrary, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myRailsVersionWarning = new JBLabel();
        myRailsVersionWarning.setComponentStyle(UIUtil.ComponentStyle.SMALL);
        myRailsVersionWarning.setFontColor(UIUtil.FontColor.BRIGHTER);
        loadLabelText(myRailsVersionWarning,
                $$$getMessageFromBundle$$$("org/jetbrains/plugins/ruby/RBundle", "gems.rails.not.fully.supported"));
        mySettingsPane.add(myRailsVersionWarning, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        mySettingsPane.add(myRailsVersions, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myErrorLabel = new JBLabel();
        myErrorLabel.setText("");
        mySettingsPane.add(myErrorLabel,
                new GridConstraints(7, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                        GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        label2.setLabelFor(myRailsVersions);
        myRailsTemplateLabel.setLabelFor(myTemplate);
        myJavaScriptLibraryLabel.setLabelFor(myJavaScriptLibrary);
        new ButtonGroup();
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mySettingsPane;
    }

    private void loadLabelText(final JLabel component, String text) {
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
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

    private void loadButtonText(final AbstractButton component, String text) {
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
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

    /**
     * @noinspection ALL
     */
    private String $$$getMessageFromBundle$$$(String path, String key) {
        return ResourceBundle.getBundle(path).getString(key);
    }

}
