/*
 * Keeps the set of root directories under which bundled Ruby scripts are found. A static
 * initializer seeds the set from where this class was loaded, and more roots can be added later. A
 * YAML reader that yields maps comes with it.
 */
package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.PathUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.nodes.Node;

public class RubyUtil {
  private static final Logger LOG = Logger.getInstance(RubyUtil.class);
  public static final Set<String> KNOWN_RUBY_ROOTS = new HashSet<>();

  @NonNls public static final String RUBYOPT = "RUBYOPT";
  /**
   * Every node whose class is looked up becomes a HashMap, so loaded data comes back as nested
   * maps.
   */
  private static final Constructor YAML_CONSTRUCTOR = new Constructor(HashMap.class) {
    @Override
    protected Class<?> getClassForNode(Node node) {
      return HashMap.class;
    }
  };

  static {
    // Work with jar or directory
    String jarPath = PathUtil.getJarPathForClass(RubyUtil.class);
    File jarFile = new File(jarPath);
    LOG.assertTrue(jarFile.exists(), "jar file cannot be null");
    // For a jar such as plugin/lib/ruby.jar the root is plugin, two levels up. For a class
    // directory such as out/intellij.ruby it is that directory plus the siblings
    // out/intellij.ruby.testing and out/intellij.ruby.coverage.
    if (jarPath.endsWith(".jar")) {
      File pluginBaseDir = jarFile.getParentFile().getParentFile();
      KNOWN_RUBY_ROOTS.add(pluginBaseDir.getPath());
    }
    else {
      KNOWN_RUBY_ROOTS.add(jarPath);
      KNOWN_RUBY_ROOTS.add(jarFile.getParentFile() + File.separator + "intellij.ruby.testing");
      KNOWN_RUBY_ROOTS.add(jarFile.getParentFile() + File.separator + "intellij.ruby.coverage");
    }
  }

  private RubyUtil() {}

  @Nullable
  public static Map loadYaml(@NotNull InputStream inputStream) {
    return new Yaml(RubyUtil.YAML_CONSTRUCTOR).load(inputStream);
  }

  @NotNull
  public static Set<String> getScriptBasePaths() {
    // The view is read-only, yet roots added later still show through it.
    return Collections.unmodifiableSet(KNOWN_RUBY_ROOTS);
  }

  @Nullable
  public static String getScriptFullPath(@NotNull final String scriptPath) {
    final Set<String> basePaths = RubyUtil.getScriptBasePaths();

    // Roots are tried in the set's unspecified order, so a script found under two roots may
    // resolve to either. The path as given is tried last.
    for (String basePath : basePaths) {
      File file = new File(basePath, scriptPath);
      if (file.exists()) {
        return file.getPath();
      }
    }
    File fileByAbsPath = new File(scriptPath);
    if (fileByAbsPath.exists()) {
      return fileByAbsPath.getPath();
    }
    LOG.error("Could not find " + scriptPath);
    return null;
  }

  public static List<String> getBuiltinScriptFolders() {
    ArrayList<String> list = new ArrayList<>();
    final Set<String> basePaths = RubyUtil.getScriptBasePaths();
    for (String basePath : basePaths) {
      list.add(new File(basePath, "rb/scripts").getPath());
    }
    return list;
  }

  public static void addScriptBasePathForClass(@NotNull final Class<?> clazz) {
    final String jarPath = PathUtil.getJarPathForClass(clazz);
    // Only class directories are expected here, and this assertion runs only when assertions are
    // enabled.
    assert !jarPath.endsWith(".jar");
    KNOWN_RUBY_ROOTS.add(jarPath);
  }
}
