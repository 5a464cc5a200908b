// Stand-in for the host platform's com.intellij.util.xmlb.XmlSerializer.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XMap;
import org.jdom.Element;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Writes a bean's fields to a JDOM element and reads them back. A field is written when it is public and not
 * static, final or transient, or when it has @Tag, @Attribute or @OptionTag. Simple values go to
 * {@code <option name="field" value="..."/>} (or to an attribute, or a tag of their own); collections to a
 * {@code <list>}; maps to a {@code <map>} of {@code <entry key value>}; other beans to an element named after their class.
 */
public class XmlSerializer {
  public static Element serialize(Object bean) {
    Element element = new Element(tagName(bean.getClass()));
    serializeInto(bean, element);
    return element;
  }

  public static void serializeInto(Object bean, Element element) {
    for (Field field : fields(bean.getClass())) {
      Object value;
      try {
        value = field.get(bean);
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
      if (value == null) continue;
      Attribute attribute = field.getAnnotation(Attribute.class);
      if (attribute != null) {
        element.setAttribute(name(attribute.value(), field), toText(value));
        continue;
      }
      Tag tag = field.getAnnotation(Tag.class);
      if (tag != null) {
        Element child = new Element(name(tag.value(), field));
        if (isSimple(value.getClass())) child.setText(toText(value));
        else child.addContent(valueElement(value, field.getAnnotation(XMap.class)));
        element.addContent(child);
        continue;
      }
      OptionTag optionTag = field.getAnnotation(OptionTag.class);
      Element option = new Element("option").setAttribute("name", name(optionTag == null ? "" : optionTag.value(), field));
      if (isSimple(value.getClass())) option.setAttribute("value", toText(value));
      else option.addContent(valueElement(value, field.getAnnotation(XMap.class)));
      element.addContent(option);
    }
  }

  public static void serializeObjectInto(Object bean, Element element) {
    serializeInto(bean, element);
  }

  public static <T> T deserialize(Element element, Class<T> type) {
    T bean = newInstance(type);
    deserializeInto(bean, element);
    return bean;
  }

  public static void deserializeInto(Object bean, Element element) {
    for (Field field : fields(bean.getClass())) {
      try {
        Object value = readField(field, element);
        if (value != NOTHING) field.set(bean, value);
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  private static final Object NOTHING = new Object();

  private static Object readField(Field field, Element element) {
    Type type = field.getGenericType();
    Attribute attribute = field.getAnnotation(Attribute.class);
    if (attribute != null) {
      String text = element.getAttributeValue(name(attribute.value(), field));
      return text == null ? NOTHING : fromText(text, field.getType());
    }
    Tag tag = field.getAnnotation(Tag.class);
    if (tag != null) {
      Element child = element.getChild(name(tag.value(), field));
      if (child == null) return NOTHING;
      if (isSimple(field.getType())) return fromText(child.getText(), field.getType());
      List<?> children = child.getChildren();
      return children.isEmpty() ? NOTHING : readValue((Element)children.get(0), type, field.getAnnotation(XMap.class));
    }
    OptionTag optionTag = field.getAnnotation(OptionTag.class);
    String name = name(optionTag == null ? "" : optionTag.value(), field);
    for (Object o : element.getChildren("option")) {
      Element option = (Element)o;
      if (!name.equals(option.getAttributeValue("name"))) continue;
      if (option.getAttributeValue("value") != null) return fromText(option.getAttributeValue("value"), field.getType());
      List<?> children = option.getChildren();
      return children.isEmpty() ? NOTHING : readValue((Element)children.get(0), type, field.getAnnotation(XMap.class));
    }
    return NOTHING;
  }

  private static Element valueElement(Object value, XMap map) {
    if (value instanceof Map) {
      Element result = new Element("map");
      String entryTag = map == null ? "entry" : map.entryTagName();
      String keyName = map == null ? "key" : map.keyAttributeName();
      String valueName = map == null ? "value" : map.valueAttributeName();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
        Element e = new Element(entryTag).setAttribute(keyName, toText(entry.getKey()));
        Object v = entry.getValue();
        if (v != null && isSimple(v.getClass())) e.setAttribute(valueName, toText(v));
        else if (v != null) e.addContent(new Element(valueName).addContent(valueElement(v, null)));
        result.addContent(e);
      }
      return result;
    }
    if (value instanceof Collection || value.getClass().isArray()) {
      Element result = new Element(value instanceof Set ? "set" : value.getClass().isArray() ? "array" : "list");
      Iterable<?> items = value instanceof Collection ? (Collection<?>)value : arrayList(value);
      for (Object item : items) {
        if (item == null) continue;
        if (isSimple(item.getClass())) result.addContent(new Element("option").setAttribute("value", toText(item)));
        else result.addContent(valueElement(item, null));
      }
      return result;
    }
    return serialize(value);
  }

  private static List<Object> arrayList(Object array) {
    List<Object> result = new ArrayList<>();
    for (int i = 0; i < Array.getLength(array); i++) result.add(Array.get(array, i));
    return result;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object readValue(Element element, Type type, XMap map) {
    Class<?> raw = raw(type);
    if (Map.class.isAssignableFrom(raw)) {
      Type keyType = argument(type, 0);
      Type valueType = argument(type, 1);
      Map result = raw.isInterface() || Modifier.isAbstract(raw.getModifiers()) ? (java.util.SortedMap.class.isAssignableFrom(raw) ? new TreeMap() : new LinkedHashMap()) : (Map)newInstance(raw);
      String keyName = map == null ? "key" : map.keyAttributeName();
      String valueName = map == null ? "value" : map.valueAttributeName();
      for (Object o : element.getChildren()) {
        Element entry = (Element)o;
        Object key = fromText(entry.getAttributeValue(keyName), raw(keyType));
        String text = entry.getAttributeValue(valueName);
        Object value = null;
        if (text != null) value = fromText(text, raw(valueType));
        else if (entry.getChild(valueName) != null && !entry.getChild(valueName).getChildren().isEmpty()) {
          value = readValue((Element)entry.getChild(valueName).getChildren().get(0), valueType, null);
        }
        result.put(key, value);
      }
      return result;
    }
    if (Collection.class.isAssignableFrom(raw) || raw.isArray()) {
      Type itemType = raw.isArray() ? raw.getComponentType() : argument(type, 0);
      List<Object> items = new ArrayList<>();
      for (Object o : element.getChildren()) {
        Element item = (Element)o;
        items.add(item.getName().equals("option") && item.getAttributeValue("value") != null
                  ? fromText(item.getAttributeValue("value"), raw(itemType)) : readValue(item, itemType, null));
      }
      if (raw.isArray()) {
        Object array = Array.newInstance(raw.getComponentType(), items.size());
        for (int i = 0; i < items.size(); i++) Array.set(array, i, items.get(i));
        return array;
      }
      Collection result = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                          ? (Set.class.isAssignableFrom(raw) ? new LinkedHashSet() : new ArrayList()) : (Collection)newInstance(raw);
      result.addAll(items);
      return result;
    }
    return deserialize(element, raw);
  }

  private static Class<?> raw(Type type) {
    if (type instanceof Class) return (Class<?>)type;
    if (type instanceof ParameterizedType) return (Class<?>)((ParameterizedType)type).getRawType();
    return Object.class;
  }

  private static Type argument(Type type, int index) {
    if (type instanceof ParameterizedType) return ((ParameterizedType)type).getActualTypeArguments()[index];
    return String.class;
  }

  private static boolean isSimple(Class<?> type) {
    return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
           || type == Character.class || type.isEnum();
  }

  private static String toText(Object value) {
    return value instanceof Enum ? ((Enum<?>)value).name() : String.valueOf(value);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object fromText(String text, Class<?> type) {
    if (text == null) return null;
    if (type == String.class || type == Object.class) return text;
    if (type == int.class || type == Integer.class) return Integer.parseInt(text.trim());
    if (type == long.class || type == Long.class) return Long.parseLong(text.trim());
    if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text.trim());
    if (type == double.class || type == Double.class) return Double.parseDouble(text.trim());
    if (type == float.class || type == Float.class) return Float.parseFloat(text.trim());
    if (type == short.class || type == Short.class) return Short.parseShort(text.trim());
    if (type == char.class || type == Character.class) return text.isEmpty() ? '\0' : text.charAt(0);
    if (type.isEnum()) {
      try {
        return Enum.valueOf((Class<Enum>)type, text);
      }
      catch (IllegalArgumentException e) {
        return null;
      }
    }
    return text;
  }

  private static String name(String annotated, Field field) {
    return annotated == null || annotated.isEmpty() ? field.getName() : annotated;
  }

  private static String tagName(Class<?> type) {
    Tag tag = type.getAnnotation(Tag.class);
    return tag != null && !tag.value().isEmpty() ? tag.value() : type.getSimpleName();
  }

  /**
   * Collects fields only. The platform serializer also binds public getter and setter pairs, so
   * bean properties that have no matching field are neither written nor read here.
   */
  private static List<Field> fields(Class<?> type) {
    List<Field> result = new ArrayList<>();
    Set<String> names = new HashSet<>();
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Transient.class)) continue;
        boolean annotated = field.isAnnotationPresent(Tag.class) || field.isAnnotationPresent(Attribute.class) || field.isAnnotationPresent(OptionTag.class);
        if (!annotated && (!Modifier.isPublic(modifiers) || Modifier.isFinal(modifiers))) continue;
        if (Modifier.isFinal(modifiers) || !names.add(field.getName())) continue;
        field.setAccessible(true);
        result.add(field);
      }
    }
    return result;
  }

  private static <T> T newInstance(Class<T> type) {
    try {
      Constructor<T> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + type.getName() + " to read its settings", e);
    }
  }
}
