package org.jetbrains.plugins.ruby.tasks.rake.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a Rakefile's task tree: a namespace (a group of tasks) or a task such as "db:migrate".
 */
public class RakeTask {
  public static final String NAMESPACE_SEPARATOR = ":";

  @NotNull private final String myId;
  @Nullable private final String myDescription;
  private final boolean myGroup;
  @Nullable private final RakeTask myParent;
  private final List<RakeTask> mySubTasks = new ArrayList<>();

  /**
   * @param id          the name within its namespace: "migrate" for "db:migrate"
   * @param description the task's "desc", or null if it has none
   * @param group       true for a namespace
   * @param parent      the enclosing namespace, or null for the tree's root
   */
  public RakeTask(@NotNull String id, @Nullable String description, boolean group, @Nullable RakeTask parent) {
    myId = id;
    myDescription = description;
    myGroup = group;
    myParent = parent;
    // Creating a node always adds it to its parent's children; the constructor doesn't check for
    // an existing node with the same id.
    if (parent != null) parent.mySubTasks.add(this);
  }

  /**
   * @return a root namespace for a tree of tasks
   */
  @NotNull
  public static RakeTask createRoot() {
    return new RakeTask("", null, true, null);
  }

  /**
   * Adds the task with the full command (namespaces separated by ':') to the tree under the root, creating the
   * namespaces on the way.
   */
  @NotNull
  public static RakeTask addTask(@NotNull RakeTask root, @NotNull String fullCommand, @Nullable String description) {
    // Limit -1 keeps trailing empty names: "db:" gives ["db", ""], a task with an empty id under
    // "db". "db:migrate:up" gives ["db", "migrate", "up"].
    String[] names = fullCommand.split(NAMESPACE_SEPARATOR, -1);
    RakeTask current = root;
    // Every name but the last is a namespace; an existing one is reused, a missing one is created.
    for (int i = 0; i < names.length - 1; i++) {
      RakeTask group = current.findSubTask(names[i], true);
      current = group != null ? group : new RakeTask(names[i], null, true, current);
    }
    // The leaf is always new, so adding the same command twice gives two tasks.
    return new RakeTask(names[names.length - 1], description, false, current);
  }

  @Nullable
  private RakeTask findSubTask(@NotNull String id, boolean group) {
    for (RakeTask task : mySubTasks) {
      // A namespace and a task may share a name; only nodes of the requested kind match.
      if (task.myGroup == group && task.myId.equals(id)) return task;
    }
    return null;
  }

  @NotNull
  public String getId() {
    return myId;
  }

  /**
   * @return the command that runs the task, "db:migrate"; for a namespace the namespace's own path, "db"
   */
  @Nullable
  public String getFullCommand() {
    // The root has no command. A parentless task returns its own id.
    if (myParent == null) return myGroup ? null : myId;
    String parentCommand = myParent.getFullCommand();
    // An empty or null parent command adds no separator: under the root, "db" then "db:migrate".
    return parentCommand == null || parentCommand.isEmpty() ? myId : parentCommand + NAMESPACE_SEPARATOR + myId;
  }

  @NotNull
  public String getPresentableName() {
    String fullCommand = getFullCommand();
    // For the root this is its empty id.
    return fullCommand != null ? fullCommand : myId;
  }

  @Nullable
  public String getDescription() {
    return myDescription;
  }

  public boolean isDescriptionProvided() {
    return myDescription != null && !myDescription.isEmpty();
  }

  public boolean isGroup() {
    return myGroup;
  }

  @Nullable
  public RakeTask getParent() {
    return myParent;
  }

  @NotNull
  public List<? extends RakeTask> getSubTasks() {
    // A read-only view; children are added only by the constructor.
    return Collections.unmodifiableList(mySubTasks);
  }

  @Override
  public String toString() {
    return getPresentableName();
  }
}
