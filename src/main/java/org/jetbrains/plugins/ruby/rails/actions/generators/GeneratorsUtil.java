/*
 * Finds and caches the generators of a Rails application, and moves the generate dialogs' shared
 * options between checkboxes and GeneratorOptions. loadGeneratorsList chooses between the saved
 * list and a fresh run. A fresh run starts the application's rails launcher with "--help" on a
 * pooled thread; parseGenerators picks the names out of its output, GeneratorsExternalizer saves
 * the result, and the result is then handed to the module's cache on the event thread.
 * initOptionsCheckBoxes and saveSettings read and write the same seven options, and
 * calcGeneralOptionsString turns the boxes into command-line flags.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;

/**
 * Runs "rails generate" to list an application's generators, and reads and keeps the generator options of the
 * generate dialogs.
 */
public final class GeneratorsUtil {
  private static final Logger LOG = Logger.getInstance(GeneratorsUtil.class);
  /**
   * The output line that starts the list of generator names. It is matched after trimming, so its
   * indentation doesn't matter.
   */
  private static final String LIST_HEADER = "Please choose a generator below.";
  /** A generator's name in the list: an indented word such as "model" or "rspec:model". */
  private static final Pattern GENERATOR_LINE = Pattern.compile("^\\s+([\\w:/-]+)\\s*$");

  private GeneratorsUtil() {
  }

  public static void initOptionsCheckBoxes(@NotNull JCheckBox pretend, @NotNull JCheckBox force, @NotNull JCheckBox skip,
                                           @NotNull JCheckBox backtrace, @NotNull JCheckBox svn, @NotNull JCheckBox git,
                                           @NotNull JComboBox environment, @NotNull GeneratorOptions options,
                                           @NotNull Module module) {
    pretend.setSelected(options.PRETEND);
    force.setSelected(options.FORCE);
    skip.setSelected(options.SKIP);
    backtrace.setSelected(options.BACKTRACE);
    svn.setSelected(options.SVN);
    git.setSelected(options.GIT);
    // A null saved environment leaves the combo box's current selection as it is.
    if (options.ENVIRONMENT != null) environment.setSelectedItem(options.ENVIRONMENT);
  }

  public static void saveSettings(@NotNull JCheckBox pretend, @NotNull JCheckBox force, @NotNull JCheckBox skip,
                                  @NotNull JCheckBox backtrace, @NotNull JCheckBox svn, @NotNull JCheckBox git,
                                  @NotNull JComboBox environment, @NotNull GeneratorOptions options, @Nullable Project project) {
    options.PRETEND = pretend.isSelected();
    options.FORCE = force.isSelected();
    options.SKIP = skip.isSelected();
    options.BACKTRACE = backtrace.isSelected();
    options.SVN = svn.isSelected();
    options.GIT = git.isSelected();
    Object env = environment.getSelectedItem();
    // With nothing selected, the saved environment becomes null, and initOptionsCheckBoxes then
    // skips it.
    options.ENVIRONMENT = env != null ? env.toString() : null;
  }

  /**
   * @return the generate command's flags for the selected boxes, e.g. " --force --git"
   */
  @NotNull
  public static String calcGeneralOptionsString(@NotNull JCheckBox backtrace, @NotNull JCheckBox force, @NotNull JCheckBox pretend,
                                                @NotNull JCheckBox skip, @NotNull JCheckBox svn, @NotNull JCheckBox git) {
    // The flags come out in this fixed order whatever order the boxes are passed in. Each flag has
    // a leading space so the string can be appended straight to the arguments. No selected box
    // gives "".
    StringBuilder result = new StringBuilder();
    if (backtrace.isSelected()) result.append(" --backtrace");
    if (force.isSelected()) result.append(" --force");
    if (pretend.isSelected()) result.append(" --pretend");
    if (skip.isSelected()) result.append(" --skip");
    if (svn.isSelected()) result.append(" --svn");
    if (git.isSelected()) result.append(" --git");
    return result.toString();
  }

  /**
   * Opens rootPath/fileName in an editor, if the file exists.
   */
  public static void openFileInEditor(@NotNull Project project, @NotNull String fileName, @NotNull String rootPath) {
    // Refreshing first lets the file system see files that an external generator run has just
    // written. A missing file is ignored.
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(new File(rootPath, fileName).getPath());
    if (file != null) {
      FileEditorManager.getInstance(project).openFile(file, true);
    }
  }

  /**
   * Lists the application's generators into the cache: the saved list, unless forceRegenerate or none is saved,
   * else what "rails generate" prints, which is then saved. The command runs off the event thread.
   */
  public static void loadGeneratorsList(boolean forceRegenerate, @NotNull Module module, @Nullable Sdk sdk,
                                        @NotNull GeneratorsModuleCache cache, boolean isSilently) {
    String homePath = RailsFacetUtil.getRailsAppHomeDirPath(module);
    GeneratorsExternalizer externalizer = new GeneratorsExternalizer();
    // Without an application folder or an interpreter path nothing can be run. The cache then gets
    // the saved list if the folder is known, else null.
    if (homePath == null || sdk == null || sdk.getHomePath() == null) {
      cache.setGenerators(homePath != null ? externalizer.loadGeneratorList(homePath) : null);
      return;
    }
    if (!forceRegenerate) {
      String[] saved = externalizer.loadGeneratorList(homePath);
      if (saved != null) {
        cache.setGenerators(saved);
        return;
      }
    }
    String interpreter = sdk.getHomePath();
    // The command runs on a pooled thread, and its output is saved only when parsing produced a
    // list.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      String[] generators = runGenerateHelp(interpreter, homePath, isSilently);
      if (generators != null) externalizer.saveGeneratorList(homePath, generators);
      // The cache is updated back on the event thread, and not at all if the module was disposed
      // meanwhile. A failed run still sets null.
      ApplicationManager.getApplication().invokeLater(() -> {
        if (!module.isDisposed()) cache.setGenerators(generators);
      });
    });
  }

  @Nullable
  private static String[] runGenerateHelp(@NotNull String interpreter, @NotNull String homePath, boolean isSilently) {
    List<String> command = new ArrayList<>();
    command.add(interpreter);
    // The launcher depends on what the application holds: "bin/rails generate", else "script/rails
    // generate", else the standalone "script/generate". Each is run by the SDK's interpreter
    // inside the application folder.
    if (new File(homePath, "bin/rails").isFile()) {
      command.add("bin/rails");
      command.add("generate");
    } else if (new File(homePath, "script/rails").isFile()) {
      command.add("script/rails");
      command.add("generate");
    } else {
      command.add("script/generate");
    }
    command.add("--help");
    try {
      // Standard error is merged into the output so that one reader drains both streams and the
      // list is found on either stream.
      Process process = new ProcessBuilder(command).directory(new File(homePath)).redirectErrorStream(true).start();
      List<String> lines = new ArrayList<>();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) lines.add(line);
      }
      // The output is read to its end before waiting, so the process can't stall on a full pipe.
      process.waitFor();
      return parseGenerators(lines);
    }
    catch (IOException e) {
      if (!isSilently) LOG.warn("Cannot list the generators of " + homePath, e);
      return null;
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag so the pooled thread's owner can still see it.
      Thread.currentThread().interrupt();
      return null;
    }
  }

  /**
   * @return the generators that the lines after "Please choose a generator below." name, or null if there is no
   * such list
   */
  @Nullable
  static String[] parseGenerators(@NotNull List<String> outputLines) {
    int start = -1;
    for (int i = 0; i < outputLines.size(); i++) {
      if (outputLines.get(i).trim().equals(LIST_HEADER)) {
        start = i + 1;
        break;
      }
    }
    // No header means the output isn't a generator list, so null tells the caller that nothing is
    // known.
    if (start < 0) return null;
    List<String> generators = new ArrayList<>();
    for (int i = start; i < outputLines.size(); i++) {
      Matcher matcher = GENERATOR_LINE.matcher(outputLines.get(i));
      // Only lines made of one indented name match: "  model" and "  rspec:model" give those
      // names, while an unindented "Usage:" or a two-word line "  foo bar" doesn't. A name seen
      // twice is kept once, and a header followed by no names yields an empty array.
      if (matcher.matches() && !generators.contains(matcher.group(1))) generators.add(matcher.group(1));
    }
    return generators.toArray(new String[0]);
  }
}
