/*
 * Shows a RailsLayout's template file as a FileNode leaf under the "LAYOUTS_SUBTREE" mark.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;

/**
 * A layout template under the layouts folder.
 */
public class LayoutNode extends FileNode {
  public LayoutNode(@NotNull Module module, @NotNull RailsLayout layout, ViewSettings viewSettings) {
    super(module, layout.getFile(), "LAYOUTS_SUBTREE", viewSettings);
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Layout";
  }

  @NotNull
  @Override
  public SortInfo getSortInformation() {
    // Layouts share the sort slot of view templates, so they order among them.
    return SortInfo.VIEW;
  }
}
