/*
 * Provides the Rails channel icon and its gutter variant, both stored under /icons/rails/ and
 * loaded relative to this class through IconManager.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class RubyJavascriptDebuggerIcons {
    private static Icon load(String path) {
        return IconManager.getInstance().getIcon(path, RubyJavascriptDebuggerIcons.class);
    }

    public static final Icon Channel = load("/icons/rails/Channel.svg");
    public static final Icon ChannelGutter = load("/icons/rails/channelGutter.svg");
}
