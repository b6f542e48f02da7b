/*
 * Test helper shared by the applet tests. startServer launches the NasServer script once per JVM
 * over a temporary folder holding the Public and ReadOnly shares. start and open launch Applet1
 * through AppletViewer on a thread of its own. The remaining methods find and answer dialogs, wait
 * for conditions and build tree paths. The dialog helpers run on the test thread and poll
 * Window.getWindows, while clicks that open a modal dialog are posted with later. Every wait uses
 * TIMEOUT.
 */
package branolix;

import static org.junit.Assert.fail;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Test helper: the stand-in server on a temporary share folder, the applet as AppletViewer starts
 * it, and a user's answers to its dialogs, given from the test thread.
 */
class NasFixture {
    /**
     * Thirty seconds in milliseconds, used by waitFor and by every task.get.
     */
    static final long TIMEOUT = 30000;
    static File shares;
    static File publicShare;
    private static Process server;

    static synchronized void startServer() throws Exception {
        // Synchronized with an early return, so one server is started per JVM and shared by all
        // tests.
        if (server != null) return;
        shares = Files.createTempDirectory("nas").toFile();
        publicShare = new File(shares, "Public");
        publicShare.mkdir();
        File readOnly = new File(shares, "ReadOnly");
        readOnly.mkdir();
        // Clears write permission for every user on the ReadOnly folder.
        readOnly.setWritable(false, false);
        // Runs the server source file with the same java binary, serving shares with the single
        // account admin:secret. inheritIO sends its output to the test console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/NasServer.java",
            shares.getPath(), "admin:secret").inheritIO().start();
        // When the JVM exits, the hook stops the server and removes the temporary folder.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.destroy();
            delete(shares);
        }));
        waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /* starts the applet on a thread of its own; its init waits for the login dialog */
    static FutureTask<Applet> start(String... params) throws Exception {
        startServer();
        // Each start empties Public, so every test begins with an empty share. ReadOnly and loose
        // files in shares are not cleared.
        for (File file : publicShare.listFiles()) delete(file);
        List<String> args = new ArrayList<>(Arrays.asList("branolix.Applet1", "http://127.0.0.1/"));
        args.addAll(Arrays.asList(params));
        // open runs on a new thread because init blocks in the modal login dialog. The task yields
        // the applet once init and start have returned.
        FutureTask<Applet> task = new FutureTask<>(() -> AppletViewer.open(args.toArray(new String[0])));
        new Thread(task).start();
        return task;
    }

    static Applet1 open(String... params) throws Exception {
        FutureTask<Applet> task = start(params);
        // Answers the login dialog with the server's account.
        fill("Login Required", "Enter", "admin", "secret");
        return (Applet1) task.get(TIMEOUT, TimeUnit.MILLISECONDS);
    }

    /* closes every window still showing, modal dialogs included, and the applet's frame */
    static void closeWindows() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) window.dispose();
        }
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        // Children are deleted first, because File.delete fails on a non-empty folder.
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.getAsBoolean()) {
            // Polls every 50 ms. fail throws AssertionError once TIMEOUT has passed, which ends
            // the loop.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt is wrapped in an unchecked exception, so callers of waitFor need
                // no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    static void onEdt(Runnable action) throws Exception {
        // Blocks the test thread until the action has run on the EDT.
        SwingUtilities.invokeAndWait(action);
    }

    /* for actions that open a modal dialog: the test thread goes on to answer it */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    static <T> List<T> find(Component component, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first search that includes the component itself, returning matches in component
        // order.
        if (type.isInstance(component)) found.add(type.cast(component));
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) found.addAll(find(child, type));
        }
        return found;
    }

    static AbstractButton button(Component component, String label) {
        for (AbstractButton button : find(component, AbstractButton.class)) {
            // Only a showing button counts, so hidden buttons with the same label are skipped.
            if (label.equals(button.getText()) && button.isShowing()) return button;
        }
        return null;
    }

    /* the showing option pane whose message holds the text and which has the button */
    static JOptionPane pane(String text, String label) {
        // A one-element array lets the lambda hand back the pane it found.
        JOptionPane[] found = new JOptionPane[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                for (JOptionPane pane : find(window, JOptionPane.class)) {
                    Object message = pane.getMessage();
                    // An array message is turned into text with deepToString, so the search also
                    // sees the text of its parts.
                    String shown = message instanceof Object[] ? Arrays.deepToString((Object[]) message) : "" + message;
                    if (pane.isShowing() && shown.contains(text) && button(pane, label) != null) {
                        found[0] = pane;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    static void answer(String text, String label) {
        click(pane(text, label), label);
    }

    /* types the values into the pane's text fields in order, then clicks the button */
    static void fill(String text, String label, String... values) throws Exception {
        JOptionPane pane = pane(text, label);
        onEdt(() -> {
            List<JTextField> fields = find(pane, JTextField.class);
            // Values go into the fields in the order find returns them. In the login dialog that
            // means the user name, then the password.
            for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        });
        click(pane, label);
    }

    static void click(Component inside, String label) {
        Window window = SwingUtilities.getWindowAncestor(inside);
        // show() posts the event that resets an option pane's answer under the tree lock, once the
        // window counts as showing: taking the lock puts the click after that event
        synchronized (window.getTreeLock()) {
        }
        // The click runs later on the EDT, and the helper then waits until the window has closed,
        // so the next helper cannot find this dialog again.
        later(button(inside, label)::doClick);
        waitFor(() -> !window.isShowing());
    }

    /* clicks a button of a showing dialog that is no option pane */
    static void press(String label) {
        // Polls until some showing window has a button with the label, then clicks it on the EDT.
        waitFor(() -> showing(label) != null);
        later(showing(label)::doClick);
    }

    private static AbstractButton showing(String label) {
        for (Window window : Window.getWindows()) {
            AbstractButton button = window.isShowing() ? button(window, label) : null;
            if (button != null) return button;
        }
        return null;
    }

    static void saveAs(File file) {
        JFileChooser[] chooser = new JFileChooser[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // Only showing windows are searched. If several hold a chooser, the last window
                // checked wins.
                List<JFileChooser> found = window.isShowing() ? find(window, JFileChooser.class) : List.of();
                if (!found.isEmpty()) chooser[0] = found.get(0);
            }
            return chooser[0] != null;
        });
        later(() -> {
            // approveSelection closes the chooser as if the user had confirmed that file.
            chooser[0].setSelectedFile(file);
            chooser[0].approveSelection();
        });
    }

    static void share(Applet1 applet, String name) throws Exception {
        onEdt(() -> {
            // Starts at index 2, so entries 0 and 1 are never chosen here. Entries match by
            // comboBoxEntry.shareName, and if names repeat, the last match is the one selected.
            for (int i = 2; i < applet.NASFSTree.availableShares.getItemCount(); i++) {
                if (((comboBoxEntry) applet.NASFSTree.availableShares.getItemAt(i)).shareName.equals(name)) {
                    applet.NASFSTree.availableShares.setSelectedIndex(i);
                }
            }
        });
    }

    /* the path of the tree's own nodes down through the named children */
    static TreePath path(AbstractFileSystemTree side, String... names) {
        AbstractFileSystemModel model = side.treeModel;
        TreePath path = new TreePath(model.getRoot());
        for (String name : names) {
            Object node = path.getLastPathComponent();
            TreePath child = null;
            for (int i = 0; i < model.getChildCount(node) && child == null; i++) {
                // A child matches when its toString equals the name, and the first match ends the
                // inner loop.
                if (model.getChild(node, i).toString().equals(name)) child = path.pathByAddingChild(model.getChild(node, i));
            }
            // A missing name fails the test, reporting the path found so far.
            if (child == null) fail("no " + name + " in " + path);
            path = child;
        }
        return path;
    }

    static TreePath localPath(Applet1 applet, File file) throws IOException {
        // Splits the canonical path after its leading slash into names below the root; for
        // example, /tmp/j/a.txt gives tmp, j and a.txt. This relies on a single / root and /
        // separators.
        return path(applet.clientFSTree, file.getCanonicalPath().substring(1).split("/"));
    }

    static void select(AbstractFileSystemTree side, TreePath... paths) throws Exception {
        // Sets the selection on the EDT and waits for it. setSelectionPaths makes the last given
        // path the lead, which getTargetPath uses.
        onEdt(() -> side.tree.setSelectionPaths(paths));
    }
}
