package branolix;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * Does the browser plug-in's part for an applet, since no applet host runs on JDK 17:
 * puts it in a frame with the code base and parameters, then calls init() and start().
 *
 * java -cp target/classes branolix.AppletViewer <applet class> <code base URL> [name=value ...]
 */
public class AppletViewer implements AppletStub {
    URL codeBase;
    HashMap params = new HashMap();

    public static void main(String[] args) throws Exception {
        open(args);
    }

    public static Applet open(String[] args) throws Exception {
        AppletViewer viewer = new AppletViewer();
        // args[1] is the code base; Applet1 takes the server host from it.
        viewer.codeBase = new URL(args[1]);
        for (int i = 2; i < args.length; i++) {
            // Split at the first '=', so values may contain '='. An argument without '=' makes
            // substring throw.
            int eq = args[i].indexOf('=');
            viewer.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        // The stub must be set before init(), which reads parameters and the code base through it.
        applet.setStub(viewer);
        JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        frame.setSize(900, 600);
        frame.setVisible(true);
        // init() runs on the calling thread after the frame shows, so a modal dialog opened in
        // init holds this call until it is answered.
        applet.init();
        applet.start();
        frame.validate();
        return applet;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) params.get(name);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
