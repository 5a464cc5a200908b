/*
 * Holds Rake-related names: the Rakefile name, the spec and test task commands, the trace option
 * and the DSL keywords desc, namespace and task. It offers two helpers. One decides from a file's
 * name alone whether it is a rake file. The other lists the Rakefiles found directly in a module's
 * content roots.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class RakeUtilBase {
  @NonNls public static final String RAKE_FILE = "Rakefile";
  @NonNls public static final String TASKS_SPEC_FULLCMD = "spec";
  @NonNls public static final String TASKS_TEST_FULLCMD = "test";
  @NonNls public static final String OPTIONS_TRACE = "--trace";

  @NonNls protected static final String RAKE_FILE_EXT = "rake";

  @NonNls public static final String RAKE_TASK_DESCRIPTION_SHORT_NAME = "desc";

  @NonNls public static final String RAKE_NAMESPACE_CLOSURE_SHORT_NAME = "namespace";

  @NonNls public static final String RAKE_TASK_CLOSURE_SHORT_NAME = "task";

  public static boolean isRakeFileByNamingConventions(@Nullable final VirtualFile file) {
    // Null input, directories and files that `RubyVirtualFileScanner` does not treat as Ruby are
    // rejected before any name check.
    if (file == null || file.isDirectory()) return false;
    if (!RubyVirtualFileScanner.isRubyFile(file)) return false;

    final String fileNameWithoutExt = file.getNameWithoutExtension();
    // Comparison is case-insensitive on the name without extension, e.g. "RakeFile.rb" gives
    // "RakeFile" → "rakefile" → true.
    if (StringUtil.toLowerCase(fileNameWithoutExt).equals("rakefile")) return true;

    final String fileExtension = file.getExtension();
    // Otherwise the extension decides, e.g. "deploy.RAKE" gives "RAKE" → "rake" → true; a file
    // with no extension returns false.
    return fileExtension != null && StringUtil.toLowerCase(fileExtension).equals(RAKE_FILE_EXT);
  }

  @NotNull
  public static List<VirtualFile> getRakeFiles(@Nullable final Module module) {
    if (module == null) return Collections.emptyList();
    // Only a direct child of each content root is looked at, so nested Rakefiles are not found,
    // and a directory with that name is filtered out.
    final @NotNull List<VirtualFile> rakeFiles = Arrays.stream(ModuleRootManager.getInstance(module).getContentRoots())
      .map(root -> root.findChild("Rakefile"))
      .filter(rakefile -> rakefile != null && !rakefile.isDirectory())
      .collect(Collectors.toList());
    return rakeFiles;
  }
}
