/*
 * Builds the two-tree file manager. init loads optional language texts, logs in against the host
 * the applet came from, creates the local and remote trees, and wires nine buttons whose index
 * decides what do_button does. Buttons 0 to 3 sit under the local tree and 4 to 7 under the remote
 * one, while button 8 sits beside the status label. Login blocks init until the server answers 200
 * or the user cancels. Upload and download permission is kept both in flags and in the enabled
 * state of specific buttons, and the set methods change the two together.
 */
package branolix;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Base64;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The file manager applet: the local file system on the left, the NAS shares on the right, and
 * the buttons that move files between them.
 */
public class Applet1 extends JApplet {
    /**
     * CONS is static, so texts loaded through one instance's lang parameter are seen by every
     * instance in the same JVM. LanguageTest replaces it after each test.
     */
    static Constants CONS = new Constants();

    String serverIP;
    String authorizationString = "";
    boolean loggedIn = false;
    String shareName = "/";
    String shareDir = "/home/httpd/cgi-bin/filemanager/share";
    boolean uploadEnabled = false;
    boolean downloadEnabled = false;
    /**
     * volatile, so a value written on one thread is visible to reads on other threads.
     */
    volatile boolean signalCancel = false;
    boolean working = false;
    /**
     * Set to the click time by every button's listener before do_button runs.
     */
    long last_action_time;

    JButton[] image_btns = new JButton[9];
    JLabel statusMessage = new JLabel();
    ClientFileSystemTree clientFSTree;
    NASFileSystemTree NASFSTree;

    public void init() {
        // Without a lang parameter the default Constants texts stay in place.
        String lang = getParameter("lang");
        if (lang != null) {
            CONS.loadConstants(this, lang);
        }
        serverIP = getCodeBase().getHost();
        // login runs before the trees are built, so loggedIn and authorizationString are settled
        // when the trees are created.
        login();

        clientFSTree = new ClientFileSystemTree(utils.getFileSystemRoot(), this);
        NASFSTree = new NASFileSystemTree(this);

        // The label order fixes what each index means: 0 is upload, 1 to 3 are local new folder,
        // delete and rename, 4 is download, 5 to 7 are the remote counterparts, and 8 is refresh.
        String[] labels = {CONS.BTN_TEXT_UPLOAD_FILES, CONS.BTN_TEXT_ADD_NEW_FOLDER,
            CONS.BTN_TEXT_DELETE_SELECTED_FILES, CONS.IEI_NAS_TIP_REN, CONS.BTN_TEXT_DOWNLOAD_FILES,
            CONS.BTN_TEXT_ADD_NEW_FOLDER, CONS.BTN_TEXT_DELETE_SELECTED_FILES, CONS.IEI_NAS_TIP_REN,
            CONS.IEI_NAS_TIP_REFRESH};
        for (int i = 0; i < image_btns.length; i++) {
            // A final copy of the loop index, so the anonymous listener can capture it.
            final int index = i;
            image_btns[i] = new JButton(labels[i]);
            image_btns[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    last_action_time = System.currentTimeMillis();
                    do_button(index);
                }
            });
        }
        // Buttons 0 and 4 also notify the trees themselves, which act as their ActionListeners.
        // do_button does nothing for these two indexes, because 0 % 4 and 4 % 4 are both 0.
        image_btns[0].addActionListener(clientFSTree);
        image_btns[4].addActionListener(NASFSTree);
        // Upload starts disabled. Download is enabled only if login succeeded.
        setUploadEnabled(false);
        setDownloadEnabled(loggedIn);

        JPanel trees = new JPanel(new GridLayout(1, 2));
        trees.add(withButtons(clientFSTree, 0));
        trees.add(withButtons(NASFSTree, 4));
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(image_btns[8], BorderLayout.WEST);
        bottom.add(statusMessage, BorderLayout.CENTER);
        getContentPane().add(trees, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
    }

    /* buttons 1-3 act on the local tree, 5-7 on the remote one; 0 and 4 go to the trees */
    private void do_button(int index) {
        // Indexes below 4 pick the local tree and 4 and above pick the remote tree. For index 8
        // the chosen side is not used.
        AbstractFileSystemTree side = (index < 4) ? (AbstractFileSystemTree) clientFSTree : NASFSTree;
        if (index == 8) {
            clientFSTree.treeModel.refresh();
            NASFSTree.treeModel.refresh();
        } else if (index % 4 == 1) {
            side.addDir();
        } else if (index % 4 == 2) {
            side.deleteSelectedFiles();
        } else if (index % 4 == 3 && side.tree.getLeadSelectionPath() != null) {
            // Rename opens the tree's in-place editor on the lead selection. With nothing
            // selected, the click does nothing.
            side.tree.startEditingAtPath(side.tree.getLeadSelectionPath());
        }
    }

    private JPanel withButtons(AbstractFileSystemTree side, int first) {
        JPanel buttons = new JPanel(new GridLayout(2, 2));
        // Lays out buttons first to first+3 in a 2x2 grid under the tree; first = 4 gives buttons
        // 4, 5, 6 and 7.
        for (int i = first; i < first + 4; i++) {
            buttons.add(image_btns[i]);
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(side, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    /* asks for a user name and password until the server accepts them or the user cancels */
    private void login() {
        // The enclosing Frame, or null when there is none, owns the login dialog.
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
        String user = null;
        while (!loggedIn) {
            LoginDialog dialog = new LoginDialog(frame);
            dialog.setVisible(true);
            user = dialog.getUsername();
            // A null user name ends the attempt: loggedIn stays false, and init goes on building
            // the UI without a session.
            if (user == null) {
                statusMessage.setText(CONS.INFO_MSG_NOT_LOGGED_IN);
                return;
            }
            // Joins the credentials as user:password (for example admin:secret) and Base64-encodes
            // them, using the platform default charset for the bytes.
            authorizationString = Base64.getEncoder().encodeToString(
                (user + ":" + dialog.getPassword()).getBytes());
            // Login is proven by an authorized request asking whether shareDir exists. Only the
            // response's status code is used.
            MyHTTPConnection conn = new MyHTTPConnection(
                "cgi-bin/filemanager/lean_filemanager.cgi?checkExistence=" + shareDir, this, null);
            conn.setAuthorization(authorizationString);
            try {
                conn.send();
            } catch (Exception e) {
                utils.showConnectionError(this);
                // A failed send shows a connection error and asks again, rather than counting as a
                // wrong password.
                continue;
            }
            // Only status 200 logs in. Any other code, such as 401, shows a warning and the loop
            // asks again.
            loggedIn = conn.getStatusCode().equals("200");
            if (!loggedIn) {
                utils.showWarningMessage(this, CONS.ERROR_MSG_FAILED_TO_LOGIN);
            }
        }
        // Reached only after a 200 answer, so user holds the accepted name.
        statusMessage.setText(CONS.INFO_MSG_LOGGED_IN_AS + " " + user);
    }

    /* upload (0), remote new folder (5), delete (6) and rename (7) follow b */
    public void setUploadEnabled(boolean b) {
        uploadEnabled = b;
        image_btns[0].setEnabled(b);
        image_btns[5].setEnabled(b);
        image_btns[6].setEnabled(b);
        image_btns[7].setEnabled(b);
    }

    /* a share's top folder under "/" takes uploads and new folders, but is not deleted or renamed */
    public void setRootUploadEnabled(boolean b) {
        // setUploadEnabled first switches all four buttons, then buttons 6 and 7 are forced off
        // whatever b is.
        setUploadEnabled(b);
        image_btns[6].setEnabled(false);
        image_btns[7].setEnabled(false);
    }

    public void setDownloadEnabled(boolean b) {
        downloadEnabled = b;
        // Only button 4 follows the download flag.
        image_btns[4].setEnabled(b);
    }
}
