/*
 * Shows a Ruby SDK gems configurable as a module configuration editor, in place of the classpath
 * view of ClasspathEditor. createComponentImpl builds the configurable and stores it in a field.
 * isModified, apply, reset and disposeUIResources all delegate to that field, so
 * createComponentImpl must run before any of them.
 */
package org.jetbrains.plugins.ruby.ruby.module.ui.gems;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleConfigurationEditor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.roots.ui.configuration.ClasspathEditor;
import com.intellij.openapi.roots.ui.configuration.ModuleConfigurationState;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.ui.RubySdkGemsConfigurableBase;
import org.jetbrains.plugins.ruby.ruby.module.RubyPluginModuleSdkGemsConfigurable;

public class GemsEditor extends ClasspathEditor {

    /**
     * Null until createComponentImpl runs.
     */
    private RubySdkGemsConfigurableBase myRubyModuleSdkGemsConfigurable;

    protected GemsEditor(ModuleConfigurationState state) {
        super(state);
    }

    public JComponent createComponentImpl() {
        Module module = getModel().getModule();
        // The model is passed as a lambda, so the configurable reads the editor's current model on
        // each use. SDK choices made in the configurable are routed back through this editor's
        // setSdk.
        myRubyModuleSdkGemsConfigurable = new RubyPluginModuleSdkGemsConfigurable(
                module, () -> getModel(), sdk -> setSdk(sdk));
        // Ties the configurable's lifetime to this editor's disposal.
        registerDisposable(myRubyModuleSdkGemsConfigurable);
        return myRubyModuleSdkGemsConfigurable.createComponent();
    }

    /**
     * Left empty; changes are written only through apply.
     */
    @Override
    public void saveData() {
    }

    @Override
    public String getHelpTopic() {
        return null;
    }

    @Nls
    public String getDisplayName() {
        return RBundle.message("ruby.ide.sdk.configurable.name");
    }

    public boolean isModified() {
        return myRubyModuleSdkGemsConfigurable.isModified();
    }

    public void apply() throws ConfigurationException {
        myRubyModuleSdkGemsConfigurable.apply();
    }

    @Override
    public void disposeUIResources() {
        // The editor's own UI is released first, then the configurable's.
        super.disposeUIResources();
        myRubyModuleSdkGemsConfigurable.disposeUIResources();
    }

    public void reset() {
        myRubyModuleSdkGemsConfigurable.reset();
    }

    /**
     * Static factory that wraps the given configuration state in a new editor.
     */
    public static ModuleConfigurationEditor createModuleContentRootsEditor(ModuleConfigurationState state) {
        return new GemsEditor(state);
    }
}
