/*
 * Builds the Warbler dialog and keeps its controls and the WarblerActionModel's config in step.
 * The constructor loads the config's values into the controls, then attaches listeners that write
 * each edit straight back into the config, so the model changes while the user types rather than
 * on OK. The model's problem events and the initial call both go through updateProblems, which
 * shows the environment problem panel, sets the error text and enables OK. The fix button hands
 * the current problem's type to every WarblerDialogListener added through
 * addWarblerDialogListener. createCenterPanel builds the options, a checkbox tree of the module
 * folder driven by FileTreeStructure, and the problem panel.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.ui.dialog;

import com.intellij.icons.AllIcons;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.fileChooser.FileElement;
import com.intellij.openapi.fileChooser.ex.FileNodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.CheckboxTree;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.util.EventDispatcher;
import com.intellij.util.IconUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.tree.DefaultTreeModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.jruby.warbler.actions.ToggleWebInfConfigAction;
import org.jetbrains.plugins.ruby.jruby.warbler.helpers.WarblerConfigHelper;
import org.jetbrains.plugins.ruby.jruby.warbler.model.WarblerActionModel;
import org.jetbrains.plugins.ruby.jruby.warbler.model.WarblerActionModelChangeListener;
import org.jetbrains.plugins.ruby.jruby.warbler.model.config.WarblerConfigModel;
import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerConfigProblem;
import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerEnvironmentProblem;
import org.jetbrains.plugins.ruby.jruby.warbler.ui.tree.WarblerNodeRenderer;
import org.jetbrains.plugins.ruby.jruby.warbler.ui.tree.WarblerTreeUi;

/**
 * The Warbler dialog: the archive's name and features, the files that go into it (checked in the
 * module's file tree) and those that configure WEB-INF. It shows the model's environment problem
 * with a button that asks the listeners to fix it, and it can be confirmed only while there is no
 * problem.
 */
public class WarblerDialog extends DialogWrapper {
  private final WarblerActionModel myModel;
  /**
   * Its multicaster forwards one call to each listener added through addWarblerDialogListener, so
   * the fix button needs no list of its own.
   */
  private final EventDispatcher<WarblerDialogListener> myDispatcher = EventDispatcher.create(WarblerDialogListener.class);

  private final JTextField myFileName = new JTextField(30);
  private final JCheckBox myExecutable = new JCheckBox(RBundle.message("warbler.dialog.executable"));
  private final JCheckBox myPrecompiled = new JCheckBox(RBundle.message("warbler.dialog.precompiled"));
  private final JCheckBox myGemJar = new JCheckBox(RBundle.message("warbler.dialog.gem.jar"));
  private final JCheckBox myTrace = new JCheckBox(RBundle.message("warbler.dialog.trace"));
  private final JLabel myProblemLabel = new JLabel();
  private final JButton myFixButton = new JButton();
  private final JPanel myProblemPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

  public WarblerDialog(@NotNull WarblerActionModel model) {
    super(model.getModule().getProject());
    myModel = model;
    setTitle(RBundle.message("warbler.dialog.caption"));

    WarblerConfigModel config = model.getConfig();
    myFileName.setText(config.getFileName());
    myExecutable.setSelected(config.isExecutable());
    myPrecompiled.setSelected(config.isPrecompiled());
    myGemJar.setSelected(config.isGemJar());
    myTrace.setSelected(config.isTrace());

    // Every keystroke stores the text in the config at once, so the config holds the typed name
    // even if the dialog is later cancelled.
    myFileName.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        config.setFileName(myFileName.getText());
      }
    });
    myExecutable.addActionListener(e -> config.setExecutable(myExecutable.isSelected()));
    myPrecompiled.addActionListener(e -> config.setPrecompiled(myPrecompiled.isSelected()));
    myGemJar.addActionListener(e -> config.setGemJar(myGemJar.isSelected()));
    myTrace.addActionListener(e -> config.setTrace(myTrace.isSelected()));

    // The problem is read again at click time; if the model has cleared it since it was shown, the
    // click does nothing.
    myFixButton.addActionListener(e -> {
      WarblerEnvironmentProblem problem = myModel.getEnvironmentProblem();
      if (problem != null) {
        myDispatcher.getMulticaster().fixActionPerformed(problem.getType());
      }
    });
    myProblemLabel.setIcon(AllIcons.General.BalloonWarning);
    myProblemPanel.add(myProblemLabel);
    myProblemPanel.add(myFixButton);

    // Both kinds of problem refresh the whole problem state the same way, because either one
    // decides whether OK is enabled.
    model.addWarblerActionModelChangeListener(new WarblerActionModelChangeListener() {
      @Override
      public void environmentProblemChanged(WarblerEnvironmentProblem newProblem) {
        updateProblems();
      }

      @Override
      public void configProblemChanged(WarblerConfigProblem newProblem) {
        updateProblems();
      }
    });
    // init() calls createCenterPanel, which reads myModel, so the fields above must already be
    // set; updateProblems then shows the state the model has before any change event arrives.
    init();
    updateProblems();
  }

  public void addWarblerDialogListener(@NotNull WarblerDialogListener listener) {
    myDispatcher.addListener(listener);
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    WarblerConfigModel config = myModel.getConfig();

    // Zero rows with one column stacks each added component in a single column, however many there
    // are.
    JPanel options = new JPanel(new GridLayout(0, 1));
    JPanel namePanel = new JPanel(new BorderLayout(8, 0));
    namePanel.add(new JLabel(RBundle.message("warbler.dialog.file.name")), BorderLayout.WEST);
    namePanel.add(myFileName, BorderLayout.CENTER);
    options.add(namePanel);
    options.add(myExecutable);
    options.add(myPrecompiled);
    options.add(myGemJar);
    options.add(myTrace);

    CheckboxTree tree = new CheckboxTree(new WarblerNodeRenderer(config), null);
    VirtualFile moduleDir = WarblerConfigHelper.getModuleDir(myModel.getModule());
    // The builder fills the checkbox tree from FileTreeStructure, rooted at the module folder,
    // using the config-aware tree UI.
    AbstractTreeBuilder builder = new AbstractTreeBuilder(tree, (DefaultTreeModel)tree.getModel(),
                                                          new FileTreeStructure(myModel.getModule().getProject(), moduleDir),
                                                          null, new WarblerTreeUi(config)) {
    };
    // Tying the builder to the dialog's disposable disposes it when the dialog closes.
    Disposer.register(getDisposable(), builder);
    // The module folder itself is shown as the top node.
    tree.setRootVisible(true);

    // The toolbar has no move-up or move-down buttons; its extra button acts on this tree with the
    // config's WEB-INF model.
    JPanel filesPanel = ToolbarDecorator.createDecorator(tree)
      .disableUpDownActions()
      .addExtraAction(AnActionButton.fromAction(new ToggleWebInfConfigAction(tree, config.getWebInfConfigModel())))
      .createPanel();

    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.add(options, BorderLayout.NORTH);
    panel.add(filesPanel, BorderLayout.CENTER);
    panel.add(myProblemPanel, BorderLayout.SOUTH);
    return panel;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myFileName;
  }

  /**
   * An environment problem goes to the panel under the files with its fix button, and a config
   * problem goes to the dialog's error text. OK is enabled only when both are null. Example: no
   * environment problem and a config problem → the panel is hidden, the error text shows the
   * config message and OK stays disabled.
   */
  private void updateProblems() {
    WarblerEnvironmentProblem environmentProblem = myModel.getEnvironmentProblem();
    WarblerConfigProblem configProblem = myModel.getConfigProblem();
    myProblemPanel.setVisible(environmentProblem != null);
    if (environmentProblem != null) {
      myProblemLabel.setText(environmentProblem.getMessage());
      myFixButton.setText(environmentProblem.getFixActionCaption());
    }
    setErrorText(configProblem != null ? configProblem.getMessage() : null);
    setOKActionEnabled(environmentProblem == null && configProblem == null);
  }

  /** The module's folder and everything under it, folders first, each level by name. */
  private static final class FileTreeStructure extends AbstractTreeStructure {
    private final Project myProject;
    private final FileElement myRoot;

    FileTreeStructure(@NotNull Project project, @NotNull VirtualFile root) {
      myProject = project;
      // Each element's display name is the bare file name, not a path.
      myRoot = new FileElement(root, root.getName());
    }

    @Override
    public Object getRootElement() {
      return myRoot;
    }

    @Override
    public Object[] getChildElements(Object element) {
      FileElement parent = (FileElement)element;
      // A null child array counts as having no children.
      VirtualFile[] children = parent.getFile().getChildren();
      if (children == null) return new Object[0];
      // Sorting by !isDirectory puts folders first, since false sorts before true; names then
      // compare as plain strings, so capitals come first. Example: [b.rb, lib, Gemfile, app] gives
      // [app, lib, Gemfile, b.rb].
      return Arrays.stream(children)
        .sorted(Comparator.comparing((VirtualFile file) -> !file.isDirectory()).thenComparing(VirtualFile::getName))
        .map(file -> {
          FileElement child = new FileElement(file, file.getName());
          // Setting the parent is what lets getParentElement walk back up; a new element is made
          // on every call.
          child.setParent(parent);
          return child;
        })
        .toArray();
    }

    @Override
    public Object getParentElement(Object element) {
      return ((FileElement)element).getParent();
    }

    @Override
    public NodeDescriptor createDescriptor(Object element, NodeDescriptor parentDescriptor) {
      FileElement file = (FileElement)element;
      // Folders get the folder icon and files an empty icon of the same size, so the rows stay
      // aligned.
      return new FileNodeDescriptor(myProject, file, parentDescriptor,
                                    file.getFile().isDirectory() ? AllIcons.Nodes.Folder : IconUtil.getEmptyIcon(true), null, null);
    }

    @Override
    public boolean isAlwaysLeaf(Object element) {
      // Plain files are leaves, so the tree never offers to expand them.
      return !((FileElement)element).getFile().isDirectory();
    }
  }
}
