/*
 * Read-only view of a Capistrano task: its name, description and display name.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.task;

public interface CapistranoTask {
  String getName();
  String getDescription();
  boolean isDescriptionProvided();

  String getPresentableName();
}
