/*
 * Holds one constant, the JRuby Cucumber run-configuration icon, loaded through IconManager with
 * its path looked up relative to this class.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class RubyPluginCucumberIcons {
    private static Icon load(String path) {
        return IconManager.getInstance().getIcon(path, RubyPluginCucumberIcons.class);
    }

    public static final Icon JrubyRunConfiguration = load("/org/jetbrains/plugins/ruby/cucumber/jrubyRunConfiguration.svg");
}
