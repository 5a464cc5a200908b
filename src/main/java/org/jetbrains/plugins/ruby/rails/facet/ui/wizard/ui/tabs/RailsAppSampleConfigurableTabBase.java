/*
 * A wizard tab that loads Rails sample apps in the background into a reloadable list of (name,
 * description) pairs. Picking an entry copies its name into the settings holder and, when present,
 * the location consumer and wizard context. It also shows the entry's description as HTML whose
 * links open in a browser. The one-argument constructor builds the layout through $$$setupUI$$$,
 * which runs createUIComponents first. It then creates the SDK panel and calls init. dispose
 * detaches the list's listener, renderer and speed search.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.HyperlinkAdapter;
import com.intellij.ui.ListSpeedSearch;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.ReloadableListPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.RailsWizardSettingsHolder;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.RubyFacetEditorTab;
import org.jetbrains.plugins.ruby.wizard.RubySdkPanel;

public class RailsAppSampleConfigurableTabBase extends RubyFacetEditorTab implements Disposable {
    private static final String TITLE = RBundle.message("rails.app.sample.facet.wizard.title");
    /**
     * Speed search matches typed text against the first element of each pair, the sample's name;
     * the cast assumes every list item is a Pair<String, String>.
     */
    private static final Function<Object, String> TO_STRING_CONVERTOR = o -> ((Pair<String, String>) o).getFirst();

    /**
     * Assigned after $$$setupUI$$$ and before init, so getSdkComboPanel returns it by the time the
     * pane initialises.
     */
    private final RubySdkPanel mySdkPanel;

    private JPanel myMainPane;
    private JPanel myRailsAppTemplatePanel;
    private JTextPane myDescription;
    private RailsAppSampleReloadablePanel myRailsAppListPanel;

    private final RailsWizardSettingsHolder mySettingsHolder;

    @Nullable
    private WizardContext myContext;

    @Nullable
    private Consumer<? super String> myUpdateLocationConsumer;

    /**
     * Both two-argument constructors delegate first, so the UI is built and the background load
     * started before the consumer or context is assigned; a selection handled before that
     * assignment sees null and skips them.
     */
    public RailsAppSampleConfigurableTabBase(@NotNull RailsWizardSettingsHolder settingsHolder, @Nullable Consumer<? super String> updateLocationConsumer) {
        this(settingsHolder);
        myUpdateLocationConsumer = updateLocationConsumer;
    }

    public RailsAppSampleConfigurableTabBase(@NotNull RailsWizardSettingsHolder settingsHolder, @Nullable WizardContext context) {
        this(settingsHolder);
        myContext = context;
    }

    /**
     * Order matters: super builds the pane, $$$setupUI$$$ creates myMainPane, then mySdkPanel, and
     * only then init, so both hook results are set when it runs.
     */
    public RailsAppSampleConfigurableTabBase(RailsWizardSettingsHolder settings) {
        super(settings);
        mySettingsHolder = settings;
        $$$setupUI$$$();
        mySdkPanel = new RubySdkPanel();
        init();
    }

    /**
     * Runs before any layout code, because $$$setupUI$$$ adds myRailsAppTemplatePanel and
     * myDescription straight away; loaded values later arrive through doUpdateValues.
     */
    private void createUIComponents() {
        myRailsAppListPanel = new RailsAppSampleReloadablePanel();
        myRailsAppListPanel.setDataProvider(new RailsAppSampleProvider(myRailsAppListPanel));
        myRailsAppListPanel.reloadValuesInBackground();
        myRailsAppTemplatePanel = myRailsAppListPanel.getMainPanel();

        myDescription = new JTextPane();
        myDescription.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
        myDescription.setEditable(false);
        // Makes the HTML pane use the component's own font and colours instead of the HTML
        // defaults.
        myDescription.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
        myDescription.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            protected void hyperlinkActivated(HyperlinkEvent e) {
                BrowserUtil.browse(e.getURL());
            }
        });
    }

    /**
     * Runs on every list selection change. For an entry ("blog", "<p>A blog</p>"), it records
     * "blog" in the holder, consumer and context, and shows the HTML as the description. With
     * nothing selected it returns without changing anything.
     */
    public void onRailsAppSampleSelection() {
        Pair<String, String> nameDescription = myRailsAppListPanel.getSelectedValue();
        if (nameDescription == null) return;

        String projectName = nameDescription.getFirst();
        // The holder receives the name even for the error entry; only the location consumer
        // filters it out.
        mySettingsHolder.setRailsTemplateAppName(projectName);
        // the error placeholder entry is not a real project name
        if (myUpdateLocationConsumer != null && !"Connection error. Retry.".equals(projectName)) {
            myUpdateLocationConsumer.consume(projectName);
        }
        if(myContext != null){
            myContext.setProjectName(projectName);
            // Besides the project name, the sample name is stored as user data under
            // RAILS_APP_SAMPLE_NAME.
            myContext.putUserData(RailsAppSampleProjectGenerator.RAILS_APP_SAMPLE_NAME, projectName);
        }
        if (myDescription != null) {
            myDescription.setText(nameDescription.getSecond());
        }
    }


    @Override
    @NotNull
    public JComponent createComponent() {
        return getMainPanel();
    }

    @Override
    public boolean isModified() {
        return true;
    }

    @Override
    public void reset() {
    }

    @Override
    public void disposeUIResources() {
    }

    @Nls
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected JComponent getSettingsComp() {
        return myMainPane;
    }

    @Nullable
    @Override
    protected RubySdkPanel getSdkComboPanel() {
        return mySdkPanel;
    }

    /**
     * Replaces any context given to the constructor; later selections write to this one.
     */
    public void setContext(@NotNull WizardContext context) {
        myContext = context;
    }

    @Override
    public void dispose() {
        // Delegates to the inner panel, which unhooks its listener and speed search.
        myRailsAppListPanel.dispose();
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Must come first: the fields filled by createUIComponents are placed into the grid below.
        createUIComponents();
        myMainPane = new JPanel();
        // The main pane has two rows. The top row holds panel1 and the bottom row a vertical
        // spacer that pushes the content to the top.
        myMainPane.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        final JPanel panel1 = new JPanel();
        // panel1 is a 2x2 grid: the label at row 0 column 0, the sample list below it, and the
        // description to the right of the list.
        panel1.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1));
        myMainPane.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        loadLabelText(label1, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("rails.app.github.label"));
        // The label's minimum and preferred height are fixed at 26 pixels.
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 26), new Dimension(-1, 26), null));
        panel1.add(myRailsAppTemplatePanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JTextPane textPane1 = myDescription;
        textPane1.setContentType("text/html");
        textPane1.setEditable(false);
        textPane1.setOpaque(false);
        // The description grows in both directions, with a preferred size of 150x50.
        panel1.add(textPane1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null));
        final Spacer spacer1 = new Spacer();
        myMainPane.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() { return myMainPane; }

    /**
     * Strips '&' mnemonic markers. "Ru&by" becomes "Ruby" with mnemonic 'b' at index 2. "A&&B"
     * becomes "A&B" with no mnemonic, and a trailing '&' is dropped. Only the first marker sets
     * the mnemonic; later single markers are removed but their letter is kept.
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


    private class RailsAppSampleReloadablePanel extends ReloadableListPanel<Pair<String, String>> {

        private ListSelectionListener mySelectionListener;
        private ListSpeedSearch mySpeedSearch;

        @Override
        protected void doUpdateValues(@NotNull Set<Pair<String, String>> projects) {
            // Rebuilding selects index 0, which fires the selection listener and so updates the
            // holder, context and description for the first sample.
            if (!shouldUpdate(projects)) return;

            myList.removeAll();
            myList.setModel(new CollectionListModel<>(projects));
            myList.setSelectedIndex(0);
        }

        private boolean shouldUpdate(@NotNull Set<Pair<String, String>> projects) {
            ListModel model = myList.getModel();
            // An empty model always takes the new values.
            if (model.getSize() == 0) {
                return true;
            }

            final List<Pair<String, String>> oldGenerators = new ArrayList<>();
            for (int i = 0, size = model.getSize(); i < size; i++) {
                // Elements that are not Pairs are left out of the comparison.
                Pair cast = ObjectUtils.tryCast(model.getElementAt(i), Pair.class);
                if (cast != null) {
                    oldGenerators.add(cast);
                }
            }

            return !oldGenerators.equals(projects);
        }

        @Override
        protected void createList() {
            super.createList();
            myList.setFixedCellWidth(200);
            myList.setCellRenderer(SimpleListCellRenderer.create((label, nameDescription, index) -> {
                // A null value renders as "Loading..." while the background job runs, and as
                // "Unavailable" otherwise.
                String text = nameDescription == null ? isBackgroundJobRunning() ? "Loading..." : "Unavailable" : nameDescription.getFirst();
                label.setText(text);
            }));
            mySelectionListener = new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    onRailsAppSampleSelection();
                }
            };
            myList.addListSelectionListener(mySelectionListener);
            // The reference is kept so dispose can drop it.
            mySpeedSearch = new ListSpeedSearch(myList, TO_STRING_CONVERTOR);
        }

        /**
         * Undoes createList: it removes the selection listener so later changes no longer call
         * onRailsAppSampleSelection, and swaps in a plain renderer.
         */
        public void dispose() {
            myList.removeListSelectionListener(mySelectionListener);
            myList.setCellRenderer(new DefaultListCellRenderer());
            mySpeedSearch = null;
        }
    }
}
