/*
 * Scans every .java and .kt file under src/main/java for message keys written as string literals
 * and checks each against the properties file of its bundle, loaded from the test class path.
 * Bundle classes are found first by file name, each mapped to the dotted bundle name quoted inside
 * it. Regular expressions then find calls to message, messagePointer or messageOfNull on those
 * classes, ResourceBundle.getBundle(...).getString calls, and bare message calls under a static
 * import. Keys of bundles not among the sources are skipped. More than 1000 keys must be checked,
 * so a broken pattern that matches nothing fails.
 */
package org.jetbrains.plugins.ruby;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every key that the plug-in's sources pass as a literal to one of its own message bundles exists
 * in that bundle's properties file.
 */
class BundleKeysTest {
  private static final Path SOURCES = Path.of("src/main/java");
  /**
   * A string literal: quotes around any run of characters that are neither a quote nor a
   * backslash, or backslash escapes, so an escaped quote does not end it.
   */
  private static final String LITERAL = "\"(?:[^\"\\\\]|\\\\.)*\"";
  /** The key argument: one literal, or literals joined with +. */
  private static final String KEY = "(" + LITERAL + "(?:\\s*\\+\\s*" + LITERAL + ")*)\\s*[,)]";
  /**
   * Group 1 is the bundle class's simple name, group 2 the key. KEY must be followed by a comma or
   * a closing parenthesis, so a key built with a variable or a method call does not match.
   */
  private static final Pattern CALL = Pattern.compile("\\b(\\w+Bundle)\\.(?:message|messagePointer|messageOfNull)\\(\\s*" + KEY);
  private static final Pattern GET_STRING =
    Pattern.compile("ResourceBundle\\.getBundle\\(\"([\\w/]+)\"\\)\\s*\\.getString\\(\\s*" + KEY);
  private static final Pattern STATIC_IMPORT = Pattern.compile("import static [\\w.]+\\.(\\w+Bundle)\\.message;");
  /**
   * The lookbehind rejects message( right after a word character or a dot, so obj.message( and
   * mymessage( are not read as bare calls.
   */
  private static final Pattern BARE_CALL = Pattern.compile("(?<![\\w.])message\\(\\s*" + KEY);

  @Test
  void everyLiteralKeyIsInItsBundle() throws IOException {
    Map<String, String> bundleNames = ownBundleNames();
    assertTrue(bundleNames.containsKey("RBundle"), "RBundle is not among the bundles in " + SOURCES);
    Map<String, Properties> properties = new HashMap<>();
    List<String> missing = new ArrayList<>();
    int checked = 0;
    for (Path file : sources()) {
      String text = Files.readString(file);
      List<String[]> uses = new ArrayList<>();
      Matcher m = CALL.matcher(text);
      while (m.find()) uses.add(new String[]{bundleNames.get(m.group(1)), m.group(2)});
      m = GET_STRING.matcher(text);
      while (m.find()) uses.add(new String[]{m.group(1).replace('/', '.'), m.group(2)});
      Matcher imported = STATIC_IMPORT.matcher(text);
      // Only the first static import found is used: every bare message( call in the file is
      // attributed to that bundle.
      if (imported.find()) {
        m = BARE_CALL.matcher(text);
        while (m.find()) uses.add(new String[]{bundleNames.get(imported.group(1)), m.group(1)});
      }
      for (String[] use : uses) {
        // use[0] is null when the class name matched by CALL is not a bundle class in the sources.
        if (use[0] == null || !bundleNames.containsValue(use[0])) continue;  // a bundle of the host
        // Joins concatenated literals, so "a." + "b" becomes "a.b" with its outer quotes, which
        // the next line strips.
        String key = use[1].replaceAll("\"\\s*\\+\\s*\"", "");
        key = key.substring(1, key.length() - 1);
        checked++;
        // computeIfAbsent loads each bundle's properties once and reuses them for later files.
        if (!properties.computeIfAbsent(use[0], BundleKeysTest::load).containsKey(key)) {
          missing.add(use[0] + ": " + key + " (" + SOURCES.relativize(file) + ")");
        }
      }
    }
    assertTrue(checked > 1000, "only " + checked + " keys found in " + SOURCES);
    assertTrue(missing.isEmpty(), "keys missing from their bundles:\n" + String.join("\n", missing));
  }

  /** Simple class name of each bundle class in the sources, to the bundle name it reads. */
  private static Map<String, String> ownBundleNames() throws IOException {
    Map<String, String> names = new HashMap<>();
    for (Path file : sources()) {
      // Strips the .java or .kt extension to get the simple class name.
      String simpleName = file.getFileName().toString().replaceFirst("\\.(java|kt)$", "");
      if (!simpleName.endsWith("Bundle")) continue;
      // Takes the first quoted dotted string ending in the class's simple name; for FooBundle
      // holding "messages.FooBundle", the map gets FooBundle to messages.FooBundle.
      Matcher m = Pattern.compile("\"([\\w.]*\\b" + simpleName + ")\"").matcher(Files.readString(file));
      if (m.find()) names.put(simpleName, m.group(1));
    }
    return names;
  }

  private static List<Path> sources() throws IOException {
    try (Stream<Path> files = Files.walk(SOURCES)) {
      // Sorted, so files and the missing-key report come in a fixed order.
      return files.filter(p -> p.toString().endsWith(".java") || p.toString().endsWith(".kt")).sorted().toList();
    }
  }

  private static Properties load(String bundleName) {
    Properties properties = new Properties();
    // A dotted bundle name becomes a resource path: a.b.C gives a/b/C.properties.
    String resource = bundleName.replace('.', '/') + ".properties";
    try (InputStream in = BundleKeysTest.class.getClassLoader().getResourceAsStream(resource)) {
      // A missing resource leaves the properties empty, so every key of that bundle is reported
      // missing instead of failing here.
      if (in != null) properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return properties;
  }
}
