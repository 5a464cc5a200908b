package com.intellij.diagram.rails.associations;

/**
 * Where a model's field shown on the diagram comes from.
 */
public enum MigrationFiledType {
  /** A column that a migration adds. */
  MIGRATION,
  /** A column that holds an association's key ("user_id"). */
  ASSOCIATION,
  /** A column that Rails manages itself: id, created_at, updated_at. */
  SYSTEM_DB
}
