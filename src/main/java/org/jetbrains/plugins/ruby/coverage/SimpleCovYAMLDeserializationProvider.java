/*
 * Turns a SimpleCov YAML report into one RCovRawFileData per listed file. deserialize loads the
 * report through RubyCoverageUtil.loadYaml, and collectCoverage then expects each top-level value
 * to be a map with an ":original_result" key whose value maps file paths to hit lists. If any
 * top-level value breaks that shape, the whole report is rejected with a logged error and an empty
 * result. Each hit list becomes counts, a source-line map and coverage types in processHitsData.
 * Unlike the JSON reader it has no :nocov: handling, so lines are only COVERED or NOT_COVERED.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads SimpleCov coverage report in YAML format.
 *
 * Format description:  # Plain text
 * ---
 * "Cucumber Features":
 *  :original_result:
 *    "features/command/file/help.feature":
 *      - 1
 *      - null
 *    "features/command/file/delete.feature":
 *      - 1
 *      - null
 * "RSpec":
 *  :original_result:
 *     "/home/developer/projects/sample_app/my_lib.rb":
 *        - 1
 *        - 1
 *     "/home/developer/projects/sample_app/test_my_lib.rb":
 *        - 1
 *        - 1
 *     "/home/developer/projects/sample_app/lib/sample_cover.rb":
 *        - null
 *        - null
 *        - 1
 *        - 1
 */
public class SimpleCovYAMLDeserializationProvider implements RubyCoverageDeserializationProvider {
  private static final Logger LOG = Logger.getInstance(SimpleCovYAMLDeserializationProvider.class);

  @Deprecated
  public static SimpleCovYAMLDeserializationProvider getInstance() {
    // Fetches the provider registered as an application service.
    return ServiceManager.getService(SimpleCovYAMLDeserializationProvider.class);
  }

  @Override
  public String getFormatName() {
    return "simplecov.yaml";
  }

  @Override
  public String getReportGeneratorGemName() {
    return "simplecov";
  }

  @Override
  public boolean acceptsFormat(@NotNull final String dataFilePath, @NotNull final String firstLine) {
    // Matches reports that begin with the YAML document start marker.
    return firstLine.startsWith("---");
  }

  @Override
  public List<RCovRawFileData> deserialize(@NotNull final String serializedDataPath) {
    final Map yamlContent = RubyCoverageUtil.loadYaml(serializedDataPath, LOG);
    // loadYaml returns null for a missing file and for a read or parse failure, which it has
    // already logged.
    if (yamlContent == null) {
      return Collections.emptyList();
    }
    final List<RCovRawFileData> coverage = collectCoverage(yamlContent);
    // Null means the structure did not match, unlike an empty list, which is a valid report with
    // no files.
    if (coverage == null) {
      LOG.error("Unexpected yaml simplecov format for file: " + serializedDataPath);
      return Collections.emptyList();
    }
    return coverage;
  }

  @Nullable
  private List<RCovRawFileData> collectCoverage(@NotNull final Map yamlContent) {
    final List<RCovRawFileData> coverage = new ArrayList<RCovRawFileData>();
    // Top-level keys, the test run names, are ignored; only their values are read.
    final Collection entries = yamlContent.values();
    for (Object entry : entries) {
      // One non-map value rejects the whole report, discarding files collected from earlier
      // entries.
      if (!(entry instanceof Map)) {
        return null;
      }
      final Set coverageData = ((Map)entry).entrySet();
      boolean resultFound = false;
      for (Object propertyNameAndValue : coverageData) {
        final Object propertyName = ((Map.Entry)propertyNameAndValue).getKey();
        // Compared by toString, so any key object whose text is ":original_result" matches.
        if (propertyName != null && ":original_result".equals(propertyName.toString())) {
          resultFound = true;
          final Object filePath2HitsMap = ((Map.Entry)propertyNameAndValue).getValue();
          // A non-map value still counts as a found result but adds no files.
          if (filePath2HitsMap instanceof Map) {
            final Set filePathAndHitsPairs = ((Map)filePath2HitsMap).entrySet();
            for (Object filePathAndHit : filePathAndHitsPairs) {
              final String filePath = ((Map.Entry)filePathAndHit).getKey().toString();
              final List hitsData = (List)((Map.Entry)filePathAndHit).getValue();
              coverage.add(
                processHitsData(filePath, hitsData)
              );
            }
          }
          // go to next entry, don't process other properties
          break;
        }
      }
      // An entry without ":original_result" rejects the whole report.
      if (!resultFound) {
        return null;
      }
    }
    return coverage;
  }

  @NotNull
  private RCovRawFileData processHitsData(String filePath, List hitsData) {
    final List<RCovCoverageType> javaCoverageList = new ArrayList<RCovCoverageType>();

    // hitsData has one element (integer/null) for every line of the source file
    final int linesNumber = hitsData.size();
    final int[] hits = new int[linesNumber];
    final boolean[] srcLinesMap = new boolean[linesNumber];

    for (int i = 0; i < linesNumber; i++) {
      // For example [null, 1, 0] gives hits [0, 1, 0], source map [false, true, true] and types
      // NOT_COVERED, COVERED, COVERED.
      final Number hit = (Number)hitsData.get(i);
      final boolean noHitsInfoAvailable = hit == null;
      hits[i] = noHitsInfoAvailable ? 0 : hit.intValue();
      srcLinesMap[i] = !noHitsInfoAvailable;

      javaCoverageList.add(noHitsInfoAvailable ? RCovCoverageType.NOT_COVERED : RCovCoverageType.COVERED);
    }

    return new RCovRawFileData(
      filePath,
      javaCoverageList,
      hits,
      srcLinesMap
    );
  }
}
