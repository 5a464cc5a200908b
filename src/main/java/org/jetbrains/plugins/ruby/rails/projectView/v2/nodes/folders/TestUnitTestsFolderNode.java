/*
 * Top-level project view node for a Rails module's standard Test::Unit root. The root comes from
 * RailsUtil.getTestsStdUnitRoot and is asserted to exist before it reaches
 * TestUnitTestsSubFolderNode, which builds the children. Presentation reuses the superclass data
 * and then swaps in one of two bundle labels, and a fixed sort key places the node.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;

public class TestUnitTestsFolderNode extends TestUnitTestsSubFolderNode {
  private static final String TESTS_VIEW_NAME = RBundle.message("rails.project.module.view.nodes.testunit.presentable");
  private static final String TESTS_VIEW_NAME_WITH_SHOULDA = RBundle.message("rails.project.module.view.nodes.testunit.shoulda.presentable");

  public TestUnitTestsFolderNode(@NotNull Module module, ViewSettings viewSettings) {
    super(module, getTestUnitTestsRoot(module), viewSettings);
  }

  private static VirtualFile getTestUnitTestsRoot(Module module) {
    final VirtualFile root = RailsUtil.getTestsStdUnitRoot(module);
    assert root != null;

    return root;
  }

  public String getTestPresentation() {
    return TESTS_VIEW_NAME;
  }

  protected void updateImpl(@NotNull final PresentationData data) {
    super.updateImpl(data);
    // The Shoulda check goes through RailsNodeDescriptor.runSafeReadActionOrCancel: true selects
    // the Shoulda label and false the plain one. The plain label is also what getTestPresentation
    // returns, whatever the Shoulda setting.
    final String text = RailsNodeDescriptor.runSafeReadActionOrCancel(() -> ShouldaUtil.isShouldaSupportEnabled(getModule())) ? TESTS_VIEW_NAME_WITH_SHOULDA
                                                                                                                              : TESTS_VIEW_NAME;
    data.setPresentableText(text);
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.TEST_UNIT_TESTS_FOLDER;
  }
}
