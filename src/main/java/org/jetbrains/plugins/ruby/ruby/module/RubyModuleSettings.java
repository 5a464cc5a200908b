/*
 * Holds a module's Ruby settings (load path directories, i18n folders and the test framework last
 * used with a Spork server) and persists them as one XML element. Callers get the per-module
 * instance from the module service manager through getInstance. The platform calls getState to
 * save and loadState to restore the settings. Every setter and loadState bumps a shared atomic
 * counter, which getModificationCount exposes so dependent caches can tell that the settings
 * changed. A changed load path also schedules a Ruby cache invalidation on the UI thread.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.util.ModificationTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

@State(name = "RModuleSettingsStorage")
public class RubyModuleSettings extends SettingsExternalizer implements ModificationTracker,
                                                                        RSupportPerModuleSettings,
                                                                        PersistentStateComponent<Element> {
  private final Logger LOG = Logger.getInstance(RubyModuleSettings.class);

  @NonNls
  private static final String RMODULE_SETTINGS_STORAGE_ID = "RMODULE_SETTINGS_STORAGE_ID";

  /**
   * Element names for the two list sections inside the saved state element.
   */
  @NonNls public static final String LOAD_PATH = "LOAD_PATH";
  @NonNls public static final String I18N_FOLDERS = "I18N_FOLDERS";

  @NonNls private static final String OPTIONS = "OPTIONS";
  /**
   * Option key under the OPTIONS section that stores the serialized Spork test framework.
   */
  @NonNls private final static String SPORK_SERVER_LAST_USED_TEST_FR_OPTION = "SPORK_SERVER_LAST_USED_TEST_FR_OPTION";

  @NotNull
  private final Module myModule;
  /**
   * Public and reassigned by setLoadPathDirs, so holders of an earlier reference keep the old list
   * after a change.
   */
  public List<String> myLoadPathDirs = new ArrayList<String>();
  private List<String> myI18nFolders = new ArrayList<String>();

  private SupportedTestFramework mySporkLastUsedTestFramework = null;

  /**
   * Incremented on every setter call and on loadState, including a setLoadPathDirs call with an
   * equal list. Being atomic, readers on any thread see the current count.
   */
  private final AtomicLong myCounter = new AtomicLong();

  @Override
  public long getModificationCount() {
    return myCounter.get();
  }

  public RubyModuleSettings(@NotNull final Module module) {
    this.myModule = module;
  }

  public void setSporkLastUsedTestFramework(@NotNull final SupportedTestFramework testFramework) {
    this.mySporkLastUsedTestFramework = testFramework;
    myCounter.incrementAndGet();
  }

  @Nullable
  public SupportedTestFramework getSporkLastUsedTestFramework() {
    return mySporkLastUsedTestFramework;
  }
  
  public static RubyModuleSettings getInstance(final Module module) {
    return ModuleServiceManager.getService(module, RubyModuleSettings.class);
  }

  @Nullable
  public Element getState() {
    // Returning null writes nothing, so the Spork option is saved only when at least one of the
    // two lists is non-empty.
    if (myLoadPathDirs.isEmpty() && myI18nFolders.isEmpty()) {
      return null;
    }

    final Element result = new Element(getID());
    final Element loadPathElement = new Element(LOAD_PATH);
    SettingsExternalizer.getState(loadPathElement, myLoadPathDirs);
    result.addContent(loadPathElement);

    final Element i18nFolders = new Element(I18N_FOLDERS);
    SettingsExternalizer.getState(i18nFolders, myI18nFolders);
    result.addContent(i18nFolders);

    if (mySporkLastUsedTestFramework != null) {
      // The single framework is wrapped in a one-element list because the serializer works on
      // lists; loadState expects exactly one entry back.
      final String strValue = SupportedTestFramework.serialize(Collections.singletonList(mySporkLastUsedTestFramework));
      SettingsExternalizer.writeOption(SPORK_SERVER_LAST_USED_TEST_FR_OPTION, strValue, result, OPTIONS);
    }

    return result;
  }

  public void loadState(@NotNull final Element element) {
    // A missing section yields a null child, which is passed straight to
    // SettingsExternalizer.loadState.
    SettingsExternalizer.loadState(element.getChild(LOAD_PATH), myLoadPathDirs);
    SettingsExternalizer.loadState(element.getChild(I18N_FOLDERS), myI18nFolders);
    
    final Map<String, String> optionsByName = buildOptionsByElement(element, OPTIONS);
    final String strValue = optionsByName.get(SPORK_SERVER_LAST_USED_TEST_FR_OPTION);
    if (strValue != null) {
      final List<SupportedTestFramework> list = SupportedTestFramework.deserialize(strValue);
      // Only logs when the count is not one; execution goes on to read the first entry.
      LOG.assertTrue(1 == list.size());
      mySporkLastUsedTestFramework = list.get(0);
    }
    
    // The counter is bumped even when no option was found, so every load counts as a change.
    myCounter.incrementAndGet();
  }

  @NotNull
  public List<String> getLoadPaths() {
    // Returns the stored list itself, so edits made through it do not bump the counter.
    return myLoadPathDirs;
  }

  @Override
  public void setLoadPathDirs(@NotNull final List<String> loadPathDirs) {
    // Caches are invalidated only when the contents differ. For example, passing an equal list
    // with the same entries skips the invalidation but still bumps the counter below.
    if (!loadPathDirs.equals(myLoadPathDirs)) {
      myLoadPathDirs = loadPathDirs;
      ApplicationManager.getApplication().invokeLater(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                          // The runnable runs later, by which time the module
                                                          // may have been disposed, and its project must not
                                                          // be touched then.
                                                          if (!myModule.isDisposed()) {
                                                            LoadPathUtil.invalidateRubyCaches(myModule.getProject());
                                                          }
                                                        }
                                                      }, ModalityState.NON_MODAL);
    }
    myCounter.incrementAndGet();
  }

  @NotNull
  @Override
  public List<String> getI18nFolders() {
    return myI18nFolders;
  }

  @Override
  public void setI18nFolders(final List<String> folders) {
    myI18nFolders = folders;
    myCounter.incrementAndGet();
  }

  @NotNull
  public String getID() {
    return RMODULE_SETTINGS_STORAGE_ID;
  }
}
