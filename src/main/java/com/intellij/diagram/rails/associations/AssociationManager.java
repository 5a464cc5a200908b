/*
 * Defines the per-module service for reading Rails model classes, each class's properties and the
 * relationships between two classes, plus a refresh hook. Callers obtain the module's
 * implementation through getInstance and then call the query methods on it.
 */
package com.intellij.diagram.rails.associations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * This class provides collaboration interface between application and persistent model data.
 *
 */
public abstract class AssociationManager {
  /**
   * Looks the implementation up as a module service, so each module has its own instance.
   */
  public static AssociationManager getInstance(@NotNull Module module) {
    return ModuleServiceManager.getService(module, AssociationManager.class);
  }

  /**
   * Declared never to return null, so callers need no null check before iterating.
   */
  @NotNull
  public abstract Collection<RClass> getModelClasses();

  public abstract List<AssociationProperty> getProperties(RClass rClass);

  public abstract List<AssociationRelationship> getRelationships(RClass rClass, RClass rClass1);

  public abstract void refresh();
}
