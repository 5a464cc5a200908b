/*
 * Turns FQNs, symbols and PSI elements into display strings and icons. The name methods all build
 * on getHumanizedFQN: the context variant strips the context's rendered prefix,
 * getPresentableSymbolName falls back to the symbol's plain name, and getContainerNameWithLocation
 * appends getLocation's path. Method, class and module icons get a gray visibility sign layered to
 * their right. The class holds no state and all its members are static.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.TextIcon;

import java.awt.Color;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Names, locations and icons of classes, modules, methods and symbols as people see them.
 */
public final class RContainerPresentationUtil {
  @NonNls private static final String SELF = "self";
  @NonNls private static final String SEPARATOR = "::";

  private RContainerPresentationUtil() {
  }

  /**
   * True only when the whole path is exactly "self"; a null FQN gives false.
   */
  public static boolean isSelf(@Nullable FQN fqn) {
    return fqn != null && SELF.equals(fqn.getFullPath());
  }

  /**
   * A::B::C; the singleton class of A shows as "class << A", and a method of it as A.name.
   */
  @NotNull
  public static String getHumanizedFQN(@NotNull FQN fqn) {
    List<String> parts = fqn.asList();
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < parts.size(); i++) {
      String part = parts.get(i);
      // A singleton-class marker is never printed itself. As the last part it prefixes the whole
      // name with "class << ". Otherwise it joins the next part with a dot and skips that part.
      // Example: parts A, marker, foo give "A.foo"; parts A, marker give "class << A".
      if (RObjectClass.SINGLETON_CLASS_NAME.equals(part)) {
        if (i == parts.size() - 1) {
          builder.insert(0, "class << ");
        }
        else {
          builder.append('.').append(parts.get(++i));
        }
        continue;
      }
      if (builder.length() > 0) builder.append(SEPARATOR);
      builder.append(part);
    }
    // An FQN with no parts leaves the builder empty, so the raw full path is returned instead.
    return builder.length() > 0 ? builder.toString() : fqn.getFullPath();
  }

  /**
   * The name as seen from the context symbol: its FQN without the context's leading part.
   */
  @NotNull
  public static String getHumanizedFQN(@NotNull FQN fqn, @Nullable Symbol context, @Nullable PsiElement element) {
    String name = getHumanizedFQN(fqn);
    if (context != null) {
      // The trailing separator makes the match stop at a part boundary. Context A turns "A::B"
      // into "B", but leaves "AB::C" and "A" itself whole.
      String prefix = getHumanizedFQN(context.getFQNWithNesting()) + SEPARATOR;
      if (name.startsWith(prefix)) return name.substring(prefix.length());
    }
    return name;
  }

  @NotNull
  public static String getPresentableSymbolName(@Nullable Symbol symbol, @Nullable PsiElement positionElement) {
    if (symbol == null) return "";
    FQN fqn = symbol.getFQNWithNesting();
    // An INVALID FQN, or one that renders empty, falls back to the symbol's own name, which
    // String.valueOf prints as "null" when it is null.
    String name = fqn == FQN.INVALID ? null : getHumanizedFQN(fqn);
    return name != null && !name.isEmpty() ? name : String.valueOf(symbol.getName());
  }

  /**
   * Where the element is: its file, relative to the project's directory when it is inside it.
   */
  @NotNull
  public static String getLocation(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return "";
    // The original file's virtual file is used because a copy of a PSI file may have none. With no
    // virtual file, only the file name is shown.
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    if (virtualFile == null) return file.getName();
    Project project = element.getProject();
    VirtualFile baseDir = project.getBaseDir();
    // A file outside the project directory, or a project with no base directory, shows its full
    // presentable path instead.
    String relative = baseDir != null ? VfsUtilCore.getRelativePath(virtualFile, baseDir) : null;
    return relative != null ? relative : virtualFile.getPresentableUrl();
  }

  /**
   * The container's qualified name, with its location in parentheses when asked.
   */
  @NotNull
  public static String getContainerNameWithLocation(@Nullable PsiElement container, boolean withLocation) {
    if (container == null) return "";
    String name;
    // The name comes from the most specific kind that applies: file name, humanized FQN, PSI name,
    // or the raw element text as a last resort.
    if (container instanceof PsiFile) {
      name = ((PsiFile)container).getName();
    }
    else if (container instanceof RElementWithFQN) {
      name = getHumanizedFQN(((RElementWithFQN)container).getFQNWithNesting());
    }
    else if (container instanceof PsiNamedElement) {
      name = String.valueOf(((PsiNamedElement)container).getName());
    }
    else {
      name = container.getText();
    }
    // Files never get the location suffix. Other containers read like "Foo::Bar (lib/bar.rb)" when
    // withLocation is set.
    return withLocation && !(container instanceof PsiFile) ? name + " (" + getLocation(container) + ")" : name;
  }

  /**
   * The container's icon with a sign of its visibility.
   */
  @NotNull
  public static Icon getIconWithModifiers(@NotNull RContainer container) {
    // Methods show their own visibility, and classes and modules always show public. Any other
    // container gets the plain icon for a null method, with no sign.
    if (container instanceof RMethod) {
      return createIconWithAccessSign(RMethodPresentationUtil.getIcon((RMethod)container), ((RMethod)container).getVisibility());
    }
    if (container instanceof RClass) {
      return createIconWithAccessSign(RClassPresentationUtil.getIcon((RClass)container), Visibility.PUBLIC);
    }
    if (container instanceof RModule) {
      return createIconWithAccessSign(RModulePresentationUtil.getIcon(), Visibility.PUBLIC);
    }
    return RMethodPresentationUtil.getIcon(null);
  }

  /**
   * The icon followed by a sign of the visibility: + public, # protected, - private.
   */
  @NotNull
  public static Icon createIconWithAccessSign(@NotNull Icon icon, @Nullable Visibility visibility) {
    // Only PRIVATE and PROTECTED get their own signs; public, null and any other value get "+".
    String sign = visibility == Visibility.PRIVATE ? "-" : visibility == Visibility.PROTECTED ? "#" : "+";
    LayeredIcon result = new LayeredIcon(2);
    result.setIcon(icon, 0);
    // The sign goes in the second layer, shifted right by the base icon's width so it sits beside
    // the icon and does not cover it.
    result.setIcon(new TextIcon(sign, Color.GRAY, null, 0), 1, icon.getIconWidth(), 0);
    return result;
  }
}
