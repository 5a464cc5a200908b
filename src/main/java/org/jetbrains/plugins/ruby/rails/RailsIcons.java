/*
 * Constant icons for the Rails views, each taken from the platform's AllIcons or from RubyIcons;
 * partials, layouts and locale folders all share the plain folder icon.
 */
package org.jetbrains.plugins.ruby.rails;

import javax.swing.Icon;

import com.intellij.icons.AllIcons;

import icons.RubyIcons;

/**
 * Icons of the Rails support, under the names its views use.
 */
public interface RailsIcons {
  Icon ERROR_ICON = AllIcons.General.BalloonError;

  Icon RAILS_MODEL_NODE = AllIcons.Nodes.ModelClass;
  Icon RAILS_MODELS_FOLDER_NODE = RubyIcons.Rails.ModelesNode;
  Icon EXPLICIT_ICON_DB_FIELD = RubyIcons.Rails.ProjectView.SystemDbField;

  Icon RAILS_PUBLIC_FOLDER_CLOSED = AllIcons.Nodes.PpWeb;
  Icon RAILS_PARTIALS_FOLDER_CLOSED = AllIcons.Nodes.Folder;
  Icon RAILS_LAYOUTS_FOLDER_CLOSED = AllIcons.Nodes.Folder;

  Icon RAILS_I18N_LOCALE_ICON = AllIcons.Nodes.Folder;
}
