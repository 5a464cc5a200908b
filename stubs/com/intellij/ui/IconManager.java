// Stand-in for the host platform's com.intellij.ui.IconManager.
package com.intellij.ui;

import com.intellij.ui.icons.RowIcon;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The stand-in icon loader: every icon path gives a blank 16x16 icon that remembers its path; no art is drawn. */
public class IconManager {
  private static final IconManager ourInstance = new IconManager();

  private final Map<String, Icon> myIcons = new ConcurrentHashMap<>();

  public static IconManager getInstance() {
    return ourInstance;
  }

  /** The icon at a resource path next to the class; the same path gives the same icon. */
  public Icon getIcon(String path, Class<?> aClass) {
    String key = path.startsWith("/") || aClass == null ? path : aClass.getPackageName().replace('.', '/') + "/" + path;
    return myIcons.computeIfAbsent(key, BlankIcon::new);
  }

  public RowIcon createRowIcon(int iconCount) {
    return new RowIcon(iconCount);
  }

  public RowIcon createRowIcon(int iconCount, RowIcon.Alignment alignment) {
    return new RowIcon(iconCount, alignment);
  }

  public RowIcon createRowIcon(Icon... icons) {
    return new RowIcon(icons);
  }

  /** A blank icon of a fixed size. */
  static final class BlankIcon implements Icon {
    private final String myPath;
    private final int myWidth;
    private final int myHeight;

    BlankIcon(String path) {
      this(path, 16, 16);
    }

    BlankIcon(String path, int width, int height) {
      myPath = path;
      myWidth = width;
      myHeight = height;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return myWidth;
    }

    @Override
    public int getIconHeight() {
      return myHeight;
    }

    @Override
    public String toString() {
      return myPath;
    }
  }
}
