/*
 * Mutable settings collected by the gem project wizard, extending the general Ruby project
 * settings. Apart from the validated bundler version, each value is stored exactly as set.
 * Defaults are minitest, no executable, no C extension, and the Coc and Mit flags turned on.
 */
package org.jetbrains.plugins.ruby.gem.application.wizard;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettings;

/**
 * Data holder for the Gem Project Wizard
 */
public class GemWizardSettingsHolder extends RubyProjectSettings {

    public enum TestType {
        MINITEST, RSPEC;

        @NotNull
        public String getOptionName() {
            // Lower-cases the constant name, so MINITEST gives "minitest" and RSPEC gives "rspec".
            return StringUtil.toLowerCase(toString());
        }

    }

    @Nullable
    private String myBundlerVersion;

    @NotNull
    private TestType myTestType = TestType.MINITEST;

    private boolean myCreateExecutable = false;

    private boolean myAddCoc = true;

    private boolean myAddMit = true;

    private boolean myCreateCExt = false;

    @Nullable
    public String getBundlerVersion() {
      return myBundlerVersion;
    }

    @NotNull
    public static GemWizardSettingsHolder createDefaultConf() {
      // Each call returns a fresh instance holding the field defaults, so wizard runs share no
      // state.
      return new GemWizardSettingsHolder();
    }

    public void setBundlerVersion(@Nullable final String bundlerVersion) {
      // matches tests the whole string, so only values beginning with a digit are kept. For
      // example, "2.3.1" is stored, while "v2", "" or null become null.
      myBundlerVersion = bundlerVersion != null && bundlerVersion.matches("\\d+.*") ? bundlerVersion : null;
    }

    @NotNull
    public TestType getTestType() {
      return myTestType;
    }

    public void setTestType(@NotNull final TestType testType) {
      myTestType = testType;
    }

    public boolean isCreateExecutable() {
      return myCreateExecutable;
    }

    public void setCreateExecutable(final boolean createExecutable) {
      myCreateExecutable = createExecutable;
    }

    public boolean isAddCoc() {
      return myAddCoc;
    }

    public void setAddCoc(final boolean addCoc) {
      myAddCoc = addCoc;
    }

    public boolean isAddMit() {
      return myAddMit;
    }

    public void setAddMit(final boolean addMit) {
      myAddMit = addMit;
    }

    public boolean isCreateCExt() {
      return myCreateCExt;
    }

    public void setCreateCExt(final boolean createCExt) {
      myCreateCExt = createCExt;
    }

}
