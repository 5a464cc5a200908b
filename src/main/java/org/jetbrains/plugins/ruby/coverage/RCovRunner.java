package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;

/**
 * The coverage runner of Ruby run configurations: rcov on Ruby 1.8, SimpleCov elsewhere. Its data
 * file is read by the format's {@link RubyCoverageDeserializationProvider}.
 */
public class RCovRunner extends CoverageRunner {
  public static final String ID = "rcov";
  public static final String DATA_FILE_EXTENSION = "rcov";

  @Override
  public String getPresentableName() {
    return "Ruby";
  }

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public String getDataFileExtension() {
    return DATA_FILE_EXTENSION;
  }

  /**
   * Each file of the data becomes a class data named by its path, as the engine's qualified names are;
   * its source lines (numbered from 1) carry their hits. Null when no reader accepts the file.
   */
  @Override
  public ProjectData loadCoverageData(File sessionDataFile, CoverageSuite baseCoverageSuite) {
    final RubyCoverageDeserializationProvider provider =
      RubyCoverageDeserializationService.getInstance().determineCoverageDataProvider(sessionDataFile.getPath());
    // When no reader accepts the file, null is returned and no coverage is loaded.
    if (provider == null) return null;
    final ProjectData projectData = new ProjectData();
    for (RCovRawFileData fileData : provider.deserialize(sessionDataFile.getPath())) {
      // The array has one slot more than the line count, so a line's index is its 1-based number.
      // For example, 3 lines give size 4 with data in slots 1 to 3. Slot 0 and non-source lines
      // stay null.
      final LineData[] lines = new LineData[fileData.getLinesNumber() + 1];
      for (int i = 0; i < fileData.getLinesNumber(); i++) {
        if (!fileData.isSourceCode(i)) continue;
        lines[i + 1] = new LineData(i + 1, null);
        lines[i + 1].setHits(fileData.getHits(i));
      }
      // A file path that appears twice in the data gets the same class data.
      final ClassData classData = projectData.getOrCreateClassData(fileData.getFilePath());
      classData.setLines(lines);
    }
    return projectData;
  }
}
