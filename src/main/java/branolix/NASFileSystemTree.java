/*
 * Shows the remote file tree of one share, or of every share under a "/" root, in a Swing panel
 * with a share picker above it, and turns user actions into HTTP requests to the server's CGI
 * scripts. Mouse presses pick the paths in saved_paths and decide whether upload is allowed. Drags
 * and Ctrl+C/X/V set transfer_mode, and doPaste sends one move or copy request per source path.
 * Dropping on the client tree starts a download worker. After each request the affected nodes are
 * reloaded from treeModel. The constructor must build the tree before the combo box, because the
 * combo box's listener replaces the tree's model.
 */
package branolix;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class NASFileSystemTree extends AbstractFileSystemTree implements ActionListener
{
    static int SERVER_FILE              = 0;
    static int SERVER_DIR               = 1;

    /**
     * Transfer modes held in transfer_mode; doPaste returns at once while the mode is NONE, and
     * every finished drag or paste sets it back to NONE.
     */
    public final static int NONE        = 2;
    public final static int CUT         = 0;
    public final static int COPY        = 1;

    /* the following is set to TRUE when using cut/copy/paste
     * to indicate that the list of files to be moved/copied is already
     * in clipboard_paths
     */
    boolean copying_using_keyboard      = false;

    /* indicate what operation is being performed */
    int transfer_mode                   = NONE;
    /**
     * Index 0 always holds the prompt String added first in loadComboBox, and every later item is
     * a comboBoxEntry, so every share lookup loop starts at 1.
     */
    public JComboBox availableShares;
    /**
     * Set by the first drag event and cleared on release; a mouse release without a preceding drag
     * does nothing beyond stamping the activity time.
     */
    boolean dragging                    = false;
    ArrayList saved_list                = new ArrayList();

    /**
     * loadServerFolderPane runs first so tree, treeModel and scrollPane exist, then loadComboBox
     * fetches the share list (only when logged in). The preferred height of 0 leaves the height to
     * the enclosing layout.
     */
    public NASFileSystemTree( Applet1 applet )
    {
        delete_warning_msg              = Applet1.CONS.INFO_MSG_DELETE_FILES_FROM_REMOTE_SYSTEM;
        this.applet                     = applet;

        setLayout( new BorderLayout() );
        setPreferredSize( new Dimension( 300, 0 ) );

        setBorder( BorderFactory.createTitledBorder( Applet1.CONS.TITLE_REMOTE_FILE_SYSTEM ) );

        loadServerFolderPane();
        loadComboBox();

        setCursor( Cursor.getDefaultCursor() );
    }

    /**
     * Wait cursor shown from the tree's will-expand event until its expanded event calls
     * restore_cursor.
     */
    public void busy_cursor()
    {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    }

    public void restore_cursor()
    {
        setCursor( Cursor.getDefaultCursor() );
    }

    /**
     * Asks the server to delete the file at the end of path, then reloads its parent node. The
     * folder is applet.shareDir plus components 1 to count-2, so the root and the file name itself
     * are left out. For example, a path [root, docs, a.txt] with shareDir "/share/Public" sends
     * folder "/share/Public/docs/" and filename "a.txt". Nothing is sent when logged out, for the
     * root node, or for a name utils.valid_filename rejects. Any exception, including one from the
     * request, shows a connection error. The result is always 0.
     */
    protected int deleteFile( TreePath path )
    {
        try
        {
            String filename;
            String shareDir;
            String url;
            String encodedName;
            MyHTTPConnection connection;

            if( ! applet.loggedIn )
                return 0;

            if( path.getLastPathComponent().equals( treeModel.getRoot() ) )
                return 0;

            // String concatenation turns the node into its toString text, which is the name shown
            // in the tree.
            filename       = "" + path.getLastPathComponent();
            if ( !utils.valid_filename( filename ) )
            {
                utils.showWarningMessage( applet, Applet1.CONS.ERROR_MSG_ILLEGAL_FILENAME + ": '" +  filename + "'" );
                return 0;
            }

            shareDir       = applet.shareDir;
            encodedName    = utils.encode_it( filename );

            for( int i= 1 ; i < path.getPathCount() - 1; ++i )
                shareDir += "/" + path.getPathComponent( i );

            url            = "cgi-bin/filemanager/lean_filemanager.cgi?folder=" + utils.encode_it( shareDir + "/" ) + "&" +
                             "deleteFileParts=ON&" +
                             "filename=" + encodedName;

            connection     = new MyHTTPConnection( url, applet, null );

            connection.setMethod( "GET" );
            connection.setAuthorization( applet.authorizationString );
            connection.send();

            // Component count-2 is the parent of the deleted node; reloading it drops the deleted
            // child from the view.
            treeModel.reloadNode( (TreeNode)path.getPathComponent( path.getPathCount() - 2 ));
        }
        catch( Exception e )
        {
            utils.showConnectionError( applet );
        }

        return 0;
    }

    /**
     * Updates the selection on a press, then decides whether upload stays enabled. A press on
     * empty space clears saved_paths. A press outside the current selection, or with Shift or Ctrl
     * held, rebuilds saved_paths and first enables upload. The later checks can only turn upload
     * off, apart from the share row under "/". The selection is always reapplied from saved_paths,
     * so the tree shows exactly what later drag or delete actions will use.
     */
    public void do_mousePressed( MouseEvent e )
    {
        applet.last_action_time         = System.currentTimeMillis();

        TreePath path = tree.getPathForLocation( e.getX(), e.getY() );

        /* reset the upload/download operations (enable/disabled) */
        if( path == null )
        {
            saved_paths.clear();
            if( applet.shareName.equals( "/" ) )
                applet.setUploadEnabled( false );
        }
        else if ( ( !saved_paths.contains( path ) ) ||
                  ( e.isShiftDown() ) || ( e.isControlDown() ) )
        {
            refresh_saved_paths();
            applet.setUploadEnabled(true);
        }

        tree.setSelectionPaths( get_saved_paths() );

        // The rest depends on the clicked path, so a press on empty space stops here with upload
        // left as set above.
        if( path == null )
            return;
 
        /* The following code decides whether upload is enabled/disabled,
         * depending on the read-only flag of the share the clicked path
         * belongs to (always disabled for "/")
         */
        if( ! path.getPathComponent( 0 ).toString().equals( "/" ) )
        {
            for( int i = 1; i < availableShares.getItemCount(); i ++ )
            {
                comboBoxEntry item = (comboBoxEntry)availableShares.getItemAt( i );

                if( ! path.getPathComponent( 0 ).toString().equals( item.shareName ) )
                    continue;

                if( item.isReadOnly )
                    applet.setUploadEnabled( false );

                break;
            }

            return;
        }
    
        // Under the "/" root, component 1 is the share. A click on the share row itself (count 2)
        // on a writable share also enables uploading to that root. Deeper rows only disable upload
        // for read-only shares, and a click on "/" alone always disables it.
        if( path.getPathCount() > 1 )
        {
            if( path.getPathCount() == 2 )
            {
                for( int i = 1; i < availableShares.getItemCount(); i ++ )
                {
                    comboBoxEntry item = (comboBoxEntry)availableShares.getItemAt( i );

                    if( ! path.getPathComponent( 1 ).toString().equals( item.shareName ) )
                        continue;

                    if( item.isReadOnly )
                        applet.setUploadEnabled( false );
                    else
                        applet.setRootUploadEnabled( true );

                    break;
                }
            }
            else
            {
                for( int i = 1; i < availableShares.getItemCount(); i ++ )
                {
                    comboBoxEntry item = (comboBoxEntry)availableShares.getItemAt( i );

                    if( ! path.getPathComponent( 1 ).toString().equals( item.shareName ) )
                        continue;

                    if( item.isReadOnly )
                        applet.setUploadEnabled(false);

                    break;
                }
            }
        }
        else
            applet.setUploadEnabled( false );
    }

    /**
     * Ends a drag. A drop inside this panel with a pending mode pastes into the row under the
     * pointer. A drop over the client tree downloads saved_paths there. Either way the drag state,
     * saved_paths and the selection are cleared afterwards.
     */
    public void do_mouseReleased( MouseEvent e )
    {
        int pos_x;
        int pos_y;

        int scroll_x1;
        int scroll_y1;
        int scroll_x2;
        int scroll_y2;

        applet.last_action_time = System.currentTimeMillis();

        if( ! dragging )
            return;

        scroll_x1   = scrollPane.getHorizontalScrollBar().getValue();
        scroll_y1   = scrollPane.getVerticalScrollBar().getValue();

        scroll_x2   = applet.clientFSTree.scrollPane.getHorizontalScrollBar().getValue();
        scroll_y2   = applet.clientFSTree.scrollPane.getVerticalScrollBar().getValue();

        // Maps the pointer into the client tree's scrolled coordinates: this panel's screen offset
        // minus the client panel's, minus this pane's scroll plus the client pane's. For example,
        // panel x 10, client x 320, event x 50 and both scrolls 0 give pos_x = -260, which is left
        // of the client tree.
        pos_x       = this.getLocationOnScreen().x + e.getX() - applet.clientFSTree.getLocationOnScreen().x - scroll_x1 + scroll_x2;
        pos_y       = this.getLocationOnScreen().y + e.getY() - applet.clientFSTree.getLocationOnScreen().y - scroll_y1 + scroll_y2;

        if( this.contains( e.getX(), e.getY() ) && ( transfer_mode != NONE ) )
        {
            // A drop onto one of the dragged paths, or with nothing selected, cancels the drag
            // without sending any request.
            if ( ( saved_paths.contains( tree.getPathForLocation( e.getX(), e.getY() ) ) )
                || ( saved_paths.size() <= 0 ) )
            {
                dragging        = false;
                transfer_mode   = NONE;

                setCursor( Cursor.getDefaultCursor() );
                saved_paths.clear();

                return;
            }

            // dragging is true on every path that reaches here, so the modifier at release
            // decides: Ctrl copies, otherwise the files are moved.
            if( dragging )
                transfer_mode = e.isControlDown() ? COPY : CUT;

            doPaste();
        }
        else if ( applet.clientFSTree.contains( pos_x - scroll_x2, pos_y - scroll_y2 ) )
            downloadFiles( convertToArray( saved_paths ) );

        dragging                = false;
        transfer_mode           = NONE;

        saved_paths.clear();
        tree.clearSelection();

        setCursor( Cursor.getDefaultCursor() );
    }

    /**
     * Called for every drag event. Each call sets the mode from Ctrl and clears
     * copying_using_keyboard, so a later paste uses saved_paths rather than the keyboard
     * clipboard. The call also highlights the selection plus the hovered row, and selects the
     * client tree row under the pointer.
     */
    public void do_mouseDragged( MouseEvent e )
    {
        applet.last_action_time = System.currentTimeMillis();

        if( ! dragging )
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
        }

        transfer_mode = e.isControlDown() ? COPY : CUT;
        copying_using_keyboard = false;
        dragging = true;
        TreePath path = tree.getPathForLocation( e.getX(), e.getY() );

        if( path != null )
        {
            // One slot more than saved_paths holds, filled by the saved selection and then the
            // hovered path in the last slot.
            TreePath [] paths = new TreePath[ saved_paths.size() + 1 ];
            TreePath [] savedPaths = get_saved_paths();
            System.arraycopy( savedPaths, 0, paths, 0, savedPaths.length );
            paths[ paths.length - 1 ] = path;
            tree.setSelectionPaths( paths );
        }

        int scroll_x1 = scrollPane.getHorizontalScrollBar().getValue();
        int scroll_y1 = scrollPane.getVerticalScrollBar().getValue();

        int scroll_x2 = applet.clientFSTree.scrollPane.getHorizontalScrollBar().getValue();
        int scroll_y2 = applet.clientFSTree.scrollPane.getVerticalScrollBar().getValue();

        int pos_x = this.getLocationOnScreen().x + e.getX() - applet.clientFSTree.getLocationOnScreen().x - scroll_x1 + scroll_x2;
        int pos_y = this.getLocationOnScreen().y + e.getY() - applet.clientFSTree.getLocationOnScreen().y - scroll_y1 + scroll_y2;

        // getRowForLocation gives -1 when no row lies under the point, which setSelectionRow then
        // receives.
        int row = applet.clientFSTree.tree.getRowForLocation( pos_x, pos_y );

        applet.clientFSTree.tree.setSelectionRow( row  );
    }


    /**
     * Snapshots the current selection into clipboard_paths and marks it for moving; the caller
     * sets copying_using_keyboard afterwards.
     */
    public void doCut()
    {
        transfer_mode = CUT;
        refresh_clipboard_paths();
    }

    /**
     * Same as doCut, but the paste copies instead of moving.
     */
    public void doCopy()
    {
        transfer_mode = COPY;
        refresh_clipboard_paths();
    }

    /**
     * Moves or copies every source path into the directory at getTargetPath, with one request per
     * path; a failure on one path does not stop the rest. The destination for each source is the
     * target folder plus the source node's name. The source and destination parents are then
     * reloaded and expanded. Clearing source_list at the end empties either clipboard_paths or
     * saved_paths, because it is one of them, not a copy. Together with resetting the mode, this
     * makes a second Ctrl+V do nothing.
     */
    public void doPaste()
    {

        String sourceDir;
        String destinationDir;
        String url;
        String response;
        int    show_warning             = 0;

        MyHTTPConnection connection;
        StringTokenizer responseParts;
        String  status;

        if( ! applet.loggedIn )
            return;

        if( transfer_mode == NONE )
            return;

        TreePath path           = getTargetPath();
        destinationDir          = applet.shareDir;
        Object [] dest_parts    = path.getPath();

        // Components from index 1 on are appended, so the result names the target folder itself;
        // the root maps to applet.shareDir.
        for( int i = 1; i < dest_parts.length; ++ i )
            destinationDir += "/" + dest_parts[ i ];

        ArrayList source_list;      /* files/dirs to be moved or copied */

        // Keyboard cut/copy snapshots the selection into clipboard_paths when Ctrl+C or Ctrl+X is
        // pressed. A mouse drag uses the live saved_paths instead.
        if( copying_using_keyboard )
            source_list     = clipboard_paths;
        else
            source_list     = saved_paths;

        for( int j = 0; j < source_list.size(); j ++ )
        {
            try
            {
                TreePath source_path       = (TreePath)source_list.get(j);
                sourceDir                  = applet.shareDir;

                Object[] source_parts      = source_path.getPath();

                for( int i = 1; i < source_parts.length; ++i )
                    sourceDir += "/" + source_parts[i];

                BinFileNode source_node        = (BinFileNode)source_path.getLastPathComponent();

                url = "cgi-bin/filemanager/function.cgi?" +
                      "source=" + utils.encode_it( sourceDir ) + "&" +
                      "action=" + ( transfer_mode == CUT ? "move" : "copy" ) + "&" +
                      "destination=" + utils.encode_it( destinationDir + "/" + source_node );

                connection = new MyHTTPConnection( url, applet, null );

                connection.setMethod("GET");
                connection.setContentType( MyHTTPConnection.URL_ENCODED );
                connection.setAuthorization( applet.authorizationString );

                response = connection.send();
                responseParts = new StringTokenizer( response, "\n" );

                // A reply must have exactly three lines, for example "a\nb\nSUCCESS"; any other
                // count is reported as unrecognized and that path is skipped.
                if( responseParts.countTokens() != 3 )  /* unrecognized response */
                {
                    utils.showWarningMessage( applet, Applet1.CONS.ERROR_MSG_UNRECOGNIZED_RESPONSE );
                    System.err.println( "HTML RESPONSE: >>" + response + "<<");
                }
                else
                {
                    /* the status is on the third line */
                    responseParts.nextToken();
                    responseParts.nextToken();
                    status = responseParts.nextToken();

                    if( ! status.equals( "SUCCESS" ) )
                    {
                        String file = "" + source_path.getLastPathComponent();
                        String message;

                        if ( transfer_mode == CUT )
                            message = Applet1.CONS.ERROR_MSG_FAILED_TO_MOVE;
                        else
                            message = Applet1.CONS.ERROR_MSG_FAILED_TO_COPY;

                        message += ": " + file + "\n";

                        // "MISSING SOURCE FILE" and "DEST FILE EXISTS" add a specific reason. A
                        // "FAIL ..." status adds no line beyond the file name, and any other
                        // status adds the unrecognized-response text.
                        if( status.equals( "MISSING SOURCE FILE" ) )
                            message += Applet1.CONS.ERROR_MSG_SOURCE_FILE_NOT_FOUND + "\n";
                        else if( status.equals( "DEST FILE EXISTS" ) )
                            message += Applet1.CONS.ERROR_MSG_DEST_FILE_EXISTS + "\n";
                        else if( ! status.startsWith( "FAIL " ) )
                        {
                            message += Applet1.CONS.ERROR_MSG_UNRECOGNIZED_RESPONSE + "\n";
                            System.err.println("HTML RESPONSE: >>" + response + "<<" );
                        }

                        // Once the user answers YES, show_warning becomes 1 and later failures in
                        // the same paste show no dialog; any other answer keeps 0, so the next
                        // failure asks again.
                        if( show_warning == 0 )
                        {
                            show_warning = ( JOptionPane.YES_OPTION == utils.showOptionMessage( applet, message, Applet1.CONS.TITLE_WARNING, false ) ) ? 1 : 0;
                        }
                    }
                }
            }
            catch( Exception ex )
            {
                utils.showConnectionError( applet );
            }
        }

        /* refresh source and destination */
        TreeSet sorted_paths = new TreeSet( new TreePathLengthComparator() );  
        sorted_paths.add( path );
        for( int j = 0; j < source_list.size(); j ++ )
            sorted_paths.add( ((TreePath)source_list.get(j)).getParentPath() );
      
        Iterator iter = sorted_paths.iterator();
        // The tree is hidden while the nodes are reloaded, scrolled to and expanded, then shown
        // once at the end.
        tree.setVisible( false );
        while ( iter.hasNext() )
        {
            TreePath reloadedPath = (TreePath)iter.next();
            // getParentPath gives null for a one-element path, as when a root itself was a source,
            // so such entries are skipped.
            if( reloadedPath == null ) continue;

            TreeNode reloadedNode = (TreeNode)( reloadedPath.getLastPathComponent() );
            if( reloadedNode != null ) 
                treeModel.reloadNode( reloadedNode );
            tree.scrollPathToVisible( reloadedPath );
            tree.expandPath( reloadedPath ); 
            repaint();
        }

        tree.setVisible( true );

        source_list.clear();
        transfer_mode = NONE;
    }

    /**
     * Shortcuts act on key release. Ctrl+V leaves copying_using_keyboard as it is, so a paste uses
     * whichever source the last copy or drag chose.
     */
    public void do_keyReleased( KeyEvent e )
    {
        applet.last_action_time = System.currentTimeMillis();

        if( e.isControlDown() )
        {
            if( e.getKeyCode() == KeyEvent.VK_C )
            {
                doCopy();
                // Set after doCopy so the next paste reads clipboard_paths, which doCopy just filled.
                copying_using_keyboard      = true;
            }
            else if ( e.getKeyCode() == KeyEvent.VK_X )
            {
                // Set after doCut for the same reason as after doCopy: the next paste must read
                // the clipboard_paths just filled.
                doCut();
                copying_using_keyboard      = true;
            }
            else if ( e.getKeyCode() == KeyEvent.VK_V )
            {
                doPaste();
            }
        }
    }

    /**
     * Delete is swallowed while upload is disabled, so read-only shares and the "/" root cannot be
     * deleted from; every other key goes to the parent class.
     */
    public void do_keyPressed( KeyEvent e )
    {
        applet.last_action_time = System.currentTimeMillis();

        if( ( e.getKeyCode() == KeyEvent.VK_DELETE ) && ( ! applet.uploadEnabled ) )
            return;

        super.do_keyPressed( e );
    }

    /**
     * Deletes the selected paths after an OK confirmation. The requests run on a deletingWorker
     * thread with the captured array, so the selection and saved_paths can be cleared at once
     * without affecting the worker. The result is always 0.
     */
    public int deleteSelectedFiles()
    {
        applet.working = true;

        if( tree.getSelectionCount() == 0 )
            return 0;

        if( utils.showQuestionMessage( applet, delete_warning_msg ) != JOptionPane.OK_OPTION )
            return 0;

        TreePath [] pathsList = tree.getSelectionPaths();

        if( pathsList == null )
            return 0;

        /* do this in separate thread */
        deletingWorker worker = new deletingWorker( this, tree, pathsList );
        worker.start();

        saved_paths.clear();
        tree.clearSelection();

        return 0;
    }

    /**
     * A combo box event switches shares. The prompt String is ignored. A chosen entry sets the
     * applet's share directory and name, enables upload unless the share is "/" or read-only, and
     * gives the tree a fresh model for that share. Any other action source downloads the current
     * selection.
     */
    public void actionPerformed( ActionEvent e )
    {
        applet.last_action_time         = System.currentTimeMillis();

        if( e.getSource() instanceof JComboBox )
        {
            comboBoxEntry item;
            JComboBox availableShares = (JComboBox)e.getSource();

            if( availableShares.getSelectedItem() instanceof String )
                return;

            item                        = (comboBoxEntry)availableShares.getSelectedItem();
            applet.shareDir             = item.shareDir;
            applet.shareName            = item.shareName;

            if( applet.shareName.equals( "/" ) )
                applet.setUploadEnabled( false );
            else
                applet.setUploadEnabled( ! item.isReadOnly );
            
            applet.setDownloadEnabled( true );
                
            treeModel   = new FilesBinTreeModel( applet, item.shareName );
            tree.setModel( treeModel );
        }
        else
            downloadFiles( tree.getSelectionPaths() );
    }


    /**
     * Downloads the given remote paths into the client tree's target folder on a downloadingWorker
     * thread. Nothing happens when logged out, when download is disabled, or when the array is
     * null or empty. The user is asked to confirm only when the target is not the client tree's
     * lead-selected node, which is the case for a drop onto some other row.
     */
    public void downloadFiles( TreePath [] pathsList )
    {
        if( ! (applet.loggedIn && applet.downloadEnabled) )
            return;

        if( (pathsList == null) || (pathsList.length == 0) )
            return;

        int answer              = JOptionPane.YES_OPTION;
        FileNode dest           = (FileNode)applet.clientFSTree.getTargetPath().getLastPathComponent();
        File destFile           = dest.getFile();
     
        /* ask for confirmation unless the target is the selected local node */
        TreePath tpath = applet.clientFSTree.tree.getLeadSelectionPath(); 
        if( ( tpath == null ) || 
            ( ! tpath.getLastPathComponent().equals( dest ) ) )
        {
            answer = utils.showQuestionMessage( applet, Applet1.CONS.INFO_MSG_DOWNLOADING_FILES_TO + "\n" + "'" + destFile.getAbsoluteFile() + "'" + "?" );
        }
        // YES is also the starting value, so the download also proceeds when no question was asked.
        if( answer == JOptionPane.YES_OPTION )
        {
            downloadingWorker worker = new downloadingWorker( applet, pathsList );
            worker.start();
        }
        saved_list.clear();
    }

    /**
     * Builds the share picker from the server's share list and adds it above the tree. The count
     * parameter changes with the clock, so each request URL is distinct. Without a login, or when
     * the request throws, the response stays empty, so only the prompt entry is added.
     */
    protected void loadComboBox()
    {
        availableShares         = new JComboBox();
        String response         = "";
        MyHTTPConnection connection;

        try
        {
            String url      = "cgi-bin/filemanager/filemanager.cgi?" +
                                  "folder=/home/httpd/cgi-bin/filemanager/share&" +
                                  "lang=eng&" +
                                  "simpleOutput=ON&" +
                                  "page=all&" +
                                  "ComboBox=ON&" +
                                  "count=" + System.currentTimeMillis();

            connection      = new MyHTTPConnection( url, applet, null );
            connection.setContentType( MyHTTPConnection.URL_ENCODED );
            connection.setAuthorization( applet.authorizationString );

            if( applet.loggedIn )
                response = connection.send();
        }
        catch( Exception e )
        {
            /* discard it, an empty response adds no shares */
            response = "";
        }

        StringTokenizer responseTokens  = new StringTokenizer( response, "\n" );

        // A non-empty reply starts with two header lines that are skipped before the share
        // records.
        if( response.length() != 0 )
        {
            for( int i = 0; i < 2; ++i )
                responseTokens.nextToken();
        }

        availableShares.addItem( "< " + Applet1.CONS.INFO_MSG_CHOOSE_A_SHARE + " >" );

        /* Each share takes four lines of the response: its folder, name,
         * comment and access; an access value of "2" marks a writable share.
         */
        while( responseTokens.hasMoreTokens() )
        {
            String shareDir     = responseTokens.nextToken();
            String shareName    = responseTokens.nextToken();
            String shareComment = responseTokens.nextToken();
            String authority    = responseTokens.nextToken();

            if( authority.equals( "2" ) )
                availableShares.addItem( new comboBoxEntry( shareName, shareDir, shareComment, false ) );
            else
                availableShares.addItem( new comboBoxEntry( shareName, shareDir, shareComment, true ) );
        }

        availableShares.addActionListener( this );
        // A heavyweight popup lets the list show over heavyweight components around the panel.
        availableShares.setLightWeightPopupEnabled( false );
        add( availableShares, "North" );
    }

    /**
     * Creates the tree for applet.shareName and routes its key, mouse and drag events to the do_
     * methods. Names are edited in place, and setInvokesStopCellEditing commits a pending edit,
     * rather than dropping it, when editing is interrupted. The expansion listeners show the wait
     * cursor from will-expand until expanded.
     */
    protected void loadServerFolderPane()
    {
        treeModel   = new FilesBinTreeModel( applet, applet.shareName );
        tree        = new JTree( treeModel );

        tree.setInvokesStopCellEditing( true );
        tree.setEditable( true );

        tree.addKeyListener(new KeyListener()
        {
            public void keyTyped( KeyEvent e )
            {
            }

            public void keyReleased( KeyEvent e )
            {
                do_keyReleased( e );
            }

            public void keyPressed( KeyEvent e )
            {
                do_keyPressed( e );
            }
        });

        tree.addMouseListener( new MouseListener()
        {
            public void mouseClicked(MouseEvent me)
            {
            }

            public void mouseEntered(MouseEvent me)
            {
            }

            public void mouseExited(MouseEvent me)
            {
            }

            public void mousePressed(MouseEvent me)
            {
                do_mousePressed( me );
            }

            public void mouseReleased(MouseEvent me)
            {
                do_mouseReleased( me );
            }
        });

        tree.addMouseMotionListener( new MouseMotionListener()
        {
            public void mouseDragged( MouseEvent me )
            {
                do_mouseDragged( me );
            }

            public void mouseMoved( MouseEvent me )
            {
            }
        });

        tree.addTreeExpansionListener( new TreeExpansionListener()
        {
            public void treeCollapsed( TreeExpansionEvent e )
            {
            }

            public void treeExpanded( TreeExpansionEvent e )
            {
                restore_cursor();
            }
        });

        tree.addTreeWillExpandListener( new TreeWillExpandListener()
        {
            public void treeWillCollapse( TreeExpansionEvent e )
            {
            }

            public void treeWillExpand( TreeExpansionEvent e )
            {
                busy_cursor();
            }
        });

        scrollPane = new JScrollPane( tree );
        add( scrollPane, "Center" );
    }

    /**
     * Creates a folder inside the target directory using a name the user types. Cancelling the
     * dialog (null) or entering an invalid name sends nothing. Only a successful send reloads and
     * expands the target; on an exception the tree is left as it was.
     */
    public void addDir()
    {
        // Pop up dialog
        String dname = JOptionPane.showInputDialog(applet, Applet1.CONS.INFO_MSG_DIRECTORY_NAME, Applet1.CONS.TITLE_QUESTION, JOptionPane.INFORMATION_MESSAGE );

        if ( dname == null ) return;

        if ( !utils.valid_filename( dname ) )
        {
            utils.showWarningMessage( applet, Applet1.CONS.ERROR_MSG_ILLEGAL_FILENAME + ": '" +  dname + "'" );
            return;
        }

        TreePath path = getTargetPath();
        BinFileNode selNode = (BinFileNode)path.getLastPathComponent();

        // Whenever the name matches a child, a numeric suffix is appended and i is reset to -1, so
        // the scan restarts from the first child. The final name therefore differs from every
        // existing child.
        for( int i=0; i<selNode.getChildCount(); ++i )
            if( selNode.getChildAt(i).toString().equals(dname) )
            {
                dname = utils.appendNumericSuffix(dname);
                i=-1;
            }

        // All components after the root are appended, so the folder sent is the target directory
        // itself, and the new name goes in the form body instead of the URL.
        String dirPath = applet.shareDir;
        for( int i=1; i<path.getPathCount(); ++i )
            dirPath += "/" + path.getPathComponent(i);

        String url = "cgi-bin/filemanager/function.cgi?" +
                     "folder="          + utils.encode_it( dirPath ) +
                     "&func=create&" +
                     "lang=eng&" +
                     "simpleOutput=ON&" +
                     "count=" + System.currentTimeMillis();
        String encodedName = utils.encode_it( dname );

        MyHTTPConnection connection = new MyHTTPConnection( url, applet, null );

        connection.setBody( "F_NAME="+encodedName+"&OK.x=42&OK.y=14" );
        connection.setContentType( MyHTTPConnection.URL_ENCODED );
        connection.setAuthorization( applet.authorizationString );

        try
        {
            connection.send();
        }
        catch( Exception e )
        {
            utils.showConnectionError( applet );
            return;
        }

        reloadPath( path );
        tree.expandPath( path );
    }
}
