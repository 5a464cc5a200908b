// Stand-in for the host platform's com.intellij.xdebugger.settings.XDebuggerSettingsManager.
package com.intellij.xdebugger.settings;

/** The debugger's settings. */
public class XDebuggerSettingsManager {
  private static final XDebuggerSettingsManager ourInstance = new XDebuggerSettingsManager();
  private final DataViewSettings myDataViewSettings = new DataViewSettings();

  public static XDebuggerSettingsManager getInstance() {
    return ourInstance;
  }

  public DataViewSettings getDataViewSettings() {
    return myDataViewSettings;
  }

  /** How values and frames are shown. */
  public static class DataViewSettings {
    private boolean myShowLibraryStackFrames = true;
    private boolean mySortValues;
    private boolean myShowValuesInline = true;

    public boolean isShowLibraryStackFrames() {
      return myShowLibraryStackFrames;
    }

    public void setShowLibraryStackFrames(boolean value) {
      myShowLibraryStackFrames = value;
    }

    /**
     * This stub has no getter for this value, unlike the platform's settings, so what is set here
     * is kept but never read.
     */
    public void setSortValues(boolean value) {
      mySortValues = value;
    }

    public void setShowValuesInline(boolean value) {
      myShowValuesInline = value;
    }
  }
}
