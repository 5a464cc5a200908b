/*
 * Shows a modal dialog that installs gems into a Ruby SDK or, in update mode, updates the gems
 * already installed there. The constructor builds the Swing layout, starts a remote gem listing
 * through myRemoteUpdateComponent, sets the texts for the chosen mode, wires the table and
 * buttons, and then calls init. The listing handlers pass the gem tool version from the first step
 * to the second, and the second step gathers gems from each source into one shared set. It posts
 * table refreshes through invokeLater, and the table selection drives the description, the version
 * combo and the OK button. OK installs the chosen gems inside a write action, and myIsClosed is
 * shared with the fetches as their cancellation check.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.DoubleClickListener;
import com.intellij.ui.IdeBorderFactory.PlainSmallWithoutIndent;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.NullableFunction;
import com.intellij.util.ui.ScrollUtil;
import com.intellij.util.ui.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.gem.CachingRemoteGemProvider;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.ui.provider.RemoteGemContentProvider;
import org.jetbrains.plugins.ruby.gem.ui.provider.SdkGemContentProvider;
import org.jetbrains.plugins.ruby.gem.ui.provider.UpdateGemContentProvider;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs.EvaluatingComponent;

public class AddGemDialog extends DialogWrapper {
  /**
   * Key of the table's action map entry that binds the Enter key to myOkAction.
   */
  @NonNls private static final String OK_ACTION = "OkAction";

  private JPanel contentPane;
  private JTextPane myDescription;
  private JCheckBox myAutoAdd;
  private JBTable myGems;
  private JButton myRefreshButton;
  private JComboBox myVersion;
  /**
   * Runs the remote gem listing; its result is the collection of gems gathered from every source.
   */
  private EvaluatingComponent<Collection<GemInfo>> myRemoteUpdateComponent;
  private JLabel myVersionToAttach;
  /**
   * Passed to GemUiUtil.updateDescription to load the selected gem's description; disposed in
   * dispose.
   */
  private EvaluatingComponent<Pair<String, String>> myDescriptionUpdater;
  private JCheckBox myGenerateDocs;
  private JButton myEditGemUrls;
  private final Sdk mySdk;
  /**
   * Set by createTable and cleared by cleanGems; updateButtons, updateTableInRemoteUpdate and
   * getSelectedGems read it, and the first two check it for null.
   */
  private GemTableModel myModel;
  @Nullable private final Module myModule;
  /**
   * Chooses the button and title texts, the content provider wrapping the remote gems, and whether
   * OK with no selection means "update all".
   */
  private final boolean myUpdate;
  /**
   * Delegates to getOKAction at the moment it fires, so the Enter key and double click follow the
   * dialog's current OK state.
   */
  private final Action myOkAction;
  private final Project myProject;
  /**
   * Set on cancel and on a successful OK; the fetches receive it as a lambda so long gem commands
   * can check whether the dialog has gone.
   */
  private boolean myIsClosed;

  public AddGemDialog(@NotNull final Sdk sdk, @NotNull final Project project, @Nullable final Module module, final boolean update) {
    super(project, true);
    myProject = project;
    myModule = module;
    myUpdate = update;
    mySdk = sdk;
    // Creates every component field; all the lines below dereference them, so this call has to
    // come first.
    $$$setupUI$$$();
    // Starts the listing before createTable assigns myModel; updateTableInRemoteUpdate returns
    // early while myModel is null, so a refresh that lands too early does nothing.
    updateRemote();

    if (!isUpdate()) {
      setOKButtonText(RBundle.message("gems.add.dialog.install"));
      myVersionToAttach.setText(RBundle.message("gems.add.dialog.version.to.install"));
      setTitle(RBundle.message("gems.add.dialog.title.install"));
    }
    else {
      setOKButtonText(RBundle.message("gems.add.dialog.update"));
      myVersionToAttach.setText(RBundle.message("gems.add.dialog.version.to.update"));
      setTitle(RBundle.message("gems.add.dialog.title.update"));
      myAutoAdd.setText(RBundle.message("gems.add.dialog.autoadd.update"));
    }


    // Must exist before createTable, because customizeDialogTable stores this action in the
    // table's action map and double-click listener.
    myOkAction = new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        getOKAction().actionPerformed(e);
      }
    };

    Action updateAction = new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        // A fetch disables the button, so this check ignores refresh requests, for example from
        // the key binding, while a listing is running.
        if (myRefreshButton.isEnabled()) {
          // Clears the provider's cache before relisting, so updateRemote fetches fresh data.
          CachingRemoteGemProvider.getInstance().refresh();
          updateRemote();
        }
      }
    };

    myRefreshButton.addActionListener(updateAction);
    myDescription.addHyperlinkListener(BrowserHyperlinkListener.INSTANCE);
    myDescription.setBorder(BorderFactory.createEtchedBorder());

    myEditGemUrls.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        EditGemUrlsDialog dialog = new EditGemUrlsDialog(contentPane);
        dialog.show();
      }
    });

    // createTable then updateButtons sets the first OK state; init comes last so createCenterPanel
    // can hand over the finished contentPane.
    createTable();
    updateButtons();
    init();
  }

  private void updateRemote() {
    // Carries the gem tool version from the first handler to the second; it stays null when no
    // version was found.
    final Ref<String> gemVersionRef = new Ref<>();
    myRemoteUpdateComponent.setHanlders(
                                        () -> {
                                          // Stays disabled until the third handler enables it
                                          // again after the listing ends.
                                          myRefreshButton.setEnabled(false);
                                          String gemVersion = GemRunner.version(myModule, mySdk, () -> this.myIsClosed);
                                          // A null version means the gem tool could not report
                                          // one; the error is shown and the cancel is queued on
                                          // the event queue instead of running here.
                                          if (gemVersion == null) {
                                            GemUiUtil.showNoRubygemsError(myProject, mySdk);
                                            ApplicationManager.getApplication().invokeLater(() -> doCancelAction());
                                          }
                                          else {
                                            gemVersionRef.set(gemVersion);
                                          }
                                        },
      
                                          __ -> {
                                            final Application application = ApplicationManager.getApplication();
      
                                            // With no version the listing is abandoned: the dialog
                                            // is cancelled and an empty set is returned.
                                            if (gemVersionRef.isNull()) {
                                              application.invokeLater(() -> AddGemDialog.this.doCancelAction(),ModalityState.stateForComponent(contentPane));
                                              return Collections.emptySet();
                                            }

                                            // Synchronized because the queued table updates read
                                            // this set while later sources are still adding to it.
                                            final Set<GemInfo> remoteGems = Collections.synchronizedSet(new HashSet<>());
                                            final CachingRemoteGemProvider gemProvider = CachingRemoteGemProvider.getInstance();

                                            // Fetches first with an empty url, then with each
                                            // non-empty cached url; every url that is fetched adds
                                            // to the same set.
                                            fetchFromUrl(remoteGems, gemProvider, "", gemVersionRef.get());
                                            for (String url : gemProvider.getCachedUrls()) {
                                              if (!StringUtil.isEmpty(url)) {

                                                application.invokeLater(() -> myRemoteUpdateComponent.setLoadingText(RBundle
                                                                          .message("gems.add.dialog.downloaded", shortenUrl(url))),
                                                                          ModalityState.stateForComponent(contentPane));

                                                fetchFromUrl(remoteGems, gemProvider, url, gemVersionRef.get());

                                                // Takes the size right after this url's gems are
                                                // added. Worked example: after url A the set holds
                                                // 120 gems, and after url B it holds 180. The update
                                                // queued for A then sees 180 != 120 and is skipped,
                                                // so only B's update is applied.
                                                final int remotesSize = remoteGems.size();
                                                application
                                                  .invokeLater(() -> AddGemDialog.this.updateTableInRemoteUpdate(remoteGems, remotesSize),
                                                               ModalityState.stateForComponent(contentPane));
                                              }
                                            }
                                            return remoteGems;
                                          }, (NullableFunction)gems -> {
                                            myRefreshButton.setEnabled(true);
                                            updateButtons();
                                            return null;
                                          }, RBundle.message("gems.gem.listing.remote"));
    // If a fetch is already running, run is not called a second time.
    if(!myRemoteUpdateComponent.isRunning()) myRemoteUpdateComponent.run();
  }

  private static String shortenUrl(final String url) {
    String newValue = url.replace("http://", "");
    newValue = newValue.replace("gems.", "");

    return newValue.length() < 30 ? newValue : newValue.substring(0, 27) + "...";
  }


  /**
   * Applies a snapshot only when the set has not grown since it was queued. It swaps the table's
   * content provider and keeps the user's selection and version choice across the swap.
   */
  private void updateTableInRemoteUpdate(final Collection<GemInfo> collection, final int remotesSize) {
    if (collection.size() != remotesSize) return;

    if (myModel == null) return;

    Pair<List<String>, Object> selection = saveSelection();
    if (!isUpdate()) {
      myModel.setContentProvider(new RemoteGemContentProvider(collection));
    }
    else {
      // In update mode the remote gems are combined with the SDK's installed gems through
      // SdkGemContentProvider.
      myModel.setContentProvider(new UpdateGemContentProvider(collection, new SdkGemContentProvider(mySdk)));
    }
    restoreSelection(selection);
  }

  /**
   * Selects every row whose gem name is in the saved list and tracks the lowest and highest
   * matching row, so the scroll can bring that range into view.
   */
  private void restoreSelection(Pair<List<String>, Object> selectionPair) {
    List<String> selection = selectionPair.first;
    ListSelectionModel selectionModel = myGems.getSelectionModel();
    int from = Integer.MAX_VALUE;
    int to = -1;
    GemInfo[] gems = myModel.getFirstGems();

    for (int i = 0; i < gems.length; i++) {
      GemInfo gem = gems[i];

      if (selection.contains(gem.getName())) {
        selectionModel.addSelectionInterval(i, i);
        from = Math.min(i, from);
        to = Math.max(i, to);
      }
    }
    // Scrolls only when the highest matching row is above row 0; with no match, to stays -1.
    if (to > 0) {
      ScrollUtil.scroll(myGems, GemUiUtil.getRowBounds(myGems, from, to), ScrollUtil.ScrollBias.UNCHANGED, ScrollUtil.ScrollBias.CENTER);
    }
    // A version is saved only for a single-row selection, so this restores the combo only in that
    // case.
    if (selectionPair.second != null) {
      myVersion.setSelectedItem(selectionPair.second);
    }
  }

  /**
   * One selected row saves its name and the chosen version item. Otherwise it saves all selected
   * names and a null version; no selection gives an empty list.
   */
  private Pair<List<String>, Object> saveSelection() {
    if (myGems.getSelectedRowCount() == 1) {
      return Pair.create(Collections.singletonList(myModel.getGem(myGems.getSelectedRow()).getName()), myVersion.getSelectedItem());
    }
    else {
      List<String> selection = new ArrayList<>();

      for (int row : myGems.getSelectedRows()) {
        selection.add(myModel.getGem(row).getName());
      }
      return Pair.create(selection, null);
    }
  }

   private void fetchFromUrl(final Set<GemInfo> remoteGems,
                            final CachingRemoteGemProvider gemProvider,
                            final String url,
                            String version) {
     // Adds one source's gems to the shared set; the version from updateRemote and the myIsClosed
     // check are passed to the provider.
     remoteGems.addAll(gemProvider.getGems(url, mySdk, myModule, () -> AddGemDialog.this.myIsClosed, version));
  }


  private void createTable() {
    // GemUiUtil sets up the table and returns the model that later lookups by row go through.
    myModel = GemUiUtil.customizeGemTable(myGems);

    myGems.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Skips events sent while the selection is still changing, so a drag selection reloads the
        // description and versions only once.
        if (e.getValueIsAdjusting()) return;

        GemUiUtil.updateDescription(myGems, myModel, myDescription, myDescriptionUpdater, mySdk, myModule);
        // Must run before updateButtons, because updateVersion picks its entry from the combo
        // model built here.
        updateVersionList(myGems.getSelectedRows(), myModel);
        updateButtons();
      }
    });

    customizeDialogTable(myGems);
  }

  private void customizeDialogTable(JBTable table) {
    // Enter and double click both run myOkAction, so either one works like pressing OK.
    table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), OK_ACTION);
    table.getActionMap().put(OK_ACTION, myOkAction);
    new DoubleClickListener() {
      protected boolean onDoubleClick(MouseEvent event) {
        myOkAction.actionPerformed(null);
        return true;
      }
    }.installOn(table);
  }

  private void updateButtons() {
    boolean hasSelectedGems = checkGemsSelected(myGems);

    // OK is enabled when any row is selected; in update mode it is also enabled with no selection
    // if the table has rows. Example: update mode, no selection and 5 rows gives an enabled
    // "update all" button.
    setOKActionEnabled(hasSelectedGems || isUpdate() && myModel != null && myModel.getRowCount() > 0);
    if (isUpdate()) {
      setOKButtonText(hasSelectedGems ? RBundle.message("gems.add.dialog.update") : RBundle.message("gems.add.dialog.update.all"));
    }

    updateVersion(myGems);
  }

  /**
   * Enables the version combo only for exactly one selected row and picks a default entry in it.
   */
  private void updateVersion(JBTable gems) {
    boolean oneRowSelected = gems.getSelectedRowCount() == 1;

    myVersion.setEnabled(oneRowSelected);

    if (oneRowSelected) {
      int row = gems.getSelectedRow();
      GemInfo gem = myModel.getGem(row);

      // For rails it selects the first version in the combo for which shouldWarnRailsVersion is
      // false; if every version warns, the selection is left unchanged.
      if ("rails".equals(gem.getName())) {
        ComboBoxModel versions = myVersion.getModel();

        for (int i = 0; i < versions.getSize(); i++) {
          String version = (String)versions.getElementAt(i);
          if (!RailsUtil.shouldWarnRailsVersion(version)) {
            myVersion.setSelectedIndex(i);
            break;
          }
        }
      }
      else {
        myVersion.setSelectedItem(RBundle.message("gems.add.dialog.latest"));
      }
    }
  }

  private static boolean checkGemsSelected(final JBTable gems) {
    return gems.getSelectedRowCount() > 0;
  }

  /**
   * One selected row fills the combo from that gem's versions; any other selection leaves the
   * "latest" entry as the only choice.
   */
  private void updateVersionList(final int[] selection, final GemTableModel model) {
    boolean oneRowSelected = selection.length == 1;
    String[] versions;
    if (oneRowSelected) {
      List<GemInfo> gemVersions = model.getGemVersions(selection[0]);
      myVersion.setModel(GemUiUtil.buildGemVersionsModel(gemVersions, null));
      myVersion.setEnabled(oneRowSelected);
    }
    else {
      versions = new String[]{RBundle.message("gems.add.dialog.latest")};
      myVersion.setModel(new DefaultComboBoxModel<>(versions));
    }
    myVersion.setEnabled(oneRowSelected);
  }

  protected JComponent createCenterPanel() {
    return contentPane;
  }

  @Override
  public void doCancelAction() {
    super.doCancelAction();
    // Set after the dialog closes so that the fetch lambdas see the dialog is gone.
    myIsClosed = true;
  }

  protected void dispose() {
    super.dispose();

    // Both evaluating components are created by this dialog, so it disposes them here.
    Disposer.dispose(myDescriptionUpdater);
    Disposer.dispose(myRemoteUpdateComponent);
  }

  // Detaches the gem table model from the dialog
  public void cleanGems(){
     myGems.setModel(new DefaultTableModel());
     myModel = null;
  }

  protected void doOKAction() {
    final Map<GemDependency, String> errors;
    if (getOKAction().isEnabled()) {
      errors = new HashMap<>();
      // Reads the selection and installs inside one write action; installGems records failures in
      // errors, keyed by dependency.
      ApplicationManager.getApplication().runWriteAction((Runnable)() -> {
        List<GemInfo> gems = getSelectedGems(myGems, myModel);

        GemInstallUtil.installGems(mySdk, myModule, gems, myAutoAdd.isSelected(), myGenerateDocs.isSelected(), errors);
      });

      GemUiUtil.showInstallErrors(myProject, errors);
    }
    else {
      errors = null;
    }

    // Any install error keeps the dialog open and leaves myIsClosed false, so the user can change
    // the choice and try again.
    if (errors == null || errors.isEmpty()) {
      super.doOKAction();
      myIsClosed = true;
    }
  }

  @NonNls
  protected String getHelpId() {
    return "reference.settingsdialog.project.structure.ruby.gems.manager";
  }

  public JComponent getPreferredFocusedComponent() {
    return myGems;
  }

  private List<GemInfo> getSelectedGems(final JBTable table, final GemTableModel model) {
    final List<GemInfo> result = new ArrayList<>();
    final int[] rows = table.getSelectedRows();
    // The combo holds strings, either a version, a "version [ref]" item, or the "latest" entry.
    final String version = (String)myVersion.getSelectedItem();

    // For one row with a specific version, it keeps each version of that gem whose version or
    // "version [ref]" text equals the item. Example: "1.2.0 [git]" matches version "1.2.0" with
    // ref "git".
    if (!isLatestSelected(rows, version)) {
      for (final GemInfo gemInfo : model.getGemVersions(rows[0])) {
        if (Comparing.strEqual(gemInfo.getVersion(), version) ||
            Comparing.strEqual(gemInfo.getVersion() + " [" + gemInfo.getRef() + "]", version)) {
          result.add(gemInfo);
        }
      }
    }
    else {
      for (int row : rows) {
        result.add(model.getGem(row));
      }
      // Update mode with no selection adds every row's first gem, which is the "update all" case
      // enabled in updateButtons.
      if (isUpdate() && rows.length == 0 && myModel.getRowCount() > 0) {
        Collections.addAll(result, model.getFirstGems());
      }
    }
    return result;
  }

  private static boolean isLatestSelected(final int[] rows, final String version) {
    // True when the selection is not exactly one row, or when the item starts with the "latest"
    // text; with one row, version must be non-null.
    return rows.length != 1 || version.startsWith(RBundle.message("gems.add.dialog.latest"));
  }

  private void createUIComponents() {
    // Called from $$$setupUI$$$ before the layout adds these two components to their panels.
    myRemoteUpdateComponent = new EvaluatingComponent<>(new JLabel());
    myDescriptionUpdater = new EvaluatingComponent<>(new JLabel());
  }

  private boolean isUpdate() {
    return myUpdate;
  }

  /**
   * Builds a split pane. The left side holds the gem table above the listing status, the refresh
   * button and the URL button. The right side holds the description pane above the version combo
   * and the two check boxes.
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    contentPane = new JPanel();
    contentPane.setLayout(new GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
    final JSplitPane splitPane1 = new JSplitPane();
    // Sets a minimum width of 900 for the split pane's grid cell.
    contentPane.add(splitPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(900, -1), null, null));
    splitPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    splitPane1.setLeftComponent(panel1);
    final JScrollPane scrollPane1 = new JBScrollPane();
    panel1.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myGems = new Table();
    myGems.setPreferredScrollableViewportSize(new Dimension(300, 400));
    scrollPane1.setViewportView(myGems);
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel1.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel2.add(myRemoteUpdateComponent, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myRefreshButton = new JButton();
    this.$$$loadButtonText$$$(myRefreshButton, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.add.dialog.refresh"));
    panel2.add(myRefreshButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myEditGemUrls = new JButton();
    this.$$$loadButtonText$$$(myEditGemUrls, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.add.dialog.manage.url"));
    panel2.add(myEditGemUrls, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    panel2.add(spacer1, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new BorderLayout(0, 0));
    splitPane1.setRightComponent(panel3);
    final JPanel panel4 = new JPanel();
    panel4.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel3.add(panel4, BorderLayout.SOUTH);
    myAutoAdd = new JCheckBox();
    // Auto-add starts checked; the constructor changes only its text in update mode.
    myAutoAdd.setSelected(true);
    this.$$$loadButtonText$$$(myAutoAdd, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.add.dialog.autoadd.install"));
    panel4.add(myAutoAdd, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer2 = new Spacer();
    panel4.add(spacer2, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    panel4.add(myDescriptionUpdater, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myGenerateDocs = new JCheckBox();
    this.$$$loadButtonText$$$(myGenerateDocs, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.add.dialog.generate.documentation"));
    panel4.add(myGenerateDocs, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myVersionToAttach = new JLabel();
    // Starts with the install text; the constructor replaces it in either mode.
    this.$$$loadLabelText$$$(myVersionToAttach, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.add.dialog.version.to.install"));
    panel4.add(myVersionToAttach, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    myVersion = new JComboBox();
    panel4.add(myVersion, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel5 = new JPanel();
    panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel5.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithoutIndent");
    panel3.add(panel5, BorderLayout.CENTER);
    panel5.setBorder(PlainSmallWithoutIndent.createTitledBorder(null, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.ui.common.description"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JBScrollPane jBScrollPane1 = new JBScrollPane();
    jBScrollPane1.setBackground(UIManager.getColor("Panel.background"));
    jBScrollPane1.setMaximumSize(new Dimension(10, 10));
    jBScrollPane1.setMinimumSize(new Dimension(10, 10));
    jBScrollPane1.setPreferredSize(new Dimension(10, 10));
    panel5.add(jBScrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myDescription = new JTextPane();
    myDescription.setBackground(UIManager.getColor("EditorPane.background"));
    myDescription.setContentType("text/html");
    myDescription.setEditable(false);
    myDescription.setEnabled(true);
    myDescription.setMaximumSize(new Dimension(10, 10));
    myDescription.setMinimumSize(new Dimension(10, 10));
    myDescription.setPreferredSize(new Dimension(10, 10));
    // Makes the HTML description use the component's font and colors.
    myDescription.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
    jBScrollPane1.setViewportView(myDescription);
    // Links the label to the combo, so the label's mnemonic moves focus to the version combo.
    myVersionToAttach.setLabelFor(myVersion);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return contentPane;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    // Removes '&' markers: the first '&' that is followed by a char other than '&' makes that char
    // the mnemonic, at its index in the result. "&&" gives a literal '&', and a trailing '&' is
    // dropped. Example: "R&&D &Go" gives "R&D Go" with mnemonic 'G' at index 4.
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
    // Uses the same '&' rules as $$$loadLabelText$$$, but sets the button's mnemonic key. Example:
    // "&Refresh" gives "Refresh" with mnemonic 'R' at index 0.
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
