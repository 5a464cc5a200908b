package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import gnu.trove.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;

/**
 * Resolves the paths of require, load and autoload calls: the path that a call names, and the
 * files that it finds relative to the requiring file or on the load path.
 */
public final class RFileUtil {
  @NonNls public static final String RB_FILE_SUFFIX = ".rb";
  @NonNls private static final String FILE = "__FILE__";
  @NonNls private static final String EXPAND_PATH = "File.expand_path";
  @NonNls private static final String JOIN = "File.join";
  @NonNls private static final String DIRNAME = "File.dirname";

  private RFileUtil() {
  }

  /**
   * The last part of a path, without the .rb extension: "active_support/core_ext" gives "core_ext".
   */
  @NotNull
  public static String getFileName(@NotNull final String path) {
    // lastIndexOf gives -1 when there is no slash, so the whole string is kept: "foo.rb" gives
    // "foo".
    final String name = path.substring(path.lastIndexOf('/') + 1);
    return name.endsWith(RB_FILE_SUFFIX) ? name.substring(0, name.length() - RB_FILE_SUFFIX.length()) : name;
  }

  /**
   * The path under the prefix folder; the path itself without a prefix.
   */
  @NotNull
  public static String appendPrefix(@NotNull final String path, @Nullable final String prefix) {
    // An empty prefix counts as no prefix, so no leading "/" is added.
    if (prefix == null || prefix.isEmpty()) {
      return path;
    }
    // Adds a slash only when the prefix lacks one: "lib/" and "lib" both give "lib/a" for "a".
    return prefix.endsWith("/") ? prefix + path : prefix + "/" + path;
  }

  /**
   * The path that a require-like call names with its first argument; null when it names none.
   */
  @Nullable
  public static String getRequirePath(@Nullable final VirtualFile file, @NotNull final RCall call) {
    return evaluateRequirePath(file, call);
  }

  /**
   * evaluateRequirement returns an empty string when the path can't be worked out statically; here
   * that becomes null.
   */
  @Nullable
  public static String evaluateRequirePath(@Nullable final VirtualFile file, @NotNull final RCall call) {
    final List<RPsiElement> arguments = call.getArguments();
    if (arguments.isEmpty()) {
      return null;
    }
    final String path = evaluateRequirement(file, arguments.get(0));
    return path.isEmpty() ? null : path;
  }

  /**
   * The path that an expression stands for: a plain string, __FILE__, File.dirname(...),
   * File.join(...) and File.expand_path(path, dir); an empty string for anything else.
   */
  @NotNull
  public static String evaluateRequirement(@Nullable final VirtualFile file, @Nullable final RPsiElement element) {
    if (element instanceof RStringLiteral) {
      final RStringLiteral literal = (RStringLiteral)element;
      // A string with #{...} has no fixed value, so it counts as unknown.
      return literal.hasExpressionSubstitutions() ? "" : literal.getContent();
    }
    if (element instanceof RPseudoConstant && FILE.equals(element.getText())) {
      // Without the requiring file, __FILE__ has no value.
      return file != null ? file.getPath() : "";
    }
    if (element instanceof RCall) {
      final RCall call = (RCall)element;
      final List<RPsiElement> arguments = call.getArguments();
      final String command = call.getCommand();
      if (DIRNAME.equals(command) && arguments.size() == 1) {
        final String path = evaluateRequirement(file, arguments.get(0));
        // "/p/a/b.rb" gives "/p/a". A path with no slash, or only a leading one ("/x"), gives an
        // empty string, so the whole expression is unknown.
        final int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : "";
      }
      if (JOIN.equals(command) && !arguments.isEmpty()) {
        final StringBuilder builder = new StringBuilder();
        for (RPsiElement argument : arguments) {
          final String part = evaluateRequirement(file, argument);
          // One unknown part makes the whole join unknown.
          if (part.isEmpty()) {
            return "";
          }
          // A slash is put between two parts only when neither side has one: ("a", "b") and ("a/",
          // "b") both give "a/b".
          if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '/' && !part.startsWith("/")) {
            builder.append('/');
          }
          builder.append(part);
        }
        return builder.toString();
      }
      // More than two arguments are not evaluated and give an empty string.
      if (EXPAND_PATH.equals(command) && !arguments.isEmpty() && arguments.size() <= 2) {
        final String path = evaluateRequirement(file, arguments.get(0));
        // A single argument or an absolute path is returned as evaluated, without "." or ".."
        // being resolved.
        if (arguments.size() == 1 || path.startsWith("/")) {
          return path;
        }
        final String base = evaluateRequirement(file, arguments.get(1));
        // With __FILE__ at "/p/a/b.rb", File.expand_path("../lib", File.dirname(__FILE__)) gives
        // "/p/lib".
        return base.isEmpty() ? "" : normalize(base + "/" + path);
      }
    }
    return "";
  }

  /**
   * Resolves "." and ".." parts of an absolute path.
   */
  @NotNull
  private static String normalize(@NotNull final String path) {
    // The result always starts with "/" and has no trailing slash, even when the input is
    // relative: "/a/./b/../c" gives "/a/c".
    final List<String> parts = new ArrayList<>();
    for (String part : path.split("/")) {
      if (part.isEmpty() || part.equals(".")) {
        continue;
      }
      if (part.equals("..")) {
        // A ".." above the root is dropped: "/../a" gives "/a".
        if (!parts.isEmpty()) {
          parts.remove(parts.size() - 1);
        }
      }
      else {
        parts.add(part);
      }
    }
    return "/" + String.join("/", parts);
  }

  /**
   * The file of the name under the folder, with or without the .rb extension.
   */
  @Nullable
  public static VirtualFile findFileRelativeTo(@Nullable final VirtualFile folder, @NotNull final String name) {
    if (folder == null) {
      return null;
    }
    // A directory with the exact name is passed over for name + ".rb", so "foo" finds foo.rb next
    // to a foo folder. A name that already ends in .rb gets no second try.
    final VirtualFile file = folder.findFileByRelativePath(name);
    return file != null && !file.isDirectory() ? file : name.endsWith(RB_FILE_SUFFIX) ? null : folder.findFileByRelativePath(name + RB_FILE_SUFFIX);
  }

  /**
   * The roots of a load path, each with its place in the search order.
   */
  @NotNull
  public static TObjectIntHashMap<VirtualFile> createMapByLoadpath(@NotNull final Collection<VirtualFile> loadPath) {
    // Nulls and repeated roots are skipped, and the first occurrence keeps its place. Indexes
    // count only kept roots, so they run from 0 without gaps.
    final TObjectIntHashMap<VirtualFile> result = new TObjectIntHashMap<>();
    int index = 0;
    for (VirtualFile root : loadPath) {
      if (root != null && !result.containsKey(root)) {
        result.put(root, index++);
      }
    }
    return result;
  }

  /**
   * The files that a require of the path finds: next to the requiring file for a relative require,
   * else the first match on the load path in its order (an absolute path is taken as it is).
   * Load path results are kept in the cache, when given, by path.
   */
  @NotNull
  public static Collection<? extends VirtualFile> findFilesForName(@NotNull final Project project,
                                                                   @NotNull final TObjectIntHashMap<VirtualFile> loadPath,
                                                                   @NotNull final String path,
                                                                   @Nullable final VirtualFile file,
                                                                   final boolean isRelative,
                                                                   @Nullable final Map<String, Collection<VirtualFile>> cache) {
    if (path.startsWith("/")) {
      // The .rb form is tried before the path as written. A directory gives an empty result.
      final VirtualFile absolute = LocalFileSystem.getInstance().findFileByPath(path.endsWith(RB_FILE_SUFFIX) ? path : path + RB_FILE_SUFFIX);
      final VirtualFile found = absolute != null ? absolute : LocalFileSystem.getInstance().findFileByPath(path);
      return found != null && !found.isDirectory() ? Collections.singletonList(found) : Collections.emptyList();
    }
    if (isRelative) {
      // A relative require looks in the requiring file's folder. Without a file it finds nothing.
      final VirtualFile found = findFileRelativeTo(file != null ? file.getParent() : null, path);
      return found != null ? Collections.singletonList(found) : Collections.emptyList();
    }
    // The cache is keyed by path alone, so only the load path search is cached. That search does
    // not depend on the requiring file, which the branches above do.
    if (cache != null) {
      final Collection<VirtualFile> cached = cache.get(path);
      if (cached != null) {
        // A cached miss (an empty list) is returned too, so no search is repeated.
        return cached;
      }
    }
    final List<VirtualFile> ordered = new ArrayList<>();
    // The map's keys have no order; sorting by the stored index restores the load path order.
    for (Object root : loadPath.keys()) {
      ordered.add((VirtualFile)root);
    }
    ordered.sort(Comparator.comparingInt(loadPath::get));
    Collection<VirtualFile> result = Collections.emptyList();
    for (VirtualFile root : ordered) {
      final VirtualFile found = findFileRelativeTo(root, path);
      // The first root that has the file wins, so there is at most one result.
      if (found != null) {
        result = Collections.singletonList(found);
        break;
      }
    }
    if (cache != null) {
      cache.put(path, result);
    }
    return result;
  }
}
