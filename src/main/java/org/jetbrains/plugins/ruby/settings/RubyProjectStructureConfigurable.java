/*
 * Builds the tabbed Project Structure page for one module. The tabs are content roots, the Ruby
 * load path and i18n settings. The tabbed base class takes its tabs from createConfigurables,
 * which builds the list once and caches it. The project constructor picks the module through
 * RModuleUtil, and that module may be null.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.TabbedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.PlatformContentEntriesConfigurable;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.plugins.ruby.i18n.config.I18nConfigurable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public final class RubyProjectStructureConfigurable extends TabbedConfigurable {
  private final @Nullable Module myModule;
  private List<Configurable> myKids;

  public RubyProjectStructureConfigurable(@NotNull final Project project) {
    this(RModuleUtil.getInstance().getModuleWithRubySupport(project));
  }

  public RubyProjectStructureConfigurable(@Nullable final Module module) {
    myModule = module;
  }

  public String getDisplayName() {
    return "Project Structure";
  }

  public String getHelpTopic() {
    return "reference.settingsdialog.project.structure";
  }

  @Override
  protected @NotNull List<Configurable> createConfigurables() {
    // Later calls return the first list, so the tab configurables are created only once.
    if (myKids != null) return myKids;

    List<Configurable> result = new ArrayList<>();

    // With no module the list stays empty and is cached that way, so the page has no tabs.
    if (myModule != null) {
      // The content roots tab offers the Ruby-specific source root types with the test source type
      // appended.
      result.add(new PlatformContentEntriesConfigurable(myModule, ArrayUtil.append(RubyModuleSourceRootEditProvider.getRubySpecificSourceRoots(), JavaSourceRootType.TEST_SOURCE)));
      result.add(new RubyLoadPathConfigurable(myModule));
      result.add(new I18nConfigurable(myModule));
    }

    myKids = Collections.unmodifiableList(result);
    return myKids;
  }
}
