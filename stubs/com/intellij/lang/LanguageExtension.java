// Stand-in for the host platform's com.intellij.lang.LanguageExtension.
package com.intellij.lang;

import com.intellij.openapi.extensions.ExtensionPointName;
import standin.Host;
import standin.PluginXml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Extensions registered per language ("language" attribute) under an extension point of the descriptor. */
public class LanguageExtension<T> {
  private final String myName;
  private final T myDefault;
  private final Map<String, T> myExplicit = new ConcurrentHashMap<>();
  private final Map<String, List<T>> myRegistered = new ConcurrentHashMap<>();
  private volatile Host myHost;

  public LanguageExtension(String epName) {
    this(epName, null);
  }

  public LanguageExtension(String epName, T defaultImplementation) {
    myName = epName;
    myDefault = defaultImplementation;
  }

  public LanguageExtension(ExtensionPointName<?> epName) {
    this(epName.getName(), null);
  }

  public String getName() {
    return myName;
  }

  /** The first extension for the language or, failing that, for the language it is built on. */
  public T forLanguage(Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      List<T> found = forKey(l);
      if (!found.isEmpty()) return found.get(0);
    }
    return myDefault;
  }

  /** All extensions registered for exactly this language (and those registered for any language). */
  @SuppressWarnings("unchecked")
  public List<T> forKey(Language language) {
    List<T> result = new ArrayList<>();
    T explicit = myExplicit.get(language.getID());
    if (explicit != null) result.add(explicit);
    if (!hasHost()) return result;
    if (myHost != Host.get()) {
      myRegistered.clear();
      myHost = Host.get();
    }
    result.addAll(myRegistered.computeIfAbsent(language.getID(), id -> {
      List<T> registered = new ArrayList<>();
      for (PluginXml.Entry entry : Host.get().entries(myName)) {
        String key = entry.get("language");
        if (id.equals(key) || (id.isEmpty() && key == null)) {
          registered.add((T)Host.get().instance(entry));
        }
      }
      return registered;
    }));
    return result;
  }

  /** All extensions for the language and the languages it is built on, the closest first. */
  public List<T> allForLanguage(Language language) {
    List<T> result = new ArrayList<>();
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      result.addAll(forKey(l));
    }
    if (language != Language.ANY) result.addAll(forKey(Language.ANY));
    return result;
  }

  public void addExplicitExtension(Language language, T extension) {
    // Here a second explicit extension for the same language replaces the first. The platform
    // keeps them all.
    myExplicit.put(language.getID(), extension);
  }

  static boolean hasHost() {
    try {
      Host.get();
      return true;
    }
    catch (IllegalStateException e) {
      return false;
    }
  }
}
