// Stand-in for the host platform's com.intellij.ide.ui.OptionsSearchTopHitProvider.
package com.intellij.ide.ui;

import com.intellij.ide.ui.search.OptionDescription;
import com.intellij.openapi.project.Project;

import java.util.Collection;

/** Gives options that "search everywhere" shows at the top, under a prefix id. */
public interface OptionsSearchTopHitProvider {
  String getId();

  /** A provider of a project's options. */
  interface ProjectLevelProvider extends OptionsSearchTopHitProvider {
    Collection<OptionDescription> getOptions(Project project);
  }

  /** A provider of the application's options. */
  interface ApplicationLevelProvider extends OptionsSearchTopHitProvider {
    Collection<OptionDescription> getOptions();
  }
}
