package branolix;

import java.awt.Cursor;
import java.io.File;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class FileSystemTreeModel extends AbstractFileSystemModel {

    File fsRoot;
    Applet1 applet;

    public FileSystemTreeModel(File root, Applet1 a) {
        super(new FileNode(root));
        fsRoot = root;
        applet = a;
    }

    protected File getFile(Object node) {
        File file = ((FileNode) node).getFile();
        return (file);
    }

    /* Rebuild the tree model from the root directory
    */
    public void refresh() {
        // Replacing the root drops every cached listing.
        setRoot(new FileNode(fsRoot));
    }

    /**
     * Rename a child of a TreePath
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        FileNode oldFileNode = (FileNode) path.getLastPathComponent();
        File oldFile = oldFileNode.getFile();
        // Compares the full path with the new name, which is usually just a name, so this early
        // return seldom matches.
        if (oldFile.toString().equals("" + newValue)){
            return; //do not attempt to rename a folder if does not change
        }

        // The new name stays in the same parent directory.
        File newFile = new File(oldFile.getParent(), "" + newValue);
        boolean isSuccess = oldFile.renameTo(newFile);

        //rename didn't work -> showWarningMessage message
        if (!isSuccess) {
            utils.showWarningMessage(applet, Applet1.CONS.ERROR_MSG_CANNOT_RENAME);
        } else {
            // The parent is reloaded because the renamed child's file is now stale.
            reloadPath(path.getParentPath());
        }
    }

    public void reloadPath(TreePath path) {
        ((FileNode) path.getLastPathComponent()).children = null;

        /*Rebuild  the subtree structure for a directory chain
         * starting with the node represented by this path.
         * fires a "structure changed" event
         */
        reload();

        //traverse all parent directories and expand them
        // Expands the path and every ancestor, since reload() collapses the tree.
        while (path != null) {
            applet.clientFSTree.tree.expandPath(path);
            path = path.getParentPath();
        }
    }

    public void reloadNode(TreeNode node) {
        if (node == null) {
            return;
        }
        ((FileNode) node).children = null;
        reload((FileNode) node);
    }

    protected Object[] getChildren(Object node) {
        FileNode fnode = (FileNode) node;
        
        //Set a crosshair cursor on the applet
        applet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        
        return fnode.getChildren();
    }
}
