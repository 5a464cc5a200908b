/*
 * Lists the test frameworks the plugin handles, each with an identifier used in stored text, a
 * display name and a framework name. serialize and deserialize turn a list of them into a
 * space-separated string of identifiers and back. Two helpers report whether a list contains RSPEC
 * or CUCUMBER, or TEST_UNIT or SHOULDA.
 */
package org.jetbrains.plugins.ruby.testing;

import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public enum SupportedTestFramework {
  TEST_UNIT(":test_unit", RBundle.message("test.frameworks.names.testunit"), "RubyTestUnit"),
  SHOULDA(":shoulda", RBundle.message("test.frameworks.names.shoulda"), "Shoulda"),
  RSPEC(":rspec", RBundle.message("test.frameworks.names.rspec"), "RSpec"),
  CUCUMBER(":cucumber", RBundle.message("test.frameworks.names.cucumber"), "Cucumber"),
  /**
   * RAKE's id has no leading colon, and its names are literals rather than messages from the
   * bundle.
   */
  RAKE("rake", "rake", "Rake");

  private static final Logger LOG = Logger.getInstance(SupportedTestFramework.class);

  private final String myFrameworkId;
  private final String myPresentableName;
  private final String myFrameworkName;

  SupportedTestFramework(@NonNls final String frameworkId, @NotNull final String presentableName, @NotNull final String frameworkName) {
    myFrameworkId = frameworkId;
    myPresentableName = presentableName;
    myFrameworkName = frameworkName;
  }

  public String getFrameworkId() {
    return myFrameworkId;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public String getFrameworkName() {
    return myFrameworkName;
  }

  public static String serialize(final List<SupportedTestFramework> frameworks) {
    StringBuilder buff = new StringBuilder();

    for (SupportedTestFramework framework : frameworks) {
      // Every id is followed by a space, so [RSPEC, RAKE] becomes ":rspec rake " with a trailing
      // space, and an empty list becomes the empty string.
      buff.append(framework.getFrameworkId()).append(' ');
    }
    return buff.toString();
  }

  public static List<SupportedTestFramework> deserialize(final String text) {
    List<SupportedTestFramework> frameworks = new ArrayList<SupportedTestFramework>();

    // StringTokenizer skips runs of spaces, so the trailing space from serialize yields no empty
    // token; order and duplicates are kept.
    StringTokenizer tk = new StringTokenizer(text, " ");
    while (tk.hasMoreTokens()) {
      String token = tk.nextToken();
      boolean notFound = true;
      for (SupportedTestFramework framework : SupportedTestFramework.values()) {
        if (framework.getFrameworkId().equals(token)) {
          frameworks.add(framework);
          notFound = false;
          break;
        }
      }
      // An unknown id is logged and dropped, and the remaining ids are still returned.
      if (notFound) {
        LOG.warn("Unexpected test framework id - " + token);
      }
    }

    return frameworks;
  }

  public static boolean containsBddFramework(@NotNull final List<SupportedTestFramework> frameworks) {
    for (SupportedTestFramework framework : frameworks) {
      // RAKE falls in neither group, and an empty list returns false from both helpers.
      if (framework == CUCUMBER || framework == RSPEC) {
        return true;
      }
    }
    return false;
  }

  public static boolean containsTestUnitBasedFramework(@NotNull final List<SupportedTestFramework> frameworks) {
    for (SupportedTestFramework framework : frameworks) {
      if (framework == TEST_UNIT || framework == SHOULDA) {
        return true;
      }
    }
    return false;
  }
}
