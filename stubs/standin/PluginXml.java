// Stand-in host: reads the plug-in's descriptor (META-INF/plugin.xml) as the host platform would.
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The descriptor's id, name, extension points, extensions, services and actions. */
public final class PluginXml {
  /** One element of the descriptor: its tag (for extensions, the full extension point name) and attributes. */
  public static final class Entry {
    public final String name;
    public final Map<String, String> attributes;
    public final Element element;

    Entry(String name, Map<String, String> attributes, Element element) {
      this.name = name;
      this.attributes = attributes;
      this.element = element;
    }

    public String get(String attribute) {
      return attributes.get(attribute);
    }

    @Override
    public String toString() {
      return name + attributes;
    }
  }

  public String id;
  public String name;
  public final List<Entry> extensionPoints = new ArrayList<>();
  public final List<Entry> extensions = new ArrayList<>();
  public final List<Entry> actions = new ArrayList<>();

  public static PluginXml load(URL url) {
    try (InputStream in = url.openStream()) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // XInclude is turned off, so extensions and actions in files pulled in with xi:include are
      // not read, while the platform merges those files into the descriptor.
      factory.setXIncludeAware(false);
      Document document = factory.newDocumentBuilder().parse(in);
      PluginXml xml = new PluginXml();
      xml.read(document.getDocumentElement());
      return xml;
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + url + ": " + e, e);
    }
  }

  private void read(Element root) {
    for (Element child : children(root)) {
      switch (child.getTagName()) {
        case "id" -> id = child.getTextContent().trim();
        case "name" -> name = child.getTextContent().trim();
        case "extensionPoints" -> {
          for (Element point : children(child)) {
            Map<String, String> attributes = attributes(point);
            String qualified = attributes.containsKey("qualifiedName")
                               ? attributes.get("qualifiedName") : id + "." + attributes.get("name");
            extensionPoints.add(new Entry(qualified, attributes, point));
          }
        }
        case "extensions" -> {
          String ns = child.hasAttribute("defaultExtensionNs") ? child.getAttribute("defaultExtensionNs") : id;
          for (Element extension : children(child)) {
            extensions.add(new Entry(ns + "." + extension.getTagName(), attributes(extension), extension));
          }
        }
        case "actions" -> readActions(child, null);
        // Every other tag is skipped, depends with a config-file among them, so optional
        // descriptors are never loaded, unlike the platform, which reads them when the dependency
        // is present.
        default -> { }
      }
    }
  }

  private void readActions(Element parent, String group) {
    for (Element child : children(parent)) {
      Map<String, String> attributes = attributes(child);
      if (group != null) attributes.putIfAbsent("group", group);
      actions.add(new Entry(child.getTagName(), attributes, child));
      if (child.getTagName().equals("group")) readActions(child, attributes.get("id"));
    }
  }

  static List<Element> children(Element element) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) result.add((Element)nodes.item(i));
    }
    return result;
  }

  static Map<String, String> attributes(Element element) {
    Map<String, String> result = new LinkedHashMap<>();
    for (int i = 0; i < element.getAttributes().getLength(); i++) {
      Node attribute = element.getAttributes().item(i);
      result.put(attribute.getNodeName(), attribute.getNodeValue());
    }
    return result;
  }
}
