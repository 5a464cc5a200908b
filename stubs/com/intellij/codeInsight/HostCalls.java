// Stand-in for the host platform: calls members of other stand-in classes (documents, editors, PSI) by name.
package com.intellij.codeInsight;

import java.lang.reflect.Method;

/**
 * The code-insight stand-ins reach documents, editors and PSI through their public methods by name,
 * so that they build before those classes have their members.
 */
public final class HostCalls {
  private HostCalls() {
  }

  public static Object call(Object target, String name, Object... args) {
    if (target == null) return null;
    for (Method method : target.getClass().getMethods()) {
      if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
      Class<?>[] types = method.getParameterTypes();
      boolean fits = true;
      for (int i = 0; i < args.length && fits; i++) {
        fits = args[i] == null ? !types[i].isPrimitive() : box(types[i]).isInstance(args[i]);
      }
      if (!fits) continue;
      try {
        return method.invoke(target, args);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot call " + name + " on " + target.getClass().getName(), e);
      }
    }
    throw new IllegalStateException("No method " + name + "/" + args.length + " on " + target.getClass().getName());
  }

  /** Calls a static method of a class named by its full name. */
  public static Object callStatic(String className, String name, Object... args) {
    Class<?> type;
    try {
      type = Class.forName(className, false, HostCalls.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("No class " + className, e);
    }
    for (Method method : type.getMethods()) {
      if (!method.getName().equals(name) || method.getParameterCount() != args.length
          || !java.lang.reflect.Modifier.isStatic(method.getModifiers())) continue;
      Class<?>[] types = method.getParameterTypes();
      boolean fits = true;
      for (int i = 0; i < args.length && fits; i++) {
        fits = args[i] == null ? !types[i].isPrimitive() : box(types[i]).isInstance(args[i]);
      }
      if (!fits) continue;
      try {
        return method.invoke(null, args);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot call " + className + "." + name, e);
      }
    }
    throw new IllegalStateException("No static method " + name + "/" + args.length + " on " + className);
  }

  /** Creates an object through the public constructor that fits the arguments. */
  public static <T> T create(Class<T> type, Object... args) {
    for (java.lang.reflect.Constructor<?> constructor : type.getConstructors()) {
      if (constructor.getParameterCount() != args.length) continue;
      Class<?>[] types = constructor.getParameterTypes();
      boolean fits = true;
      for (int i = 0; i < args.length && fits; i++) {
        fits = args[i] == null ? !types[i].isPrimitive() : box(types[i]).isInstance(args[i]);
      }
      if (!fits) continue;
      try {
        return type.cast(constructor.newInstance(args));
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + type.getName(), e);
      }
    }
    throw new IllegalStateException("No constructor/" + args.length + " on " + type.getName());
  }

  /** The PSI file of the document that an editor shows. */
  public static Object psiFile(Object editor) {
    Object project = call(editor, "getProject");
    Object manager = callStatic("com.intellij.psi.PsiDocumentManager", "getInstance", project);
    return call(manager, "getPsiFile", document(editor));
  }

  private static Class<?> box(Class<?> type) {
    if (!type.isPrimitive()) return type;
    if (type == int.class) return Integer.class;
    if (type == boolean.class) return Boolean.class;
    if (type == char.class) return Character.class;
    if (type == long.class) return Long.class;
    return type;
  }

  public static String text(Object document) {
    Object text = call(document, "getText");
    return text == null ? "" : text.toString();
  }

  public static void insert(Object document, int offset, String text) {
    call(document, "insertString", offset, text);
  }

  public static void replace(Object document, int start, int end, String text) {
    call(document, "replaceString", start, end, text);
  }

  public static void delete(Object document, int start, int end) {
    call(document, "deleteString", start, end);
  }

  public static int caretOffset(Object editor) {
    return (Integer)call(call(editor, "getCaretModel"), "getOffset");
  }

  public static void moveCaret(Object editor, int offset) {
    call(call(editor, "getCaretModel"), "moveToOffset", offset);
  }

  public static Object document(Object editor) {
    return call(editor, "getDocument");
  }
}
