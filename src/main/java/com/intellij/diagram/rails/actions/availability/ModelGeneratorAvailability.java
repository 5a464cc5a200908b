/*
 * Offers model generation only when the event's data context resolves to a module that has Rails
 * support and a Ruby SDK.
 */
package com.intellij.diagram.rails.actions.availability;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;

import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class ModelGeneratorAvailability implements Availability {
  @Override
  public boolean isAvailable(final AnActionEvent e) {
    Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    // The && chain stops at the first failed check, so a null module never reaches the later
    // calls.
    return (module != null) && RailsFacetUtil.hasRailsSupport(module) &&
           (RModuleUtil.getInstance().findRubySdkForModule(module) != null);
  }
}
