/*
 * Sorts the members of a Rails model node into categories that the diagram can show or hide. Only
 * AssociationProperty elements are matched, and each is placed by its MigrationFiledType. Every
 * other element is reported as belonging to no category.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.rails.associations.AssociationProperty;
import com.intellij.diagram.rails.associations.MigrationFiledType;

import icons.RubyIcons;

import org.jetbrains.plugins.ruby.rails.RailsIcons;

public class RailUmlCategoryManager implements DiagramNodeContentManager {

  public static final DiagramCategory ASSOCIATION_FIELDS = new DiagramCategory("Association fields", RubyIcons.Rails.ProjectView.AssocColumn, true);
  public static final DiagramCategory MIGRATION_FIELDS = new DiagramCategory("Migration fields", RailsIcons.EXPLICIT_ICON_DB_FIELD, true);
  public static final DiagramCategory DB_FIELDS = new DiagramCategory("System DB fields", RubyIcons.Rails.ProjectView.SystemDbField);
  public static final DiagramCategory OWN_FIELDS = new DiagramCategory("Own fields", RubyIcons.Ruby.Nodes.Variable);
  /**
   * The array order is the order in which the categories are reported. The same array instance is
   * returned on every call, so callers share it.
   */
  private static final DiagramCategory [] CATEGORIES = new DiagramCategory[] {ASSOCIATION_FIELDS, MIGRATION_FIELDS, DB_FIELDS, OWN_FIELDS};

  @Override
  public DiagramCategory[] getContentCategories() {
    return CATEGORIES;
  }

  @Override
  public boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation) {
    if (element instanceof AssociationProperty){
      AssociationProperty associationProperty = (AssociationProperty)element;
      final MigrationFiledType migrationFiledType = associationProperty.getMigrationFiledType();
      // Categories are compared with equals, and each MigrationFiledType value matches exactly one
      // of these three checks, so a property lands in at most one category. For example, a
      // MIGRATION property returns true only for MIGRATION_FIELDS.
      if (ASSOCIATION_FIELDS.equals(category)) return migrationFiledType == MigrationFiledType.ASSOCIATION;
      if (MIGRATION_FIELDS.equals(category)) return migrationFiledType == MigrationFiledType.MIGRATION;
      if (DB_FIELDS.equals(category)) return migrationFiledType == MigrationFiledType.SYSTEM_DB;
    }
    return false;
  }
}
