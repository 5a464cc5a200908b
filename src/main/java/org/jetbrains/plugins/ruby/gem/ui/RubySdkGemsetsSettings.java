/*
 * Application-level persistent store, saved to gemmanager.xml with roaming disabled, of the
 * gemsets chosen per SDK for each module (by name) and for the default project. In memory, each
 * module name maps to a MultiMap from SDK key to gemsets. getState flattens these into a
 * module-to-SDK-list map plus one shared SDK-to-gemsets map, and loadState rebuilds the per-module
 * maps from those two. Because the shared map is keyed only by SDK, the saved state holds one
 * gemset list per SDK across all modules.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "RubySdkGemsetsSettings", storages = @Storage(value = "gemmanager.xml", roamingType = RoamingType.DISABLED))
public class RubySdkGemsetsSettings implements PersistentStateComponent<RubySdkGemsetsSettings.State> {

  private MultiMap<String, String> myDefaultProjectSdkGemsetsSettings = new MultiMap<>();
  private final Map<String, MultiMap<String, String>> myModuleSdkGemsetsSettings = new HashMap<>();

  public static RubySdkGemsetsSettings getInstance() {
    return ServiceManager.getService(RubySdkGemsetsSettings.class);
  }

  @NotNull
  public MultiMap<String, String> getOrCreateModuleSdkGemsetsMap(@NotNull Module module) {
    // The lookup is by module name. A missing entry yields a new empty map that is not stored
    // until putModuleSdkGemsetsMap is called.
    MultiMap<String, String> map = myModuleSdkGemsetsSettings.get(module.getName());
    return map == null ? new MultiMap<>() : map;
  }

  public void putModuleSdkGemsetsMap(@NotNull Module module, @NotNull MultiMap<String, String> value) {
    myModuleSdkGemsetsSettings.put(module.getName(), value);
  }

  @NotNull
  public MultiMap<String, String> getOrCreateDefaultProjectSdkGemsetsMap() {
    // This returns the live map, not a copy, and the configurables copy it before editing.
    return myDefaultProjectSdkGemsetsSettings;
  }

  public void setDefaultProjectSdkGemsetsMap(@NotNull MultiMap<String, String> map) {
    myDefaultProjectSdkGemsetsSettings = map;
  }

  @Nullable
  @Override
  public State getState() {
    HashMap<String, List<String>> sdkToGemsetsMap = new HashMap<>();
    HashMap<String, List<String>> moduleToSdksMap = new HashMap<>();
    // For example, module "app" with {"/r1": [g1, g2]} gives moduleSdks app -> ["/r1"] and adds
    // "/r1" -> [g1, g2] to sdkGemsets.
    for (Map.Entry<String, MultiMap<String, String>> entry : myModuleSdkGemsetsSettings.entrySet()) {
      MultiMap<String, String> sdkToGemsets = entry.getValue();
      moduleToSdksMap.put(entry.getKey(), Arrays.asList(ArrayUtilRt.toStringArray(sdkToGemsets.keySet())));
      getSdkToGemsetsState(sdkToGemsetsMap, sdkToGemsets);
    }

    HashMap<String, List<String>> defaultProjectSdkToGemsetsMap = new HashMap<>();
    getSdkToGemsetsState(defaultProjectSdkToGemsetsMap, myDefaultProjectSdkGemsetsSettings);
    return new State(moduleToSdksMap, sdkToGemsetsMap, defaultProjectSdkToGemsetsMap);
  }

  /**
   * This method fills its first argument; each SDK key replaces any list already stored for that
   * key.
   */
  protected void getSdkToGemsetsState(HashMap<String, List<String>> sdkToGemsetsMap, MultiMap<String, String> sdkToGemsets) {
    for (Map.Entry<String, Collection<String>> sdkGemsetsEntries : sdkToGemsets.entrySet()) {
      sdkToGemsetsMap.put(sdkGemsetsEntries.getKey(), Arrays.asList(ArrayUtilRt.toStringArray(sdkGemsetsEntries.getValue())));
    }
  }

  @Override
  public void loadState(@NotNull State state) {
    // The map is cleared so that modules absent from the loaded state do not keep stale entries.
    myModuleSdkGemsetsSettings.clear();
    for (Map.Entry<String, List<String>> entry : state.myModuleToSdkMap.entrySet()) {
      // Each module gets back the gemsets of its listed SDKs, looked up in the shared map.
      myModuleSdkGemsetsSettings.put(entry.getKey(), getSdkToGemsetsMap(entry.getValue(), state.mySdkToGemsetsMap));
    }

    // The default map's own key set is passed, so every saved default entry is restored.
    myDefaultProjectSdkGemsetsSettings = getSdkToGemsetsMap(state.myDefaultSdkToGemsetsMap.keySet(), state.myDefaultSdkToGemsetsMap);
  }

  @NotNull
  protected MultiMap<String, String> getSdkToGemsetsMap(Collection<String> sdks, HashMap<String, List<String>> sdkToGemsets) {
    MultiMap<String, String> sdkToGemsetsMap = new MultiMap<>();
    for (String sdk : sdks) {
      sdkToGemsetsMap.put(sdk, sdkToGemsets.get(sdk));
    }
    return sdkToGemsetsMap;
  }

  /**
   * Serialized form: three string-to-list maps under their XML tags. The no-argument constructor
   * starts all three empty.
   */
  public static class State {
    @Tag("moduleSdks")
    public HashMap<String, List<String>> myModuleToSdkMap;

    @Tag("sdkGemsets")
    public HashMap<String, List<String>> mySdkToGemsetsMap;

    @Tag("defaultProjectSdkGemsets")
    public HashMap<String, List<String>> myDefaultSdkToGemsetsMap;

    public State() {
      myModuleToSdkMap = new HashMap<>();
      mySdkToGemsetsMap = new HashMap<>();
      myDefaultSdkToGemsetsMap = new HashMap<>();
    }

    public State(@NotNull HashMap<String, List<String>> moduleToSdkMap,
                 @NotNull HashMap<String, List<String>> sdkToGemsetsMap,
                 @NotNull HashMap<String, List<String>> defaultSdkToGemsetsMap) {
      myModuleToSdkMap = moduleToSdkMap;
      mySdkToGemsetsMap = sdkToGemsetsMap;
      myDefaultSdkToGemsetsMap = defaultSdkToGemsetsMap;
    }
  }
}
