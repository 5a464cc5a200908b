/*
 * Wraps the RSpec spec file of a Rails view template as a RailsFileItem. View specs keep the
 * template's full file name, including all of its extensions, before the "_spec.rb" suffix.
 */
package org.jetbrains.plugins.ruby.rails.rspec.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsFileItem;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;

public class RailsRSpecViewTest extends RailsFileItem {
  private static final String VIEW_SUFFIX = "_view";

  protected RailsRSpecViewTest(@NotNull final VirtualFile viewFile, final Module module) {
    super(viewFile, module);
  }

  @Nullable
  public static RailsRSpecViewTest fromView(@NotNull final RailsView view) {
    final RailsApp app = view.getApp();
    final VirtualFile viewFile = view.getFile();
    // The full name is used here: "index.html.erb" looks for "index.html.erb_spec.rb" in the
    // matching folder under the view specs root.
    final VirtualFile file = RailsRSpecUtil.getSpecTest(app.getSpecTestsViewsRoot(), app.getViewsRoot(),
                                                        viewFile.getParent(), viewFile.getName());
    if (file == null) return null;
    return new RailsRSpecViewTest(file, view.getModule());
  }

  /**
   * Builds the same name that fromView looks up. RailsRSpecUtil.getSpecTargetFileNameBy reverses
   * it: "index.html.erb_spec.rb" becomes "index.html.erb" again.
   */
  public static String getFileNameBy(@NotNull String viewFileName) {
    return viewFileName + RailsRSpecUtil.SPEC_FILE_SUFFIX;
  }
}
