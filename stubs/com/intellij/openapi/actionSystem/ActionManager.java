// Stand-in for the host platform's com.intellij.openapi.actionSystem.ActionManager.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;
import standin.Host;
import standin.PluginXml;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of actions by id. The actions and groups of standin-plugins.xml and plugin.xml are registered when first
 * asked for: each {@code <action>} is created from its class, each {@code <group>} becomes a group holding its children.
 */
public class ActionManager {
  private static ActionManager ourStandalone;

  private final Map<String, AnAction> myActions = new LinkedHashMap<>();
  private final Map<AnAction, String> myIds = new LinkedHashMap<>();
  private boolean myDescriptorRead;

  /**
   * Unlike the host, which hands out the application's service, this falls back to one shared
   * instance, created on first use, when there is no application or it has no such service.
   */
  public static ActionManager getInstance() {
    if (ApplicationManager.getApplication() != null) {
      ActionManager manager = ApplicationManager.getApplication().getService(ActionManager.class);
      if (manager != null) return manager;
    }
    synchronized (ActionManager.class) {
      if (ourStandalone == null) ourStandalone = new ActionManager();
      return ourStandalone;
    }
  }

  public synchronized AnAction getAction(String actionId) {
    readDescriptor();
    return myActions.get(actionId);
  }

  /**
   * Here it always gives the full action, created on first lookup, unlike the host, which may
   * return a stub that has not loaded the action's class.
   */
  public AnAction getActionOrStub(String actionId) {
    return getAction(actionId);
  }

  public synchronized String getId(AnAction action) {
    readDescriptor();
    return myIds.get(action);
  }

  public synchronized void registerAction(String actionId, AnAction action) {
    if (myActions.containsKey(actionId)) throw new IllegalArgumentException("An action is already registered under the id " + actionId);
    myActions.put(actionId, action);
    myIds.put(action, actionId);
  }

  public synchronized void unregisterAction(String actionId) {
    AnAction action = myActions.remove(actionId);
    if (action != null) myIds.remove(action);
  }

  public synchronized List<String> getActionIdList(String idPrefix) {
    readDescriptor();
    List<String> result = new ArrayList<>();
    for (String id : myActions.keySet()) {
      if (id.startsWith(idPrefix)) result.add(id);
    }
    return result;
  }

  public synchronized String[] getActionIds(String idPrefix) {
    return getActionIdList(idPrefix).toArray(new String[0]);
  }

  public boolean isGroup(String actionId) {
    return getAction(actionId) instanceof ActionGroup;
  }

  /**
   * Unlike the host, which registers plug-in actions when plug-ins load, this reads them on the
   * first lookup. The flag is set before the host is asked, so when the host has not started, only
   * the two built-in ids are ever registered.
   */
  private void readDescriptor() {
    if (myDescriptorRead) return;
    myDescriptorRead = true;
    // the host's own actions that the plug-in looks up by id (for their shortcuts): plain actions that do nothing here
    for (String id : new String[]{IdeActions.ACTION_COLLAPSE_ALL, IdeActions.ACTION_EXPAND_ALL}) {
      AnAction action = new AnAction(id) {
        @Override
        public void actionPerformed(AnActionEvent e) {
        }
      };
      myActions.put(id, action);
      myIds.put(action, id);
    }
    Host host;
    try {
      host = Host.get();
    }
    catch (IllegalStateException notStarted) {
      return;
    }
    List<PluginXml.Entry> addTo = new ArrayList<>();
    List<PluginXml.Entry> entries = new ArrayList<>(host.standInPlugins.actions);  // the host's own and other plug-ins' actions
    entries.addAll(host.descriptor.actions);
    for (PluginXml.Entry entry : entries) {
      String id = entry.get("id");
      AnAction action;
      if (entry.name.equals("action")) {
        String className = entry.get("class");
        if (className == null) continue;
        action = (AnAction)Host.newInstance(Host.load(className), null);
      }
      else if (entry.name.equals("group")) {
        String className = entry.get("class");
        action = className != null ? (AnAction)Host.newInstance(Host.load(className), null)
                                   : new DefaultActionGroup(entry.get("text"), Boolean.parseBoolean(entry.get("popup")));
      }
      else if (entry.name.equals("separator")) {
        action = Separator.getInstance();
      }
      else {
        if (entry.name.equals("reference")) addTo.add(entry);
        continue;
      }
      Presentation presentation = action.getTemplatePresentation();
      if (entry.get("text") != null && presentation.getText() == null) presentation.setText(entry.get("text"));
      if (entry.get("description") != null && presentation.getDescription() == null) presentation.setDescription(entry.get("description"));
      if (entry.get("icon") != null && presentation.getIcon() == null) presentation.setIcon(iconOf(entry.get("icon")));
      if (id == null) id = entry.get("class");
      if (id != null && !myActions.containsKey(id)) {
        myActions.put(id, action);
        if (!(action instanceof Separator)) myIds.put(action, id);
      }
      addTo.add(entry);
    }
    // nest actions into the groups they stand in, or that they name with add-to-group
    for (PluginXml.Entry entry : addTo) {
      String id = entry.get("id") != null ? entry.get("id") : entry.get("ref");
      AnAction action = id != null ? myActions.get(id) : entry.name.equals("separator") ? Separator.getInstance() : null;
      if (action == null) continue;
      String group = entry.get("group");
      if (group != null && myActions.get(group) instanceof DefaultActionGroup parent) parent.add(action);
      if (entry.element == null) continue;
      for (int i = 0; i < entry.element.getChildNodes().getLength(); i++) {
        if (entry.element.getChildNodes().item(i) instanceof org.w3c.dom.Element child && child.getTagName().equals("add-to-group")
            && myActions.get(child.getAttribute("group-id")) instanceof DefaultActionGroup target) {
          target.add(action);
        }
      }
    }
  }

  private static Icon iconOf(String path) {
    return com.intellij.ui.IconManager.getInstance().getIcon(path, ActionManager.class);
  }
}
