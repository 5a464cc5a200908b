// Stand-in host: the launcher's remote-sdk command, which adds a remote Ruby SDK as a person does in the SDK dialog.
package standin;

import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkDialog;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * remote-sdk KIND TARGET INTERPRETER [COMMAND...]: adds a remote Ruby SDK as a person does with "New remote..." on the Ruby
 * SDK page: the plug-in's remote interpreter manager opens its dialog, in which the kind of connection is chosen (ssh, wsl,
 * docker or docker-compose), its fields are filled in from TARGET ([USER@]HOST[:PORT], the distribution, the image, or
 * COMPOSE-FILE:SERVICE with the file relative to the project folder) with the interpreter's path, and OK is pressed. The
 * SDK that it makes is added to the SDK table and set up as the page sets up the SDK it selects; once the background task
 * that copies its gems here has ended, it is made the project's SDK, with its gems loaded.
 * The command that follows, if any (sdks, run...), is carried out in the same start of the host: the stand-in host keeps
 * its SDKs in memory, as it keeps the one that it finds on the PATH at each start.
 */
final class RemoteSdkCommand {
  private RemoteSdkCommand() {
  }

  static int run(Host host, PrintStream out, Commands commands, String[] args) throws Exception {
    if (args.length < 3) {
      out.println("usage: remote-sdk ssh|wsl|docker|docker-compose TARGET INTERPRETER [COMMAND...]");
      return 2;
    }
    Project project = host.project;
    String target = args[1];
    int colon = target.lastIndexOf(':');
    if (args[0].equals("docker-compose") && colon > 0) {  // the file chooser gives the compose file's absolute path
      target = Path.of(project.getBasePath()).resolve(target.substring(0, colon)).normalize() + target.substring(colon);
    }
    Class<?> managerClass = Host.load("org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager");
    Object manager = managerClass.getMethod("getInstance").invoke(null);
    CreateRemoteSdkDialog.enterIntoNextDialog(args[0], target, args[2]);
    // the background task that copies the new SDK's gems here, as its start hands it on: a person waits for it to end
    AtomicReference<ProgressIndicator> copying = new AtomicReference<>();
    Class<?> listener = Host.load("org.jetbrains.plugins.ruby.remote.RubyRemoteSdkTransferListener");
    @SuppressWarnings("unchecked") Topic<Object> topic = (Topic<Object>)managerClass.getField("RUBY_REMOTE_SDK_TRANSFER_LISTENER_TOPIC").get(null);
    MessageBusConnection connection = project.getMessageBus().connect();
    connection.subscribe(topic, Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (proxy, method, arguments) -> {
      if (method.getName().equals("downloadStarted")) copying.set(ProgressManager.getInstance().getProgressIndicator());
      return method.getName().equals("equals") ? proxy == arguments[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
    }));
    Sdk sdk;
    try {
      sdk = (Sdk)managerClass.getMethod("addRemoteSdk", Project.class, Collection.class, SdkType[].class)
        .invoke(manager, project, List.of(ProjectJdkTable.getInstance().getAllJdks()), SdkType.getAllTypes());
    }
    catch (InvocationTargetException e) {
      throw e.getCause() instanceof Exception cause ? cause : e;
    }
    if (sdk == null) {
      connection.disconnect();
      out.println("no remote SDK was added");
      return 1;
    }
    SdkConfigurationUtil.addSdk(sdk);
    ((SdkType)sdk.getSdkType()).setupSdkPaths(sdk);
    out.println("added remote SDK " + sdk.getName() + " (" + sdk.getSdkType().getName() + ") " + sdk.getHomePath());
    // as a person waits for the background task that copies the SDK's gems here: its progress goes once the copy and what
    // its end sets off on that task's thread are done (an open gems page refreshes the SDK's gems there)
    for (long end = System.currentTimeMillis() + 600_000; (copying.get() == null || copying.get().isRunning()) && System.currentTimeMillis() < end; ) {
      Thread.sleep(100);
    }
    connection.disconnect();
    host.application.waitForPooledTasks(120_000);
    SdkConfigurationUtil.setDirectoryProjectSdk(project, sdk);
    host.application.waitForPooledTasks(120_000);  // what the plug-in does in the background for the new project SDK
    // and the project SDK's gems are loaded, as the plug-in's SDK configurator does for the SDK it sets
    Class<?> gemManager = Host.load("org.jetbrains.plugins.ruby.gem.GemManager");
    gemManager.getMethod("refresh", Sdk.class).invoke(gemManager.getMethod("getInstance").invoke(null), sdk);
    return args.length > 3 ? commands.run(Arrays.copyOfRange(args, 3, args.length)) : 0;
  }
}
