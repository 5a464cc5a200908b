package org.jetbrains.plugins.ruby.tasks.rake;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

/**
 * Keeps the rake tasks of a folder between sessions, in a file of the system folder named after the folder's path:
 * one task a line, its full command, a tab and its description.
 */
public class RakeTasksExternalizer {
  private static final Logger LOG = Logger.getInstance(RakeTasksExternalizer.class);

  @NotNull
  private static File getStorageFile(@NotNull String rakeHomePath) {
    // The file is named by the hex hash of the path. A hashCode of 255 gives ff.txt, and -1 gives
    // ffffffff.txt.
    return new File(new File(PathManager.getSystemPath(), "rake_tasks"), Integer.toHexString(rakeHomePath.hashCode()) + ".txt");
  }

  /**
   * @return the saved task tree, or null if none is saved or the folder's Rakefile (or a rakelib/*.rake file) changed
   * after it was saved (its tasks are then read again)
   */
  @Nullable
  public RakeTask loadRakeTasksTree(@NotNull String rakeHomePath) {
    File file = getStorageFile(rakeHomePath);
    if (!file.isFile()) return null;
    for (String name : RakeUtil.RAKE_FILE_NAMES) {
      // A missing file has lastModified 0. So only a Rakefile that exists and is newer makes the
      // saved tree stale.
      if (new File(rakeHomePath, name).lastModified() > file.lastModified()) return null;
    }
    File[] rakelib = new File(rakeHomePath, "rakelib").listFiles((dir, name) -> name.endsWith(".rake"));
    // listFiles gives null when there is no rakelib folder, and that counts as no files.
    for (File rakeFile : rakelib != null ? rakelib : new File[0]) {
      if (rakeFile.lastModified() > file.lastModified()) return null;  // rake loads them with the Rakefile
    }
    try {
      RakeTask root = RakeTask.createRoot();
      for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
        // Blank lines are skipped. A file with no tasks gives an empty root, not null.
        if (line.isEmpty()) continue;
        int tab = line.indexOf('\t');
        String command = tab < 0 ? line : line.substring(0, tab);
        // No tab, or a tab at the very end, means no description. For example, "db:migrate\t"
        // gives "db:migrate" with null.
        String description = tab < 0 || tab == line.length() - 1 ? null : line.substring(tab + 1);
        RakeTask.addTask(root, command, description);
      }
      return root;
    }
    catch (IOException e) {
      LOG.warn("Cannot read " + file, e);
      return null;
    }
  }

  public void saveRakeTasksTree(@NotNull String rakeHomePath, @NotNull RakeTask root) {
    List<String> lines = new ArrayList<>();
    collect(root, lines);
    File file = getStorageFile(rakeHomePath);
    try {
      Files.createDirectories(file.getParentFile().toPath());
      // The lines are joined without a final newline. Reading skips empty lines either way.
      Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      // A failed write is only logged.
      LOG.warn("Cannot write " + file, e);
    }
  }

  private static void collect(@NotNull RakeTask task, @NotNull List<String> lines) {
    for (RakeTask subTask : task.getSubTasks()) {
      // Groups get no line of their own. Only their tasks are written, by full command.
      if (subTask.isGroup()) {
        collect(subTask, lines);
      } else {
        String description = subTask.getDescription();
        // Newlines become spaces so a description stays on one line. A null description is saved
        // as empty and reads back as null.
        lines.add(subTask.getFullCommand() + "\t" + (description != null ? description.replace('\n', ' ') : ""));
      }
    }
  }
}
