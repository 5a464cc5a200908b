// Stand-in for the host platform's com.intellij.lang.Language.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A language, known by its ID; every language registers itself when created. */
public abstract class Language implements UserDataHolder {
  private static final Map<String, Language> ourById = new LinkedHashMap<>();
  private static final Map<Class<?>, Language> ourByClass = new LinkedHashMap<>();

  /** The language that every other language is a kind of. */
  public static final Language ANY = new Language("") {
    @Override
    public String toString() {
      return "Language: ANY";
    }
  };

  private final Language myBaseLanguage;
  private final String myID;
  private final String[] myMimeTypes;
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();

  protected Language(String id) {
    this(id, new String[0]);
  }

  protected Language(String id, String... mimeTypes) {
    this(null, id, mimeTypes);
  }

  protected Language(Language baseLanguage, String id, String... mimeTypes) {
    myBaseLanguage = baseLanguage;
    myID = id;
    myMimeTypes = mimeTypes;
    synchronized (ourById) {
      // A second language with a non-empty ID already taken throws here, where the platform logs
      // an error and skips registering it; a second instance of an already registered class is
      // still registered by ID here.
      if (ourById.containsKey(id) && !id.isEmpty()) throw new IllegalStateException("Language with ID '" + id + "' is already registered");
      ourById.put(id, this);
      ourByClass.putIfAbsent(getClass(), this);
    }
  }

  public static Collection<Language> getRegisteredLanguages() {
    synchronized (ourById) {
      return new ArrayList<>(ourById.values());
    }
  }

  public static Language findLanguageByID(String id) {
    if (id == null) return null;
    synchronized (ourById) {
      return ourById.get(id);
    }
  }

  public static <T extends Language> T findInstance(Class<T> klass) {
    synchronized (ourById) {
      Language language = ourByClass.get(klass);
      if (language != null) return klass.cast(language);
    }
    try {
      // A language class keeps its instance in a static field: loading the class creates it.
      Class.forName(klass.getName(), true, klass.getClassLoader());
    }
    catch (ClassNotFoundException ignored) {
    }
    synchronized (ourById) {
      return klass.cast(ourByClass.get(klass));
    }
  }

  public String getID() {
    return myID;
  }

  public String getDisplayName() {
    return myID;
  }

  public Language getBaseLanguage() {
    return myBaseLanguage;
  }

  public boolean isCaseSensitive() {
    return false;
  }

  /** The registered file type of this language, as the host keeps them. */
  public LanguageFileType getAssociatedFileType() {
    for (FileType type : FileTypeManager.getInstance().getRegisteredFileTypes()) {
      if (type instanceof LanguageFileType languageType && languageType.getLanguage() == this) return languageType;
    }
    return null;
  }

  public final boolean is(Language another) {
    return this == another;
  }

  /** True for this language and every language built on it. */
  public final boolean isKindOf(Language another) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) {
      if (l.equals(another)) return true;
    }
    return another == ANY;
  }

  public final boolean isKindOf(String anotherLanguageId) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) {
      if (l.getID().equals(anotherLanguageId)) return true;
    }
    return false;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
