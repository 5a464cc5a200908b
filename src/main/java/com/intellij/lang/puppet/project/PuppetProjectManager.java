package com.intellij.lang.puppet.project;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the Puppet modules and environments of a project by walking its directory: a
 * {@code metadata.json} makes a module (named by the part of its "name" after the author), an
 * {@code environment.conf} or {@code Puppetfile} an environment. Dependencies come from the
 * metadata's "dependencies" and the Puppetfile's {@code mod} lines.
 */
public class PuppetProjectManager {
  /**
   * One manager per project. The entry is removed when its project is disposed, so the map does
   * not keep a closed project alive.
   */
  private static final Map<Project, PuppetProjectManager> ourInstances = new ConcurrentHashMap<>();
  /**
   * Captures the quoted name after mod at the start of a line. For example, mod
   * 'puppetlabs/stdlib', '4.0.0' gives puppetlabs/stdlib. A commented-out mod line does not match.
   */
  private static final Pattern PUPPETFILE_MOD = Pattern.compile("^\\s*mod\\s+['\"]([^'\"]+)['\"]", Pattern.MULTILINE);
  /**
   * The root is depth 0, so directories down to nine levels are examined. Anything deeper is never
   * found.
   */
  private static final int MAX_DEPTH = 8;

  private final Project myProject;

  public PuppetProjectManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static PuppetProjectManager getInstance(@NotNull Project project) {
    // computeIfAbsent makes the dispose hook register once per project.
    return ourInstances.computeIfAbsent(project, p -> {
      Disposer.register(p, () -> ourInstances.remove(p));
      return new PuppetProjectManager(p);
    });
  }

  /** All modules and environments under the project's directory. */
  @NotNull
  public List<PuppetEntity<?>> getEntities() {
    List<PuppetEntity<?>> result = new ArrayList<>();
    // Nothing is found when the project directory cannot be guessed.
    VirtualFile base = ProjectUtil.guessProjectDir(myProject);
    if (base != null) collect(base, 0, false, result);
    return result;
  }

  /** The modules with this short name ({@code stdlib}) or full name ({@code puppetlabs-stdlib}). */
  @NotNull
  public Collection<PuppetModule> findModules(@NotNull String name) {
    // Only the short name is compared, so puppetlabs-stdlib also finds another author's stdlib.
    String shortName = shortName(name);
    List<PuppetModule> result = new ArrayList<>();
    for (PuppetEntity<?> entity : getEntities()) {
      if (entity instanceof PuppetModule && entity.getName().equals(shortName)) result.add((PuppetModule)entity);
    }
    return result;
  }

  /** The module or environment whose root is the nearest one holding the file. */
  @Nullable
  public PuppetEntity<?> findModuleOrEnvironmentForFile(@NotNull VirtualFile file) {
    PuppetEntity<?> best = null;
    for (PuppetEntity<?> entity : getEntities()) {
      // A later match replaces the best one only if its root lies strictly inside the best's root.
      // Nested modules, such as installed dependencies, therefore win over the environment around
      // them.
      if (VfsUtilCore.isAncestor(entity.getRoot(), file, false) &&
          (best == null || VfsUtilCore.isAncestor(best.getRoot(), entity.getRoot(), true))) {
        best = entity;
      }
    }
    return best;
  }

  private void collect(@NotNull VirtualFile dir, int depth, boolean installed, @NotNull List<PuppetEntity<?>> result) {
    // Hidden directories such as .git are skipped, as are directories beyond MAX_DEPTH.
    if (depth > MAX_DEPTH || dir.getName().startsWith(".")) return;
    PuppetEntity<?> entity = createEntity(dir, installed);
    // A directory can be an entity and still hold more entities, so the walk goes on below it.
    if (entity != null) result.add(entity);
    for (VirtualFile child : dir.getChildren()) {
      if (!child.isDirectory()) continue;
      // modules installed for an entity live in its "modules" or "spec/fixtures/modules" directory
      boolean childInstalled = installed || entity != null && "modules".equals(child.getName()) ||
                               "modules".equals(child.getName()) && "fixtures".equals(dir.getName());
      // Once a directory counts as installed, every entity below it does too. Because && binds
      // tighter than ||, the condition reads as three alternatives.
      collect(child, depth + 1, childInstalled, result);
    }
  }

  @Nullable
  private PuppetEntity<?> createEntity(@NotNull VirtualFile dir, boolean installed) {
    VirtualFile metadata = dir.findChild(PuppetModule.METADATA_FILE);
    // metadata.json takes precedence: a directory that also has a Puppetfile becomes a module, not
    // an environment.
    if (metadata != null && !metadata.isDirectory()) {
      String name = dir.getName();
      List<String> dependencies = new ArrayList<>();
      try {
        JsonElement json = JsonParser.parseString(VfsUtilCore.loadText(metadata));
        if (json.isJsonObject()) {
          JsonObject object = json.getAsJsonObject();
          // A full name like puppetlabs-apache becomes apache. Without a primitive name, the
          // directory name is kept.
          if (object.has("name") && object.get("name").isJsonPrimitive()) name = shortName(object.get("name").getAsString());
          if (object.has("dependencies") && object.get("dependencies").isJsonArray()) {
            JsonArray array = object.getAsJsonArray("dependencies");
            for (JsonElement dependency : array) {
              if (dependency.isJsonObject() && dependency.getAsJsonObject().has("name")) {
                // A non-string name throws here. The catch below then keeps the module with the
                // dependencies read so far.
                dependencies.add(shortName(dependency.getAsJsonObject().get("name").getAsString()));
              }
            }
          }
        }
      }
      catch (IOException | RuntimeException ignored) {
        // a broken metadata file still makes a module, named by its directory
      }
      return new PuppetModule(myProject, dir, name, dependencies, installed);
    }
    VirtualFile puppetfile = dir.findChild("Puppetfile");
    // environment.conf is only checked for presence. Its contents are never read.
    if (dir.findChild("environment.conf") != null || puppetfile != null) {
      List<String> dependencies = new ArrayList<>();
      if (puppetfile != null) {
        try {
          Matcher matcher = PUPPETFILE_MOD.matcher(VfsUtilCore.loadText(puppetfile));
          while (matcher.find()) dependencies.add(shortName(matcher.group(1)));
        }
        catch (IOException ignored) {
          // an unreadable Puppetfile declares nothing
        }
      }
      // Environments are always named by their directory.
      return new PuppetEnvironment(myProject, dir, dir.getName(), dependencies);
    }
    return null;
  }

  /** {@code puppetlabs-stdlib} and {@code puppetlabs/stdlib} name the module {@code stdlib}. */
  @NotNull
  static String shortName(@NotNull String name) {
    // Whichever separator comes last wins. puppetlabs-stdlib and puppetlabs/stdlib both give
    // stdlib, and a name with neither separator is returned unchanged.
    int separator = Math.max(name.lastIndexOf('-'), name.lastIndexOf('/'));
    return separator >= 0 ? name.substring(separator + 1) : name;
  }
}
