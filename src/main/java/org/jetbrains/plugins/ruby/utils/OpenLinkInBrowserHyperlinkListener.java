/*
 * Swing hyperlink listener: activating a link opens its URL through the IDE browser utility. The
 * given component's cursor becomes a hand while the pointer is over a link and returns to the
 * default when it leaves.
 */
package org.jetbrains.plugins.ruby.utils;

import com.intellij.ide.BrowserUtil;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;

public class OpenLinkInBrowserHyperlinkListener implements HyperlinkListener {
    /**
     * The component whose cursor is changed; it is set once in the constructor and need not be the
     * event source.
     */
    private final Component myComponent;

    public OpenLinkInBrowserHyperlinkListener(@NotNull Component component) {
        myComponent = component;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        HyperlinkEvent.EventType eventType = e.getEventType();
        // Event types other than these three are ignored.
        if (eventType.equals(HyperlinkEvent.EventType.ACTIVATED)) {
            BrowserUtil.browse(e.getURL());
        } else if (eventType.equals(HyperlinkEvent.EventType.ENTERED)) {
            myComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (eventType.equals(HyperlinkEvent.EventType.EXITED)) {
            myComponent.setCursor(Cursor.getDefaultCursor());
        }
    }
}
