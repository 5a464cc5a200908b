// Stand-in for the host platform's com.intellij.coverage.BaseCoverageSuite.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.rt.coverage.data.ProjectData;
import org.jdom.Element;

import java.io.File;

/** A coverage suite that keeps its name, data file, time and options; saved as attributes. */
public abstract class BaseCoverageSuite implements CoverageSuite {
  private static final String NAME = "NAME";
  private static final String FILE_PATH = "FILE_PATH";
  private static final String MODIFIED_STAMP = "MODIFIED";
  private static final String COVERAGE_BY_TEST = "COVERAGE_BY_TEST_ENABLED";
  private static final String TRACING = "COVERAGE_TRACING_ENABLED";
  private static final String TRACK_TEST_FOLDERS = "TRACK_TEST_FOLDERS";

  private String myName;
  private CoverageFileProvider myFileProvider;
  private String myDataFilePath;
  private long myLastCoverageTimeStamp;
  private boolean myCoverageByTestEnabled;
  private boolean myTracingEnabled;
  private boolean myTrackTestFolders;
  private CoverageRunner myRunner;
  private Project myProject;

  protected BaseCoverageSuite() {
  }

  protected BaseCoverageSuite(String name, CoverageFileProvider fileProvider, long lastCoverageTimeStamp, boolean coverageByTestEnabled,
                              boolean tracingEnabled, boolean trackTestFolders, CoverageRunner coverageRunner, Project project) {
    myName = name;
    myFileProvider = fileProvider;
    myDataFilePath = fileProvider == null ? null : fileProvider.getCoverageDataFilePath();
    myLastCoverageTimeStamp = lastCoverageTimeStamp;
    myCoverageByTestEnabled = coverageByTestEnabled;
    myTracingEnabled = tracingEnabled;
    myTrackTestFolders = trackTestFolders;
    myRunner = coverageRunner;
    myProject = project;
  }

  @Override
  public String getPresentableName() {
    return myName;
  }

  @Override
  public long getLastCoverageTimeStamp() {
    return myLastCoverageTimeStamp;
  }

  @Override
  public String getCoverageDataFileName() {
    return myFileProvider != null ? myFileProvider.getCoverageDataFilePath() : myDataFilePath;
  }

  @Override
  public CoverageRunner getRunner() {
    return myRunner;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  public boolean isTrackTestFolders() {
    return myTrackTestFolders;
  }

  public void readExternal(Element element) throws InvalidDataException {
    myName = element.getAttributeValue(NAME);
    myDataFilePath = element.getAttributeValue(FILE_PATH);
    String stamp = element.getAttributeValue(MODIFIED_STAMP);
    try {
      myLastCoverageTimeStamp = stamp == null ? 0 : Long.parseLong(stamp);
    }
    catch (NumberFormatException e) {
      throw new InvalidDataException("Bad time stamp: " + stamp);
    }
    myCoverageByTestEnabled = Boolean.parseBoolean(element.getAttributeValue(COVERAGE_BY_TEST));
    myTracingEnabled = Boolean.parseBoolean(element.getAttributeValue(TRACING));
    myTrackTestFolders = Boolean.parseBoolean(element.getAttributeValue(TRACK_TEST_FOLDERS));
  }

  /**
   * Unlike the platform's suite, which also stores its runner's id, this stub neither writes nor
   * reads a runner. A suite filled only by readExternal therefore keeps a null runner, and
   * getCoverageData returns null until setCoverageData is called.
   */
  public void writeExternal(Element element) {
    if (myName != null) element.setAttribute(NAME, myName);
    String path = getCoverageDataFileName();
    if (path != null) element.setAttribute(FILE_PATH, path);
    element.setAttribute(MODIFIED_STAMP, String.valueOf(myLastCoverageTimeStamp));
    element.setAttribute(COVERAGE_BY_TEST, String.valueOf(myCoverageByTestEnabled));
    element.setAttribute(TRACING, String.valueOf(myTracingEnabled));
    element.setAttribute(TRACK_TEST_FOLDERS, String.valueOf(myTrackTestFolders));
  }

  private ProjectData myCoverageData;

  /** Read by the suite's runner from its data file on first use; a missing file gives none. */
  @Override
  public ProjectData getCoverageData() {
    String path = getCoverageDataFileName();
    if (myCoverageData == null && myRunner != null && path != null && new File(path).isFile()) {
      myCoverageData = myRunner.loadCoverageData(new File(path), this);
    }
    return myCoverageData;
  }

  public void setCoverageData(ProjectData projectData) {
    myCoverageData = projectData;
  }
}
