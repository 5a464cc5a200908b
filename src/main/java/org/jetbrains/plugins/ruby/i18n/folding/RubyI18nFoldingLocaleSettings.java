/*
 * Keeps the per-project locale used for fold previews, stored in the workspace file. It is also a
 * modification tracker: setLocale and loadState each bump its count. I18nFoldingBuilder lists this
 * object as a dependency of every fold, so a locale change makes existing folds out of date.
 */
package org.jetbrains.plugins.ruby.i18n.folding;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Attribute;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

@State(name = "RubyI18nFoldingLocaleSettings", storages = @Storage("$WORKSPACE_FILE$"))
public final class RubyI18nFoldingLocaleSettings extends SimpleModificationTracker
  implements PersistentStateComponent<RubyI18nFoldingLocaleSettings> {
  /**
   * The JVM default locale's language code, such as "en", read once when the class loads.
   */
  private static final String DEFAULT_LOCALE = Locale.getDefault().getLanguage();

  @NotNull
  @Override
  public RubyI18nFoldingLocaleSettings getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull RubyI18nFoldingLocaleSettings state) {
    XmlSerializerUtil.copyBean(state, this);
    // Bumped after loading so folds built with the previous locale are seen as stale.
    incModificationCount();
  }

  /**
   * Persisted as the "locale" attribute; volatile so a write made on one thread is seen by threads
   * reading it.
   */
  @Attribute("locale")
  private volatile String myLocale = DEFAULT_LOCALE;

  @NotNull
  public String getLocale() {
    return myLocale;
  }

  public void setLocale(@NotNull String locale) {
    myLocale = locale;
    incModificationCount();
  }

  public static RubyI18nFoldingLocaleSettings getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, RubyI18nFoldingLocaleSettings.class);
  }
}
