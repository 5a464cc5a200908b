/*
 * Reads rcov coverage from a YAML file kept beside the data path under a "_yaml" suffix, and turns
 * each file entry into an RCovRawFileData. acceptsFormat only checks that this sibling file
 * exists. deserialize loads the file and returns an empty list when it can't be loaded or when any
 * entry is malformed, so one bad entry discards every result.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts serialized coverage data into a plain list.
 */
public class RCovDeserializationProvider implements RubyCoverageDeserializationProvider {
  private static final Logger LOG = Logger.getInstance(RCovDeserializationProvider.class);

  public static final String LINES_KEY = ":lines";
  public static final String COVERAGE_KEY = ":coverage";
  public static final String COUNTS_KEY = ":counts";
  public static final String INFERRED = ":inferred";


  @Override
  public String getFormatName() {
    return "rcov.monkey.yaml";
  }

  @Override
  public String getReportGeneratorGemName() {
    return "rcov";
  }

  @Override
  @Nullable
  public List<RCovRawFileData> deserialize(@NotNull String serializedDataPath) {
    String realCoveragePath = getRealCoverage(serializedDataPath);

    Map yamlContent = RubyCoverageUtil.loadYaml(realCoveragePath, LOG);
    if (yamlContent == null) {
      return Collections.emptyList();
    }
    List<RCovRawFileData> filesData = collectCoverage(yamlContent);
    if (filesData == null) {
      LOG.error("Unexpected yaml simplecov format for file: " + serializedDataPath);
      return Collections.emptyList();
    }
    return filesData;
  }

  @Nullable
  private static List<RCovRawFileData> collectCoverage(Map yamlContent) {
    List<RCovRawFileData> filesData = new ArrayList<>();

    for (Object key : yamlContent.keySet()) {
      Object data = yamlContent.get(key);
      if (!(data instanceof Map)) {
        return null;
      }
      Object counts = ((Map)data).get(COUNTS_KEY);
      Object coverage = ((Map)data).get(COVERAGE_KEY);
      Object lines = ((Map)data).get(LINES_KEY);
      if (!(counts instanceof ArrayList) || !(coverage instanceof ArrayList) || !(lines instanceof ArrayList)) {
        return null;
      }

      // The ":inferred" string gives INFERRED, Boolean true gives COVERED, and anything else, such
      // as false or null, gives NOT_COVERED.
      List<RCovCoverageType> javaCoverageList = ContainerUtil.map((ArrayList)coverage, o -> {
        if (INFERRED.equals(o)) {
          return RCovCoverageType.INFERRED;
        }
        return Boolean.TRUE.equals(o) ? RCovCoverageType.COVERED : RCovCoverageType.NOT_COVERED;
      });
      String[] linesArr = ContainerUtil.map2Array((ArrayList)lines, String.class, o -> o.toString());
      int[] hits = new int[((ArrayList)counts).size()];
      ArrayList countsArrList = (ArrayList)counts;
      for (int i = 0; i < countsArrList.size(); i++) {
        Object count = countsArrList.get(i);
        // Counts are parsed from their text form, so a non-numeric count throws
        // NumberFormatException and a null entry throws NullPointerException; neither is caught
        // here.
        hits[i] = Integer.valueOf(count.toString());
      }
      // The mask is derived from the line texts and markers and flags which lines count as source
      // code.
      boolean[] srcLinesMask = RubyCoverageUtil.determineSrcCodeLines(linesArr, javaCoverageList);
      String filePath = key.toString();
      filesData.add(new RCovRawFileData(filePath, javaCoverageList, hits, srcLinesMask));
    }
    return filesData;
  }

  @Override
  public boolean acceptsFormat(@NotNull String dataFilePath, @NotNull String firstLine) {
    String realCoveragePath = getRealCoverage(dataFilePath);
    return new File(realCoveragePath).exists();
  }

  private static String getRealCoverage(String dataFilePath) {
    // Example: "/tmp/cov.dat" becomes "/tmp/cov.dat_yaml".
    return dataFilePath + "_yaml";
  }
}
