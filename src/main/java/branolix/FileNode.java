/*
 * Wraps a local File as a Swing tree node whose children are read from disk on first request and
 * cached in children. Subdirectories are listed before plain files. Equality and hashing go by
 * absolute path, so a node rebuilt after a reload matches the old one.
 */
package branolix;

import java.io.File;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

class FileNode extends DefaultMutableTreeNode implements Comparable {

    File file;
    FileNode[] children;

    public FileNode(File file) {
        this.file = file;
        setUserObject(file);
    }

    public boolean isLeaf() {
        return (!file.isDirectory());
    }

    public String toString() {
        String dirName = "";
        try {
            dirName = file.getCanonicalFile().getName();
        } catch (Exception e) {
        }
        // The canonical name is empty for a file system root such as "/", or when canonicalisation
        // throws, and such nodes show "System Folder".
        return dirName.length() == 0 ? "System Folder" : dirName;
    }

    public File getFile() {
        return (file);
    }

    public int getChildCount() {
        return (getChildren() == null) ? 0 : getChildren().length;
    }

    public TreeNode getChildAt(int childIndex) {
        return (getChildren()[childIndex]);
    }

    public class FileEntry {

        public boolean isDirectory;
        public String filename;
        public File file;
    }

    public class FileComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            FileEntry a1 = (FileEntry) o1;
            FileEntry a2 = (FileEntry) o2;
            // Same-kind entries sort by case-insensitive name, and a directory sorts before a
            // file, so directory "b" against file "A.txt" gives -1.
            if ((a1.isDirectory && a2.isDirectory) || (!a1.isDirectory && !a2.isDirectory)) {
                return (a1.filename.compareToIgnoreCase(a2.filename));
            } else if (a1.isDirectory) {
                return (-1);
            }
            return (1);
        }
    }

    protected TreeNode[] getChildren() {
        if (children != null) {
            return children;
        }
        try {
            int i;

            // listFiles returns null for an unreadable directory. The length access then throws,
            // the catch swallows it, children stays null, getChildCount reports 0, and the next
            // call tries again.
            File[] files = file.listFiles();

            children = new FileNode[files.length];
            int dwCount = 0;
            for (i = 0; i < files.length; i++) {
                // Two passes put directories first, then files, each group in listFiles order.
                // Names starting with "ShellFolder:" are skipped, which leaves dwCount short of
                // files.length.
                if (files[i].isDirectory()
                        && !files[i].getName().startsWith("ShellFolder:")) {
                    children[dwCount++] = new FileNode(files[i]);
                }
            }
            for (i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    children[dwCount++] = new FileNode(files[i]);
                }
            }
            // trim down the array if some entries were skipped
            if (dwCount != files.length) {
                FileNode[] tmpChildren = new FileNode[dwCount];
                System.arraycopy(children, 0, tmpChildren, 0, dwCount);
                children = tmpChildren;
            }
        } catch (Exception e) {
        }

        return children;
    }

    /**
     * Compares this object with another object. Returns an integer representing
     * whether this object is less than, equal to, or greater than o.
     */
    public int compareTo(Object o) {
        if (!(o instanceof FileNode)) {
            return 0;
        }
        FileNode node = (FileNode) o;
        // The result is 0 exactly when both absolute paths are equal, which is all that equals
        // depends on.
        return node.getFile().getAbsoluteFile().compareTo(this.getFile().getAbsoluteFile());
    }

    public boolean equals(Object obj) {
        return obj instanceof FileNode && compareTo(obj) == 0;
    }

    /* equal nodes, such as those made again on a reload, hash alike */
    public int hashCode() {
        return getFile().getAbsoluteFile().hashCode();
    }
}
