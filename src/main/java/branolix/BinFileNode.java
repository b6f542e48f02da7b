package branolix;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/** Represents a server file to be used in a JTree */
class BinFileNode extends DefaultMutableTreeNode implements Comparable {
    /**
     * Loaded lazily from the server on first access and cached; stays null if loading was refused.
     */
    BinFileNode[] children;
    String filenameOnServer;
    String path;
    int type = NASFileSystemTree.SERVER_FILE;

    Applet1 applet;
    boolean is_root = false;

    /**
     * Creates a new instance of BinFileNode for the given directory and
     * NASFileSystemTree file type.
     */
    public BinFileNode(Applet1 a, String path, String filenameOnServer,
            int type) {
        super();
        this.filenameOnServer = filenameOnServer;
        // The tree renders the user object, so the server filename is what appears as the label.
        setUserObject(this.filenameOnServer);
        this.applet = a;
        this.type = type;
        this.path = path;
    }

    public boolean isLeaf() {
        return (type == NASFileSystemTree.SERVER_FILE);
    }

    public String toString() {
        return filenameOnServer;
    }

    public void set_root() {
        is_root = true;
    }

    /**
     * Reports zero children when the listing could not be loaded, so the tree shows the node as
     * empty instead of failing.
     */
    public int getChildCount() {
        return (getChildren() == null) ? 0 : getChildren().length;
    }

    public TreeNode getChildAt(int childIndex) {
        return (getChildren()[childIndex]);
    }

    /**
     * The root uses path as is; every other node appends its own name and a slash, so the server
     * directory is path + filename + "/".
     */
    protected TreeNode[] getChildren() {
        if (children != null) {
            return children;
        }
        try {
            String dirname = path;
            if (!is_root) {
                dirname += filenameOnServer + "/";
            }

            // A SecurityException leaves children null, and the next call tries the server again.
            children = utils.loadServerDirStructure(applet, dirname);
        } catch (java.lang.SecurityException se) {
        }
        return children;
    }

    /**
     * Compares this object with another object. Returns an integer representing
     * whether this object is less than, equal to, or greater than o.
     */
    public int compareTo(Object o) {
        // Any other type compares as equal.
        if (!(o instanceof BinFileNode)) {
            return 0;
        }

        BinFileNode node = (BinFileNode) o;
        return filenameOnServer.compareTo(node.filenameOnServer);
    }
}
