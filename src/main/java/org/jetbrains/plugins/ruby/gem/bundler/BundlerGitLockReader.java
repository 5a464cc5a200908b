/*
 * Parses a module's Gemfile.lock into a map from gem name to GemDependency, covering the GEM, GIT
 * and PATH sections, and caches that map per module as a module service. Every query except
 * getDependencies first calls checkReload. Under a read action, checkReload reparses only when no
 * lock file was found, the file became invalid, or its VFS timestamp changed. Parsing makes two
 * passes over the lines. The first gathers the PLATFORMS list attached to every dependency. The
 * second tracks the current section and turns each top-level spec line into a dependency.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;

public class BundlerGitLockReader {
  /**
   * Revision line inside a GIT block, indented two spaces.
   */
  private static final Pattern REF_PATTERN = Pattern.compile("^  revision: (.*)$", Pattern.CASE_INSENSITIVE);
  /**
   * Source line inside a PATH block; its value is resolved against the lock file's directory.
   */
  private static final Pattern PATH_PATTERN = Pattern.compile("^  remote: (.*)$", Pattern.CASE_INSENSITIVE);
  // spec line: name, optional version and optional platform suffix
  private static final Pattern SPEC_PATTERN = Pattern.compile("^    (?! )(.*?)(?: \\(([^-]*)(?:-(.*))?\\))?$", Pattern.CASE_INSENSITIVE);
  /**
   * Cached parse result; it stays null until the first checkReload.
   */
  private Map<String, GemDependency> myGemToDep;
  private VirtualFile myLockFile;
  /**
   * VFS timestamp of myLockFile at the last reload, or -1 when there was none; a mismatch forces a
   * reparse.
   */
  private long myTimestamp = -1;

  /**
   * Returns the map from the last reload without checking the lock file; getDependencyResolver
   * calls isLocked before this.
   */
  public Map<String, GemDependency> getDependencies() {
    return Collections.unmodifiableMap(myGemToDep);
  }

  private final Module myModule;

  public BundlerGitLockReader(Module module) {
    myModule = module;
  }

  public static BundlerGitLockReader getInstance(@NotNull Module module) {
    return ModuleServiceManager.getService(module, BundlerGitLockReader.class);
  }

  @Nullable
  public GemDependency getDependency(final String gemName) {
    checkReload();
    return myGemToDep.get(gemName);
  }

  /**
   * True whenever a Gemfile.lock exists, even if it cannot be read or holds no specs.
   */
  public boolean isLocked() {
    checkReload();
    return myLockFile != null;
  }

  private void checkReload() {
    ReadAction.run(() -> {
      // With no lock file this condition never holds, so each query repeats the lookup.
      if (myGemToDep != null && myLockFile != null && myLockFile.isValid() && myLockFile.getTimeStamp() == myTimestamp) return;
      myGemToDep = reload();
    });
  }

  private Map<String, GemDependency> reload() {
    myLockFile = BundlerUtil.getGemfileLock(myModule);
    myTimestamp = myLockFile == null ? -1 : myLockFile.getTimeStamp();

    // An absent, invalid or unreadable lock yields an empty map.
    if (myLockFile == null || !myLockFile.isValid()) {
      return Collections.emptyMap();
    }

    try {
      final String contents = VfsUtilCore.loadText(myLockFile);
      return parseLock(contents, myLockFile.getParent());
    }
    catch (IOException e) {
      return Collections.emptyMap();
    }
  }

  static Map<String, GemDependency> parseLock(@NotNull String contents, @Nullable VirtualFile relativeRoot) {
    final Map<String, GemDependency> result = new HashMap<>();

    // Splitting on \r?\n accepts both Unix and Windows line endings.
    final String[] lines = contents.split("\r?\n");
    boolean inPlatforms = false;
    List<String> platforms = null;
    for (String line : lines) {
      // Platform lines follow the PLATFORMS header. The first line containing neither java nor
      // ruby ends the scan, so "  java", "  ruby", "" gives [java, ruby].
      if ("PLATFORMS".equals(line)) {
        inPlatforms = true;
      }
      else if (inPlatforms) {
        platforms = platforms == null ? new ArrayList<>() : platforms;
        if (line.contains("java")) platforms.add("java");
        else if (line.contains("ruby")) platforms.add("ruby");
        else break;
      }
    }

    String ref = null;
    String url = null;
    boolean inGit = false;
    boolean inGem = false;
    boolean inPath = false;
    for (String line : lines) {
      // Each section header switches the mode and clears the carried url; the header line itself
      // never matches the spec pattern, because that pattern needs leading spaces.
      if ("GIT".equals(line)) {
        inGit = true;
        inGem = false;
        inPath = false;
        url = null;
      }
      if ("GEM".equals(line)) {
        inGit = false;
        inGem = true;
        inPath = false;
        ref = null;
        url = null;
      }
      if ("PATH".equals(line)) {
        inGit = false;
        inGem = false;
        inPath = true;
        ref = null;
        url = null;
      }

      if (inGem) {
        Matcher matcher;
        // The spec pattern needs exactly four spaces then a non-space, so nested requirement lines
        // with six spaces never match. "    nokogiri (1.10.0-java)" gives name nokogiri, version
        // 1.10.0 and platform java. "    rack" gives only the name, which this GEM branch skips
        // because it requires a version.
        matcher = SPEC_PATTERN.matcher(line);
        if (matcher.matches() && matcher.group(2) != null) {
          final String name = matcher.group(1);
          final GemDependency dependency = GemDependency.create(name, new String[]{matcher.group(2)}, null, null, false, null, true, false,
                                                                ArrayUtilRt.toStringArray(platforms));
          if (dependency != null) {
            result.put(name, dependency);
          }
        }
      }
      else if (inGit) {
        Matcher matcher;
        matcher = REF_PATTERN.matcher(line);
        if (matcher.matches()) {
          ref = matcher.group(1);
          // keep at most the first 12 characters of the revision
          ref = ref.substring(0, Math.min(12, ref.length()));
        }
        else {
          // Spec lines after the revision receive the truncated ref and are marked as git sources.
          matcher = SPEC_PATTERN.matcher(line);
          if (matcher.matches()) {
            final String name = matcher.group(1);
            final GemDependency dependency = GemDependency.create(name, new String[]{matcher.group(2)}, null, null, true, ref, true, false,
                                                                  ArrayUtilRt.toStringArray(platforms));
            if (dependency != null) {
              result.put(name, dependency);
            }
          }
        }
      }
      else if (inPath) {
        Matcher matcher;
        matcher = PATH_PATTERN.matcher(line);
        if (matcher.matches()) {
          // Remembered for the spec lines that follow within this PATH block.
          url = GemUtil.getGemUrlFromPath(matcher.group(1), relativeRoot);
        }
        else {
          matcher = SPEC_PATTERN.matcher(line);
          if (matcher.matches()) {
            final String name = matcher.group(1);
            // PATH specs carry the resolved url as their source.
            final GemDependency dependency = GemDependency.create(name, new String[]{matcher.group(2)}, url, null, false, null, true, true,
                                                                  ArrayUtilRt.toStringArray(platforms));
            if (dependency != null) {
              result.put(name, dependency);
            }
          }
        }
      }
    }
    return result;
  }
}
