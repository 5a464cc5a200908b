/*
 * Turns a SimpleCov JSON report into one RCovRawFileData per listed file. deserialize parses the
 * whole report and walks each top-level entry, one per test run. It takes the entry's "coverage"
 * object, or ":original_result" if that is absent, and hands each file path and hit array to
 * processHitsData; an entry with neither key is logged with its keys and skipped. Any exception
 * while reading or casting is logged and yields an empty list, so files already collected are
 * dropped. processHitsData turns the hits into counts, a source-line map and coverage types,
 * reading the file's document to honour :nocov: markers.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Reads SimpleCov coverage report in JSON format.
 */
public class SimpleCovJSONDeserializationProvider implements RubyCoverageDeserializationProvider {
  private static final Logger LOG = Logger.getInstance(SimpleCovJSONDeserializationProvider.class);

  @Override
  public String getFormatName() {
    return "simplecov.json";
  }

  @Override
  public String getReportGeneratorGemName() {
    return "simplecov";
  }

  @Override
  public boolean acceptsFormat(@NotNull final String dataFilePath, @NotNull final String firstLine) {
    // Only the first line is checked: a report starting with "{" is taken as JSON, while the YAML
    // provider looks for "---".
    return firstLine.startsWith("{");
  }

  @Override
  public List<RCovRawFileData> deserialize(@NotNull final String serializedDataPath) {
    final JsonParser parser = new JsonParser();

    final File file = new File(serializedDataPath);

    // A missing report gives an empty list, not a logged error.
    if (!file.exists()) {
      return Collections.emptyList();
    }

    final List<RCovRawFileData> coverage = new ArrayList<RCovRawFileData>();
    FileReader fileReader = null;
    try {
      fileReader = new FileReader(file);
      // Returns top-level json object
      final JsonElement content = parser.parse(fileReader);
      //
      // Example for structure of coverage.json
      // {
      //  "rspec" : {
      //      "coverage" : {
      //          "spec/spec_helper.rb" : [6,null,1,null,null],
      //          "spec/foo_spec.rb" : [6,null,1,null,null]
      //      }
      //  }
      //  "cucumber" : {
      //      "coverage" : {
      //          "features/foo.feature" : [6,null,1,null,null],
      //          "features/bar.feature" : [6,null,1,null,null]
      //      }
      //  }
      // }
      //
      // Older simplecov versions use the ':original_result' key instead of 'coverage'
      //
      final Set<Map.Entry<String, JsonElement>> entries = ((JsonObject) content).entrySet();

      // Keys such as "rspec" are not used; a file listed under two runs yields two entries in the
      // result.
      for (Map.Entry<String, JsonElement> testFrameworkAndCoverage : entries) {
        final JsonElement coverageData = testFrameworkAndCoverage.getValue();

        // A value that is not a JSON object throws ClassCastException here, which the catch below
        // turns into an empty result.
        JsonElement fileCovData = ((JsonObject) coverageData).get("coverage");
        if (fileCovData == null) {
          // backward compatibility with older simplecov versions
          fileCovData = ((JsonObject) coverageData).get(":original_result");
        }

        if (fileCovData != null) {
          // [ // For each file data entries
          //    "spec/file_spec.rb" : [null, 0, ...]
          // ]
          final Set<Map.Entry<String, JsonElement>> fileCovDataEntries = ((JsonObject) fileCovData).entrySet();

          for (Map.Entry<String, JsonElement> filePathAndHits : fileCovDataEntries) {
            final String filePath = filePathAndHits.getKey();
            // getAsJsonArray throws for a non-array value, which aborts the whole report.
            final JsonArray hitsData = filePathAndHits.getValue().getAsJsonArray();

            coverage.add(
              processHitsData(filePath, hitsData)
            );
          }
        } else {
          // Log as error unknown coverage data format
          final Set<Map.Entry<String, JsonElement>> covDataItems = ((JsonObject) coverageData).entrySet();
          final StringBuilder buff = new StringBuilder();
          if (covDataItems.isEmpty()) {
            buff.append("<none>");
          } else {
            for (Map.Entry<String, JsonElement> item : covDataItems) {
              if (buff.length() != 0) {
                buff.append(", ");
              }
              buff.append(item.getKey());
            }
          }
          LOG.error("Unknown simplecov format for file: " + serializedDataPath
                    + ", actual data keys = " + buff.toString());
        }
      }
      return coverage;
    } catch (Exception e) {
      // Catches parse errors as well as casts that fail on an unexpected structure; partial
      // results are discarded.
      LOG.error(e);
    } finally {
      // fileReader is null when the FileReader constructor itself threw.
      if (fileReader != null) {
        try {
          fileReader.close();
        } catch (IOException ignore) {
        }
      }
    }
    // Reached only after an exception was caught and logged.
    return Collections.emptyList();
  }

  @NotNull
  private static RCovRawFileData processHitsData(final String filePath,
                                                 final JsonArray hitsData) {
    // In unit-test mode paths resolve in the temp file system, otherwise the local path is turned
    // into a URL; a null result means :nocov: markers are not looked for.
    final VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(
      ApplicationManager.getApplication().isUnitTestMode() ? "temp://" + filePath : VfsUtilCore.pathToUrl(filePath));

    // N-th element of hits array is the hit count of line N, or null if there is no coverage data for the line
    final List<RCovCoverageType> javaCoverageList = new ArrayList<RCovCoverageType>();
    final int linesNumber = hitsData.size();
    final int[] hits = new int[linesNumber];
    final boolean[] srcLinesMap = new boolean[linesNumber];

    // Toggled at each marker line, so hit lines between an opening and a closing marker are typed
    // INFERRED.
    boolean noCov = false;
    // Loaded at most once, and only when the first null entry is met, since only lines without
    // hits are checked for markers.
    Document document = null;
    for (int i = 0; i < linesNumber; i++) {
      final JsonElement hit = hitsData.get(i);
      final boolean noHitsInfoAvailable = hit.isJsonNull();
      // getAsInt throws for a non-numeric entry, which aborts the whole report.
      hits[i] = noHitsInfoAvailable ? 0 : hit.getAsInt();
      srcLinesMap[i] = !noHitsInfoAvailable;

      if (noHitsInfoAvailable) {
        // lines without data may be :nocov: markers; lines between such markers
        // are marked as inferred coverage
        if (document == null && file != null) {
          document = ReadAction.compute(() -> FileDocumentManager.getInstance().getDocument(file));
        }
        // The hits array can be longer than the document; lines past its end are not checked for
        // markers.
        if (document != null && i < document.getLineCount()) {
          final String string = document.getCharsSequence().subSequence(
            document.getLineStartOffset(i),
            document.getLineEndOffset(i)
          ).toString();
          if (string.trim().endsWith(":nocov:")) noCov = !noCov;
        }

      }

      // A null entry is NOT_COVERED even inside a :nocov: block; a line with data is COVERED
      // outside such a block, even with a count of 0.
      javaCoverageList.add(
        noHitsInfoAvailable
        ? RCovCoverageType.NOT_COVERED
        : noCov
          ? RCovCoverageType.INFERRED
          : RCovCoverageType.COVERED
      );
    }
    // All three arrays are indexed like the hits array, so index i describes line i.
    return new RCovRawFileData(
      filePath,
      javaCoverageList,
      hits,
      srcLinesMap
    );
  }
}
