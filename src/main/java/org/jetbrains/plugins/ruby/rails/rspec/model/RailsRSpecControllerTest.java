/*
 * Wraps the RSpec spec file of a Rails controller as a RailsFileItem. fromController takes the
 * controller's folder relative to the controllers root, finds the same folder under the controller
 * specs root, and looks up the spec file there.
 */
package org.jetbrains.plugins.ruby.rails.rspec.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsFileItem;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;

public class RailsRSpecControllerTest extends RailsFileItem {

  protected RailsRSpecControllerTest(@NotNull final VirtualFile viewFile, final Module module) {
    super(viewFile, module);
  }

  @Nullable
  public static RailsRSpecControllerTest fromController(@NotNull final RailsController controller) {
    final RailsApp app = controller.getApp();
    VirtualFile file = controller.getFile();
    // The spec name is the controller file's base name plus "_spec.rb": admin/users_controller.rb
    // maps to admin/users_controller_spec.rb under the specs root. The method returns null when
    // that file or folder does not exist.
    file = RailsRSpecUtil.getSpecTest(app.getSpecTestsControllersRoot(), app.getControllersRoot(), 
                                      file.getParent(), file.getNameWithoutExtension());
    if (file == null) return null;
    return new RailsRSpecControllerTest(file, controller.getModule());
  }

}
