/*
 * Holds the application-level flag that decides whether i18n folds start collapsed. The service is
 * itself the persisted state and is written to editor.xml. The deprecated editor.codeinsight.xml
 * storage is still declared for the same state.
 */
package org.jetbrains.plugins.ruby.i18n.folding;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@State(name = "RubyI18nFoldingSettings", storages = {
  @Storage("editor.xml"),
  @Storage(value = "editor.codeinsight.xml", deprecated = true)
})
public class I18nFoldingSettings implements PersistentStateComponent<I18nFoldingSettings> {
  // Public so the XML serializer stores it under this name; folds are collapsed unless the user
  // turns this off.
  public boolean COLLAPSE_I18N_MESSAGES = true;

  @Override
  public I18nFoldingSettings getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull I18nFoldingSettings state) {
    // Copies the loaded values onto this instance, so callers already holding the service see
    // them.
    XmlSerializerUtil.copyBean(state, this);
  }

  public static I18nFoldingSettings getInstance() {
    return ServiceManager.getService(I18nFoldingSettings.class);
  }

  public boolean isCollapseI18nMessages() {
    return COLLAPSE_I18N_MESSAGES;
  }

  public void setCollapseI18nMessages(boolean collapseI18nMessages) {
    COLLAPSE_I18N_MESSAGES = collapseI18nMessages;
  }
}
