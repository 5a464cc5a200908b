package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The "Rails" view of the project tool window: each Rails module's application laid out by its
 * parts (controllers with their views and helpers, models with their columns, migrations, assets,
 * ...). Actions tell that they run from it through {@link #RAILS_VIEW}.
 */
public class RailsProjectViewPane extends AbstractProjectViewPane {
  /**
   * The same ID is handed to the tree structure, so changing it changes how the pane and its tree
   * are identified.
   */
  @NonNls public static final String ID = "RailsProjectView";
  public static final DataKey<RailsProjectViewPane> RAILS_VIEW = DataKey.create("RAILS_VIEW");

  public RailsProjectViewPane(@NotNull Project project) {
    super(project);
  }

  @Override
  public String getTitle() {
    return "Rails";
  }

  @Override
  public Icon getIcon() {
    return RubyIcons.Rails.Rails_module_closed;
  }

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public int getWeight() {
    // The weight orders this pane among the other panes of the project tool window.
    return 5;
  }

  @Override
  protected AbstractTreeStructure createStructure() {
    return new RailsProjectViewTreeStructure(myProject, ID);
  }

  @Override
  public Object getData(String dataId) {
    // The pane answers RAILS_VIEW with itself, so actions can tell they run from here. Every other
    // key goes to the base pane.
    if (RAILS_VIEW.is(dataId)) return this;
    return super.getData(dataId);
  }
}
