/*
 * Wraps the RSpec spec file of a Rails helper as a RailsFileItem, found by finding the helper's
 * folder under the helper specs root.
 */
package org.jetbrains.plugins.ruby.rails.rspec.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsFileItem;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;

public class RailsRSpecHelperTest extends RailsFileItem {

  protected RailsRSpecHelperTest(@NotNull final VirtualFile viewFile, final Module module) {
    super(viewFile, module);
  }

  @Nullable
  public static RailsRSpecHelperTest fromHelper(@NotNull final RailsHelper helper) {
    final RailsApp app = helper.getApp();
    VirtualFile file = helper.getFile();
    // For example, helpers/admin/users_helper.rb maps to admin/users_helper_spec.rb under the
    // helper specs root. The method returns null if the spec is missing, the folders are null, or
    // the helper lies outside the helpers root.
    file = RailsRSpecUtil.getSpecTest(app.getSpecTestsHelpersRoot(), app.getHelpersRoot(), 
                                      file.getParent(), file.getNameWithoutExtension());
    if (file == null) return null;
    return new RailsRSpecHelperTest(file, helper.getModule());
  }

}
