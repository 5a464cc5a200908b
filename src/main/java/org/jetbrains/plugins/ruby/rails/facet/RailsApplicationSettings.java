/*
 * Holds wizard defaults for the Rails facet (a database name, a skip-test-unit flag and template
 * names) and persists them in rubysettings.xml through the platform's state component mechanism;
 * getState hands the object itself over to be saved, and loadState copies a loaded instance's
 * fields back.
 */
package org.jetbrains.plugins.ruby.rails.facet;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.ArrayUtilRt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "RailsApplicationSettings",
  storages = @Storage("rubysettings.xml")
)
public class RailsApplicationSettings implements PersistentStateComponent<RailsApplicationSettings> {
  @Nullable public String wizardRailsFacetPreconfigureDBName = null;
  public boolean wizardRailsFacetPreconfigureSkipTUnitFiles = false;

  @NotNull
  public String[] wizardRailsFacetTemplates = ArrayUtilRt.EMPTY_STRING_ARRAY;

  public static RailsApplicationSettings getInstance() {
    return ServiceManager.getService(RailsApplicationSettings.class);
  }

  @Override
  public RailsApplicationSettings getState() {
    // Returning this lets the platform serialize these public fields directly.
    return this;
  }

  @Override
  public void loadState(@NotNull RailsApplicationSettings settings) {
    wizardRailsFacetPreconfigureDBName = settings.wizardRailsFacetPreconfigureDBName;
    wizardRailsFacetPreconfigureSkipTUnitFiles = settings.wizardRailsFacetPreconfigureSkipTUnitFiles;
    // Skipping null keeps the templates array non-null, so it stays at its current value, which
    // starts empty.
    if (settings.wizardRailsFacetTemplates != null) {
      wizardRailsFacetTemplates = settings.wizardRailsFacetTemplates;
    }
  }
}
