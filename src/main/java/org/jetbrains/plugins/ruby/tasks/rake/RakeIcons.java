package org.jetbrains.plugins.ruby.tasks.rake;

import javax.swing.Icon;

import icons.RubyIcons;

/**
 * Icons of rake tasks and namespaces.
 */
public interface RakeIcons {
  /**
   * Rake namespaces use the opened-node icon.
   */
  Icon RAKE_GROUP_ICON = RubyIcons.Rake.RakeNamespaceOpenedNode;
}
