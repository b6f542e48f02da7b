package branolix;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;

/**
 * Tree view of the local file system
 */
public class ClientFileSystemTree extends AbstractFileSystemTree implements ActionListener {
    JComboBox dirChooser; //Combobox for selecting local system roots
    boolean dragging = false; //True when drag-and-drop uploading was initiated

    /**
     * Constructor; builds local file system trees
     */
    public ClientFileSystemTree(File root, Applet1 a) {
        super();
        delete_warning_msg = Applet1.CONS.INFO_MSG_DELETE_FILES_FROM_LOCAL_SYSTEM;
        applet = a;
        setLayout(new BorderLayout());
        // Title and messages come from Applet1.CONS so the panel follows the applet's text table.
        setBorder(BorderFactory.createTitledBorder(Applet1.CONS.TITLE_LOCAL_FILE_SYSTEM));
        treeModel = new FileSystemTreeModel(root, applet);
        tree = new JTree(treeModel);
        // Ending an edit commits the new name through valueForPathChanged, which renames the file.
        tree.setInvokesStopCellEditing(true);
        tree.addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent e) {

            }

            public void keyTyped(KeyEvent e) {

            }

            public void keyPressed(KeyEvent e) {
                ClientFileSystemTree.this.do_keyPressed(e);
            }
        });
        tree.addMouseListener(new MouseListener() {
            public void mouseReleased(MouseEvent e) {
                ClientFileSystemTree.this.do_mouseReleased(e);
            }

            public void mouseClicked(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                ClientFileSystemTree.this.do_mousePressed(e);
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }
        });
        tree.addMouseMotionListener(new MouseMotionListener() {
            public void mouseMoved(MouseEvent evt) {
            }

            public void mouseDragged(MouseEvent evt) {
                ClientFileSystemTree.this.do_mouseDragged(evt);
            }
        });

        tree.addTreeExpansionListener(new TreeExpansionListener() {
            /* Called whenever an item in the tree has been expanded. */
            public void treeExpanded(TreeExpansionEvent evt) {
                restore_cursor();
            }
    
            public void treeCollapsed(TreeExpansionEvent evt) {
            }
        });
        
        //Add a listener that displays an hour-glass cursor
        //when a tree node is is being expanded.
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {                        
            /* Called whenever an item in the tree is about to be expanded. */
            public void treeWillExpand(TreeExpansionEvent evt) {           
                busy_cursor();
            }            
            public void treeWillCollapse(TreeExpansionEvent evt) {
            }
        });        
        
        tree.setEditable(true);

        //General component containing a list of items which are scrollable
        scrollPane = new JScrollPane(tree);
        add(scrollPane, BorderLayout.CENTER);


        dirChooser = new JComboBox(); //Combobox that has a list of root drives
        File[] roots = File.listRoots();
        dirChooser.addItem("< " + Applet1.CONS.INFO_MSG_CHOOSE_DIRECTORY_NAME + " >");
        // Index 0 is a prompt string; only File items change the root, so picking the prompt does
        // nothing.
        dirChooser.addItem(root);
        for (int i = 0; i < roots.length; i++) {
            dirChooser.addItem(roots[i]);
        }
        dirChooser.addActionListener(this);
        add(dirChooser, BorderLayout.NORTH);

        setCursor(Cursor.getDefaultCursor());
    }
    
    public void busy_cursor() { 
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));               
    }
    
    public void restore_cursor() {
        setCursor(Cursor.getDefaultCursor());
    }
    
    /* Catch local file system drive selection */
    public void actionPerformed(ActionEvent evt) {

        // Every user action records last_action_time.
        applet.last_action_time = System.currentTimeMillis();
        
        //A drive chosen in the combobox becomes the new tree root;
        //any other action uploads the selected files
        if (evt.getSource() instanceof JComboBox &&
                evt.getActionCommand().equals("comboBoxChanged"))
        {
            Object root = ((JComboBox) evt.getSource()).getSelectedItem();
            if (root instanceof File) {
                treeModel = new FileSystemTreeModel((File) root, applet);
                tree.setModel(treeModel);            
            }
        }
        else {
            TreePath[] filesToUpload = tree.getSelectionPaths();            
            uploadFiles(filesToUpload);
        }
    }

    public void do_mousePressed(MouseEvent e) {
        applet.last_action_time = System.currentTimeMillis();

        //Refresh the saved selection unless an already selected path was
        //pressed without Shift/Ctrl, then restore the saved selection.
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // Keeps a multi-selection intact when dragging starts from one of its rows; otherwise the
        // saved selection follows the new click.
        if (!saved_paths.contains(path)
                || (e.isShiftDown()) || (e.isControlDown())) {
            refresh_saved_paths();
        }
        tree.setSelectionPaths(get_saved_paths());
    }

    /** Called when the mouse has been released */
    public void do_mouseReleased(MouseEvent e) {
        applet.last_action_time = System.currentTimeMillis();

        if (!dragging) {
            refresh_saved_paths();
            tree.setSelectionPaths(get_saved_paths());
            return;
        }
        
        //The drag-and-drop operation was initiated before thus
        //we need to handle it in this block.

        //Check whether the dragged position is located on top of the
        //remote system tree
        int scroll_y = scrollPane.getVerticalScrollBar().getValue();
        int scroll_x = scrollPane.getHorizontalScrollBar().getValue();
        // The contains check below subtracts the remote scroll values again, so they cancel out
        // there.
        int scroll_x_remote = applet.NASFSTree.scrollPane.getHorizontalScrollBar().getValue();
        int scroll_y_remote = applet.NASFSTree.scrollPane.getVerticalScrollBar().getValue();        
        
        // Converts the release point into the remote tree's coordinates by going through screen
        // positions and adding the scroll offsets.
        int x = getLocationOnScreen().x + e.getX() -
                applet.NASFSTree.getLocationOnScreen().x - scroll_x +
                scroll_x_remote;
        int y = getLocationOnScreen().y + e.getY() - 
                applet.NASFSTree.getLocationOnScreen().y - scroll_y +
                scroll_y_remote;
        
        // A drop outside the remote tree only ends the drag; the saved selection is kept.
        if ( !applet.NASFSTree.contains(x - scroll_x_remote, y - scroll_y_remote) ) {
            //If dragging made place outside the remote system tree
            //then the drug-and-drop operation should fail in
            //which case the trees are just refreshed and reset
            
            dragging = false;
            setCursor(Cursor.getDefaultCursor());
            return;
        }

        //If dragging made place on the remote dir tree then
        //try upload files to the selected remote directory.
        
        TreePath[] filesToUpload = convertToArray(saved_paths);
        // Uploads what was selected before the drag, not the current selection.
        uploadFiles(filesToUpload);

        //Keep track whether the drag-and-drop operation was initiated
        //previously or not
        dragging = false;
        //Clean up all obsolete tree paths
        saved_paths.clear();
        tree.clearSelection();
        setCursor(Cursor.getDefaultCursor());
    }

    /* When drug-and-drop operation has been just initiated then
     * switch mouse cursor */
    public void do_mouseDragged(MouseEvent e) {
        applet.last_action_time = System.currentTimeMillis();

        if (!dragging) {
            // The crosshair cursor is set only on the first drag event.
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR)); //display drop cursor
        }
        dragging = true; //keep track whether drug-and-drop operation has been initiated before

        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        
        //Display the tree paths that were selected before drug-and-drop was initiated
        TreePath[] paths = get_saved_paths();        
        tree.setSelectionPaths(paths);

        //Display the location of the mouse cursor at the remote site
        //when drug-and-drop is being performed at the client site        
        int scroll_y_client = scrollPane.getVerticalScrollBar().getValue();
        int scroll_x_client = scrollPane.getHorizontalScrollBar().getValue();
        int scroll_y_remote = applet.NASFSTree.scrollPane.getVerticalScrollBar().getValue();
        int scroll_x_remote = applet.NASFSTree.scrollPane.getHorizontalScrollBar().getValue();
        
        int x = getLocationOnScreen().x + e.getX() -
                applet.NASFSTree.getLocationOnScreen().x - scroll_x_client +
                scroll_x_remote;        
        int y = getLocationOnScreen().y + e.getY() - 
                applet.NASFSTree.getLocationOnScreen().y - scroll_y_client +
                scroll_y_remote;
        
        // Highlights the remote row under the pointer so the user sees the drop target;
        // getRowForLocation returns -1 off any row.
        int row = applet.NASFSTree.tree.getRowForLocation(x, y);
        applet.NASFSTree.tree.setSelectionRow(row);
    }

    /* Upload local files to the server */
    public void uploadFiles(final TreePath[] filesToUpload) {
        // working is set before the checks, so it is true even when nothing is uploaded.
        applet.working = true;
        
        if (!applet.loggedIn || !applet.uploadEnabled) {
            return;
        }

        if (filesToUpload == null || filesToUpload.length == 0) {
            return;
        }

        //Get path toward the currently selected server directory.
        final TreePath path = applet.NASFSTree.getTargetPath();
        int answer = JOptionPane.YES_OPTION;
        
        //If targetFolder is not the same as selectedFolder then
        //display a confirm message before uploading files
        BinFileNode targetFolder = (BinFileNode) path.getLastPathComponent();        
        final TreePath selectedLeadPathInRemote = applet.NASFSTree.tree.getLeadSelectionPath();
        // Asks for confirmation only when the target folder differs from the remote lead selection
        // or nothing is selected there.
        if (selectedLeadPathInRemote == null ||
            !selectedLeadPathInRemote.getLastPathComponent().equals(targetFolder)) {
            answer = utils.showQuestionMessage(applet, 
                Applet1.CONS.INFO_MSG_UPLOADING_FILES_TO + " \n'" + targetFolder + "'?"
            );
        }
        if (answer == JOptionPane.YES_OPTION) {
            //Start uploading files in a separate thread
            (new uploadingWorker(applet, filesToUpload, path)).start();
        }

        //Flush the paths of selected files
        saved_paths.clear();
    }

    /* Deletes a file. If file is a directory then the method deletes all
     * files and subfolders located in the directory.
     */
    protected int deleteFile(TreePath path) {
        FileNode fileNode = (FileNode) path.getLastPathComponent();

        // Returns the count of entries visited, including directories; entries that fail to delete
        // still count, after a warning.
        int filesDeleted = deleteFile(fileNode.getFile());

        // Collapsing and reloading drops cached children so the tree matches the disk again.
        tree.collapsePath(path);
        reloadPath(path);

        //Display changes made by completing the tree path again
        tree.scrollPathToVisible(path);
        tree.expandPath(path);
        return filesDeleted;
    }
    
    protected int deleteFile(File file) {
        int totalFiles = 1;
        if (file.isDirectory()) {
            // listFiles returns null for an unreadable directory, which then has no entries to visit.
            File[] files = file.listFiles();
            for (int j = 0; files != null && j < files.length; j++) {
                totalFiles += deleteFile(files[j]);
            }
        }
        
        if (!file.delete()) {
            utils.showWarningMessage(applet, Applet1.CONS.ERROR_MSG_FAILED_TO_DELETE_FILE + "\n" +
                    file.getAbsoluteFile());
        }
        
        return totalFiles;
    }

    /**
     * Creates a new folder in a selected directory
     */
    public void addDir() {
        final String label = Applet1.CONS.INFO_MSG_DIRECTORY_NAME;

        String dirName = JOptionPane.showInputDialog(applet,
                label, Applet1.CONS.TITLE_QUESTION, JOptionPane.INFORMATION_MESSAGE);
        if (dirName == null) {
            return;
        }
        
        if (!utils.valid_filename(dirName)) {
            utils.showWarningMessage(applet, Applet1.CONS.ERROR_MSG_ILLEGAL_FILENAME + ": '" + dirName + "'");
            return;
        }

        TreePath path = getTargetPath();
        FileNode fnode = (FileNode) path.getLastPathComponent();
        //check whether dirName exists
        for (int i = 0; i < fnode.getChildCount(); i++) {
            if (fnode.getChildAt(i).toString().equals(dirName)) {
                dirName = utils.appendNumericSuffix(dirName);
                i = -1;
            }
        }
        
        //Attempt to create a folder
        File file = new File(fnode.getFile(), dirName);
        if (!file.mkdir()) {
            utils.showWarningMessage(applet, 
                Applet1.CONS.ERROR_MSG_CANNOT_CREATE_FOLDER + "\n" + dirName
            );
        } else {
            reloadPath(path);
            tree.expandPath(path);
        }
    }
}
