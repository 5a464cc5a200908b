// Stand-in for the host platform's com.intellij.openapi.util.registry.Registry.
package com.intellij.openapi.util.registry;

/** Tuning keys; a key's value comes from a system property of the same name, else the given default. */
public class Registry {
  private final String myKey;

  private Registry(String key) {
    myKey = key;
  }

  public static Registry get(String key) {
    return new Registry(key);
  }

  /**
   * A key with no system property gives false here; the platform's Registry throws
   * MissingResourceException for a key it does not know.
   */
  public static boolean is(String key) {
    return is(key, false);
  }

  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public static int intValue(String key) {
    return intValue(key, 0);
  }

  public static int intValue(String key, int defaultValue) {
    String value = System.getProperty(key);
    try {
      return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static String stringValue(String key) {
    return System.getProperty(key, "");
  }

  public String asString() {
    return stringValue(myKey);
  }

  public void setValue(boolean value) {
    System.setProperty(myKey, String.valueOf(value));
  }

  public void setValue(String value) {
    System.setProperty(myKey, value);
  }

  public String getKey() {
    return myKey;
  }
}
