/*
 * Base panel for one side of the file manager. It keeps two snapshots of the tree's selection, one
 * saved and one for the clipboard. It picks the folder an action should target, and it runs a
 * confirmed delete of every selected path through the subclass's deleteFile. After deleting, it
 * reloads each path's parent in the model. Subclasses provide the tree, the model and the warning
 * text, and implement per-file deletion and folder creation.
 */
package branolix;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A panel holding a file system tree: remembers its selection, finds the target folder and
 * deletes the selected files.
 */
abstract class AbstractFileSystemTree extends JPanel {
    Applet1 applet;
    JTree tree;
    AbstractFileSystemModel treeModel;
    JScrollPane scrollPane;
    /**
     * These lists hold the TreePaths that were selected at the last refresh call. They do not
     * follow later selection changes.
     */
    ArrayList saved_paths = new ArrayList();
    ArrayList clipboard_paths = new ArrayList();
    String delete_warning_msg;

    protected abstract int deleteFile(TreePath path);

    public abstract void addDir();

    public void refresh_saved_paths() {
        remember_selection(saved_paths);
    }

    public void refresh_clipboard_paths() {
        remember_selection(clipboard_paths);
    }

    private void remember_selection(ArrayList list) {
        // Clearing first means an empty selection leaves an empty list rather than the previous
        // snapshot.
        list.clear();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            list.addAll(Arrays.asList(paths));
        }
    }

    public TreePath[] get_saved_paths() {
        return convertToArray(saved_paths);
    }

    public TreePath[] convertToArray(ArrayList list) {
        return (TreePath[]) list.toArray(new TreePath[list.size()]);
    }

    /* the folder of the lead selection, or the root when nothing is selected */
    public TreePath getTargetPath() {
        TreePath path = tree.getLeadSelectionPath();
        if (path == null) {
            return new TreePath(treeModel.getRoot());
        }
        // For a leaf such as /docs/a.txt the target is its parent /docs. A folder path is returned
        // unchanged.
        if (((TreeNode) path.getLastPathComponent()).isLeaf()) {
            return path.getParentPath();
        }
        return path;
    }

    public void reloadPath(TreePath path) {
        treeModel.reloadPath(path);
    }

    public void do_keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            deleteSelectedFiles();
        }
    }

    public int deleteSelectedFiles() {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null) {
            return 0;
        }
        // Any answer but Yes, including closing the dialog, returns 0 without deleting anything.
        if (utils.showQuestionMessage(applet, delete_warning_msg) != JOptionPane.YES_OPTION) {
            return 0;
        }
        int deleted = 0;
        for (int i = 0; i < paths.length; i++) {
            // The counts that deleteFile returns for each path are summed into the method's
            // result.
            deleted += deleteFile(paths[i]);
        }
        // Parents are reloaded only after every delete has run. A parent shared by several
        // selected paths is reloaded once for each of them.
        for (int i = 0; i < paths.length; i++) {
            reloadPath(paths[i].getParentPath());
        }
        return deleted;
    }
}
