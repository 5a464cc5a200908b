/*
 * Keeps one completion option for the whole application as a persistent service. getState hands
 * the platform this object to serialize, and loadState copies the stored bean's public fields onto
 * it. The instance returned by getInstance therefore stays the same object across loads.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Application-wide code insight options for Ruby, kept in editor.xml.
 */
@State(name = "RubyCodeInsightSettings", storages = @Storage("editor.xml"))
public class RubyCodeInsightSettings implements PersistentStateComponent<RubyCodeInsightSettings> {
  // Public so the bean serializer stores it. By default the first completion item is selected.
  public boolean PRESELECT_FIRST_COMPLETION_ELEMENT = true;

  @NotNull
  public static RubyCodeInsightSettings getInstance() {
    return ServiceManager.getService(RubyCodeInsightSettings.class);
  }

  @Override
  public RubyCodeInsightSettings getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull RubyCodeInsightSettings state) {
    // Copying into this object, rather than replacing it, lets every holder of the service see the
    // loaded value.
    XmlSerializerUtil.copyBean(state, this);
  }

  public boolean isPreselectFirstCompletionElement() {
    return PRESELECT_FIRST_COMPLETION_ELEMENT;
  }

  public void setPreselectFirstCompletionElement(boolean preselectFirstCompletionElement) {
    PRESELECT_FIRST_COMPLETION_ELEMENT = preselectFirstCompletionElement;
  }
}
