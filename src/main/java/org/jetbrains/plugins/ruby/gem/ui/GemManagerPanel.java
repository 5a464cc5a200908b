package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.Function;
import com.intellij.util.ui.Table;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.HTMLEditorKit;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemModificationUtil;
import org.jetbrains.plugins.ruby.gem.ui.provider.EmptyGemProvider;
import org.jetbrains.plugins.ruby.gem.ui.provider.SdkGemContentProvider;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkPatcher;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.utils.RubyUIUtil;

public class GemManagerPanel implements Disposable {
    /**
     * Split pane with tables
     */
    private JSplitPane mySplitPane;

    /**
     * Active (installed) ruby gems
     */
    private JBTable myActiveGems;

    /**
     * Panel with invalid rubygems for SDK
     */
    private JTextPane myInvalidGems;

    /**
     * Text panel with selected gem description
     */
    private JTextPane myDescription;

    /**
     * Whole panel
     */
    private JPanel myMainPanel;

    /**
     * {@link AddGemDialog#AddGemDialog(com.intellij.openapi.projectRoots.Sdk, com.intellij.openapi.project.Project,
     *  com.intellij.openapi.module.Module, boolean) }
     */
    private JButton myInstallGemsButton;

    /**
     * Error icon shown beside {@link #myInvalidGems}
     */
    private JLabel myInvalidIcon;

    /**
     * Scroll pane for {@link #myInvalidGems}
     */
    private JScrollPane myInvalidScrollPane;

    /**
     * Panel with {@link #myInvalidIcon} and {@link #myInvalidScrollPane}
     */
    private JPanel myInvalidPanel;

    /**
     * {@link AddGemDialog#AddGemDialog(com.intellij.openapi.projectRoots.Sdk, com.intellij.openapi.project.Project,
     * com.intellij.openapi.module.Module, boolean) }
     */
    private JButton myUpdateGemsButton;

    /**
     * Label shown while gems are being updated
     */
    private JLabel myUpdatingComponent;

 /*
  |
  |  Models
  |
 */
    /**
     * Active gems for {@link #myActiveGems} table
     */
    private GemTableModel myActiveModel;
 /*
  |
  |  Data fields
  |
 */

    /**
     * Project for gem manager
     */
    private final Project myProject;
    /**
     * Selected SDK
     */
    private Sdk mySelectedSdk;
    /**
     * Previously selected SDK, when configurable was created
     */
    private Sdk myOldSdk;

    /**
     * Module for gems operation.
     */
    private Module myModule;

    /**
     * Model calculator.
     */
    private final Function<Object, ModifiableRootModel> myModelCalculator;
 /*
  |
  |  Constructor
  |
 */

    /**
     * @see #create(com.intellij.openapi.project.Project, com.intellij.openapi.module.Module,
     * com.intellij.openapi.projectRoots.Sdk, com.intellij.util.Function)
     */
    private GemManagerPanel(final Project project,
                            @Nullable final Module module,
                            @Nullable final Sdk oldSdk,
                            @Nullable final Function<Object, ModifiableRootModel> state) {
        this(project, state, module);
        myOldSdk = oldSdk;
    }

    public static GemManagerPanel create(final Project project,
                                         @Nullable final Module module,
                                         @Nullable final Sdk oldSdk,
                                         @Nullable final Function<Object, ModifiableRootModel> state) {
        return new GemManagerPanel(project, module, oldSdk, state);
    }

    private GemManagerPanel(final Project project,
                            @Nullable final Function<Object, ModifiableRootModel> state,
                            @Nullable final Module module) {
        myProject = project;
        myModelCalculator = state;
        $$$setupUI$$$();
        myOldSdk = module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null;
        myModule = module;
        // install / update gems buttons
        myInstallGemsButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        addGems(false);
                    }
                }
        );
        myUpdateGemsButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        addGems(true);
                    }
                }
        );
        myDescription.addHyperlinkListener(BrowserHyperlinkListener.INSTANCE);
        myDescription.setBorder(BorderFactory.createEtchedBorder());

        final HTMLEditorKit kit = new HTMLEditorKit();
        //noinspection ConstantConditions
        myInvalidGems.setDisabledTextColor(JBColor.RED);
        //noinspection ConstantConditions
        kit.getStyleSheet().addRule(UIUtil.displayPropertiesToCSS(myInvalidIcon.getFont(), myInvalidIcon.getForeground()));
        myInvalidGems.setEditorKit(kit);
        myInvalidGems.setContentType("text/html");
        myInvalidGems.addHyperlinkListener(BrowserHyperlinkListener.INSTANCE);
        //noinspection ConstantConditions
        myInvalidScrollPane.setBorder(null);
        //noinspection ConstantConditions
        myUpdatingComponent.setVisible(false);
        RubyUIUtil.makeSplitterSettingsExternalizable(mySplitPane, GemManagerPanel.class.getCanonicalName() + "2",
                this);
        createTable();
    }

 /*
  |
  |  Public methods
  |
 */

    public JPanel getMainPanel() {
        return myMainPanel;
    }

    /**
     * Set SDK for this panel
     *
     * @param sdk Selected sdk
     */
    public void setSelectedSdk(@Nullable final Sdk sdk) {
        // Trying to switch sdk for manager, but prev sdk is null and new is also null
        if ((mySelectedSdk == null && sdk == null)
                // Trying to switch sdk for manager, but prev sdk equals new sdk, so we don't need
                // to refresh gems.
                || (mySelectedSdk != null && mySelectedSdk.equals(sdk))) {
            return;
        }
        mySelectedSdk = sdk;

        final Application application = ApplicationManager.getApplication();
        final boolean isEDT = application.isDispatchThread();

        final Runnable refresher = new Runnable() {
            public void run() {
                //noinspection ConstantConditions
                myUpdatingComponent.setVisible(isEDT && myInitialized);
                myInitialized = true;

                final Runnable updater = new Runnable() {
                    public void run() {
                        if (!getMainPanel().isVisible()) {
                            return;
                        }
                        final GemManager gemManager = GemManager.getInstance();
                        gemManager.refresh(sdk);

                        if (!application.isHeadlessEnvironment()) {
                            updateGems();
                        }
                        //noinspection ConstantConditions
                        myUpdatingComponent.setVisible(false);
                    }
                };
                if (!RubySdkUtil.isRubySDK(sdk)) {
                    updater.run();
                } else {
                    /* First we need to check and patch sdk paths for ruby sdk.
                       After it we can start reading installed gems. */
                    RubySdkPatcher.prepareGemRootsAndRefreshOnPooledThread(sdk, updater);
                }
            }
        };
        if (isEDT) {
            refresher.run();
        } else {
            application.invokeLater(refresher, ModalityState.stateForComponent(getMainPanel()));
        }
    }

    private boolean myInitialized;

    /**
     * Update gems panels. Reloads gems, checks for errors
     */
    public void updateGems() {
        final GemManager manager = GemManager.getInstance();
        final boolean ruby = manager.isRegistered(mySelectedSdk);
        final boolean sdkValid = mySelectedSdk != null && RubySdkUtil.isSDKValid(mySelectedSdk);
        if (mySelectedSdk != null) {
            if (ruby && sdkValid) {
                // Read gems from SDK
                final SdkGemContentProvider provider = new SdkGemContentProvider(mySelectedSdk);
                myActiveModel.setContentProvider(provider);
                //noinspection ConstantConditions
                myInvalidPanel.setVisible(false);
            } else {
                final String invalidGemsText = GemUiUtil.buildInvalidGemsText(mySelectedSdk, ruby, sdkValid);
                //noinspection ConstantConditions
                myInvalidGems.setText(invalidGemsText);
                myInvalidGems.setCaretPosition(0);
                //noinspection ConstantConditions
                myInvalidIcon.setIcon(RailsIcons.ERROR_ICON);
                //noinspection ConstantConditions
                myInvalidPanel.setVisible(true);
                myActiveModel.setContentProvider(EmptyGemProvider.EMPTY_GEM_PROVIDER);
            }
        } else {
            myActiveModel.setContentProvider(EmptyGemProvider.EMPTY_GEM_PROVIDER);
            //noinspection ConstantConditions
            myInvalidPanel.setVisible(false);
        }
        myActiveGems.repaint();
        //noinspection ConstantConditions
        myInstallGemsButton.setEnabled(sdkValid && ruby);
        //noinspection ConstantConditions
        myUpdateGemsButton.setEnabled(sdkValid && ruby);
        final Container container = myInvalidPanel.getParent();
        //noinspection ConstantConditions
        if (container != null) {
            ((JComponent) container).revalidate();
            container.repaint();
        }
    }

    public void dispose() {
    }

    public boolean isModified() {
        return mySelectedSdk != myOldSdk;
    }

    /**
     * @see #apply(com.intellij.openapi.roots.ModifiableRootModel)
     */
    public void apply() {
        apply(null);
    }

    /**
     * Apply changes. Flush library changes.
     *
     * @param rootModel this argument is used by configurable, as it does not want to commit
     *                  model immediately; it gives us modifiable model to use.
     */
    @SuppressWarnings({"ParameterHidesMemberVariable"})
    public void apply(@Nullable final ModifiableRootModel rootModel) {
        myOldSdk = mySelectedSdk;
        final Application application = ApplicationManager.getApplication();
        final Sdk sdk = mySelectedSdk;

        if (myModule != null) {
            ProgressManager.getInstance().runProcessWithProgressSynchronously(
                    new Runnable() {
                        public void run() {
                            GemManager.getInstance().refresh(sdk);
                        }
                    },
                    RBundle.message("module.settings.refreshing.sdk"), true, myModule.getProject()
            );
        }

        application.runWriteAction(
                new Runnable() {
                    public void run() {
                        if (myModule != null) {
                            final ModifiableRootModel effectiveRootModel =
                                    rootModel == null ? getModel(myModule) : rootModel;

                            GemManager.updateGemset(effectiveRootModel, sdk);
                            if (rootModel == null) {
                                GemModificationUtil.commitModuleModifiableModel(effectiveRootModel);
                            }
                        }
                        GemManager.getInstance().flushLibrariesIfNeeded(myProject);
                    }
                }
        );
        updateGems();
    }

    @Nullable
    private ModifiableRootModel getModel(@Nullable final Module module) {
        if (module == null) {
            return null;
        }
        return myModelCalculator == null ?
                GemModificationUtil.getModuleModifiableModel(module) :
                myModelCalculator.fun(null);
    }

    public void reset() {
        if (myModule == null) {
            myModule = RModuleUtil.getInstance().getModuleWithRubySupport(myProject);
        }
        myActiveModel.reset();
        myActiveGems.getSelectionModel().clearSelection();
        //noinspection ConstantConditions
        myDescription.setText("&nbsp;");

        mySelectedSdk = myOldSdk;
        updateGems();
    }

 /*
  |
  |  Private methods
  |
 */

    /**
     * Show modal dialog where ruby gems can be added
     *
     * @param updateOnly If true, the dialog is opened for updating gems
     */
    private void addGems(final boolean updateOnly) {
        if (updateOnly) {
            GemManager.getInstance().refresh(mySelectedSdk);
        }

        final AddGemDialog dialog = new AddGemDialog(mySelectedSdk, myProject, myModule, updateOnly);
        dialog.show();
        dialog.cleanGems();

        GemManager.getInstance().refresh(mySelectedSdk);
        myActiveModel.reset();
        updateGems();
    }

    /**
     * Create gem table
     */
    private void createTable() {
        myActiveModel = GemUiUtil.customizeGemTable(myActiveGems);
        myActiveGems.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(final ListSelectionEvent e) {
                        GemUiUtil.updateDescription(myActiveGems, myActiveModel, myDescription, null, null, null);
                    }
                }
        );
        myActiveGems.getColumnModel().getColumn(0).setMaxWidth(50);
    }

    private void createUIComponents() {
        myInvalidGems = new JTextPane() {

            public Color getBackground() {
                return myMainPanel != null ? myMainPanel.getBackground() : super.getBackground();
            }
        };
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
        myMainPanel = new JPanel();
        myMainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        mySplitPane = new JSplitPane();
        mySplitPane.setOrientation(0);
        myMainPanel.add(mySplitPane,
                new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(200, 200), null, null));
        mySplitPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout(0, 0));
        mySplitPane.setLeftComponent(panel1);
        final JScrollPane scrollPane1 = new JBScrollPane();
        panel1.add(scrollPane1, BorderLayout.CENTER);
        myActiveGems = new Table();
        myActiveGems.setAutoResizeMode(3);
        myActiveGems.setEnabled(true);
        myActiveGems.setPreferredScrollableViewportSize(new Dimension(-1, -1));
        myActiveGems.setShowHorizontalLines(true);
        myActiveGems.setShowVerticalLines(false);
        scrollPane1.setViewportView(myActiveGems);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout(0, 0));
        mySplitPane.setRightComponent(panel2);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout(0, 0));
        panel2.add(panel3, BorderLayout.SOUTH);
        myInvalidPanel = new JPanel();
        myInvalidPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        myInvalidPanel.setVisible(true);
        panel3.add(myInvalidPanel, BorderLayout.SOUTH);
        myInvalidIcon = new JLabel();
        myInvalidIcon.setText("");
        myInvalidPanel.add(myInvalidIcon, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myInvalidScrollPane = new JBScrollPane();
        myInvalidScrollPane.setHorizontalScrollBarPolicy(31);
        myInvalidScrollPane.setVerticalScrollBarPolicy(21);
        myInvalidPanel.add(myInvalidScrollPane, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(300, -1), new Dimension(300, -1)));
        myInvalidGems.setBackground(UIManager.getColor("Label.background"));
        myInvalidGems.setContentType("text/html");
        myInvalidGems.setEditable(false);
        myInvalidGems.setEnabled(false);
        myInvalidGems.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        myInvalidScrollPane.setViewportView(myInvalidGems);
        myUpdatingComponent = new JLabel();
        myUpdatingComponent.setText("Updating...");
        myUpdatingComponent.setVisible(false);
        panel3.add(myUpdatingComponent, BorderLayout.EAST);
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
        panel3.add(panel4, BorderLayout.CENTER);
        myUpdateGemsButton = new JButton();
        this.$$$loadButtonText$$$(myUpdateGemsButton, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.panel.update.gems"));
        panel4.add(myUpdateGemsButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel4.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        myInstallGemsButton = new JButton();
        this.$$$loadButtonText$$$(myInstallGemsButton, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.panel.install.gems"));
        panel4.add(myInstallGemsButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel5.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithoutIndent");
        panel2.add(panel5, BorderLayout.CENTER);
        panel5.setBorder(IdeBorderFactory.PlainSmallWithoutIndent.createTitledBorder(null, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.ui.common.description"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JBScrollPane jBScrollPane1 = new JBScrollPane();
        jBScrollPane1.setBackground(UIManager.getColor("Panel.background"));
        jBScrollPane1.setMaximumSize(new Dimension(10, 10));
        jBScrollPane1.setMinimumSize(new Dimension(10, 10));
        jBScrollPane1.setPreferredSize(new Dimension(10, 10));
        panel5.add(jBScrollPane1,
                new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myDescription = new JTextPane();
        myDescription.setBackground(UIManager.getColor("EditorPane.background"));
        myDescription.setContentType("text/html");
        myDescription.setEditable(false);
        myDescription.setEnabled(true);
        myDescription.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        jBScrollPane1.setViewportView(myDescription);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return myMainPanel;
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
