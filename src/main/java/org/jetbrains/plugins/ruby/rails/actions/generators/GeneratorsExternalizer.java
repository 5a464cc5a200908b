package org.jetbrains.plugins.ruby.rails.actions.generators;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the list of an application's generators between sessions, in a file of the system folder named after the
 * application's path, one generator a line.
 */
public class GeneratorsExternalizer {
  private static final Logger LOG = Logger.getInstance(GeneratorsExternalizer.class);

  @NotNull
  private static File getStorageFile(@NotNull String railsAppHomePath) {
    // The file name is the hex hash code of the path, such as "1a2b3c4d.txt". Paths with the same
    // hash code share one file.
    String key = Integer.toHexString(railsAppHomePath.hashCode());
    return new File(new File(PathManager.getSystemPath(), "rails_generators"), key + ".txt");
  }

  /**
   * @return the generators saved for the application, or null if none are saved
   */
  @Nullable
  public String[] loadGeneratorList(@NotNull String railsAppHomePath) {
    File file = getStorageFile(railsAppHomePath);
    if (!file.isFile()) return null;
    try {
      List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
      // Empty lines are dropped, so an empty name never reaches the list. An empty file loads as
      // an empty array, not null.
      lines.removeIf(String::isEmpty);
      return lines.toArray(new String[0]);
    }
    catch (IOException e) {
      LOG.warn("Cannot read " + file, e);
      return null;
    }
  }

  public void saveGeneratorList(@NotNull String railsAppHomePath, @NotNull String[] generators) {
    File file = getStorageFile(railsAppHomePath);
    try {
      // The folder under the system path may not exist yet on the first save.
      Files.createDirectories(file.getParentFile().toPath());
      Files.write(file.toPath(), String.join("\n", generators).getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      // A failed write is only logged. Any earlier saved file stays as it was.
      LOG.warn("Cannot write " + file, e);
    }
  }
}
