/*
 * Supplies the data model behind the RSpec structure view: the root node, four filters that hide
 * before/after hooks and active, pending or disabled examples, an alphabetical sorter, and one
 * grouper that serves only as the list-view toggle. Nodes call isListViewEnabled, which reads that
 * toggle's state from the TreeActionsOwner attached after the view is built; until then the view
 * stays in tree mode. isAlwaysShowsPlus and isAlwaysLeaf classify nodes by their wrapped PSI value
 * alone.
 */
package org.jetbrains.plugins.ruby.testing.rspec.structure;

import com.intellij.execution.testframework.PoolOfTestIcons;
import com.intellij.icons.AllIcons;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel;
import com.intellij.ide.structureView.newStructureView.TreeActionsOwner;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.Group;
import com.intellij.ide.util.treeView.smartTree.Grouper;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import icons.RubyIcons;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecStructureViewModel extends TextEditorBasedStructureViewModel implements StructureViewModel.ElementInfoProvider {

  /**
   * PSI types the base text-editor model may pick when locating the tree node for an editor
   * position.
   */
  private static final Class[] SUITABLE_CLASSES = {
          RFile.class,
          RClass.class,
          RBlockCall.class,
          RMethod.class
  };

  private final Filter[] myFilters;
  private final Grouper[] myGroupers;

  private final RPsiElement myRoot;

  /**
   * Stays null until setTreeActionsOwner is called; while it is null, list view counts as off.
   */
  @Nullable
  private TreeActionsOwner myActionsOwner;

  public RSpecStructureViewModel(final RPsiElement root,
                                 @Nullable final Editor editor) {
    // The base model is tied to the root's containing file, the same file getPsiFile returns.
    super(editor, root.getContainingFile());
    myRoot = root;
    // Built once per model, so getFilters hands out the same instances on every call.
    myFilters = new Filter[]{
            new HideBeforeAfterCallsFilter(),
            new HideActiveExamplesFilter(),
            new HidePendingExamplesFilter(),
            new HideDisabledExamplesFilter()
    };

    // The only grouper is a toggle: when it is checked,
    // the view model shows only list of examples (flat tree)
    myGroupers = new Grouper[] {new FakeListViewGrouper()};
  }

  @NotNull
  @Override
  public Filter[] getFilters() {
    return myFilters;
  }

  @NotNull
  @Override
  public Sorter[] getSorters() {
    // A new array holding only the platform's alphabetical sorter is returned on each call.
    return new Sorter[] {Sorter.ALPHA_SORTER};
  }

  @NotNull
  @Override
  public Grouper[] getGroupers() {
    return myGroupers;
  }

  @Override
  @NotNull
  public StructureViewTreeElement getRoot() {
    // A new root node is built on each call, flagged as root so that it alone receives the
    // flattened example list in list mode.
    return new RSpecStructureViewElement(myRoot, true, this);
  }

  public boolean isListViewEnabled() {
    // The toggle is looked up by the name LIST_VIEW_GROUPER, which FakeListViewGrouper.getName
    // also returns; if the two differed, list view could never turn on.
    return myActionsOwner != null && myActionsOwner.isActionActive(LIST_VIEW_GROUPER);
  }

  public void setTreeActionsOwner(final TreeActionsOwner actionsOwner) {
    myActionsOwner = actionsOwner;
  }

  @Override
  protected PsiFile getPsiFile() {
    return myRoot.getContainingFile();
  }

  @Override
  @NotNull
  protected Class[] getSuitableClasses() {
    return SUITABLE_CLASSES;
  }

  @Override
  public boolean isAlwaysShowsPlus(final StructureViewTreeElement element) {
    final Object value = element.getValue();
    // tree will always draw [+] for files and example groups
    if (value instanceof RFile) return true;
    // A do-block is always drawn as expandable only when RSpecUtil classifies its call as an
    // example group; other do-blocks fall through to false.
    if (value instanceof RDoBlockCall) {
      final RPossibleCall call = ((RDoBlockCall)value).getCall();
      return RSpecUtil.isExampleGroupCall(call);
    }
    return false;
  }

  public boolean isAlwaysLeaf(final StructureViewTreeElement element) {
    final Object value = element.getValue();
    if (value instanceof RDoBlockCall) {
      final RPossibleCall call = ((RDoBlockCall)value).getCall();
      // Hook and example do-blocks are fixed leaves; groups and other elements are not forced
      // either way.
      return RSpecUtil.isExampleBeforeAfterCall(call) || RSpecUtil.isExampleCall(call);
    }
    return false;
  }

  /**
   * Common base for the four filters. Nodes whose value is not a block call are always kept, and
   * block calls are judged by the subclass. Because isReverted is false, isVisible returns true
   * for each node to keep while the filter is on.
   */
  private static abstract class BaseFilter implements Filter {

    private final ActionPresentationData mypresentationData;
    private final String myFilterId;

    protected BaseFilter(final String title, final String description, final Icon icon,
                         final String filterId) {
      mypresentationData = new ActionPresentationData(title, description, icon);
      myFilterId = filterId;
    }

    public boolean isVisible(final TreeElement treeNode) {
      // The cast holds because every node this model builds is an RSpecStructureViewElement; any
      // other TreeElement type would throw ClassCastException here.
      final RSpecStructureViewElement element = (RSpecStructureViewElement) treeNode;
      final Object value = element.getValue();
      if (value instanceof RBlockCall) {
        final RBlockCall blockCall = (RBlockCall) value;
        return isBlockCallVisible(blockCall);
      }
      return true;
    }

    protected abstract boolean isBlockCallVisible(final RBlockCall blockCall);

    @NotNull
    public ActionPresentation getPresentation() {
      return mypresentationData;
    }

    public boolean isReverted() {
      return false;
    }

    @NotNull
    public String getName() {
      return myFilterId;
    }
  }

  private static class HideBeforeAfterCallsFilter extends BaseFilter {
    private HideBeforeAfterCallsFilter() {
      // Each filter's id is its own class name, which getName reports to the view.
      super(RBundle.message("rspec.structure.view.filters.before.after.calls.title"),
            RBundle.message("rspec.structure.view.filters.before.after.calls.description"),
            AllIcons.Nodes.Method,
            HideBeforeAfterCallsFilter.class.getName());
    }

    @Override
    protected boolean isBlockCallVisible(final RBlockCall blockCall) {
      return !RSpecUtil.isExampleBeforeAfterCall(blockCall);
    }
  }

  private static class HideDisabledExamplesFilter extends BaseFilter {
    private HideDisabledExamplesFilter() {
      super(RBundle.message("rspec.structure.view.filters.examples.disabled.title"),
            RBundle.message("rspec.structure.view.filters.examples.disabled.description"),
            AllIcons.Nodes.TestIgnored,
            HideDisabledExamplesFilter.class.getName());
    }

    @Override
    protected boolean isBlockCallVisible(final RBlockCall blockCall) {
      return !RSpecUtil.isDisabledExampleCall(blockCall);
    }
  }

  private static class HidePendingExamplesFilter extends BaseFilter {
    private HidePendingExamplesFilter() {
      super(RBundle.message("rspec.structure.view.filters.examples.pending.title"),
            RBundle.message("rspec.structure.view.filters.examples.pending.description"),
            PoolOfTestIcons.IGNORED_ICON,
            HidePendingExamplesFilter.class.getName());
    }

    @Override
    protected boolean isBlockCallVisible(final RBlockCall blockCall) {
      return !RSpecUtil.isPendingExampleCall(blockCall);
    }
  }

  private static class HideActiveExamplesFilter extends BaseFilter {
    private HideActiveExamplesFilter() {
      super(RBundle.message("rspec.structure.view.filters.examples.active.title"),
            RBundle.message("rspec.structure.view.filters.examples.active.description"),
            AllIcons.Nodes.Test,
            HideActiveExamplesFilter.class.getName());
    }

    @Override
    protected boolean isBlockCallVisible(final RBlockCall blockCall) {
      // Hides plain examples only: a call that is also disabled or pending returns true and stays
      // shown, left to its own filter; for example, a pending example stays visible while only
      // this filter is on.
      return !RSpecUtil.isExampleCall(blockCall) || RSpecUtil.isDisabledExampleCall(blockCall) || RSpecUtil.isPendingExampleCall(blockCall);
    }
  }

  static final String LIST_VIEW_GROUPER = "FakeListViewGrouper";
  /**
   * Carries no grouping logic; it gives the view a toggle named LIST_VIEW_GROUPER, whose state the
   * builder reapplies after attaching the actions owner.
   */
  private static class FakeListViewGrouper implements Grouper {

    FakeListViewGrouper() {}

    /**
     * Returning no groups leaves the children unchanged, so switching the toggle affects the tree
     * only through isListViewEnabled.
     */
    @NotNull
    public Collection<Group> group(@NotNull final AbstractTreeNode parent, @NotNull final Collection<TreeElement> children) {
      // Group-ing is not supported
      return Collections.emptyList();
    }

    @NotNull
    public ActionPresentation getPresentation() {
      return new ActionPresentationData(
              RBundle.message("rspec.structure.view.actions.list.view.title"),
              RBundle.message("rspec.structure.view.actions.list.view.description"),
              RubyIcons.Rspec.Structure_list_view);
    }

    @NotNull
    public String getName() {
      return LIST_VIEW_GROUPER;
    }
  }
}
