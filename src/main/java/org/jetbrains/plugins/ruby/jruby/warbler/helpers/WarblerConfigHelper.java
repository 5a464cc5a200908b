/*
 * Moves a module's Warbler settings between config/warble.rb and an in-memory model. Reading finds
 * the module folder, parses the config file's assignments under read actions, and maps each
 * managed property into the model, filling in default folders and a file name when none are given.
 * Saving turns the model into Ruby assignment lines, strips every old line that sets a managed
 * property, and inserts the new lines before the end of the Warbler::Config.new block, or appends
 * a fresh block. The trace flag lives in the module's WarblerSettings on both paths.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.helpers;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.warbler.WarblerConstants;
import org.jetbrains.plugins.ruby.jruby.warbler.model.config.WarblerConfigModel;
import org.jetbrains.plugins.ruby.jruby.warbler.model.toggle.ToggleFileListModel;
import org.jetbrains.plugins.ruby.jruby.warbler.settings.WarblerSettings;
import org.jetbrains.plugins.ruby.jruby.warbler.utils.WarblerPsiUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.words.RAbstractWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;

/**
 * Reads and writes a module's Warbler configuration, config/warble.rb. Only the settings that the
 * Warbler dialog shows are read: features, directories, included and excluded files, WEB-INF files
 * and the archive name; the trace flag is a module setting. Writing replaces those settings' lines
 * and leaves the rest of the file as it is.
 */
public final class WarblerConfigHelper {
  /**
   * The header written when the file has no configuration block of its own.
   */
  @NonNls private static final String CONFIG_BLOCK_START = "Warbler::Config.new do |config|";
  @NonNls private static final String INDENT = "  ";
  private static final List<String> MANAGED_PROPERTIES =
    Arrays.asList(WarblerConstants.PROPERTY_FEATURES, WarblerConstants.PROPERTY_DIRS, WarblerConstants.PROPERTY_INCLUDES,
                  WarblerConstants.PROPERTY_EXCLUDES, WarblerConstants.PROPERTY_WEB_INF_FILES, WarblerConstants.PROPERTY_JAR_FILE_NAME,
                  WarblerConstants.PROPERTY_WAR_FILE_NAME);
  /**
   * Names are quoted so dots match literally; the optional plus lets both "=" and "+=" lines
   * match, so a WEB-INF line written with "+=" is also dropped on the next save.
   */
  private static final Pattern MANAGED_LINE = Pattern.compile(
    "^\\s*(" + MANAGED_PROPERTIES.stream().map(Pattern::quote).collect(Collectors.joining("|")) + ")\\s*[+]?=.*$");
  /**
   * Only an "end" at the very start of a line matches, so indented ends of inner blocks are not
   * taken as the block's end.
   */
  private static final Pattern BLOCK_END = Pattern.compile("^end\\b.*$");

  private WarblerConfigHelper() {
  }

  /** The folder warble runs in: the Rails application's root, else the module's first content root. */
  public static @NotNull VirtualFile getModuleDir(@NotNull Module module) {
    // The Rails config root's parent is the application root, which takes priority over the
    // module's content roots.
    VirtualFile configRoot = RailsUtil.getConfigRoot(module);
    if (configRoot != null && configRoot.getParent() != null) {
      return configRoot.getParent();
    }
    VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
    if (contentRoots.length > 0) {
      return contentRoots[0];
    }
    // The project folder is the last resort; when it cannot be found either, the module has no
    // folder and an IllegalStateException is thrown.
    VirtualFile base = LocalFileSystem.getInstance().findFileByPath(StringUtil.notNullize(module.getProject().getBasePath()));
    if (base == null) {
      throw new IllegalStateException("Module " + module.getName() + " has no folder");
    }
    return base;
  }

  public static @Nullable VirtualFile getConfigFile(@NotNull Module module) {
    // Null when no file exists at the config path under the module folder.
    return getModuleDir(module).findFileByRelativePath(WarblerConstants.CONFIG_RELATIVE_PATH);
  }

  /**
   * The module's configuration. Without a config file the default folders are included and the
   * archive is named after the module.
   */
  public static @NotNull WarblerConfigModel readConfig(@NotNull Module module) {
    VirtualFile moduleDir = getModuleDir(module);
    WarblerConfigModel config = new WarblerConfigModel();
    WarblerSettings settings = WarblerSettings.getInstance(module);
    // Without settings, or with the flag unset, trace is off.
    config.setTrace(settings != null && Boolean.TRUE.equals(settings.myWarblerTraceMode));

    VirtualFile configFile = getConfigFile(module);
    // PSI is read inside read actions, as this method may run without holding the read lock.
    PsiFile psiFile = configFile == null ? null : ReadAction.compute(() -> PsiManager.getInstance(module.getProject()).findFile(configFile));
    boolean dirsRead = false;
    String fileName = null;
    if (psiFile != null) {
      // Assignments are handled in file order, so for the file name a later assignment replaces an
      // earlier one.
      for (RAssignmentExpression assignment : ReadAction.compute(() -> PsiTreeUtil.findChildrenOfType(psiFile, RAssignmentExpression.class))) {
        String property = ReadAction.compute(() -> getPropertyName(assignment));
        if (property == null) continue;
        List<String> values = ReadAction.compute(() -> getValues(assignment.getValue()));
        switch (property) {
          case WarblerConstants.PROPERTY_FEATURES -> {
            config.setExecutable(values.contains(WarblerConstants.FEATURE_EXECUTABLE));
            config.setPrecompiled(values.contains(WarblerConstants.FEATURE_PRECOMPILED));
            config.setGemJar(values.contains(WarblerConstants.FEATURE_GEMJAR));
          }
          case WarblerConstants.PROPERTY_DIRS -> {
            dirsRead = true;
            // Both dirs and includes land in the include model; addFiles skips files already
            // present, so overlap does not duplicate them.
            addFiles(config.getIncludeModel(), moduleDir, values);
          }
          case WarblerConstants.PROPERTY_INCLUDES -> addFiles(config.getIncludeModel(), moduleDir, values);
          case WarblerConstants.PROPERTY_EXCLUDES -> addFiles(config.getExcludeModel(), moduleDir, values);
          case WarblerConstants.PROPERTY_WEB_INF_FILES -> addFiles(config.getWebInfConfigModel(), moduleDir, values);
          case WarblerConstants.PROPERTY_JAR_FILE_NAME, WarblerConstants.PROPERTY_WAR_FILE_NAME -> {
            // Only the first value counts; the jar and war name settings share one file name.
            if (!values.isEmpty()) fileName = values.get(0);
          }
          default -> {
          }
        }
      }
    }
    // The defaults apply only when the file sets no dirs at all; an empty dirs list still counts
    // as set and so adds nothing.
    if (!dirsRead) {
      addFiles(config.getIncludeModel(), moduleDir, Arrays.asList(WarblerConstants.DEFAULT_DIRS));
    }
    // With no name in the file, the archive takes the module's name.
    config.setFileName(fileName != null ? fileName : module.getName());
    return config;
  }

  /**
   * Writes the configuration into config/warble.rb, creating it when missing, and keeps the trace
   * flag in the module's settings.
   */
  public static void saveConfig(@NotNull Module module, @NotNull WarblerConfigModel config) throws IOException {
    // The trace flag is stored before the file is written, so it is kept even if the write then
    // fails.
    WarblerSettings settings = WarblerSettings.getInstance(module);
    if (settings != null) {
      settings.myWarblerTraceMode = config.isTrace();
    }
    VirtualFile moduleDir = getModuleDir(module);
    // The lines are built before the write action, which then only touches the file system.
    List<String> settingLines = buildSettingLines(config, moduleDir);
    WriteAction.run(() -> {
      // An IOException thrown in the lambda leaves WriteAction.run and reaches this method's
      // caller.
      VirtualFile configFolder = VfsUtil.createDirectoryIfMissing(moduleDir, WarblerConstants.CONFIG_PARENT_FOLDER);
      if (configFolder == null) {
        throw new IOException("Cannot create " + FileUtil.join(moduleDir.getPath(), WarblerConstants.CONFIG_PARENT_FOLDER));
      }
      VirtualFile configFile = configFolder.findChild(WarblerConstants.CONFIG_FILE_NAME);
      // The old text is read before the file is created, so a new file gets null and hence a
      // complete new block.
      String oldText = configFile == null ? null : VfsUtilCore.loadText(configFile);
      if (configFile == null) {
        configFile = configFolder.createChildData(WarblerConfigHelper.class, WarblerConstants.CONFIG_FILE_NAME);
      }
      // The new text always uses \n line endings, whatever endings the old file had.
      VfsUtil.saveText(configFile, patchConfigText(oldText, settingLines));
    });
  }

  /**
   * Drops the lines that set the dialog's settings and puts the new ones at the end of the
   * configuration block; without a block, a new one is added.
   */
  static @NotNull String patchConfigText(@Nullable String oldText, @NotNull List<String> settingLines) {
    List<String> lines = new ArrayList<>();
    if (oldText != null) {
      // Any line ending splits lines; trailing empty lines are lost by split, and managed lines
      // are dropped even when they sit outside the block.
      for (String line : oldText.split("\r\n|\r|\n")) {
        if (!MANAGED_LINE.matcher(line).matches()) lines.add(line);
      }
    }
    int blockStart = -1;
    for (int i = 0; i < lines.size(); i++) {
      // The first line starting with Warbler::Config.new is taken as the block start, whatever
      // follows it on the line.
      if (lines.get(i).trim().startsWith("Warbler::Config.new")) {
        blockStart = i;
        break;
      }
    }
    int blockEnd = -1;
    // The search runs backwards and stops above blockStart, so it takes the last top-level end
    // after the start; with no start the loop never runs and blockEnd stays -1.
    for (int i = lines.size() - 1; i > blockStart && blockStart >= 0; i--) {
      if (BLOCK_END.matcher(lines.get(i)).matches()) {
        blockEnd = i;
        break;
      }
    }
    List<String> indented = settingLines.stream().map(line -> INDENT + line).collect(Collectors.toList());
    if (blockStart < 0 || blockEnd < 0) {
      // A blank line separates the new block from earlier text unless the text already ends with
      // one.
      if (!lines.isEmpty() && !lines.get(lines.size() - 1).isEmpty()) lines.add("");
      lines.add(CONFIG_BLOCK_START);
      lines.addAll(indented);
      lines.add("end");
    }
    else {
      // Inserting at blockEnd puts the settings just above the end; for old lines [start, "
      // config.dirs = %w(app)", end] the dirs line is dropped, so blockEnd is 1 and the new lines
      // land between start and end.
      lines.addAll(blockEnd, indented);
    }
    // The output always ends with a single newline.
    return StringUtil.join(lines, "\n") + "\n";
  }

  private static @NotNull List<String> buildSettingLines(@NotNull WarblerConfigModel config, @NotNull VirtualFile moduleDir) {
    List<String> features = new ArrayList<>();
    if (config.isExecutable()) features.add(WarblerConstants.FEATURE_EXECUTABLE);
    if (config.isPrecompiled()) features.add(WarblerConstants.FEATURE_PRECOMPILED);
    if (config.isGemJar()) features.add(WarblerConstants.FEATURE_GEMJAR);

    // Included folders right under the module's folder are Warbler's directories; the rest are
    // single included files.
    List<String> dirs = new ArrayList<>();
    List<String> includes = new ArrayList<>();
    // Files outside the module folder have no relative path and are left out of both lists.
    for (VirtualFile file : config.getIncludeModel().getFileList()) {
      String path = getRelativePath(file, moduleDir);
      if (path == null) continue;
      // A folder whose parent is the module folder, such as app, goes to dirs; a deeper folder
      // such as lib/tasks or a plain file goes to includes.
      if (file.isDirectory() && moduleDir.equals(file.getParent())) {
        dirs.add(path);
      }
      else {
        includes.add(path);
      }
    }

    List<String> lines = new ArrayList<>();
    // Features and dirs are always written, even when empty as %w(), so that saving clears earlier
    // values; the other lists are written only when they have entries.
    lines.add(WarblerConstants.PROPERTY_FEATURES + " = %w(" + StringUtil.join(features, WarblerConstants.WORDS_SEPARATOR) + ")");
    lines.add(WarblerConstants.PROPERTY_DIRS + " = %w(" + StringUtil.join(dirs, WarblerConstants.WORDS_SEPARATOR) + ")");
    if (!includes.isEmpty()) {
      lines.add(WarblerConstants.PROPERTY_INCLUDES + " = " + fileList(includes));
    }
    List<String> excludes = getRelativePaths(config.getExcludeModel(), moduleDir);
    if (!excludes.isEmpty()) {
      lines.add(WarblerConstants.PROPERTY_EXCLUDES + " = " + fileList(excludes));
    }
    List<String> webInfFiles = getRelativePaths(config.getWebInfConfigModel(), moduleDir);
    if (!webInfFiles.isEmpty()) {
      // This is written with += so the listed files are appended to the property's current value
      // rather than replacing it.
      lines.add(WarblerConstants.PROPERTY_WEB_INF_FILES + " += " + fileList(webInfFiles));
    }
    if (!StringUtil.isEmptyOrSpaces(config.getFileName())) {
      // The name is always written under the jar name property, even when it was read from the war
      // name one; it is trimmed and escaped.
      lines.add(WarblerConstants.PROPERTY_JAR_FILE_NAME + " = \"" + StringUtil.escapeStringCharacters(config.getFileName().trim()) + "\"");
    }
    return lines;
  }

  private static @NotNull String fileList(@NotNull List<String> paths) {
    // Each path is quoted and escaped, so ["a b", "c"] becomes FileList["a b", "c"].
    return "FileList[" + paths.stream().map(path -> "\"" + StringUtil.escapeStringCharacters(path) + "\"").collect(Collectors.joining(", ")) + "]";
  }

  private static @NotNull List<String> getRelativePaths(@NotNull ToggleFileListModel model, @NotNull VirtualFile moduleDir) {
    List<String> result = new ArrayList<>();
    for (VirtualFile file : model.getFileList()) {
      String path = getRelativePath(file, moduleDir);
      if (path != null) result.add(path);
    }
    return result;
  }

  private static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile moduleDir) {
    // Null when the file is not inside the module folder; separators are always '/'.
    return VfsUtilCore.getRelativePath(file, moduleDir, '/');
  }

  private static void addFiles(@NotNull ToggleFileListModel model, @NotNull VirtualFile moduleDir, @NotNull List<String> paths) {
    for (String path : paths) {
      // Blank entries are skipped and the rest trimmed; paths that resolve to no file, or to one
      // already in the model, are ignored.
      if (StringUtil.isEmptyOrSpaces(path)) continue;
      VirtualFile file = moduleDir.findFileByRelativePath(path.trim());
      if (file != null && !model.contains(file)) {
        model.addFile(file);
      }
    }
  }

  /** "config.dirs" for an assignment to config.dirs, or null for an assignment to anything else. */
  private static @Nullable String getPropertyName(@NotNull RAssignmentExpression assignment) {
    RPsiElement object = assignment.getObject();
    if (!(object instanceof RDotReference)) return null;
    String name = WarblerPsiUtil.getSimpleDotReferenceName((RDotReference)object);
    if (!MANAGED_PROPERTIES.contains(name)) {
      // As a fallback the reference text is compared with its spaces removed, so "config . dirs"
      // reads as "config.dirs"; only spaces are removed, not other whitespace.
      name = StringUtil.join(StringUtil.split(object.getText(), " "), "");
    }
    return MANAGED_PROPERTIES.contains(name) ? name : null;
  }

  /** The words of %w(...), the strings of FileList[...], or the one string assigned. */
  private static @NotNull List<String> getValues(@Nullable PsiElement value) {
    if (value == null) return Collections.emptyList();
    if (value instanceof RBaseString) {
      return Collections.singletonList(((RBaseString)value).getContent());
    }
    // Word arrays are looked for before FileList indexing, so a value holding both yields the
    // words; blank words are dropped.
    PsiElement words = value instanceof RAbstractWords ? value : WarblerPsiUtil.findElementInPsiTree(value, RAbstractWords.class);
    if (words != null) {
      return Arrays.stream(WarblerPsiUtil.parseStringArray((RAbstractWords)words))
        .filter(word -> !StringUtil.isEmptyOrSpaces(word)).collect(Collectors.toList());
    }
    // A FileList[...] is found even when nested inside the value, and null paths from it are
    // dropped.
    PsiElement indexing = value instanceof RArrayIndexing ? value : WarblerPsiUtil.findElementInPsiTree(value, RArrayIndexing.class);
    if (indexing != null) {
      return Arrays.stream(WarblerPsiUtil.parseStringArray((RArrayIndexing)indexing)).filter(path -> path != null).collect(Collectors.toList());
    }
    return Collections.emptyList();
  }
}
