/*
 * Builds a settings panel for picking a project's Ruby interpreter and browsing its installed
 * gems. The left tree lists top-level Ruby and JRuby SDKs as radio-button rows, with rbenv gemsets
 * as checkbox children and RVM gemsets as radio children. Selecting a row runs updateGems, which
 * refreshes GemManager (on a pooled thread for Ruby SDKs) and rebuilds the right-hand gems tree
 * grouped by gem name and version. Checked choices live in a home-path-to-gemsets multimap
 * obtained from getSettingsMap. SDK adds and removes take effect at once but are pushed on a
 * command stack, so reset and disposeUIResources can undo them; apply first creates pending RVM
 * gemsets, then validates and pushes the language level.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ide.browsers.WebBrowserManager;
import com.intellij.ide.ui.search.SearchUtil;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbarPosition;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.IdeActions;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.ui.LoadingDecorator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.AnActionButtonUpdater;
import com.intellij.ui.CheckboxTreeBase;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.OnePixelSplitter;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.TreeSpeedSearch;
import com.intellij.ui.TreeUIHelper;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.ui.components.panels.HorizontalLayout;
import com.intellij.ui.speedSearch.SpeedSearchSupply;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.ui.treeStructure.actions.CollapseAllAction;
import com.intellij.ui.treeStructure.actions.ExpandAllAction;
import com.intellij.ui.treeStructure.filtered.FilteringTreeStructure;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.Consumer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.Function;
import com.intellij.util.NullableConsumer;
import com.intellij.util.PairFunction;
import com.intellij.util.PlatformUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Convertor;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.text.VersionComparatorUtil;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.ui.commands.ChangeLanguageLevelCommand;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkTransferListener;
import org.jetbrains.plugins.ruby.remote.RubySdkCustomActionProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkConfigurableUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkPatcher;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;
import org.jetbrains.plugins.ruby.version.management.GemsetSupporter;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RvmSdkRefresher;

public abstract class RubySdkGemsConfigurableBase implements Configurable, Disposable, Configurable.NoScroll {
  private static final Logger LOG = Logger.getInstance(RubySdkGemsConfigurableBase.class);

  /**
   * Border of the SDK list toolbar panel: a titled IdeBorderFactory border when the PlatformUtils
   * product check passes, otherwise an empty border.
   */
  private static final Border SDKS_PANEL_BORDER =
    PlatformUtils.isRubyMine() 
    ? IdeBorderFactory.createBorder(11)
    : BorderFactory.createEmptyBorder();

  /**
   * Border of the gems toolbar panel, chosen by the same product check as the SDK panel border.
   */
  private static final Border GEMS_PANEL_BORDER =
    PlatformUtils.isRubyMine()
    ? IdeBorderFactory.createBorder(14)
    : BorderFactory.createEmptyBorder();

  private static final int LEFT_GAP = 8;

  /**
   * Upper bound on the comma-joined gemset source list drawn after a multi-version gem name;
   * longer text is cut with an ellipsis in RubyGemsTreeCellRenderer.
   */
  private static final int MAX_SOURCES_STRING_LENGTH = 30;

  /**
   * Source label for a gem version that has no gemset of its own; the gems renderer puts it first
   * when other sources are also present.
   */
  private static final String SDK_SOURCE_TEXT = "default";

  /**
   * The rbenv gemset that stands for the root interpreter itself: its row always shows as checked
   * and disabled, and selecting it lists the root SDK's gems.
   */
  private static final String RBENV_DEFAULT_GEMSET = "default";

  /**
   * Name of the RVM gemset row that getRVMGemsetNodes adds under every local RVM interpreter,
   * whether or not a gemset SDK exists for it.
   */
  private static final String RVM_DEFAULT_GEMSET = "default";

  /**
   * Name of RVM's shared gemset; it is drawn as a checkbox rather than a radio button and is
   * stored in the settings map like any other gemset name.
   */
  private static final String RVM_GLOBAL_GEMSET = "global";

  /**
   * Default matcher used by refreshPreserveState to find the previously selected SDK among the
   * rebuilt nodes.
   */
  private static final PairFunction<Sdk, Sdk, Boolean> RUBY_SDKS_EQUAL = RubySdkGemsConfigurableBase::equalSdks;

  /**
   * Gemset-aware matcher: when neither SDK is a pending RVM gemset it falls back to equalSdks;
   * otherwise two SDKs match when both home path and RVM gemset name agree. For example, a pending
   * gemset "dev" on an interpreter matches the SDK later registered for that interpreter and
   * "dev".
   */
  private static final PairFunction<Sdk, Sdk, Boolean> NEW_RVM_GEMSET_SDKS_EQUAL =
    (sdk1, sdk2) -> !RVMSupportUtil.isNewRVMGemsetSdk(sdk1) && !RVMSupportUtil.isNewRVMGemsetSdk(sdk2)
                    ? equalSdks(sdk1, sdk2)
                    : StringUtil.equals(sdk1.getHomePath(), sdk2.getHomePath()) &&
                      StringUtil.equals(RVMSupportUtil.getGemsetName(sdk1), RVMSupportUtil.getGemsetName(sdk2));

  /**
   * Speed-search text of a row is the node's toString, which is the SDK name for SDK rows and the
   * gemset name for gemset rows.
   */
  private static final Convertor<TreePath, String> TO_STRING_CONVERTOR = path -> {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    return node.toString();
  };

  private CheckboxTreeBase mySdkTree;
  private final JPanel myRootPanel = new JPanel(new BorderLayout());
  /**
   * Undoable SDK and language-level changes made since the last apply or reset; doApply clears it
   * so they are kept, while undoAll pops and reverts them newest first.
   */
  private final Stack<BaseSdkCommand> myCommandStack = new Stack<>();
  private Tree myGemsTree;
  private LoadingDecorator myLoadingDecorator;
  private final JLabel myMessagePane = new JLabel();
  private AbstractTreeBuilder myGemsTreeBuilder;
  /**
   * RadioButtonTreeHelper fires double-click and state-change events through this dispatcher; the
   * listener added in initSdkTree uses them to keep radio semantics.
   */
  private final EventDispatcher<RadiobuttonTreeListener> myRadioEventDispatcher = EventDispatcher.create(RadiobuttonTreeListener.class);

  /**
   * Maps an SDK home path to the names of gemsets checked for it. An entry with an empty list
   * still records that the SDK was checked, as saveCheckedSdk and the add-SDK callback write it.
   */
  protected MultiMap<String, String> mySdkGemsetsMap;

  private JPanel mySdkListPanel;

  private MyRootNode myRoot;

  private RadioButtonTreeHelper mySdkRadioButtonTreeHelper;

  /**
   * The selected row when it is not an SDK row, otherwise null; updateGems prefers it over
   * mySelectedSdkNode.
   */
  private TreeNode mySelectedGemsetNode;
  /**
   * The SDK row of the current selection, either the row itself or the parent of a selected gemset
   * row.
   */
  private SdkNode mySelectedSdkNode;
  /**
   * Last SDK row checked by the user; MyRootNode.shouldCheckSdk uses it so rebuilt trees keep that
   * row checked.
   */
  private SdkNode myCurrentCheckedSdkNode;
  /**
   * Handle of the last pooled gem refresh started by updateGems, cancelled when a newer selection
   * starts another.
   */
  private Future myPendingRefresh;
  private TreeSpeedSearch mySdkTreeSearch;

  /**
   * RVM gemsets added in this dialog but not yet created by apply. It is a concurrent list because
   * listeners, tree building and apply all read or change it.
   */
  protected Collection<NewRVMGemsetNode> myNewRVMGemsetNodes = ContainerUtil.createConcurrentList();

  private @NotNull MessageBusConnection myConnect;

  /**
   * Set only while jdkRemoved rebuilds the tree, so getRubySdks leaves the removed SDK out of the
   * new rows.
   */
  private @Nullable Sdk mySdkToIgnore;
  protected boolean myIsDisposed;

  /**
   * initSdkTree must run first because initGemsTree hands mySdkTree to its reload button, and
   * createCentralPanel needs both panels built; listeners are subscribed last, once the trees they
   * refresh exist.
   */
  protected void init() {
    initSdkTree();
    initGemsTree();
    createCentralPanel();

    IdeFocusManager.getInstance(getProject()).requestFocus(mySdkTree, true);
    // Registering with the project ties dispose to the project's lifetime, and registering the
    // connection under this ends all bus subscriptions when this is disposed.
    Disposer.register(getProject(), this);
    myConnect = getProject().getMessageBus().connect();
    Disposer.register(this, myConnect);
    addNewRVMGemsetListener();
    addSdkListener();
  }

  /**
   * Reads the gemset name from the SDK's version-manager data; SDKs without Ruby additional data
   * or whose manager does not support gemsets give null. getGemsets keys gemset SDKs by this
   * value.
   */
  private static @Nullable String getGemsetName(@NotNull Sdk sdk) {
    SdkAdditionalData data = sdk.getSdkAdditionalData();
    if (data instanceof RubySdkAdditionalData) {
      RubySdkAdditionalData rubySdkAdditionalData = (RubySdkAdditionalData)sdk.getSdkAdditionalData();
      RubyVersionManagerSdkData<?> versionManagerSdkData = rubySdkAdditionalData.getVersionManagerSdkAdditionalData();
      if (versionManagerSdkData instanceof GemsetSupporter) {
        return ((GemsetSupporter)versionManagerSdkData).getGemsetName();
      }
    }
    return null;
  }

  /**
   * Keeps the SDK tree in step with the SDK table and with remote interpreter downloads.
   */
  protected void addSdkListener() {
    myConnect.subscribe(ProjectJdkTable.JDK_TABLE_TOPIC, new ProjectJdkTable.Adapter() {
      @Override
      public void jdkAdded(final @NotNull Sdk jdk) {
        // The pending node for a just-registered gemset SDK is dropped before the rebuild, and
        // selection is restored with the gemset-aware matcher so a selected pending row carries
        // over to the real one.
        removeNewRVMGemsetNode(jdk);
        refreshPreserveState(NEW_RVM_GEMSET_SDKS_EQUAL);
      }

      @Override
      public void jdkRemoved(final @NotNull Sdk jdk) {
        try {
          // The finally block clears the ignored SDK even if the rebuild throws, so later rebuilds
          // list every SDK again.
          mySdkToIgnore = jdk;
          refreshPreserveState();
        }
        finally {
          mySdkToIgnore = null;
        }
      }

      @Override
      public void jdkNameChanged(final @NotNull Sdk jdk, final @NotNull String previousName) {
        refreshPreserveState();
      }
    });

    myConnect.subscribe(RubyRemoteInterpreterManager.RUBY_REMOTE_SDK_TRANSFER_LISTENER_TOPIC, new RubyRemoteSdkTransferListener() {
      @Override
      public void downloadStarted(@NotNull Sdk sdk) {
        // The spinner is started only when the downloading SDK is the one whose gems are shown.
        if (mySelectedSdkNode != null && mySelectedSdkNode.mySdk.equals(sdk)) {
          myLoadingDecorator.startLoading(false);
        }
      }

      @Override
      public void downloadComplete(@NotNull Sdk sdk) {
        // Rebuilds for any finished SDK; refreshGemsAndRebuildGemsTree itself stops the spinner
        // only if that SDK is still selected.
        refreshGemsAndRebuildGemsTree(sdk);
      }
    });
  }

  /**
   * Unmarks the SDK as a pending RVM gemset whether or not a pending node matched, then drops the
   * first matching node, so a later rebuild no longer shows the asterisk row.
   */
  protected void removeNewRVMGemsetNode(@NotNull Sdk sdk) {
    NewRVMGemsetNode newRVMGemsetNode = myNewRVMGemsetNodes.stream()
      .filter(oldSdk -> NEW_RVM_GEMSET_SDKS_EQUAL.fun(sdk, oldSdk.getSdk()))
      .findFirst()
      .orElse(null);
    RVMSupportUtil.unmarkNewRVMGemsetSdk(sdk);
    if (newRVMGemsetNode != null) {
      myNewRVMGemsetNodes.remove(newRVMGemsetNode);
    }
  }

  protected void refreshPreserveState() {
    refreshPreserveState(RUBY_SDKS_EQUAL);
  }

  /**
   * Captures expanded paths and the Sdk user objects of selected rows, rebuilds, restores
   * expansion, then selects the first rebuilt row whose Sdk matches any old one under compareSdks.
   * Returning false from the traversal stops it after that selection.
   */
  private void refreshPreserveState(@NotNull PairFunction<Sdk, Sdk, Boolean> compareSdks) {
    List<TreePath> expandedPaths = TreeUtil.collectExpandedPaths(mySdkTree);
    ArrayList<Sdk> selectedNodes = new ArrayList<>(TreeUtil.collectSelectedObjectsOfType(mySdkTree, Sdk.class));
    reloadTree();
    TreeUtil.restoreExpandedPaths(mySdkTree, expandedPaths);
    TreeUtil.traverse(myRoot, node -> {
      if (node instanceof DefaultMutableTreeNode) {
        Object newSdk = ((DefaultMutableTreeNode)node).getUserObject();
        // Root and rbenv gemset rows carry non-Sdk user objects, so they are walked past; only
        // SDK, RVM gemset and RVM global rows can be reselected.
        if (!(newSdk instanceof Sdk)) return true;
        Sdk oldSdk = ContainerUtil.filter(selectedNodes, selectedSdk -> compareSdks.fun((Sdk)newSdk, selectedSdk)).stream().findFirst().orElse(null);
        if (oldSdk != null) {
          TreeUtil.selectInTree((DefaultMutableTreeNode)node, true, mySdkTree, true);
          return false;
        }
      }
      return true;
    });
  }

  /**
   * When an RVM gemset is announced, it is recorded as an unchecked pending node, the tree is
   * rebuilt so SdkNode.getRVMGemsetNodes picks it up, and the new row is selected.
   */
  private void addNewRVMGemsetListener() {
    myConnect.subscribe(RVMSupportUtil.RVM_GEMSET_ADDED_TOPIC, new RVMSupportUtil.RVMGemsetListener() {
      @Override
      public void onNewRVMGemsetAdded(@NotNull Sdk newRVMGemsetSdk) {
        String gemset = RVMSupportUtil.getGemsetName(newRVMGemsetSdk);
        if (gemset == null) {
          LOG.error("RVM gemset of sdk " + newRVMGemsetSdk.getName() + " must not be null.");
          return;
        }
        myNewRVMGemsetNodes.add(new NewRVMGemsetNode(newRVMGemsetSdk, gemset, false));
        refreshPreserveState();
        selectRVMGemsetInTree(newRVMGemsetSdk);
      }
    });
  }

  protected abstract @NotNull Project getProject();

  /**
   * Horizontal split at half width; the proportion key lets the platform remember the user's
   * divider position.
   */
  private void createCentralPanel() {
    JBSplitter splitter = new OnePixelSplitter(false, 0.5f);
    splitter.setSplitterProportionKey("ruby.sdk.configurable.top.splitter");

    splitter.setFirstComponent(mySdkListPanel);
    splitter.setSecondComponent(myLoadingDecorator.getComponent());

    myRootPanel.add(splitter, BorderLayout.CENTER);
  }

  /**
   * Builds the gems tree, its toolbar with path, description and reload buttons, and the loading
   * decorator that shows the spinner during gem refreshes.
   */
  private void initGemsTree() {
    // configureUiHelper is left empty; the gems tree's speed search is the GemsTreeSpeedSearch
    // handed to its renderer.
    myGemsTree = new SimpleTree() {
      @Override
      protected void configureUiHelper(TreeUIHelper helper) {
      }
    };
    myGemsTree.setRootVisible(false);
    // The builder's structure is rooted at a RootNode whose children stay empty until rebuild
    // fills them from the current selection.
    myGemsTreeBuilder = new AbstractTreeBuilder(myGemsTree, ((DefaultTreeModel)myGemsTree.getModel()), new SimpleTreeStructure.Impl(new RootNode()), null) {
    };
    Disposer.register(this, myGemsTreeBuilder);
    myGemsTree.setCellRenderer(new RubyGemsTreeCellRenderer(new GemsTreeSpeedSearch(myGemsTreeBuilder)));
    JTree tree = myGemsTreeBuilder.getTree();
    assert tree != null;
    // Single selection keeps getSelectedNodeGemInfo and the toolbar buttons working on one gem at
    // a time.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    JComponent gemsTreePanel = ToolbarDecorator
      .createDecorator(tree)
      .setToolbarPosition(ActionToolbarPosition.TOP)
      .setPanelBorder(GEMS_PANEL_BORDER)
      .addExtraAction(new ShowGemPathActionButton((SimpleTree)tree))
      .addExtraAction(new ShowDescriptionActionButton((SimpleTree)tree, WebBrowserManager.getInstance().getFirstActiveBrowser()))
      .addExtraAction(new ReloadGemsActionButton(mySdkTree))
      .createPanel();
    myLoadingDecorator = new LoadingDecorator(gemsTreePanel, this, 50);
    myLoadingDecorator.setLoadingText("Updating...");
  }

  private void initSdkTree() {
    // The settings map must be loaded before MyRootNode is built, because its SdkNode constructors
    // consult it through shouldCheckGemset.
    mySdkGemsetsMap = getSettingsMap();

    myRoot = new MyRootNode();
    final RubySdkTreeCellRendererBase cellRenderer = new RubySdkTreeCellRendererBase();
    mySdkRadioButtonTreeHelper = new RadioButtonTreeHelper(myRadioEventDispatcher);
    // The checkbox callback covers rbenv gemset and RVM global rows: ticking or unticking one also
    // checks its parent SDK row, then records the change. For example, ticking rbenv gemset "web"
    // under an SDK at /x adds "web" to the map entry for /x.
    mySdkTree = new CheckboxTreeBase(cellRenderer, myRoot) {
      @Override
      protected void onNodeStateChanged(final CheckedTreeNode node) {
        TreeNode sdkNode = node.getParent();
        // Only rows directly under an SDK row are handled; other checkbox changes are ignored.
        if (!(sdkNode instanceof SdkNode)) {
          return;
        }

        if (!((SdkNode)sdkNode).isChecked()) {
          mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, (SdkNode) sdkNode, true);
        }

        if (node instanceof RbenvGemsetNode) {
          saveGemsetsState(node.isChecked(), ((RbenvGemsetNode)node).myGemset, mySdkGemsetsMap, ((SdkNode)sdkNode).mySdk);
        }
        else if (node instanceof RVMGlobalGemsetNode) {
          saveGemsetsState(node.isChecked(), RVM_GLOBAL_GEMSET, mySdkGemsetsMap, ((SdkNode) sdkNode).mySdk);
        }
      }
    };

    mySdkTreeSearch = new SdkFilteredTreeSpeedSearch(mySdkTree, myRoot);
    // Radio listener: a double click toggles expansion, and a state change keeps at most one SDK
    // row and one RVM gemset per SDK checked.
    myRadioEventDispatcher.addListener(new RadiobuttonTreeListener() {
      @Override
      public void mouseDoubleClicked(final @NotNull TreeNode node) {
        if (!(node instanceof RadioButtonNode)) {
          return;
        }
        TreePath path = TreeUtil.getPathFromRoot(node);
        if (mySdkTree.isExpanded(path)) {
          mySdkTree.collapsePath(path);
        }
        else {
          mySdkTree.expandPath(path);
        }
      }

      @Override
      public void nodeStateChanged(final @NotNull TreeNode node) {
        if (node instanceof SdkNode) {
          // The home path is recorded before anything else, and the error banner is refreshed at
          // once so unchecking the last SDK shows the message immediately.
          saveCheckedSdk(mySdkGemsetsMap, ((SdkNode)node).isChecked(), ((SdkNode)node).mySdk);
          checkErrors();
          if (!((SdkNode)node).isChecked()) return;
          myCurrentCheckedSdkNode = (SdkNode)node;
          for (Enumeration children = myRoot.children(); children.hasMoreElements(); ) {
            Object child = children.nextElement();
            if (!(child instanceof SdkNode)) return;
            if (child != node) {
              SdkNode otherSdkNode = ((SdkNode)child);
              if (otherSdkNode.isChecked()) {
                // Since only checked siblings reach this call, it always passes false and unchecks
                // them.
                mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, otherSdkNode, !otherSdkNode.isChecked());
              }
            }
          }
        }
        else if (node instanceof RVMGemsetNode) {
          TreeNode sdkNode = node.getParent();
          if (!(sdkNode instanceof SdkNode)) {
            return;
          }

          saveGemsetsState(((RVMGemsetNode)node).isChecked(), ((RVMGemsetNode)node).myGemset, mySdkGemsetsMap, ((SdkNode)sdkNode).mySdk);

          // Changing a gemset also checks its SDK node.
          if (!((SdkNode)sdkNode).isChecked()) {
            mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, ((SdkNode)sdkNode), true);
          }

          // Sibling RVM gemsets are cleared only when this one becomes checked; the global row is
          // an RVMGlobalGemsetNode, not an RVMGemsetNode, so it keeps its own checkbox state.
          if (!((RVMGemsetNode)node).isChecked()) return;
          for (Enumeration children = sdkNode.children(); children.hasMoreElements(); ) {
            Object child = children.nextElement();
            if (!(child instanceof RVMGemsetNode) || child == node) continue;
            RVMGemsetNode otherRVMGemsetNode = ((RVMGemsetNode)child);
            if (otherRVMGemsetNode.isChecked()) {
              mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, otherRVMGemsetNode, !otherRVMGemsetNode.isChecked());
            }
          }
        }
      }

      @Override
      public void beforeNodeStateChanged(final @NotNull TreeNode node) {
      }
    });
    // The helper is wired after the listener is registered, so the first state change already
    // reaches it.
    mySdkRadioButtonTreeHelper.initTree(mySdkTree, mySdkTree, cellRenderer);
    mySdkTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Selection drives the gems pane: removal events are ignored, and each added path resets both
    // selected fields before the gems reload.
    mySdkTree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(final TreeSelectionEvent e) {
        if (!e.isAddedPath()) return;
        mySelectedSdkNode = getSdkByPathNode(e.getPath());
        mySelectedGemsetNode = getSelectedGemsetNode(e.getPath());
        updateGems();
      }

      // Any row that is not an SDK row counts as a gemset selection, including the null that
      // extractNode gives for unknown rows.
      private @Nullable DefaultMutableTreeNode getSelectedGemsetNode(final @NotNull TreePath path) {
        DefaultMutableTreeNode selectedNode = extractNode(path);
        return !(selectedNode instanceof SdkNode) ? selectedNode : null;
      }

      @Nullable
      private SdkNode getSdkByPathNode(final @NotNull TreePath path) {
        DefaultMutableTreeNode selectedNode = extractNode(path);
        if (selectedNode == null) {
          return null;
        }
        if (selectedNode instanceof SdkNode) {
          return (SdkNode)selectedNode;
        }
        else if (selectedNode.getParent() instanceof SdkNode) {
          return (SdkNode)selectedNode.getParent();
        }
        return null;
      }
    });

    // Up/down actions are disabled because row order comes from SdkNode.compareTo, not from the
    // user.
    ToolbarDecorator sdksToolbarDecorator = ToolbarDecorator
      .createDecorator(mySdkTree)
      .setToolbarPosition(ActionToolbarPosition.TOP)
      .disableUpDownActions()
      .setPanelBorder(SDKS_PANEL_BORDER)
      .setAddAction(new AddSdkActionButtonRunnable())
      .setRemoveAction(new RemoveSdkActionButtonRunnable())
      .setRemoveActionUpdater(new RemoveSdkActionButtonUpdater())
      .addExtraAction(AnActionButton.fromAction(new MyExpandAllAction(mySdkTree)))
      .addExtraAction(AnActionButton.fromAction(new MyCollapseAllAction(mySdkTree)))
      .addExtraAction(new ChooseLanguageLevelButton());

    // Adds an extra toolbar action only when a RubySdkCustomActionProvider instance is available.
    addSdkCustomAction(sdksToolbarDecorator, mySdkTree);

    mySdkListPanel = sdksToolbarDecorator.createPanel();
    mySdkListPanel.add(ScrollPaneFactory.createScrollPane(mySdkTree, true));

    // Deferred to a later event so the panel exists first: if nothing has been selected yet, the
    // first row is selected, and the gems pane is loaded either way.
    SwingUtilities.invokeLater(() -> {
      if (mySelectedSdkNode == null) {
        TreeUtil.promiseSelectFirst(mySdkTree);
      }
      updateGems();
    });
  }

  /**
   * Picks the SDK whose gems to load: a gemset row wins over the SDK row. The default rbenv gemset
   * maps back to its root SDK, a named rbenv gemset to its gemset SDK (skipped if none is
   * registered), and RVM rows to their own SDK.
   */
  private void updateGems() {
    TreeNode node = mySelectedGemsetNode == null ? mySelectedSdkNode : mySelectedGemsetNode;
    if (node instanceof SdkNode) {
      updateGems(((SdkNode)node).mySdk);
    }
    else if (node instanceof RbenvGemsetNode) {
      TreeNode sdkNode = node.getParent();
      if (!(sdkNode instanceof SdkNode)) return;
      if (isDefaultRbenvGemset(node)) {
        updateGems(((SdkNode)sdkNode).mySdk);
      }
      else {
        Sdk gemsetSdk = RbenvGemsetManager.getGemsetSdk(((SdkNode)sdkNode).mySdk, ((RbenvGemsetNode)node).myGemset);
        if (gemsetSdk != null) updateGems(gemsetSdk);
      }
    }
    else if (node instanceof GemsetNode) {
      Sdk sdk = ((GemsetNode) node).getSdk();
      updateGems(sdk);
    }
  }

  private void processSdkNodes(@NotNull Consumer<SdkNode> sdkNodeProcessor) {
    for (Enumeration children = myRoot.children(); children.hasMoreElements(); ) {
      Object node = children.nextElement();
      if (node instanceof SdkNode) {
        sdkNodeProcessor.consume((SdkNode)node);
      }
    }
  }

  /**
   * Matches a top-level row either to the SDK itself or to its root RVM SDK, so a configured RVM
   * gemset SDK leads to its interpreter's row.
   */
  private @Nullable SdkNode findSdkToSelect(@Nullable Sdk sdk) {
    if (sdk == null) {
      return null;
    }

    for (Enumeration children = myRoot.children(); children.hasMoreElements(); ) {
      Object node = children.nextElement();
      if (node instanceof SdkNode
          && (equalSdks(((SdkNode)node).mySdk, sdk) || equalSdks(((SdkNode)node).mySdk, findRootRVMSdk(sdk)))) {
        return ((SdkNode)node);
      }
    }
    return null;
  }

  /**
   * Returns the first RVM global gemset row under the SDK row, or null when the interpreter has no
   * global gemset SDK.
   */
  private @Nullable RVMGlobalGemsetNode findRVMSdkGlobalGemset(@NotNull SdkNode sdkNode) {
    for (Enumeration children = sdkNode.children(); children.hasMoreElements(); ) {
      Object child = children.nextElement();
      if (child instanceof RVMGlobalGemsetNode) {
        return (RVMGlobalGemsetNode)child;
      }
    }
    return null;
  }

  /**
   * First checked RVM gemset child; a pending NewRVMGemsetNode counts because it is an
   * RVMGemsetNode, while the global row does not.
   */
  private static @Nullable RVMGemsetNode getCheckedRVMGemsetNode(@NotNull TreeNode sdkNode) {
    for (Enumeration children = sdkNode.children(); children.hasMoreElements(); ) {
      Object child = children.nextElement();
      if (child instanceof RVMGemsetNode && ((RVMGemsetNode)child).isChecked()) {
        return (RVMGemsetNode)child;
      }
    }
    return null;
  }

  /**
   * Only adds an empty gemset list for a newly checked SDK; unchecking leaves the map unchanged,
   * and an existing entry keeps its gemsets.
   */
  private static void saveCheckedSdk(@NotNull MultiMap<String, String> map, boolean nodeChecked, @NotNull Sdk sdk) {
    String homePath = sdk.getHomePath();
    if (nodeChecked && !map.containsKey(homePath)) {
      map.put(homePath, new SmartList<>());
    }
  }

  private static boolean isDefaultRbenvGemset(@NotNull TreeNode node) {
    return node instanceof RbenvGemsetNode &&
           RBENV_DEFAULT_GEMSET.equals(((RbenvGemsetNode)node).myGemset);
  }

  private void addSdkCustomAction(@NotNull ToolbarDecorator sdksToolbarDecorator, @NotNull CheckboxTreeBase sdkTree) {
    final RubySdkCustomActionProvider actionProvider = RubySdkCustomActionProvider.getInstance();
    if (actionProvider != null) {
      sdksToolbarDecorator.addExtraAction(actionProvider.createAction(getProject(), sdkTree, this));
    }
  }

  protected abstract MultiMap<String, String> getSettingsMap();
  abstract void saveSettingsMap(final @NotNull MultiMap<String, String> map);

  /**
   * Only SDK rows yield an SDK here; gemset rows and unknown rows give null.
   */
  public static @Nullable Sdk getSdkByPath(@NotNull TreePath path) {
    DefaultMutableTreeNode selectedNode = extractNode(path);
    if (selectedNode instanceof SdkNode) {
      return ((SdkNode)selectedNode).mySdk;
    }
    return null;
  }

  /**
   * Selects and scrolls to the first top-level row equal to the SDK; gemset rows are not searched.
   */
  private void selectSdkInTree(@NotNull Sdk sdk) {
    for (Enumeration children = myRoot.children(); children.hasMoreElements(); ) {
      Object node = children.nextElement();
      if (node instanceof SdkNode && equalSdks(((SdkNode)node).mySdk, sdk)) {
        TreeUtil.selectInTree((SdkNode)node, true, mySdkTree, true);
        mySdkTree.scrollPathToVisible(mySdkTree.getSelectionPath());
        break;
      }
    }
  }

  /**
   * Uses the gemset-aware matcher so a pending gemset SDK finds its row even though it is not the
   * registered SDK.
   */
  private void selectRVMGemsetInTree(@NotNull Sdk sdk) {
    TreeUtil.traverse(myRoot, node -> {
      if (node instanceof RVMGemsetNode && NEW_RVM_GEMSET_SDKS_EQUAL.fun(((RVMGemsetNode)node).getSdk(), sdk)) {
        TreeUtil.selectInTree((RVMGemsetNode)node, true, mySdkTree, true);
        mySdkTree.scrollPathToVisible(mySdkTree.getSelectionPath());
        return false;
      }
      return true;
    });
  }

  /**
   * Sets radio and checkbox states from the configured SDK given by getSdk and from the settings
   * map, then shows the error banner when no SDK is configured.
   */
  private void initTreeState() {
    final Sdk sdk = getSdk();
    TreeUtil.traverse(myRoot, node -> {
      if (node instanceof SdkNode && equalSdks(((SdkNode)node).mySdk, sdk)) {
        mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, (RadioButtonNode) node, true);
      }
      else if (node instanceof RVMGemsetNode) {
        // The default RVM gemset starts checked when its interpreter's map entry is empty or holds
        // only "global", meaning no named gemset was chosen. For example, an entry of [global]
        // checks default.
        if (RVM_DEFAULT_GEMSET.equals(((RVMGemsetNode) node).myGemset)) {
          Sdk rootRVMSdk = findRootRVMSdk(((RVMGemsetNode)node).mySdk);
          if (rootRVMSdk != null) {
            Collection<String> rvmGemsets = mySdkGemsetsMap.get(rootRVMSdk.getHomePath());
            if (rvmGemsets.isEmpty() || (rvmGemsets.size() == 1 && rvmGemsets.contains(RVM_GLOBAL_GEMSET))) {
              mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, (RVMGemsetNode)node, true);
            }
          }
        }

        // When the configured SDK is this gemset's SDK, the gemset row and its SDK row are
        // checked, and the global checkbox mirrors whether that SDK currently includes the global
        // gem path.
        if (!equalSdks(((GemsetNode) node).getSdk(), sdk)) return true;
        mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, (RadioButtonNode) node, true);
        TreeNode sdkNode = ((RVMGemsetNode)node).getParent();
        if (!(sdkNode instanceof SdkNode)) return true;
        mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, ((SdkNode)sdkNode), true);
        RVMGlobalGemsetNode globalGemset = findRVMSdkGlobalGemset((SdkNode)sdkNode);
        if (globalGemset != null) {
          mySdkTree.setNodeState(globalGemset, !RVMSupportUtil.isGlobalGempathIgnored(sdk));
        }
      }
      else if (node instanceof RVMGlobalGemsetNode) {
        // The global row starts checked when its interpreter has an empty map entry.
        Sdk rootRVMSdk = findRootRVMSdk(((RVMGlobalGemsetNode)node).mySdk);
        if (rootRVMSdk != null && mySdkGemsetsMap.get(rootRVMSdk.getHomePath()).isEmpty()) {
          mySdkTree.setNodeState(((RVMGlobalGemsetNode)node), true);
        }

        if (!equalSdks(((RVMGlobalGemsetNode)node).mySdk, sdk)) return true;
        TreeNode sdkNode = ((RVMGlobalGemsetNode)node).getParent();
        if (!(sdkNode instanceof SdkNode)) return true;
        mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, ((SdkNode)sdkNode), true);
      }
      else if (node instanceof RbenvGemsetNode) {
        // An rbenv gemset row is checked, together with its SDK row, when its name equals the
        // configured SDK's rbenv gemset and its parent row is that SDK's root rbenv SDK.
        TreeNode sdkNode = ((RbenvGemsetNode)node).getParent();
        if (!(sdkNode instanceof SdkNode) || sdk == null) return true;
        String rbenvGemset = RbenvGemsetManager.getRbenvGemset(sdk);
        Sdk rootRbenvSdk = RbenvGemsetManager.findRootRbenvSdk(getAllRubySdks(), sdk);
        if (((RbenvGemsetNode)node).myGemset.equals(rbenvGemset) && equalSdks(((SdkNode)sdkNode).mySdk, rootRbenvSdk)) {
          mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, ((SdkNode)sdkNode), true);
          mySdkTree.setNodeState(((RbenvGemsetNode)node), true);
        }
      }
      return true;
    });
    if (sdk == null) {
      // With no configured SDK every SDK row is unchecked, and checkErrors then shows the message
      // from getErrorMessage.
      processSdkNodes(sdkNode -> mySdkRadioButtonTreeHelper.setNodeState(mySdkTree, sdkNode, false));
      checkErrors();
    }
  }

  /**
   * The flag is passed unchanged to RVMSupportUtil.updateSdk; updateRVMSdkGlobalPath passes true
   * when the global gemset should be left out.
   */
  private static void turnRVMGlobal(Sdk sdk, boolean ignore) {
    RVMSupportUtil.updateSdk(sdk, ignore);
  }

  private void selectAndExpandSdkNode() {
    TreePath path = expandPersistedSdkNode();
    if (path == null) return;
    // Centres the view on the row just above the configured SDK row, then selects that SDK row.
    TreeUtil.showRowCentered(mySdkTree, mySdkTree.getRowForPath(path) - 1, false);
    mySdkTree.setSelectionPath(path);
  }

  /**
   * Expands the row of the configured SDK and returns its path, or null when no row matches.
   */
  private @Nullable TreePath expandPersistedSdkNode() {
    SdkNode node = findSdkToSelect(getSdk());
    if (node == null) return null;
    TreePath path = TreeUtil.getPathFromRoot(node);
    mySdkTree.expandPath(path);
    return path;
  }

  /**
   * Only a leaf gem row has a single GemInfo: a one-version GemNode or a VersionNode. A
   * multi-version GemNode has children, so it gives null.
   */
  static @Nullable GemInfo getSelectedNodeGemInfo(final @NotNull SimpleTree tree) {
    SimpleNode selectedNode = tree.getSelectedNode();
    if (selectedNode == null) {
      return null;
    }
    Object selectedGem = selectedNode.getElement();
    if (selectedGem instanceof RenderedNode && ((RenderedNode) selectedGem).getChildCount() == 0) {
      GemInfo gemInfo = ((RenderedNode)selectedGem).getGem();
      if (gemInfo == null) return null;
      return gemInfo;
    }
    return null;
  }

  private @Nullable SdkNode getCheckedSdkNode() {
    for (Enumeration children = myRoot.children(); children.hasMoreElements(); ) {
      Object child = children.nextElement();
      if (child instanceof SdkNode && ((SdkNode)child).isChecked()) {
        return (SdkNode)child;
      }
    }
    return null;
  }

  /**
   * A checked RVM gemset wins over its SDK row. For example, with interpreter R checked and gemset
   * "dev" under it checked, the result is the "dev" SDK, not R.
   */
  @Nullable
  Sdk getCheckedSdk() {
    SdkNode checkedSdkNode = getCheckedSdkNode();
    if (checkedSdkNode == null) return null;
    RVMGemsetNode checkedRVMGemsetNode = getCheckedRVMGemsetNode(checkedSdkNode);
    if (checkedRVMGemsetNode != null) {
      return checkedRVMGemsetNode.getSdk();
    }
    return checkedSdkNode.mySdk;
  }

  protected abstract @Nullable Sdk getSdk();

  /**
   * Lays out a radio button, a checkbox and the text in one row; customizeRenderer shows exactly
   * one of the two controls depending on the row type.
   */
  public class RubySdkTreeCellRendererBase extends CheckboxTreeBase.CheckboxTreeCellRendererBase {
    private static final int ICON_TEXT_GAP = 12;
    public JBRadioButton myRadioButton;
    public RubySdkTreeCellRendererBase() {
      setBackground(null);
      myRadioButton = new JBRadioButton();
      myRadioButton.setOpaque(false);
      myRadioButton.setEnabled(true);
      myRadioButton.setSelected(false);
      myRadioButton.setBorder(BorderFactory.createEmptyBorder());

      ColoredTreeCellRenderer textRenderer = getTextRenderer();
      textRenderer.setTextAlign(SwingConstants.LEFT);
      remove(myCheckbox);
      remove(textRenderer);
      setLayout(new HorizontalLayout(0));
      add(myRadioButton);
      add(myCheckbox);
      add(textRenderer);
    }

    @Override
    public void customizeRenderer(final JTree tree, final Object value, final boolean selected, final boolean expanded,
                                  final boolean leaf, final int row, final boolean hasFocus) {
      DefaultMutableTreeNode node = extractNode(value);

      ColoredTreeCellRenderer textRenderer = getTextRenderer();

      // The gap value is applied on every paint, so it does not depend on what the base renderer
      // sets.
      textRenderer.setIconTextGap(ICON_TEXT_GAP);
      StringBuilder sourceText = new StringBuilder();
      String optionText = "";
      SimpleTextAttributes attributes = SimpleTextAttributes.REGULAR_ATTRIBUTES;

      if (node instanceof RbenvGemsetNode) {
        myCheckbox.setVisible(true);
        myRadioButton.setVisible(false);
        String gemsetName = ((RbenvGemsetNode)node).myGemset;
        TreeNode parent = node.getParent();
        // A gemset row without an SDK parent is drawn with no text.
        if (!(parent instanceof SdkNode)) return;
        Sdk sdk = ((SdkNode) parent).mySdk;

        // Remote SDKs show no gemset name, so their rbenv rows are drawn without text.
        if (gemsetName != null && !RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) {
          sourceText.append(gemsetName);
        }
      }
      else if (node instanceof RVMGemsetNode) {
        myCheckbox.setVisible(false);
        myRadioButton.setVisible(true);
        myRadioButton.setSelected(((RVMGemsetNode)node).isChecked());
        String gemsetName = ((RVMGemsetNode)node).myGemset;

        if (node instanceof NewRVMGemsetNode) {
          // The asterisk marks a gemset that apply has not yet created.
          gemsetName += "*";
        }

        sourceText.append(gemsetName);
      }
      else if (node instanceof RVMGlobalGemsetNode) {
        myCheckbox.setVisible(true);
        myRadioButton.setVisible(false);
        myCheckbox.setSelected(((RVMGlobalGemsetNode)node).isChecked());
        sourceText.append(RVM_GLOBAL_GEMSET);
      }
      else if (node instanceof SdkNode) {
        myCheckbox.setVisible(false);
        myRadioButton.setVisible(true);
        myRadioButton.setSelected(((SdkNode)node).isChecked());

        Sdk sdk = ((SdkNode)node).mySdk;
        sourceText.append(sdk.getName());
        // The grey suffix shows the connection credential id; when the language level can be
        // changed, it is replaced by the effective level's short name in brackets.
        String credentialId = RubySdkUtil.getRubySdkAdditionalData(sdk).getConnectionCredentialId();
        if (StringUtil.isNotEmpty(credentialId)) {
          optionText = " (" + credentialId + ")";
        }

        if (RubySdkUtil.canChangeLanguageLevel(sdk)) {
          optionText = " [" + RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk).getShortName() + "]";
        }
      }

      // The search is null until initSdkTree assigns it after the tree is built, and no text is
      // appended in that window. appendFragments highlights the typed prefix in both the name and
      // the grey suffix.
      if (mySdkTreeSearch != null) {
        SearchUtil.appendFragments(mySdkTreeSearch.getEnteredPrefix(),
                                   sourceText.toString(),
                                   attributes.getStyle(),
                                   attributes.getFgColor(),
                                   attributes.getBgColor(),
                                   getTextRenderer());

        SearchUtil.appendFragments(mySdkTreeSearch.getEnteredPrefix(),
                                   optionText,
                                   SimpleTextAttributes.GRAYED_ATTRIBUTES.getStyle(),
                                   SimpleTextAttributes.GRAYED_ATTRIBUTES.getFgColor(),
                                   SimpleTextAttributes.GRAYED_ATTRIBUTES.getBgColor(),
                                   getTextRenderer());
      }
    }
  }

  /**
   * Unwraps a TreePath and then a FilteringNode delegate, and returns only the four row types this
   * panel builds; anything else, such as the root, gives null.
   */
  private static @Nullable DefaultMutableTreeNode extractNode(final @Nullable Object object) {
    Object localObject = object;
    if (object instanceof TreePath) {
      TreePath path = (TreePath)localObject;
      localObject = path.getLastPathComponent();
    }
    if (localObject instanceof FilteringTreeStructure.FilteringNode) {
      FilteringTreeStructure.FilteringNode node = (FilteringTreeStructure.FilteringNode)localObject;
      localObject = node.getDelegate();
    }
    if (localObject instanceof RbenvGemsetNode) return (RbenvGemsetNode)localObject;
    if (localObject instanceof RVMGemsetNode) return ((RVMGemsetNode)localObject);
    if (localObject instanceof RVMGlobalGemsetNode) return ((RVMGlobalGemsetNode)localObject);
    if (localObject instanceof SdkNode) return (SdkNode)localObject;
    return null;
  }

  /**
   * Pending RVM gemsets are skipped. An SDK still downloading only shows the spinner and waits for
   * downloadComplete. Otherwise the refresh runs on the event thread, directly if already there,
   * or later with the panel's modality.
   */
  private void updateGems(Sdk sdk) {
    if (RVMSupportUtil.isNewRVMGemsetSdk(sdk)) return;
    if (RubyRemoteInterpreterManager.isDownloading(sdk)) {
      myLoadingDecorator.startLoading(false);
      return;
    }
    final Application application = ApplicationManager.getApplication();
    final Runnable runnable = new Runnable() {
      @Override
      public void run() {
        myLoadingDecorator.startLoading(false);

        if (RubySdkUtil.isRubySDK(sdk)) {
          // Cancelling the previous pooled refresh keeps a slow earlier selection from being the
          // last to rebuild the pane.
          if (myPendingRefresh != null) {
            myPendingRefresh.cancel(false);
          }
          // For a Ruby SDK, gem roots are prepared on a pooled thread and the rebuild is chained
          // after them; other SDK types are refreshed directly.
          myPendingRefresh = RubySdkPatcher.prepareGemRootsAndRefreshOnPooledThread(sdk, () -> refreshGemsAndRebuildGemsTree((sdk)));
        }
        else {
          refreshGemsAndRebuildGemsTree(sdk);
        }
      }
    };
    if (application.isDispatchThread()) {
      runnable.run();
    }
    else {
      application.invokeLater(runnable, ModalityState.stateForComponent(myRootPanel));
    }
  }

  /**
   * Refreshes GemManager for the SDK, then rebuilds the gems tree from the current selection,
   * since getGemsWithVersions reads the selection fields rather than this argument. The tree work
   * is skipped in headless mode.
   */
  private void refreshGemsAndRebuildGemsTree(@NotNull Sdk sdk) {
    GemManager.getInstance().refresh(sdk);
    if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
      AbstractTreeStructure structure = myGemsTreeBuilder.getTreeStructure();
      if (structure != null) {
        ((RootNode)structure.getRootElement()).rebuild();
        myGemsTreeBuilder.getUi().doUpdateFromRoot();
      }
    }

    // The spinner stops only when this SDK is still the one shown, so a late refresh for an old
    // selection leaves a newer one's spinner running.
    if (isSelectedSdk(sdk)) {
      myLoadingDecorator.stopLoading();
    }
  }

  /**
   * The cast holds because every non-SDK row that extractNode returns implements GemsetNode.
   */
  private boolean isSelectedSdk(@NotNull Sdk sdk) {
    return (mySelectedSdkNode != null && mySelectedSdkNode.mySdk.equals(sdk))
           || (mySelectedGemsetNode != null && ((GemsetNode)mySelectedGemsetNode).getSdk().equals(sdk));
  }

  /**
   * Gives the subclass message only when no SDK row is checked; otherwise null, meaning no error.
   */
  private String getNoSdkSelectedError() {
    return getCheckedSdk() == null ? getErrorMessage() : null;
  }

  protected abstract @NotNull String getErrorMessage();

  private void hideError() {
    myRootPanel.remove(myMessagePane);
    myRootPanel.revalidate();
  }

  /**
   * The message label is placed at the bottom of the root panel, and hideError removes it again.
   */
  protected void showError(@NotNull String msg) {
    myMessagePane.setText(msg);
    myMessagePane.setIcon(AllIcons.General.BalloonError);
    myRootPanel.add(BorderLayout.SOUTH, myMessagePane);
    myRootPanel.revalidate();
  }

  @Override
  public String getDisplayName() {
    return RBundle.message("ruby.ide.sdk.configurable.name");
  }

  @Override
  public String getHelpTopic() {
    return "reference.settingsdialog.project.structure.ruby.gems";
  }

  @Override
  public @NotNull JComponent createComponent() {
    return myRootPanel;
  }

  /**
   * Modified when the checked choice differs from the configured SDK, or when any add, remove or
   * language change is waiting on the command stack.
   */
  @Override
  public boolean isModified() {
    return !equalSdks(getCheckedSdk(), getSdk()) || !myCommandStack.isEmpty();
  }

  private static boolean equalSdks(@Nullable Sdk sdk1, @Nullable Sdk sdk2) {
    return RubySdkUtil.equalSdks(sdk1, sdk2);
  }

  /**
   * Pending RVM gemsets are created first and doApply runs as their completion callback; a
   * ConfigurationException thrown there can only be logged, because apply has already returned.
   */
  @Override
  public final void apply() throws ConfigurationException {
    if (!myNewRVMGemsetNodes.isEmpty()) {
      createRVMGemsetsPhysically(s -> {
        try {
          doApply();
        }
        catch (ConfigurationException e) {
          LOG.warn("Cannot apply settings; " + e.getMessage());
        }
      });
      return;
    }

    doApply();
  }

  /**
   * Throws when no SDK is checked. Otherwise it sets the RVM global gem path, clears the command
   * stack so the SDK changes are kept, and lets the pusher act on the language level change.
   */
  protected void doApply() throws ConfigurationException {
    String errors = checkErrors();
    if (errors != null) {
      throw new ConfigurationException(RBundle.message("ruby.ide.sdk.configurable.errors.text", errors));
    }

    updateRVMSdkGlobalPath();

    myCommandStack.clear();
    // The old level comes from the configured SDK and the new one from the checked SDK or gemset;
    // pushLanguageLevelIfNeeded compares the two.
    final LanguageLevel oldLanguageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(getSdk());
    final LanguageLevel newLanguageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(getCheckedSdk());
    RubyLanguageLevelPusher.getInstance().pushLanguageLevelIfNeeded(oldLanguageLevel, newLanguageLevel, getProject());
  }

  /**
   * Groups pending gemsets by root RVM SDK. For example, new gemsets "a" and "b" on the same
   * interpreter give one entry with [a, b], which RvmSdkRefresher then creates before calling
   * postAction.
   */
  private void createRVMGemsetsPhysically(@NotNull NullableConsumer<Sdk> postAction) {
    MultiMap<Sdk, String> rootRVMSdkToNewGemsets = new MultiMap<>();
    for (NewRVMGemsetNode node : myNewRVMGemsetNodes) {
      Sdk rootRVMSdk = findRootRVMSdk(node.getSdk());
      rootRVMSdkToNewGemsets.putValue(rootRVMSdk, node.getGemset());
    }

    RvmSdkRefresher.createRVMGemsets(getProject(), rootRVMSdkToNewGemsets, postAction);
  }

  /**
   * First switches the old RVM SDK back to including the global path, then sets the checked RVM
   * gemset SDK to ignore it when the global row is missing or unchecked.
   */
  private void updateRVMSdkGlobalPath() {
    final Sdk oldSdk = getSdk();
    if (RVMSupportUtil.isRVMInterpreter(oldSdk)) {
      turnRVMGlobal(oldSdk, false);
    }
    SdkNode checkedSdkNode = getCheckedSdkNode();
    if (checkedSdkNode != null) {
      RVMGemsetNode checkedRVMGemsetNode = getCheckedRVMGemsetNode(checkedSdkNode);
      if (checkedRVMGemsetNode != null) {
        RVMGlobalGemsetNode rvmGlobalGemset = findRVMSdkGlobalGemset(checkedSdkNode);
        turnRVMGlobal(checkedRVMGemsetNode.getSdk(), rvmGlobalGemset == null || !rvmGlobalGemset.isChecked());
      }
    }
  }

  /**
   * Reverts dialog-made SDK changes, reloads the map, sets the row states, and stores a copy so
   * the stored map and the working map are separate objects. It then rebuilds the tree, selects
   * the configured SDK and refreshes the error banner.
   */
  @Override
  public void reset() {
    undoAll();
    mySdkGemsetsMap = this.getSettingsMap();
    initTreeState();
    saveSettingsMap(mySdkGemsetsMap.copy());
    refreshToInitState();
    checkErrors();
  }

  protected void refreshToInitState() {
    refreshSdksTree();
    selectAndExpandSdkNode();
  }

  /**
   * Pops in reverse order, so the newest change is undone first.
   */
  private void undoAll() {
    while (!myCommandStack.isEmpty()) {
      myCommandStack.pop().undo();
    }
  }

  private void refreshSdksTree() {
    reloadTree();
    initTreeState();
  }

  /**
   * In headless mode no rows are rebuilt, and the model is not reloaded.
   */
  private void reloadTree() {
    if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
      myRoot.rebuildChildren();
      ((DefaultTreeModel)mySdkTree.getModel()).reload(myRoot);
    }
  }

  /**
   * For a local root rbenv SDK, each of its gemset SDKs is removed first, each with its own undo
   * command, and the root follows.
   */
  private void removeSdks() {
    Sdk sdk = mySelectedSdkNode.mySdk;

    if (RbenvGemsetManager.isLocalRbenvSdk((sdk)) && RbenvGemsetManager.isRootRbenvSdk(sdk)) {
      RbenvGemsetManager.getGemsetsSdk(sdk).forEach(this::removeSdkFromTree);
    }

    removeSdkFromTree(sdk);
  }

  private void removeSdkFromTree(@NotNull Sdk sdk) {
    // The command is pushed before removal so undo can add back the clone made in
    // RemoveSdkCommand.
    myCommandStack.push(new RemoveSdkCommand(sdk));
    removeSdkInner(sdk);
  }

  /**
   * Keeps the selection near its old place: if row 5 was selected and only 4 rows remain, row 3 is
   * selected. The SDK's map entry is dropped afterwards.
   */
  private void removeSdkInner(@NotNull Sdk sdk) {
    int selectedIndex = mySdkTree.getMaxSelectionRow();
    removeSdk(sdk);
    refreshToInitState();
    int count = mySdkTree.getRowCount();
    if (count > 0 && selectedIndex >= count) {
      selectedIndex = count - 1;
    }
    selectAndScroll(selectedIndex);
    mySdkGemsetsMap.remove(sdk.getHomePath());
    checkErrors();
  }

  protected void removeSdk(@NotNull Sdk sdk) {
    SdkConfigurationUtil.removeSdk(sdk);
  }

  private void selectAndScroll(int selectedIndex) {
    TreeUtil.selectPath(mySdkTree, mySdkTree.getPathForRow(selectedIndex));
    mySdkTree.scrollPathToVisible(mySdkTree.getSelectionPath());
  }

  /**
   * Reverts SDK changes that were never applied; after apply the stack is empty, so nothing is
   * undone.
   */
  @Override
  public void disposeUIResources() {
    undoAll();
    myIsDisposed = true;
  }

  @Override
  public void dispose() {

  }

  /**
   * Picks the gem source from the selection, then groups gems by name; branch order matters,
   * because a local rbenv SDK row is tested before the RVM cases. For example, rails 6, rails 7
   * and rake give [[rails 6, rails 7], [rake]], with group order left to RootNode's sort.
   */
  private List<List<GemInfo>> getGemsWithVersions() {
    Iterable<? extends GemInfo> sdkGems = ContainerUtil.emptyList();
    if (mySelectedGemsetNode instanceof RbenvGemsetNode) {
      TreeNode sdkNode = mySelectedGemsetNode.getParent();
      if (!(sdkNode instanceof SdkNode)) return ContainerUtil.emptyList();
      if (isDefaultRbenvGemset(mySelectedGemsetNode)) {
        sdkGems = GemManager.getInstance().getRbenvSdkWithGemsetsGems(((SdkNode)sdkNode).mySdk, ContainerUtil.emptyList());
      }
      else {
        sdkGems =
          GemManager.getInstance().getRbenvGemsetGems(RbenvGemsetManager.getGemsetSdk(((SdkNode)sdkNode).mySdk, ((RbenvGemsetNode)mySelectedGemsetNode).myGemset));
      }
    }
    else if (mySelectedSdkNode != null && RbenvGemsetManager.isLocalRbenvSdk(mySelectedSdkNode.mySdk)) {
      // A local rbenv SDK row lists its own gems plus those of the gemsets checked for it in the
      // map.
      sdkGems = GemManager.getInstance().getRbenvSdkWithGemsetsGems(mySelectedSdkNode.mySdk, (List<String>)mySdkGemsetsMap.get(mySelectedSdkNode.mySdk.getHomePath()));
    }
    else if (mySelectedGemsetNode instanceof RVMGemsetNode) {
      sdkGems = getIgnoreGlobalRVMGemsetGems(((RVMGemsetNode)mySelectedGemsetNode).getSdk());
    }
    else if (mySelectedGemsetNode instanceof RVMGlobalGemsetNode) {
      sdkGems = GemManager.getInstance().getAllGems(((RVMGlobalGemsetNode)mySelectedGemsetNode).getSdk());
    }
    else if (mySelectedSdkNode != null && mySelectedSdkNode.isLocalRVMNode()) {
        // For a local RVM SDK row, the checked gemset's gems, or else the interpreter's own, are
        // shown, and the global gemset's gems are appended when its checkbox is ticked.
        RVMGemsetNode checkedRVMGemsetNode = getCheckedRVMGemsetNode(mySelectedSdkNode);
        sdkGems = getIgnoreGlobalRVMGemsetGems(checkedRVMGemsetNode != null ? checkedRVMGemsetNode.getSdk() : mySelectedSdkNode.mySdk);
        RVMGlobalGemsetNode rvmGlobalGemset = findRVMSdkGlobalGemset(mySelectedSdkNode);
        if (rvmGlobalGemset != null && rvmGlobalGemset.isChecked()) {
          sdkGems = ContainerUtil.concat(sdkGems, GemManager.getInstance().getAllGems(rvmGlobalGemset.getSdk()));
        }
    }
    else if (mySelectedSdkNode != null) {
      sdkGems = GemManager.getInstance().getAllGems(mySelectedSdkNode.mySdk);
    }

    List<List<GemInfo>> allGemsWithVersions = new ArrayList<>();
    // Collecting names first and then scanning all gems per name yields one list per distinct
    // name, holding every version of it.
    Set<String> uniqueGemNames = new HashSet<>();
    for (GemInfo gem : sdkGems) {
      String name = gem.getName();
      uniqueGemNames.add(name);
    }
    for (String name : uniqueGemNames) {
      List<GemInfo> gemWithVersions = new ArrayList<>();
      for (GemInfo gem : sdkGems) {
        if (name.equals(gem.getName())) {
          gemWithVersions.add(gem);
        }
      }
      allGemsWithVersions.add(gemWithVersions);
    }
    return allGemsWithVersions;
  }

  /**
   * When the SDK includes the global path, gems also found in the global gemset are filtered out,
   * after refreshing that gemset's gems. When the global path is ignored, all of the SDK's gems
   * are returned as they are.
   */
  private static @NotNull Collection<? extends GemInfo> getIgnoreGlobalRVMGemsetGems(@NotNull Sdk sdk) {
    Collection<GemInfo> gems = GemManager.getInstance().getAllGems(sdk);
    if (RVMSupportUtil.isGlobalGempathIgnored(sdk)) {
      return gems;
    }
    Sdk rvmGlobalSdk = RVMSupportUtil.findRVMGemsetSdk(sdk, RVM_GLOBAL_GEMSET);
    if (rvmGlobalSdk != null) {
      GemManager.getInstance().refresh(rvmGlobalSdk);
    }
    Collection<GemInfo> rvmGlobalGemsetGems = GemManager.getInstance().getAllGems(rvmGlobalSdk);
    return ContainerUtil.filter(gems, gem -> !rvmGlobalGemsetGems.contains(gem));
  }

  /**
   * Keeps elements whose text matches the pattern under the SDK tree's speed search comparator;
   * with no tree or no speed search installed, every element is kept.
   */
  private @NotNull <T> List<T> filterMatchedElements(final @NotNull String pattern,
                                       final @NotNull List<T> elements,
                                       final @NotNull Function<T, String> toStringFunction) {
    TreeSpeedSearch search = mySdkTree == null ? null : (TreeSpeedSearch)SpeedSearchSupply.getSupply(mySdkTree, true);
    return ContainerUtil.filter(elements,
                                t -> search == null ||
                                     search.getComparator().matchingFragments(pattern, toStringFunction.fun(t)) != null);
  }

  private @Nullable Sdk findRootRVMSdk(@NotNull Sdk rvmSdk) {
    return RVMSupportUtil.findRootRVMSdk(rvmSdk, getRubySdks());
  }

  /**
   * Top-level rows only: drops the SDK being removed, rbenv gemset SDKs and local RVM gemset SDKs.
   * Remote SDKs are kept even when they name a gemset.
   */
  private @NotNull Collection<Sdk> getRubySdks() {
    return ContainerUtil.filter(getAllRubySdks(), sdk -> !sdk.equals(mySdkToIgnore) &&
                                                    !RbenvGemsetManager.isGemsetSdk(sdk) &&
                                                    (RVMSupportUtil.getGemsetName(sdk) == null ||
                                                     RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)));
  }

  /**
   * Ruby SDKs are listed before JRuby SDKs; the tree's order comes later from SdkNode.compareTo.
   */
  protected @NotNull
  Collection<Sdk> getAllRubySdks() {
    List<Sdk> allSdks = new ArrayList<>();
    allSdks.addAll(ProjectJdkTable.getInstance().getSdksOfType(RubySdkType.getInstance()));
    allSdks.addAll(ProjectJdkTable.getInstance().getSdksOfType(JRubySdkType.getInstance()));
    return allSdks;
  }

  /**
   * Root of the gems tree: rebuild fills it with one GemNode per gem name for the current
   * selection, keeping only names that match the prefix.
   */
  class RootNode extends RenderedNode {
    private SimpleNode[] myChildren;

    RootNode() {
      super(null, false);
    }

    public void rebuild() {
      rebuild("");
    }

    public void rebuild(@NotNull String prefix) {
      List<SimpleNode> nodes = new ArrayList<>();
      List<List<GemInfo>> gemLists = getGemsWithVersions();
      if (!gemLists.isEmpty()) {
        // Groups are ordered by the name of their first gem, which is the name of the whole group.
        Collections.sort(gemLists, Comparator.comparing(o -> o.get(0).getName()));

        for (List<GemInfo> list : gemLists) {
          final TreeSpeedSearch search = (TreeSpeedSearch)SpeedSearchSupply.getSupply(myGemsTree, true);
          final GemNode node = new GemNode(list);
          if (search == null || search.getComparator().matchingFragments(prefix, node.getGemName()) != null) {
            nodes.add(node);
          }
        }
      }
      myChildren = nodes.toArray(new SimpleNode[0]);
    }

    @Override
    public @NotNull SimpleNode[] getChildren() {
      // Before the first rebuild the root has no children rather than a null array.
      if (myChildren == null) {
        myChildren = new SimpleNode[0];
      }
      return myChildren;
    }
  }

  /**
   * A one-version gem is a leaf that shows its version; a gem with several versions hides the
   * version and gets VersionNode children sorted newest first. The reversed comparator puts 1.10
   * before 1.9.
   */
  static class GemNode extends RenderedNode {
    private final SimpleNode[] myChildren;

    protected GemNode(final List<GemInfo> gems) {
      super(gems.get(0), gems.size() > 1);
      if (gems.size() == 1) {
        myChildren = NO_CHILDREN;
      }
      else {
        List<RenderedNode> versions = new ArrayList<>();
        Collections.sort(gems, Comparator.comparing(GemInfo::getName));
        for (GemInfo gem : gems) {
          VersionNode versionNode = new VersionNode(gem);
          versions.add(versionNode);
        }
        Collections.sort(versions, (o1, o2) -> VersionComparatorUtil.compare(o2.getGemVersion(), o1.getGemVersion()));
        myChildren = versions.toArray(new SimpleNode[0]);
      }
    }

    @Override
    public @NotNull SimpleNode [] getChildren() {
      return myChildren;
    }
  }

  /**
   * Base of every gems-tree row. SimpleNode equality uses getEqualityObjects, so two rows match
   * when their gems share a URL; the root has a null gem and compares as null.
   */
  abstract static class RenderedNode extends SimpleNode {
    private final String myGemName;
    private final String myGemVersion;
    private final GemInfo myGem;

    RenderedNode(GemInfo gem, boolean multipleVersions) {
      myGem = gem;
      myGemName = gem == null ? null : gem.getName();
      // The version is kept only for single-version rows; the renderer uses a null version to draw
      // the source list instead.
      myGemVersion = gem == null || multipleVersions ? null : gem.getVersion();
    }

    protected String getGemName() {
      return myGemName;
    }

    protected String getGemVersion() {
      return myGemVersion;
    }

    protected GemInfo getGem() {
      return myGem;
    }

    @Override
    public @NotNull Object[] getEqualityObjects() {
      return new Object[]{myGem != null ? myGem.getUrl() : null};
    }
  }

  static class VersionNode extends RenderedNode {

    VersionNode(GemInfo gem) {
      super(gem, false);
    }

    @Override
    public @NotNull SimpleNode[] getChildren() {
      return NO_CHILDREN;
    }
  }

  /**
   * Root of the SDK tree. Each rebuild replaces all children with the rows built for the current
   * filter pattern.
   */
  private class MyRootNode extends CheckedTreeNode {

    MyRootNode() {
      rebuildChildren();
    }

    public void rebuildChildren(@NotNull String pattern) {
      removeAllChildren();
      addChildren(pattern);
    }
    public void rebuildChildren() {
      rebuildChildren("");
    }
    protected void addChildren(@NotNull String pattern) {
      for (DefaultMutableTreeNode node : buildChildren(pattern)) {
        add(node);
      }
    }

    /**
     * Merges SDKs whose names match the pattern with SDKs that still have matching gemset children
     * (all SDKs when the pattern is empty). The TreeSet orders by compareTo and keeps one row per
     * SDK. With pattern "dev", an SDK named "ruby-dev" stays by name and another stays if it has a
     * "dev" gemset.
     */
    private DefaultMutableTreeNode @NotNull [] buildChildren(@NotNull String pattern) {
      final Collection<Sdk> sdks = getRubySdks();
      final List<SdkNode> filteredSdks = filterMatchedElements(pattern,
                                                               ContainerUtil.map(sdks, sdk -> new SdkNode(pattern, sdk, shouldCheckSdk(sdk))),
                                                               sdkNode -> sdkNode.mySdk.getName());

      final List<SdkNode> filteredGemsets = ContainerUtil.map2List(sdks, sdk -> new SdkNode(pattern, sdk, shouldCheckSdk(sdk)));
      final List<SdkNode> notEmptySdkNodes =
        StringUtil.isEmpty(pattern) ? filteredGemsets : ContainerUtil.filter(filteredGemsets, sdkNode -> sdkNode.getChildCount() > 0);

      TreeSet<SdkNode> tree1 = new TreeSet<>(filteredSdks);
      TreeSet<SdkNode> tree2 = new TreeSet<>(notEmptySdkNodes);
      tree1.addAll(tree2);

      return tree1.toArray(new SdkNode[0]);
    }

    /**
     * Rebuilt rows are checked when their SDK equals the last SDK the user checked; with none
     * recorded, equalSdks decides against null.
     */
    private boolean shouldCheckSdk(@Nullable Sdk sdk) {
      return equalSdks(myCurrentCheckedSdkNode != null ? myCurrentCheckedSdkNode.mySdk : null, sdk);
    }
  }

  /**
   * Top-level SDK row. Equality and hashing follow its Sdk, so rows built on separate rebuilds for
   * the same SDK compare equal.
   */
  public class SdkNode extends RadioButtonNode implements Comparable<SdkNode> {
    @NotNull
    private final Sdk mySdk;

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof SdkNode)) return false;
      return equalSdks(mySdk, ((SdkNode)obj).mySdk);
    }

    @Override
    public int hashCode() {
      return mySdk.hashCode();
    }

    /**
     * Children are built here: rbenv gemset rows for a local rbenv SDK, and RVM gemset rows for a
     * local RVM interpreter that is not itself a gemset SDK.
     */
    public SdkNode(@NotNull String pattern, @NotNull Sdk sdk, final boolean checked) {
      mySdk = sdk;
      setChecked(checked);
      setUserObject(sdk);

      if (RbenvGemsetManager.isLocalRbenvSdk(sdk)) {
        getRbenvGemsetNodes(pattern).forEach(this::add);
      }

      if (isLocalRVMNode() && RVMSupportUtil.getGemsetName(mySdk) == null) {
        getRVMGemsetNodes(pattern).forEach(this::add);
      }
    }

    private boolean isLocalRVMNode() {
      return RVMSupportUtil.isRVMInterpreter(mySdk) && !RubyRemoteInterpreterManager.getInstance().isRemoteSdk(mySdk);
    }

    @Override
    public String toString() {
      return mySdk.getName();
    }

    public @NotNull Sdk getSdk() {
      return mySdk;
    }

    /**
     * Order is global (if a global SDK exists), then default, then remaining gemsets by name,
     * including pending gemsets whose home path matches, each filtered by the pattern. A pending
     * gemset replaces a registered one of the same name.
     */
    protected @NotNull Collection<DefaultMutableTreeNode> getRVMGemsetNodes(@NotNull String pattern) {
      TreeMap<String, Sdk> sdksMap = getGemsets(mySdk);
      for (NewRVMGemsetNode newRVMGemsetNode : myNewRVMGemsetNodes) {
        Sdk newRVMGemsetNodeSdk = newRVMGemsetNode.getSdk();
        if (StringUtil.equals(newRVMGemsetNodeSdk.getHomePath(), mySdk.getHomePath())) {
          sdksMap.put(newRVMGemsetNode.getGemset(), newRVMGemsetNodeSdk);
        }
      }
      List<DefaultMutableTreeNode> children = new ArrayList<>();
      if (sdksMap.containsKey(RVM_GLOBAL_GEMSET)) {
        RVMGlobalGemsetNode globalGemsetNode = new RVMGlobalGemsetNode(sdksMap.get(RVM_GLOBAL_GEMSET), shouldCheckGemset(RVM_GLOBAL_GEMSET));
        children.add(globalGemsetNode);
        sdksMap.remove(RVM_GLOBAL_GEMSET);
      }

      RVMGemsetNode defaultGemsetNode = new RVMGemsetNode(mySdk, RVM_DEFAULT_GEMSET, shouldCheckGemset(RVM_DEFAULT_GEMSET));
      children.add(defaultGemsetNode);

      children.addAll(ContainerUtil.map2List(sdksMap.keySet(), gemset -> {
        Sdk sdk = sdksMap.get(gemset);
        return RVMSupportUtil.isNewRVMGemsetSdk(sdk)
               ? new NewRVMGemsetNode(sdk, gemset, false)
               : new RVMGemsetNode(sdk, gemset, shouldCheckGemset(gemset));
      }));

      children = filterMatchedElements(pattern, children, node -> ((GemsetNode)node).getGemset());
      return children;
    }

    /**
     * Collects every SDK sharing this home path that names a gemset, keyed by that name in sorted
     * order; when two SDKs have the same name, the later one wins.
     */
    private @NotNull TreeMap<String, Sdk> getGemsets(@NotNull Sdk sdk) {
      List<Sdk> gemsetSdks = new ArrayList<>();
      for (Sdk rubySdk : getAllRubySdks()) {
        if (StringUtil.equals(rubySdk.getHomePath(), sdk.getHomePath())) {
          if (getGemsetName(rubySdk) != null) {
            gemsetSdks.add(rubySdk);
          }
        }
      }
      return gemsetSdks.stream().collect(Collectors.toMap(RubySdkGemsConfigurableBase::getGemsetName,
                                                          gemsetSdk -> gemsetSdk,
                                                          (existing, replacement) -> replacement,
                                                          TreeMap::new));
    }

    /**
     * Checked when the gemset name is stored under this SDK's home path in the settings map.
     */
    private boolean shouldCheckGemset(@NotNull String gemset) {
      return mySdkGemsetsMap.get(mySdk.getHomePath()).contains(gemset);
    }

    /**
     * The default gemset comes first, always checked and disabled, and maps to this SDK; the
     * remaining names are sorted, and a name with no registered gemset SDK gets no row.
     */
    protected @NotNull
    Collection<DefaultMutableTreeNode> getRbenvGemsetNodes(@NotNull String pattern) {
      TreeMap<String, Sdk> sdksMap = getGemsets(mySdk);
      List<String> gemsets = RbenvGemsetManager.getRbenvGemsetNames(mySdk).stream().sorted().collect(Collectors.toCollection(ArrayList::new));
      gemsets.add(0, RBENV_DEFAULT_GEMSET);

      gemsets = filterMatchedElements(pattern, gemsets, gemset -> gemset);
      List<DefaultMutableTreeNode> result = new ArrayList<>();
      for (String gemset : gemsets) {
        Sdk gemsetSdk = sdksMap.get(gemset);
        if (RBENV_DEFAULT_GEMSET.equals(gemset)) gemsetSdk = mySdk;
        if (gemsetSdk != null) {
          boolean checked = shouldCheckGemset(gemset) || RBENV_DEFAULT_GEMSET.equals(gemset);
          boolean enabled = !RBENV_DEFAULT_GEMSET.equals(gemset);
          result.add(new RbenvGemsetNode(gemsetSdk, gemset, checked, enabled));
        }
      }
      return result;
    }

    /**
     * A null argument sorts after this row; otherwise SdkComparator decides.
     */
    @Override
    public int compareTo(SdkNode sdkNode) {
      if (sdkNode == null) {
        return -1;
      }
      return SdkComparator.compareSdks(mySdk, sdkNode.mySdk);
    }
  }

  /**
   * Undoing an add removes the SDK through removeSdkInner, which pushes no new command, so the
   * undo leaves no trace on the stack.
   */
  public class AddSdkCommand extends BaseSdkCommand {
    public AddSdkCommand(Sdk sdk) {
      super(sdk);
    }

    @Override
    public void undo() {
      removeSdkInner(mySdk);
    }
  }

  /**
   * Undoing a pending gemset removes its pending row and its pending mark.
   */
  public class AddRVMGemsetCommand extends BaseSdkCommand {
    public AddRVMGemsetCommand(Sdk sdk) {
      super(sdk);
    }

    @Override
    public void undo() {
      removeNewRVMGemsetNode(mySdk);
    }
  }

  /**
   * The SDK is cloned at construction, before removal changes it. If cloning fails the error is
   * logged, and undo then cannot restore anything.
   */
  public class RemoveSdkCommand extends BaseSdkCommand {
    private final Sdk mySdkToRestore;

    public RemoveSdkCommand(Sdk sdk) {
      super(sdk);
      Sdk sdkToRestore = null;
      try {
        sdkToRestore = (Sdk)sdk.clone();
      }
      catch (CloneNotSupportedException e) {
        LOG.error(e);
      }
      mySdkToRestore = sdkToRestore;
    }


    @Override
    public void undo() {
      if (mySdkToRestore != null) {
        addSdk(mySdkToRestore);
      }
    }
  }

  /**
   * Subclasses can override how SDKs enter the table; undo of a removal uses the same hook.
   */
  protected void addSdk(@NotNull Sdk sdk) {
    SdkConfigurationUtil.addSdk(sdk);
  }

  /**
   * rbenv gemset row; its user object is the gemset name, not an Sdk, which matters for
   * refreshPreserveState and restoreSelection.
   */
  static class RbenvGemsetNode extends CheckedTreeNode implements GemsetNode {
    private final String myGemset;
    @NotNull
    private final Sdk mySdk;

    RbenvGemsetNode(@NotNull Sdk sdk, @NotNull String gemset, final boolean checked, final boolean enabled) {
      mySdk = sdk;
      setChecked(checked);
      setEnabled(enabled);
      myGemset = gemset;
      setUserObject(myGemset);
    }

    @Override
    public String toString() {
      return myGemset;
    }

    @Override
    public @NotNull Sdk getSdk() {
      return mySdk;
    }

    @Override
    public @NotNull String getGemset() {
      return myGemset;
    }
  }

  /**
   * Shared view of every non-SDK row: the SDK whose gems it shows and its gemset name.
   */
  interface GemsetNode {
    @NotNull Sdk getSdk();
    @NotNull String getGemset();
  }

  /**
   * Checkbox row for RVM's global gemset; its user object is the global gemset SDK.
   */
  static class RVMGlobalGemsetNode extends CheckedTreeNode implements GemsetNode {
    @NotNull
    private final Sdk mySdk;

    RVMGlobalGemsetNode(@NotNull Sdk sdk, final boolean checked) {
      mySdk = sdk;
      setChecked(checked);
      setUserObject(sdk);
    }

    @Override
    public @NotNull Sdk getSdk() {
      return mySdk;
    }

    @Override
    public @NotNull String getGemset() {
      return RVM_GLOBAL_GEMSET;
    }

    @Override
    public String toString() {
      return RVM_GLOBAL_GEMSET;
    }
  }

  /**
   * Radio row for an RVM gemset; its SDK is the gemset SDK, or for the default row the interpreter
   * itself.
   */
  static class RVMGemsetNode extends RadioButtonNode implements GemsetNode {
    @NotNull
    private final Sdk mySdk;
    public final @NotNull String myGemset;

    RVMGemsetNode(@NotNull Sdk sdk, final @NotNull String gemset, final boolean checked) {
      mySdk = sdk;
      myGemset = gemset;
      setChecked(checked);
      setUserObject(sdk);
    }

    @Override
    public @NotNull Sdk getSdk() {
      return mySdk;
    }

    @Override
    public @NotNull String getGemset() {
      return myGemset;
    }

    @Override
    public String toString() {
      return myGemset;
    }
  }

  /**
   * RVM gemset not yet created; the renderer adds an asterisk, and apply creates it.
   */
  static class NewRVMGemsetNode extends RVMGemsetNode {
    NewRVMGemsetNode(@NotNull Sdk sdk, @NotNull String gemset, boolean checked) {
      super(sdk, gemset, checked);
    }
  }

  /**
   * Language-level toolbar button: shown only when the selected SDK allows a level change, with an
   * icon for its current effective level.
   */
  private class ChooseLanguageLevelButton extends AnActionButton {
    ChooseLanguageLevelButton() {
      super(RBundle.message("ruby.ide.sdk.configurable.select.language.level.action.text"));
      setEnabled(true);
    }

    @Override
    public void updateButton(final @NotNull AnActionEvent e) {
      super.updateButton(e);
      LanguageLevel languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(getSelectedSdk());
      e.getPresentation().setIcon(RubyLanguageLevelPusher.getInstance().getOrCreateLanguageLevelIcon(languageLevel));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      RelativePoint point = getPreferredPopupPoint();

      if (point != null) {
        showLanguageLevelPopup(point);
      }
      // The button is updated after the popup opens so its icon reflects the current level.
      updateButton(e);
    }

    private void showLanguageLevelPopup(@NotNull RelativePoint point) {
      final ListPopup popup = JBPopupFactory.getInstance().createListPopup(
        new LanguageLevelPopupStep(
          RBundle.message("ruby.ide.sdk.configurable.select.language.level.title"),
          RubySdkUtil.getSupportedLanguageLevels(getSelectedSdk())));

      popup.show(point);
    }

    @Override
    public boolean isVisible() {
      return RubySdkUtil.canChangeLanguageLevel(getSelectedSdk());
    }

    private @Nullable Sdk getSelectedSdk() {
      return mySelectedSdkNode != null ? mySelectedSdkNode.mySdk : null;
    }
  }

  class LanguageLevelPopupStep extends BaseListPopupStep<LanguageLevel> {

    LanguageLevelPopupStep(final String title, final LanguageLevel[] levels) {
      super(title, levels);
    }

    @Override
    public @NotNull String getTextFor(final LanguageLevel value) {
      return value != null ? value.getShortName() : "";
    }

    /**
     * Runs after the popup closes. The undo command is recorded before the level is changed, and
     * the repaint refreshes the bracketed level shown on SDK rows.
     */
    @Override
    public PopupStep onChosen(final LanguageLevel selectedValue, final boolean finalChoice) {
      return doFinalStep(
        () -> {
          Sdk selectedSdk = mySelectedSdkNode.mySdk;
          LanguageLevel oldLanguageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(selectedSdk);
          if (oldLanguageLevel != selectedValue && selectedValue != null) {
            mergeLanguageLevelCommands(selectedSdk, oldLanguageLevel, selectedValue);
            RubyLanguageLevelPusher.setEffectiveLanguageLevel(selectedSdk, selectedValue);
            mySdkTree.repaint();
          }
        }
      );
    }

    /**
     * If an equal command is already on the stack (matched by its equals), every
     * ChangeLanguageLevelCommand for the same SDK from that position up is removed; otherwise a
     * command restoring the old level is pushed. Stack.search counts from the top starting at 1,
     * so with 4 entries and a top match the start index is 4 - 1 = 3.
     */
    private void mergeLanguageLevelCommands(@NotNull Sdk selectedSdk, @NotNull LanguageLevel oldLanguageLevel, @NotNull LanguageLevel newLanguageLevel) {
      ChangeLanguageLevelCommand newLanguageLevelCommand = new ChangeLanguageLevelCommand(selectedSdk, newLanguageLevel);
      int languageLevelCount = myCommandStack.search(newLanguageLevelCommand);
      if (languageLevelCount != -1) {
        int i = myCommandStack.size() - languageLevelCount;
        while (i < myCommandStack.size()) {
          BaseSdkCommand command = myCommandStack.get(i);
          if (command instanceof ChangeLanguageLevelCommand && ((ChangeLanguageLevelCommand)command).mySdk == newLanguageLevelCommand.mySdk){
            if (!myCommandStack.remove(command)) return;
          }
          else {
            i++;
          }
        }
      }
      else {
        myCommandStack.push(new ChangeLanguageLevelCommand(selectedSdk, oldLanguageLevel));
      }
    }
  }

  private class RemoveSdkActionButtonRunnable implements AnActionButtonRunnable {
    @Override
    public void run(final AnActionButton button) {
      removeSdks();
    }
  }

  /**
   * Removal is enabled for a selected remote SDK, or for a local SDK that is neither rbenv nor
   * RVM.
   */
  private class RemoveSdkActionButtonUpdater implements AnActionButtonUpdater {
    @Override
    public boolean isEnabled(@NotNull AnActionEvent e) {
      return mySelectedSdkNode != null &&
             (RubyRemoteInterpreterManager.getInstance().isRemoteSdk(mySelectedSdkNode.mySdk) ||
              !RbenvGemsetManager.isRbenvSdk((mySelectedSdkNode.mySdk)) && !RVMSupportUtil.isRVMInterpreter(mySelectedSdkNode.mySdk));
    }
  }

  /**
   * Speed search that rebuilds the SDK tree from the typed pattern rather than only highlighting
   * rows, remembering the selection as a list of user objects.
   */
  private class SdkFilteredTreeSpeedSearch extends FilteredTreeSpeedSearch {
    private final MyRootNode myRoot;
    private List<Object> mySelectedPathObjectList;

    SdkFilteredTreeSpeedSearch(final JTree tree, final MyRootNode root) {
      super(tree, TO_STRING_CONVERTOR, true);
      myRoot = root;
    }

    @Override
    protected void storeSelection() {
      TreePath path = ((JTree)myComponent).getSelectionPath();
      if (path != null) {
        mySelectedPathObjectList = getPathObjects(path);
      }
    }

    /**
     * First selects the configured SDK row, then looks for the row whose path holds the same user
     * objects as the stored selection and selects it instead.
     */
    @Override
    protected void restoreSelection() {
      TreePath path = expandPersistedSdkNode();
      ((JTree)myComponent).setSelectionPath(path);

      TreeUtil.traverse(myRoot, node -> {
        if (!(node instanceof TreeNode)) return true;
        if (!Comparing.equal(getPathObjects(TreeUtil.getPathFromRoot((TreeNode)node)), mySelectedPathObjectList)) return true;
        TreeUtil.selectNode((JTree)myComponent, (TreeNode)node);
        return false;
      });
    }

    private @NotNull List<Object> getPathObjects(final @NotNull TreePath path) {
      return ContainerUtil.map(path.getPath(), node -> ((DefaultMutableTreeNode)node).getUserObject());
    }

    @Override
    protected void rebuildTree(@NotNull String pattern) {
      myRoot.rebuildChildren(pattern);
      ((DefaultTreeModel)((JTree)myComponent).getModel()).reload(myRoot);
    }
  }

  /**
   * Collapse-all reuses the IDE's collapse shortcut and is disabled on Windows.
   */
  private static class MyCollapseAllAction extends CollapseAllAction {
    MyCollapseAllAction(final JTree tree) {
      super(tree);
      setShortcutSet(ActionManager.getInstance().getAction(IdeActions.ACTION_COLLAPSE_ALL).getShortcutSet());
    }

    @Override
    public void update(final @NotNull AnActionEvent e) {
      if (SystemInfo.isWindows) {
        e.getPresentation().setEnabled(false);
      }
    }
  }

  /**
   * Expand-all reuses the IDE's expand shortcut and is disabled on Windows.
   */
  private static class MyExpandAllAction extends ExpandAllAction {
    MyExpandAllAction(final JTree tree) {
      super(tree);
      setShortcutSet(ActionManager.getInstance().getAction(IdeActions.ACTION_EXPAND_ALL).getShortcutSet());
    }

    @Override
    public void update(final @NotNull AnActionEvent e) {
      if (SystemInfo.isWindows) {
        e.getPresentation().setEnabled(false);
      }
    }
  }

  /**
   * Events sent by RadioButtonTreeHelper for radio rows of the SDK tree.
   */
  interface RadiobuttonTreeListener extends EventListener {
    void mouseDoubleClicked(@NotNull TreeNode node);
    void nodeStateChanged(@NotNull TreeNode node);
    void beforeNodeStateChanged(@NotNull TreeNode node);
  }

  /**
   * Draws gem rows: plain text for String user objects, otherwise the gem name with the typed
   * prefix highlighted, followed by a grey suffix giving the version and gemset, or the list of
   * sources for multi-version gems.
   */
  private class RubyGemsTreeCellRenderer extends ColoredTreeCellRenderer {
    private final GemsTreeSpeedSearch mySpeedSearch;

    RubyGemsTreeCellRenderer(@NotNull GemsTreeSpeedSearch speedSearch) {
      super();
      mySpeedSearch = speedSearch;
    }

    @Override
    public void customizeCellRenderer(final @NotNull JTree tree,
                                      final Object value,
                                      final boolean selected,
                                      final boolean expanded,
                                      final boolean leaf,
                                      final int row,
                                      final boolean hasFocus) {
      Object object = ((DefaultMutableTreeNode)value).getUserObject();
      if (object instanceof String) {
        append((String)object);
        return;
      }
      // The row's element is mapped back to the builder's node so the RenderedNode under it can be
      // read.
      DefaultMutableTreeNode node = object == null ? null : myGemsTreeBuilder.getUi().getNodeForElement(object, false);
      if (node == null || !(node.getUserObject() instanceof RenderedNode)) return;
      RenderedNode gemNode = ((RenderedNode)node.getUserObject());

      String name = gemNode.getGemName();
      if (name == null) return;

      String filter = mySpeedSearch.getEnteredPrefix();
      SearchUtil.appendFragments(filter, name, SimpleTextAttributes.STYLE_PLAIN, null, null, this);
      String sourceText = "";

      final Sdk sdk = mySelectedSdkNode.mySdk;
      if (gemNode.getGemVersion() != null) {
        String versionSourceText = "";
        GemInfo gemInfo = gemNode.getGem();
        // A single version shows its gemset only when the gem belongs to the selected SDK row's
        // SDK.
        if (equalSdks(gemInfo.getSdk(), sdk)) {
          final String gemset = RbenvGemsetManager.fetchGemGemset(gemInfo);
          versionSourceText = gemset != null ? gemset : "";
        }
        sourceText = gemNode.getGemVersion() + " " + versionSourceText;
      }
      else if (gemNode instanceof GemNode) {
        final SimpleNode[] versionNodes = gemNode.getChildren();
        final HashSet<String> sources = new HashSet<>();
        for (SimpleNode versionNode : versionNodes) {
          if (versionNode instanceof VersionNode) {
            GemInfo gemInfo = ((VersionNode)versionNode).getGem();
            if (equalSdks(gemInfo.getSdk(), sdk)) {
              final String gemset = RbenvGemsetManager.fetchGemGemset(gemInfo);
              sources.add(gemset != null ? gemset : SDK_SOURCE_TEXT);
            }
          }
        }
        // When only the SDK itself is a source, the suffix stays empty; with SDK and gemset "web"
        // it reads "default, web". The result is shortened to MAX_SOURCES_STRING_LENGTH.
        sourceText = "";
        if (sources.contains(SDK_SOURCE_TEXT)) {
          sources.remove(SDK_SOURCE_TEXT);
          if (!sources.isEmpty()) {
            sourceText = SDK_SOURCE_TEXT + ", ";
          }
        }

        sourceText += sources.stream().filter(s -> !StringUtil.isEmpty(s)).collect(Collectors.joining(", "));
        sourceText = StringUtil.shortenTextWithEllipsis(sourceText, MAX_SOURCES_STRING_LENGTH, 0);
      }

      SearchUtil.appendFragments(filter, " " + sourceText, SimpleTextAttributes.STYLE_PLAIN, SimpleTextAttributes.GRAYED_ATTRIBUTES.getFgColor(), null, this);
    }
  }

  /**
   * Checking merges the gemset into a sorted set and stores it as a new list; unchecking removes
   * only that one value. For example, an entry of [b] becomes [a, b] when "a" is checked.
   */
  private static void saveGemsetsState(boolean checked, @NotNull String gemset, @NotNull MultiMap<String, String> map, @NotNull Sdk sdk) {
    String sdkPath = sdk.getHomePath();
    if (checked) {
      TreeSet<String> gemsets = new TreeSet<>(map.get(sdkPath));
      gemsets.add(gemset);
      map.put(sdkPath, new SmartList<>(ArrayUtilRt.toStringArray(gemsets)));
    }
    else {
      map.remove(sdkPath, gemset);
    }
  }

  /**
   * Offers new SDKs near the button. The callback ignores null, warns about a duplicate home path
   * with equal data, records pending RVM gemsets without adding them, and otherwise adds, selects
   * and records the SDK.
   */
  private class AddSdkActionButtonRunnable implements AnActionButtonRunnable {
    @Override
    public void run(AnActionButton button) {
      // The snapshot is taken before the popup, so SDKs added in between are not treated as
      // duplicates.
      final Sdk[] existingSdks = getAllRubySdks().toArray(new Sdk[0]);
      NullableConsumer<Sdk> onSdkCreatedCallBack = sdk -> {
        if (sdk == null) return;

        if (Arrays.stream(existingSdks).anyMatch(existingSdk -> isEqualSdks(sdk, existingSdk))) {
          Messages.showWarningDialog(getProject(),
                                     RBundle.message("ruby.ide.sdk.configurable.create.sdk.existing", sdk.getHomePath()),
                                     RBundle.message("ruby.ide.sdk.configurable.create.sdk.existing.title"));
          return;
        }

        if (RVMSupportUtil.isNewRVMGemsetSdk(sdk)) {
          myCommandStack.push(new AddRVMGemsetCommand(sdk));
          addSdkInPlugin(sdk);
          return;
        }

        myCommandStack.push(new AddSdkCommand(sdk));
        addSdk(sdk);
        refreshPreserveState();
        selectSdkInTree(sdk);
        // The map entry is reset to an empty list so the new SDK starts with no checked gemsets.
        mySdkGemsetsMap.put(sdk.getHomePath(), ContainerUtil.emptyList());
      };
      RelativePoint point = button.getPreferredPopupPoint();
      assert point != null;
      suggestAndAddSdk(onSdkCreatedCallBack, point, existingSdks);
    }

    /**
     * Two SDKs count as the same when both home path and Ruby additional data are equal, so one
     * interpreter with different gemset data can still be added.
     */
    private boolean isEqualSdks(@NotNull Sdk sdk1, @NotNull Sdk sdk2) {
      return StringUtil.equals(sdk1.getHomePath(), sdk2.getHomePath()) &&
             RubySdkUtil.getRubySdkAdditionalData(sdk1).equals(RubySdkUtil.getRubySdkAdditionalData(sdk2));
    }
  }

  private void suggestAndAddSdk(@NotNull NullableConsumer<Sdk> onSdkCreatedCallBack, @NotNull RelativePoint point, @NotNull Sdk[] existingSdks) {
    Sdk selectedSdk = mySelectedSdkNode == null ? null :mySelectedSdkNode.mySdk;
    RubySdkConfigurableUtil.suggestAndAddSdk(getProject(),
                                             existingSdks,
                                             point,
                                             onSdkCreatedCallBack,
                                             getPreferableRVMSdk(selectedSdk),
                                             RubySdkType.getInstance(),
                                             JRubySdkType.getInstance());
  }

  /**
   * Hook for subclasses; the base just passes on the selected SDK, or null.
   */
  protected @Nullable Sdk getPreferableRVMSdk(@Nullable Sdk selectedSdk) {
    return selectedSdk;
  }

  /**
   * Called for a pending RVM gemset from the add callback; the base does nothing.
   */
  protected void addSdkInPlugin(@NotNull Sdk sdk) {
  }

  /**
   * Shows or hides the error banner and returns the message, so doApply can put the same text in
   * its exception.
   */
  private @Nullable String checkErrors() {
    String message = getNoSdkSelectedError();
    if (message != null) {
      showError(message);
      return message;
    }
    hideError();
    return null;
  }
}
