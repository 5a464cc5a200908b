// Stand-in for the host platform's com.intellij.ide.structureView.newStructureView.TreeActionsOwner.
package com.intellij.ide.structureView.newStructureView;

/** A view whose tree actions (sorters, filters, groupers, node providers) are switched on and off by name. */
public interface TreeActionsOwner {
  void setActionActive(String name, boolean state);

  boolean isActionActive(String name);
}
