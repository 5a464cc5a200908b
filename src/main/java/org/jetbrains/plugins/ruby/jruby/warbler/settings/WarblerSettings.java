/*
 * Per-module persistent service that stores one setting, the Warbler trace mode. getState writes
 * the flag as a single string entry through SettingsExternalizer into an element named by getID.
 * loadState reads the entries back and takes the first one as the flag.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

/**
 * Handling of warble settings.
 */
@State(
        name = "Warbler"
)
public class WarblerSettings extends SettingsExternalizer implements PersistentStateComponent<Element> {

    /**
     * Defaults to true; it stays true when loadState finds no stored entries.
     */
    public Boolean myWarblerTraceMode = true;

    @NonNls
    private static final String WARBLER_SETTINGS_STORAGE_ID = "WARBLER_SETTINGS_STORAGE_ID";

    /**
     * @param module the IDEA project module
     * @return WarblerSettings associated with the module
     */
    public static WarblerSettings getInstance(Module module) {
        // Looks up the instance the platform registers for this module, so each module keeps its
        // own setting.
        return ModuleServiceManager.getService(module, WarblerSettings.class);
    }

    public Element getState() {
        List<String> settings = new ArrayList<String>();
        // The list position is the storage format: loadState reads the trace flag back from index
        // 0.
        settings.add(myWarblerTraceMode.toString());
        Element result = new Element(getID());
        SettingsExternalizer.getState(result, settings);
        return result;
    }

    public void loadState(@NotNull Element state) {
        List<String> settings = new ArrayList<String>();
        SettingsExternalizer.loadState(state, settings);
        if(settings.size() > 0){
            // Boolean.valueOf gives true only for the text "true" in any letter case; any other
            // stored text gives false.
            myWarblerTraceMode = Boolean.valueOf(settings.get(0));
        }
    }

    @NotNull
    public String getID() {
        return WARBLER_SETTINGS_STORAGE_ID;
    }
}
