/*
 * Reads YAML files found under the built-in script folders and registers what they describe with
 * the RubyDynamicExtensionsManager: dynamic members, implicit method return types, block variable
 * types and class types. Construction walks the folders and passes each parsed map to loadFromMap,
 * which hands the same map to one loader per top-level section. The method-type and member loaders
 * recurse through nested maps, joining keys with "::" into a class path. They treat keys
 * containing a space as gem or Rails version conditions rather than as path parts. Unsupported
 * values are reported through the logger and skipped.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Processor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsTypeUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.OrSymbolTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;

public final class YamlDynamicExtensionsLoader {
  private static final Logger LOG = Logger.getInstance(YamlDynamicExtensionsLoader.class);

  /**
   * Set at the end of init so that a repeated call does nothing.
   */
  private boolean myInitialized;

  private final RubyDynamicExtensionsManager myManager;

  public YamlDynamicExtensionsLoader() {
    // The manager must be assigned before init runs, because every loader registers into it.
    myManager = RubyDynamicExtensionsManager.getInstance();
    init();
  }

  private void init() {
    if (myInitialized) {
      return;
    }
    // Missing folders and plain files in the folder list are skipped. Each .yaml or .yml file at
    // any depth is parsed and loaded, and the processor returns true so the walk never stops
    // early.
    for (String s : RubyUtil.getBuiltinScriptFolders()) {
      File rootFile = new File(s);
      if (rootFile.exists() && rootFile.isDirectory()) {
        FileUtil.processFilesRecursively(rootFile, new Processor<File>() {
          @Override
          public boolean process(File file) {
            if (!file.isDirectory()) {
              String path = file.getPath();
              if (path.endsWith(".yaml") || path.endsWith(".yml")) {
                load(file);
              }
            }
            return true;
          }
        });
      }
    }
    myInitialized = true;
  }


  /**
   * Returns the instance held by the service container, so the folder scan runs when the container
   * constructs it.
   */
  public static YamlDynamicExtensionsLoader getInstance() {
    return ServiceManager.getService(YamlDynamicExtensionsLoader.class);
  }


  private void load(File file) {
    // A file that fails to read, or parses to null, adds nothing.
    Map map = loadYaml(file);
    if (map == null) return;
    loadFromMap(map);
  }

  /**
   * Each section loader reads only its own top-level key, so a file may hold any subset of the
   * sections.
   */
  private void loadFromMap(Object /*Map*/ map) {
    loadDynamicMembers(map);
    loadMethodReturnTypes(map);
    loadBlockVariableTypes(map);
    loadClassTypes(map);
  }

  /**
   * Each class_types entry maps a class name to ":recursive", ":empty" or a type name. Any
   * non-string value is logged as an error and its entry skipped, and a missing or non-map section
   * is ignored.
   */
  private void loadClassTypes(Object map) {
    Object types = get(map, "class_types");
    if (types instanceof Map) {
      final Map typeMap = (Map)types;
      for (Object key : typeMap.keySet()) {
        final Object value = typeMap.get(key);
        if (value instanceof String) {
          final String stringValue = value.toString();
          final String stringKey = key.toString();
          if (stringValue.equals(":recursive")) {
            myManager.addRecursiveDynamicClassType(stringKey);
          }
          else if (stringValue.equals(":empty")) {
            myManager.addDynamicClassType(stringKey);
          }
          else {
            myManager.addDynamicClassType(stringKey, RTypeUtil.createTypeByNameComputable(stringValue));
          }
        }
        else {
          LOG.error("unsupported dynamic class type: " + value.getClass());
        }
      }
    }
  }

  /**
   * Each block_variable_types entry is passed to the manager as two strings. Non-string values are
   * logged and skipped, and a missing or non-map section is ignored.
   */
  private void loadBlockVariableTypes(Object map) {
    Object types = get(map, "block_variable_types");
    if (types instanceof Map) {
      final Map typeMap = (Map)types;
      for (Object key : typeMap.keySet()) {
        final Object value = typeMap.get(key);
        if (value instanceof String) {
          myManager.addBlockVariableType(key.toString(), value.toString());
        }
        else {
          LOG.error("unsupported block variable type: " + value.getClass());
        }
      }
    }
  }

  private void loadMethodReturnTypes(Object map) {
    Object types = get(map, "method_types");
    if (types == null) return;
    loadMethodReturnTypesRec(types, "");
  }

  /**
   * Walks the method_types tree and extends the prefix with "::" at each map level until it
   * reaches a leaf. A string leaf gives one type, ":same_as_receiver" gives the receiver's type,
   * and a list gives an or-type. For example {Array: {first: Object}} reaches the leaf with the
   * prefix "Array::first" and registers Object for "Array.first".
   */
  private void loadMethodReturnTypesRec(Object types, String prefix) {
    if (types instanceof String) {
      final String type = types.toString();
      if (type.equals(":same_as_receiver")) {
        myManager.addImplicitMethodReturnComputableType(toMethodName(prefix), RTypeUtil.createReceiverTypeComputable());
      }
      else {
        myManager.addImplicitMethodReturnComputableType(toMethodName(prefix), RTypeUtil.createTypeByNameComputable(type));
      }
    }
    else if (types instanceof List) {
      loadOrType((List)types, prefix);
    }
    else if (types instanceof Map) {
      // A map with any space-containing key is read as Rails version variants for this one method,
      // not as deeper path levels.
      if (hasGemDependentNodes(types)) {
        final RailsTypeUtil.RailsVersionDependentTypeComputable computable = loadRailsVersionTypes((Map)types);
        myManager.addImplicitMethodReturnComputableType(toMethodName(prefix), computable);
      }
      else {
        for (Object key : ((Map)types).keySet()) {
          String keyString = key.toString();
          Object value = get(types, keyString);
          // A "variants" key gives an or-type for the current path instead of
          // descending further.
          if ("variants".equals(keyString)) {
            loadOrType((List) value, prefix);
          }
          else {
            loadMethodReturnTypesRec(value, prefix + (prefix.length() > 0 ? "::" : "") + keyString);
          }
        }
      }
    }
    else {
      LOG.error("unsupported method return type: " + types.getClass());
    }
  }

  /**
   * Turns the last "::" into a dot, so "ActiveRecord::Base::find" becomes
   * "ActiveRecord::Base.find", and the part before it stays a class path.
   */
  private static String toMethodName(String prefix) {
    int index = prefix.lastIndexOf("::");
    return StringUtil.replaceSubstring(prefix, new TextRange(index, index + 2), ".");
  }

  /**
   * Reads the five Rails version keys and fills each gap from a neighbour: rails 2.2 falls back to
   * 2.3, and each later version falls back to the one before it. For example, with only "rails
   * 2.2": A and "rails 3.1": B, the versions 2.2 through 4.2 get A, A, A, B, B. If none of the
   * keys is present, all five stay null.
   */
  private static RailsTypeUtil.RailsVersionDependentTypeComputable loadRailsVersionTypes(Map types) {
    Object o = get(types, "rails 2.2");
    String rails22Type = o != null ? o.toString() : null;
    o = get(types, "rails 2.3");
    String rails23Type = o != null ? o.toString() : null;
    o = get(types, "rails 3.0");
    String rails30Type = o != null ? o.toString() : null;
    o = get(types, "rails 3.1");
    String rails31Type = o != null ? o.toString() : null;
    o = get(types, "rails 4.2");
    String rails42Type = o != null ? o.toString() : null;
    rails22Type = rails22Type != null ? rails22Type : rails23Type;
    rails23Type = rails23Type != null ? rails23Type : rails22Type;
    rails30Type = rails30Type != null ? rails30Type : rails23Type;
    rails31Type = rails31Type != null ? rails31Type : rails30Type;
    rails42Type = rails42Type != null ? rails42Type : rails31Type;
    return new RailsTypeUtil.RailsVersionDependentTypeComputable(rails22Type, rails23Type, rails30Type, rails31Type, rails42Type);
  }

  /**
   * Folds the type names left to right into nested or-types, so [A, B, C] becomes Or(Or(A, B), C).
   * The first element is removed from the list passed in, so the list must hold at least one
   * element and is changed by the call.
   */
  private void loadOrType(List types, String prefix) {
    Object first = types.remove(0);
    RSymbolBasedTypeComputable prev = RTypeUtil.createTypeByNameComputable(first.toString());
    for (Object type : types) {
      RSymbolBasedTypeComputable  current = RTypeUtil.createTypeByNameComputable(type.toString());
      prev = new OrSymbolTypeComputable(prev, current);
    }
    myManager.addImplicitMethodReturnComputableType(toMethodName(prefix), prev);
  }

  private void loadDynamicMembers(Object map) {
    Object members = get(map, "dynamic_members");
    if (members == null) return;
    loadDynamicMembersRec(members, "", null);
  }

  /**
   * A map holding none of the five section keys is a grouping level. If any of its keys contains a
   * space, every key is read as a gem dependency and its value is loaded under the same prefix;
   * otherwise each key extends the prefix with "::". Once any section key is present, all sections
   * are registered for the current prefix and dependency. Non-map nodes are ignored.
   */
  private void loadDynamicMembersRec(Object types, String prefix, @Nullable GemDependency dependency) {
    if (types instanceof Map) {
      Object instanceMethods = get(types, "instance_methods");
      Object classMethods = get(types, "class_methods");
      Object attrReaders = get(types, "attr_reader");
      Object attrWriters = get(types, "attr_writer");
      Object classes = get(types, "classes");
      if (instanceMethods == null && classMethods == null && attrReaders == null && attrWriters == null && classes == null) {
        if (hasGemDependentNodes(types)) {
          for (Object key : ((Map)types).keySet()) {
            String keyString = key.toString();
            loadDynamicMembersRec(get(types, keyString), prefix, loadGemDependency(key));
          }
        }
        else {
          for (Object key : ((Map)types).keySet()) {
            String keyString = key.toString();
            loadDynamicMembersRec(get(types, keyString), prefix + (prefix.length() > 0 ? "::" : "") + keyString, dependency);
          }
        }
      } else {
        loadMethods(prefix, instanceMethods, Type.INSTANCE_METHOD, dependency);
        // Class methods are registered on the class's singleton path, not on the class prefix
        // itself.
        loadMethods(prefix + "::" + "$$SINGLETON$$", classMethods, Type.CLASS_METHOD, dependency);
        loadMethods(prefix, attrReaders, Type.FIELD_READER, dependency);
        loadMethods(prefix, attrWriters, Type.FIELD_WRITER, dependency);
        loadMethods(prefix, classes, Type.CLASS, dependency);
      }
    }
  }

  @Nullable
  private static GemDependency loadGemDependency(Object key) {
    // Splits a key such as "rails 2.2" at the first run of whitespace into a gem name and its
    // options text.
    String[] nameAndOptions = key.toString().split("\\s+", 2);
    return GemDependency.create(nameAndOptions[0], nameAndOptions[1]);
  }

  /**
   * Accepts three shapes. A comma-separated string such as "a, b,c" gives the methods a, b and c
   * with no target. A map with both a methods key and a target key gives that list with one shared
   * target. Any other map is read as method name to target. Other values, including null, register
   * nothing.
   */
  private void loadMethods(String prefix, Object methods, Type type, GemDependency dependency) {
    if (methods instanceof String) {
      String[] methodNames = methods.toString().split(",\\s*");
      myManager.registerDynamicMethods(prefix, type, null, dependency, methodNames);
    } else if (methods instanceof Map) {
      Object methodList = get(methods, "methods");
      Object targetNode = get(methods, "target");
      if (methodList != null && targetNode != null) {
        String[] methodNames = methodList.toString().split(",\\s*");
        myManager.registerDynamicMethods(prefix, type, loadTarget(targetNode), dependency, methodNames);
      } else {
        for (Object key : ((Map)methods).keySet()) {
          String keyString = key.toString();
          myManager.registerDynamicMethods(prefix, type, loadTarget(get(methods, keyString)), dependency, keyString);
        }
      }
    }
  }

  /**
   * Only a string target is supported; anything else is logged and null is returned.
   */
  private static ResolveTargetDescriptor loadTarget(Object node) {
    if (node instanceof String) {
      return new ResolveTargetDescriptor(node.toString());
    }
    LOG.error("target is not supported " + node);
    return null;
  }

  /**
   * True when at least one string key contains a space, which the loaders treat as a gem or
   * version condition.
   */
  private static boolean hasGemDependentNodes(Object types) {
    if (types instanceof Map) {
      for (Object key : ((Map)types).keySet()) {
        if (key instanceof String && key.toString().contains(" ")) return true;
      }
    }
    return false;
  }

  /**
   * The stream is closed in finally whether or not parsing succeeds. A read failure is logged and
   * yields null, which load treats as nothing to add.
   */
  private static Map loadYaml(File file) {
    try {
      final InputStream stream = new FileInputStream(file);
      try {
        return RubyUtil.loadYaml(stream);
      }
      finally {
        stream.close();
      }
    }
    catch (IOException e) {
      LOG.error(e);
      return null;
    }
  }

  @TestOnly
  public void loadForTests(String text) {
    Map map = null;
    try {
      final InputStream stream = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
      try {
        map = RubyUtil.loadYaml(stream);
      }
      finally {
        stream.close();
      }
    }
    catch (IOException e) {
      LOG.error(e);
    }
    if (map == null) return;
    loadFromMap(map);
  }

  /**
   * Returns null for any non-map node, so a lookup on a string or a list never throws.
   */
  @Nullable
  private static Object get(Object map, String key) {
    return map instanceof Map ? ((Map) map).get(key) : null;
  }
}
