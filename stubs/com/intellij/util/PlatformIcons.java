// Stand-in for the host platform's com.intellij.util.PlatformIcons.
package com.intellij.util;

import javax.swing.Icon;

/** The host's common icons; the stand-in draws no art, so they are blank. */
public interface PlatformIcons {
  Icon LIBRARY_ICON = IconUtil.getEmptyIcon(false);
  Icon CLASS_ICON = IconUtil.getEmptyIcon(false);
  Icon PROPERTY_ICON = IconUtil.getEmptyIcon(false);
  Icon WARNING_INTRODUCTION_ICON = IconUtil.getEmptyIcon(false);
  Icon METHOD_ICON = IconUtil.getEmptyIcon(false);
  Icon FOLDER_ICON = IconUtil.getEmptyIcon(false);
}
