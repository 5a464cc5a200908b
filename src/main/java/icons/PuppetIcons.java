package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/**
 * Icon holder for Puppet and its EPP templates.
 */
public final class PuppetIcons {
    private static Icon load(String path) {
        return IconManager.getInstance().getIcon(path, PuppetIcons.class);
    }

    /**
     * Resolved against this class's resources when the class is first used.
     */
    public static final Icon PuppetLogo = load("/icons/puppet/puppetLogo.svg");
}
