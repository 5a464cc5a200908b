/*
 * Holds the "bundle exec" flag of a Ruby run configuration. The flag is attached as copyable user
 * data and persisted as the XML attribute bundleExecEnabled. A configuration with no attached
 * settings reads as disabled.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.util.Key;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

public class BundleExecSettings {
    private static final Key<BundleExecSettings> BUNDLE_EXEC_SETTINGS = new Key<>("BundleExecSettings");
    public static final String BUNDLE_EXEC_ENABLED = "bundleExecEnabled";

    public boolean isBundleExecEnabled;

    @NotNull
    public static BundleExecSettings getFrom(@NotNull AbstractRubyRunConfiguration configuration) {
        final BundleExecSettings data = configuration.getCopyableUserData(BUNDLE_EXEC_SETTINGS);
        // Returns a fresh disabled instance when nothing is attached; that instance is not stored
        // back on the configuration.
        return (data != null) ? data : createSettings(false);
    }

    public static void putTo(AbstractRubyRunConfiguration configuration, final BundleExecSettings data) {
        configuration.putCopyableUserData(BUNDLE_EXEC_SETTINGS, data);
    }

    public static BundleExecSettings readExternal(final Element element) {
        // A missing attribute gives Boolean.valueOf(null), which is false, and only "true" in any
        // letter case yields true.
        return createSettings(Boolean.valueOf(element.getAttributeValue(BUNDLE_EXEC_ENABLED)));
    }

    public void writeExternal(final Element element) {
        element.setAttribute(BUNDLE_EXEC_ENABLED, String.valueOf(isBundleExecEnabled));
    }

    public static BundleExecSettings createSettings(boolean isBundleExecEnabled) {
        BundleExecSettings bundleExecSettings = new BundleExecSettings();
        bundleExecSettings.isBundleExecEnabled = isBundleExecEnabled;
        return bundleExecSettings;
    }
}
