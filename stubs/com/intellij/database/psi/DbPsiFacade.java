// Stand-in for the Database plug-in: com.intellij.database.psi.DbPsiFacade.
package com.intellij.database.psi;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** A project's data sources. */
public class DbPsiFacade {
  private static final Map<Project, DbPsiFacade> INSTANCES = new WeakHashMap<>();

  /**
   * Nothing ever fills this list, so the stub lists no data sources, unlike the plug-in.
   */
  private final List<DbDataSource> myDataSources = new ArrayList<>();

  public static DbPsiFacade getInstance(Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new DbPsiFacade());
    }
  }

  public synchronized List<DbDataSource> getDataSources() {
    return new ArrayList<>(myDataSources);
  }
}
