// Stand-in for the Database plug-in: com.intellij.database.autoconfig.DataSourceDetector.
package com.intellij.database.autoconfig;

import com.intellij.database.Dbms;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Finds the data sources that a module's configuration files describe. */
public abstract class DataSourceDetector {
  public abstract void collectDataSources(Module module, Builder builder, boolean onTheFly);

  /** Whether a change to the file may change the data sources found. */
  public boolean isRelevantFile(PsiFile file) {
    return false;
  }

  /** A data source found: its name, system, JDBC URL and credentials, and where it was read from. */
  public static final class DataSourceInfo {
    public final String name;
    public final String comment;
    public final Dbms dbms;
    public final String url;
    public final String user;
    public final String password;
    public final PsiFile file;

    public DataSourceInfo(String name, String comment, Dbms dbms, String url, String user, String password, PsiFile file) {
      this.name = name;
      this.comment = comment;
      this.dbms = dbms;
      this.url = url;
      this.user = user;
      this.password = password;
      this.file = file;
    }

    @Override
    public String toString() {
      return name + " (" + dbms + "): " + url;
    }
  }

  /** Collects the data sources that detectors find. */
  public static class Builder {
    private final List<DataSourceInfo> myDataSources = new ArrayList<>();

    public Builder add(DataSourceInfo info) {
      myDataSources.add(info);
      return this;
    }

    public List<DataSourceInfo> getDataSources() {
      return Collections.unmodifiableList(myDataSources);
    }
  }
}
