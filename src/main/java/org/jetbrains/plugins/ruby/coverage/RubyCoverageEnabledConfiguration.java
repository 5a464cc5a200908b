/*
 * Holds the Ruby-specific coverage settings of a run configuration and saves them next to the base
 * coverage settings. readExternal and writeExternal handle the superclass's data first. They then
 * handle an IGNORE_RCOVRT attribute and an RCOV_PATTERNS child, which has one ITEM per pattern.
 * Each ITEM's ENABLED attribute carries the flag, and the pattern writes the rest of the item's
 * content itself. getCoverageFilePath fills in a default path on its first call and stores it, so
 * later calls return the same file.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.coverage.run.RCovPattern;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * The coverage settings of a Ruby run configuration: whether rcov's native runtime is skipped and
 * the patterns of files to include or exclude, each with its enabled flag.
 */
public class RubyCoverageEnabledConfiguration extends CoverageEnabledConfiguration {
  private static final String IGNORE_RCOVRT_ATTRIBUTE = "IGNORE_RCOVRT";
  private static final String PATTERNS_ELEMENT = "RCOV_PATTERNS";
  private static final String PATTERN_ITEM_ELEMENT = "ITEM";
  private static final String ENABLED_ATTRIBUTE = "ENABLED";

  private boolean myShouldIgnoreRCovrt;
  /**
   * Ordered pairs of a pattern and its enabled flag, and the order survives save and load. The
   * getter hands out this live list, while the setter copies the list it is given.
   */
  private List<Pair<RCovPattern, Boolean>> myAllPatterns = new ArrayList<>();

  public RubyCoverageEnabledConfiguration(@NotNull AbstractRubyRunConfiguration configuration) {
    super(configuration);
  }

  /** The coverage settings kept on the configuration, made by the Ruby coverage engine when first asked. */
  @Nullable
  public static RubyCoverageEnabledConfiguration getFrom(@NotNull AbstractRubyRunConfiguration configuration) {
    final CoverageEnabledConfiguration coverage = getOrCreate(configuration);
    // Any other kind of coverage configuration found on the run configuration gives null instead
    // of a failed cast.
    return coverage instanceof RubyCoverageEnabledConfiguration ? (RubyCoverageEnabledConfiguration)coverage : null;
  }

  @NotNull
  @Override
  public AbstractRubyRunConfiguration getConfiguration() {
    // The constructor only takes an AbstractRubyRunConfiguration, which is what makes this cast
    // hold.
    return (AbstractRubyRunConfiguration)super.getConfiguration();
  }

  public boolean shouldIgnoreRCovrt() {
    return myShouldIgnoreRCovrt;
  }

  public void setShouldIgnoreRCovrt(boolean shouldIgnoreRCovrt) {
    myShouldIgnoreRCovrt = shouldIgnoreRCovrt;
  }

  @NotNull
  public List<Pair<RCovPattern, Boolean>> getAllPatterns() {
    return myAllPatterns;
  }

  public void setAllPatterns(@NotNull List<Pair<RCovPattern, Boolean>> allPatterns) {
    myAllPatterns = new ArrayList<>(allPatterns);
  }

  /**
   * The data file of the run: set explicitly, or one per configuration in the system folder's
   * "coverage" directory, named after the project and the configuration.
   */
  @Override
  public String getCoverageFilePath() {
    String path = super.getCoverageFilePath();
    if (path == null) {
      final AbstractRubyRunConfiguration configuration = getConfiguration();
      final CoverageRunner runner = getCoverageRunner();
      // Without a runner, the rcov extension is used.
      final String extension = runner != null ? runner.getDataFileExtension() : RCovRunner.DATA_FILE_EXTENSION;
      // Example: project "shop" and configuration "specs" give "shop$specs", sanitized for the
      // file system. With the rcov runner that becomes "<system path>/coverage/shop$specs.rcov".
      final String name = FileUtil.sanitizeFileName(configuration.getProject().getName() + "$" + configuration.getName());
      path = PathManager.getSystemPath() + File.separator + "coverage" + File.separator + name + "." + extension;
      setCoverageFilePath(path);
    }
    return path;
  }

  @Override
  public void readExternal(Element element) {
    super.readExternal(element);
    // A missing attribute parses as false.
    myShouldIgnoreRCovrt = Boolean.parseBoolean(element.getAttributeValue(IGNORE_RCOVRT_ATTRIBUTE));
    final Element patternsElement = element.getChild(PATTERNS_ELEMENT);
    // Without the patterns element, the patterns already held are kept as they were.
    if (patternsElement == null) return;
    final List<Pair<RCovPattern, Boolean>> patterns = new ArrayList<>();
    for (Object child : patternsElement.getChildren(PATTERN_ITEM_ELEMENT)) {
      final Element item = (Element)child;
      final RCovPattern pattern = new RCovPattern();
      pattern.readExternal(item);
      // A missing ENABLED attribute reads as disabled, since Boolean.valueOf(null) is false.
      patterns.add(Pair.create(pattern, Boolean.valueOf(item.getAttributeValue(ENABLED_ATTRIBUTE))));
    }
    // The list is replaced whole, and only after every item has been read.
    myAllPatterns = patterns;
  }

  @Override
  public void writeExternal(Element element) {
    super.writeExternal(element);
    element.setAttribute(IGNORE_RCOVRT_ATTRIBUTE, String.valueOf(myShouldIgnoreRCovrt));
    final Element patternsElement = new Element(PATTERNS_ELEMENT);
    for (Pair<RCovPattern, Boolean> patternAndEnabled : myAllPatterns) {
      final Element item = new Element(PATTERN_ITEM_ELEMENT);
      // Written as "true" or "false", which readExternal reads back with Boolean.valueOf.
      item.setAttribute(ENABLED_ATTRIBUTE, String.valueOf(patternAndEnabled.second));
      patternAndEnabled.first.writeExternal(item);
      patternsElement.addContent(item);
    }
    element.addContent(patternsElement);
  }
}
