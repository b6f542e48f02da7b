/*
 * Adapts DefaultTreeModel so that a subclass supplies only getChildren. Child lookup, child count
 * and index search are all derived from that one array. Refreshing and reloading are left to the
 * subclass.
 */
package branolix;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree model of a file system whose nodes list their children lazily through getChildren.
 */
abstract class AbstractFileSystemModel extends DefaultTreeModel {

    public AbstractFileSystemModel(TreeNode root) {
        super(root);
    }

    public abstract void refresh();

    public abstract void reloadPath(TreePath path);

    public abstract void reloadNode(TreeNode node);

    protected abstract Object[] getChildren(Object node);

    public Object getChild(Object parent, int index) {
        // Fetches the whole child array on every call and indexes into it. An index outside that
        // array throws ArrayIndexOutOfBoundsException.
        return getChildren(parent)[index];
    }

    public int getChildCount(Object parent) {
        Object[] children = getChildren(parent);
        // A null child array counts as zero children.
        return (children == null) ? 0 : children.length;
    }

    public int getIndexOfChild(Object parent, Object child) {
        Object[] children = getChildren(parent);
        for (int i = 0; children != null && i < children.length; i++) {
            // A child is found only if equals matches it against the freshly fetched array. When
            // nothing matches, the method returns -1, as TreeModel expects.
            if (children[i].equals(child)) {
                return i;
            }
        }
        return -1;
    }
}
