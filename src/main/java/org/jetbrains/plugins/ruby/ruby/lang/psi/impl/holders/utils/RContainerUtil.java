package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.StubElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeWithScopeContext;

/**
 * Helpers over the structure of containers (files, classes, modules): the classes, modules and
 * methods that they define.
 */
public final class RContainerUtil {
  private RContainerUtil() {
  }

  /**
   * The structure elements (classes, modules, methods, structure calls) directly in the holder:
   * read from its stub when there is one, else found in its PSI without entering the structure
   * elements themselves.
   */
  @NotNull
  public static List<RPsiStructureElement> getStructureElements(@NotNull final PsiElement holder, @Nullable final StubElement<?> stub) {
    final List<RPsiStructureElement> result = new ArrayList<>();
    if (stub != null) {
      // Only direct child stubs are read. Nested structure elements belong to their own
      // containers, and children whose PSI is not a structure element are skipped.
      for (StubElement<?> child : stub.getChildrenStubs()) {
        final PsiElement psi = child.getPsi();
        if (psi instanceof RPsiStructureElement) {
          result.add((RPsiStructureElement)psi);
        }
      }
      return result;
    }
    collectStructureElements(holder, result);
    return result;
  }

  private static void collectStructureElements(@NotNull final PsiElement element, @NotNull final List<RPsiStructureElement> result) {
    // Depth first in source order. Descent stops at each structure element, so a method inside a
    // class is not listed for the file that holds the class.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof RPsiStructureElement) {
        result.add((RPsiStructureElement)child);
      }
      else {
        collectStructureElements(child, result);
      }
    }
  }

  @NotNull
  public static <T> List<T> selectElementsByType(@NotNull final List<? extends RPsiStructureElement> elements, @NotNull final Class<T> clazz) {
    // Keeps the input order and drops elements of other types.
    final List<T> result = new ArrayList<>();
    for (RPsiStructureElement element : elements) {
      if (clazz.isInstance(element)) {
        result.add(clazz.cast(element));
      }
    }
    return result;
  }

  @NotNull
  public static List<RClass> getTopLevelClasses(@NotNull final RContainer container) {
    return selectElementsByType(container.getStructureElements(), RClass.class);
  }

  @NotNull
  public static List<RModule> getTopLevelModules(@NotNull final RContainer container) {
    return selectElementsByType(container.getStructureElements(), RModule.class);
  }

  /**
   * The class of the given name directly in the container.
   */
  @Nullable
  public static RClass getClassByName(@NotNull final RContainer container, @NotNull final String name) {
    // Matches the short name only. When several classes in the container share it, the first in
    // order wins.
    for (RClass rClass : getTopLevelClasses(container)) {
      if (name.equals(rClass.getName())) {
        return rClass;
      }
    }
    return null;
  }

  /**
   * The module of the given name directly in the container.
   */
  @Nullable
  public static RModule getModuleByName(@NotNull final RContainer container, @NotNull final String name) {
    for (RModule module : getTopLevelModules(container)) {
      if (name.equals(module.getName())) {
        return module;
      }
    }
    return null;
  }

  /**
   * The method of the given name directly in the container.
   */
  @Nullable
  public static RMethod getMethodByName(@NotNull final RContainer container, @NotNull final String name) {
    for (RMethod method : selectElementsByType(container.getStructureElements(), RMethod.class)) {
      if (name.equals(method.getName())) {
        return method;
      }
    }
    return null;
  }

  /**
   * The class of the given name anywhere in the container's classes and modules; a qualified name
   * (A::B) is matched against the class's full name.
   */
  @Nullable
  public static RClass findClassByName(@NotNull final RContainer container, @NotNull final String name) {
    for (RPsiStructureElement element : container.getStructureElements()) {
      if (element instanceof RClass) {
        final RClass rClass = (RClass)element;
        // Either the short name or the full name with nesting matches, e.g. B or Outer::A::B for
        // class A::B inside module Outer.
        if (name.equals(rClass.getName()) || name.equals(rClass.getFQNWithNesting().getFullPath())) {
          return rClass;
        }
      }
      // Classes and modules are searched into after the element itself is tested, so an outer
      // class matches before its nested ones. Methods are never entered.
      if (element instanceof RClass || element instanceof RModule) {
        final RClass nested = findClassByName((RContainer)element, name);
        if (nested != null) {
          return nested;
        }
      }
    }
    return null;
  }

  /**
   * The full names of all modules in the file, nested ones included, in order.
   */
  @NotNull
  public static List<String> getAllModulesNames(@NotNull final RFile file) {
    final List<String> result = new ArrayList<>();
    collectModuleNames(file, result);
    return result;
  }

  private static void collectModuleNames(@NotNull final RContainer container, @NotNull final List<String> result) {
    for (RPsiStructureElement element : container.getStructureElements()) {
      if (element instanceof RModule) {
        // A module is added before its nested modules, giving outer-first order.
        result.add(((RModule)element).getFQNWithNesting().getFullPath());
      }
      // Classes are entered too, so modules defined inside classes are also listed.
      if (element instanceof RClass || element instanceof RModule) {
        collectModuleNames((RContainer)element, result);
      }
    }
  }

  /**
   * The first class of the file, looking into modules depth first.
   */
  @Nullable
  public static RClass getFirstClassInFile(@Nullable final PsiFile file) {
    // A null file or a non-Ruby file gives null.
    return file instanceof RFile ? findFirst((RContainer)file, RClass.class) : null;
  }

  /**
   * The first module of the file, looking into classes and modules depth first.
   */
  @Nullable
  public static RModule getFirstModuleInFile(@Nullable final PsiFile file) {
    return file instanceof RFile ? findFirst((RContainer)file, RModule.class) : null;
  }

  @Nullable
  private static <T extends RContainer> T findFirst(@NotNull final RContainer container, @NotNull final Class<T> clazz) {
    for (RPsiStructureElement element : container.getStructureElements()) {
      // Tested before descending, so an outer match wins over a nested one. Only classes and
      // modules are entered, never methods.
      if (clazz.isInstance(element)) {
        return clazz.cast(element);
      }
      if (element instanceof RClass || element instanceof RModule) {
        final T nested = findFirst((RContainer)element, clazz);
        if (nested != null) {
          return nested;
        }
      }
    }
    return null;
  }

  /**
   * True if the block runs in another context than the one it is written in (class_eval,
   * Class.new do ... end, describe ... do ... end): its call type gives the context.
   */
  public static boolean isContextChangingBlockCall(@NotNull final RBlockCall blockCall) {
    // A null call type gives false, since instanceof is false for null.
    return blockCall.getCallType() instanceof RubyCallTypeWithScopeContext;
  }
}
