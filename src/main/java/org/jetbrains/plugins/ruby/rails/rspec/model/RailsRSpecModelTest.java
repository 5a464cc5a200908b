/*
 * Wraps the RSpec spec file of a Rails model as a RailsFileItem, found by finding the model file's
 * folder under the model specs root.
 */
package org.jetbrains.plugins.ruby.rails.rspec.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsFileItem;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;

public class RailsRSpecModelTest extends RailsFileItem {

  protected RailsRSpecModelTest(@NotNull final VirtualFile viewFile, final Module module) {
    super(viewFile, module);
  }

  @Nullable
  public static RailsRSpecModelTest fromModel(@NotNull final RailsModel model) {
    final RailsApp app = model.getApp();
    // Unlike controllers and helpers, the spec name comes from model.getName() rather than the
    // file name. The spec is found only when that name plus "_spec.rb" matches a file in the
    // mirrored folder.
    final VirtualFile file = RailsRSpecUtil.getSpecTest(app.getSpecTestsModelsRoot(), app.getModelsRoot(),
                                                        model.getFile().getParent(), model.getName());
    if (file == null) return null;
    return new RailsRSpecModelTest(file, model.getModule());
  }

}
