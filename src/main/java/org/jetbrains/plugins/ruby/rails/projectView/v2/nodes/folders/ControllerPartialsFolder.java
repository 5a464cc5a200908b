/*
 * Relabels the superclass node as a controller's partials folder. The localized partials name
 * replaces the folder's own name, both as presentable name and as the text set after the
 * superclass updates the presentation. The node sorts into the partials slot.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * The partials of a controller, under the controller's node: its views folder showing only the
 * partial templates (and files that are no views).
 */
public class ControllerPartialsFolder extends ControllerPartialsSubFolder {
  /**
   * Looked up once at class initialization and shared by all instances.
   */
  private static final String PARTIALS_NAME = RBundle.message("rails.project.module.view.nodes.views.partial.presentable");

  public ControllerPartialsFolder(@NotNull Module module, @NotNull VirtualFile viewsFolder, ViewSettings viewSettings) {
    super(module, viewsFolder, viewSettings);
  }

  @NotNull
  @Override
  protected String getFolderPresentableName(@NotNull VirtualFile dir) {
    return PARTIALS_NAME;
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    super.updateImpl(data);
    // Runs after super.updateImpl, so the text the superclass set is overwritten with the partials
    // name.
    data.setPresentableText(PARTIALS_NAME);
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Partials";
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.PARTIALS_FOLDER;
  }
}
