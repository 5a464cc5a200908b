/*
 * Console filter that scans each output line for file-and-line positions. It resolves each path to
 * an existing local file and returns a hyperlink over the whole match that opens the file at that
 * line. Absolute paths are checked directly; relative ones are tried against the base directories
 * in order, and the first existing regular file wins. Matches whose file cannot be found stay
 * plain text.
 */
package org.jetbrains.plugins.ruby.rails.run.filters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the file positions of Ruby stack traces in a console ("app/models/user.rb:12:in `save'",
 * "from /usr/lib/ruby/foo.rb:3") into links to the file and line. Relative paths are looked up under the working
 * directory, then under the module's content roots, then under the project's folder.
 */
public class RStackTraceFilter implements Filter {
  /** A path ending in a Ruby-like file name, then ':' and a line number. */
  private static final Pattern POSITION =
    Pattern.compile("((?:[A-Za-z]:)?[^\\s:'\"`()\\[\\]]*[^\\s:'\"`()\\[\\]/\\\\]\\.(?:rb|rake|erb|haml|slim|builder|ru|feature|gemspec)|Rakefile|Gemfile):(\\d+)");

  @NotNull private final Project myProject;
  @Nullable private final Module myModule;
  /**
   * The first base for relative paths when set; null skips it.
   */
  @Nullable private final String myWorkingDirectory;

  public RStackTraceFilter(@NotNull Project project) {
    this(project, null, null);
  }

  public RStackTraceFilter(@NotNull Project project, @Nullable String workingDirectory) {
    this(project, null, workingDirectory);
  }

  public RStackTraceFilter(@NotNull Module module) {
    this(module.getProject(), module, null);
  }

  public RStackTraceFilter(@NotNull Module module, @Nullable String workingDirectory) {
    this(module.getProject(), module, workingDirectory);
  }

  private RStackTraceFilter(@NotNull Project project, @Nullable Module module, @Nullable String workingDirectory) {
    myProject = project;
    myModule = module;
    myWorkingDirectory = workingDirectory;
  }

  @Nullable
  @Override
  public Result applyFilter(String line, int entireLength) {
    // Filter results use offsets in the whole console text, so positions within the line are
    // shifted by where the line starts. With entireLength 120 and a 40-character line, lineStart
    // is 80 and a match at 5..25 becomes 85..105.
    int lineStart = entireLength - line.length();
    Matcher matcher = POSITION.matcher(line);
    List<ResultItem> items = new ArrayList<>();
    while (matcher.find()) {
      VirtualFile file = findFile(matcher.group(1));
      // An unresolvable path is skipped without ending the scan, so later positions on the same
      // line can still become links.
      if (file == null) continue;
      int lineNumber;
      try {
        lineNumber = Integer.parseInt(matcher.group(2));
      }
      catch (NumberFormatException e) {
        // Digits too long for an int make parseInt throw, and such a match is skipped.
        continue;
      }
      items.add(new ResultItem(lineStart + matcher.start(), lineStart + matcher.end(),
                               new OpenFileHyperlinkInfo(myProject, file, Math.max(0, lineNumber - 1))));
    }
    return items.isEmpty() ? null : new Result(items);
  }

  @Nullable
  private VirtualFile findFile(@NotNull String path) {
    File file = new File(path);
    // Absolute paths are checked as they are, without trying any base.
    if (file.isAbsolute()) return find(file);
    List<String> bases = new ArrayList<>();
    if (myWorkingDirectory != null) bases.add(myWorkingDirectory);
    // A disposed module contributes no content roots.
    if (myModule != null && !myModule.isDisposed()) {
      for (VirtualFile root : ModuleRootManager.getInstance(myModule).getContentRoots()) {
        bases.add(root.getPath());
      }
    }
    // For example, "app/models/user.rb" is tried under the working directory, then under each
    // content root, then under the project base path.
    if (myProject.getBasePath() != null) bases.add(myProject.getBasePath());
    for (String base : bases) {
      VirtualFile found = find(new File(base, path));
      if (found != null) return found;
    }
    return null;
  }

  @Nullable
  private static VirtualFile find(@NotNull File file) {
    // Only an existing regular file counts, so a directory or missing path falls through to the
    // next base.
    if (!file.isFile()) return null;
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }
}
