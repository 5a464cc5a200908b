/*
 * Immutable value for a Capistrano task, holding a name and an optional description. Because
 * equality and hashing use only the name, two tasks with the same name but different descriptions
 * count as one in sets and maps. The presentable name and the string form are also just the name.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.task;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Capistrano task as cap lists it: its name and the description shown beside it. Tasks are
 * equal when their names are.
 */
public class CapistranoTaskImpl implements CapistranoTask {
  @NotNull private final String myName;
  @Nullable private final String myDescription;

  public CapistranoTaskImpl(@NotNull final String name, @Nullable final String description) {
    myName = name;
    myDescription = description;
  }

  @Override
  @NotNull
  public String getName() {
    return myName;
  }

  @Override
  @Nullable
  public String getDescription() {
    return myDescription;
  }

  @Override
  public boolean isDescriptionProvided() {
    // An empty description counts as no description, as null does.
    return myDescription != null && !myDescription.isEmpty();
  }

  @Override
  @NotNull
  public String getPresentableName() {
    return myName;
  }

  @Override
  public boolean equals(final Object o) {
    // Only another CapistranoTaskImpl can be equal; a different CapistranoTask implementation with
    // the same name is not.
    return this == o || o instanceof CapistranoTaskImpl && myName.equals(((CapistranoTaskImpl)o).myName);
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }

  @Override
  public String toString() {
    return getPresentableName();
  }
}
