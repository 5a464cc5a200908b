/*
 * Exposes the Cucumber run-configuration and step-definition-file icons as constants, loaded
 * through IconManager when the class initializes.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class RubyCucumberIcons {
    /**
     * Paths are looked up relative to this class.
     */
    private static Icon load(String path) {
        return IconManager.getInstance().getIcon(path, RubyCucumberIcons.class);
    }

    public static final Icon RunConfiguration = load("/org/jetbrains/plugins/ruby/cucumber/runConfiguration.svg");
    public static final Icon Step_definition_file = load("/org/jetbrains/plugins/ruby/cucumber/step_definition_file.svg");
}
