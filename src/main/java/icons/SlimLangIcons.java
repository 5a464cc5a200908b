package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/**
 * Icon holder for the Slim template language.
 */
public final class SlimLangIcons {
    private static Icon load(String path) {
        return IconManager.getInstance().getIcon(path, SlimLangIcons.class);
    }

    /**
     * Resolved against this class's resources when the class is first used.
     */
    public static final Icon Slim = load("/icons/slim/slim.svg");
}
