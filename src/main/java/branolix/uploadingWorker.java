/*
 * Uploads a selection of local files and folders to a remote share over HTTP while the two
 * file-tree panels and image buttons stay disabled. construct walks each selected node. uploadDir
 * sends a folder-create request and then recurses into the folder's children. uploadLeaf sends a
 * file in parts and asks the server for the stored size after each part, so a partly stored file
 * is continued from that offset. The duplicate-handling mode, the warning-suppression flags, the
 * counters and the log list are fields shared across the whole recursion. When the walk ends, a
 * summary is put at the front of the log and shown, and finished turns back on the controls the
 * constructor disabled.
 */
package branolix;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

public class uploadingWorker extends SwingWorker {

    /**
     * Selected local tree paths; the last component of each is cast to FileNode and uploaded as
     * one top-level item.
     */
    TreePath[] localPaths;

    /**
     * Remote tree path; its elements after the root form the destination folder, and it is
     * reloaded and expanded once the upload ends.
     */
    TreePath targetPath;
    Applet1 applet;
    String newLine = new String(new byte[]{(byte) 0xd, (byte) 0xa});
    /**
     * Duplicate-handling modes: PROMPT asks for each existing file, while YES_ALL and NO_ALL keep
     * the user's answer for the rest of the run.
     */
    public static int PROMPT = 1;
    public static int YES_ALL = 2;
    public static int NO_ALL = 3;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public static final long bigFileThreshold = 50 * 1024 * 1024;

    /**
     * Starts at PROMPT and changes only when the user picks one of the apply-to-all answers.
     */
    int duplicateAction = PROMPT;
    /**
     * Shared by reference with ProgressDialog and later LogDialog, so entries added here appear in
     * both.
     */
    ArrayList logs = new ArrayList();

    /**
     * Cancels any tree edit in progress before disabling the trees, share list, directory chooser
     * and image buttons; finished undoes these steps.
     */
    public uploadingWorker(Applet1 applet, TreePath[] localPaths, TreePath targetPath) {
        this.localPaths = localPaths;
        this.applet = applet;
        this.targetPath = targetPath;
        this.applet.NASFSTree.tree.cancelEditing();
        this.applet.clientFSTree.tree.cancelEditing();
        for (int i = 0; i < this.applet.image_btns.length; i++) this.applet.image_btns[i].setEnabled(false);
        this.applet.NASFSTree.setEnabled(false);
        this.applet.clientFSTree.setEnabled(false);
        this.applet.NASFSTree.availableShares.setEnabled(false);
        this.applet.clientFSTree.dirChooser.setEnabled(false);
    }

    /**
     * Zero means no operation has run yet, so the first flow_control call does not wait.
     */
    long begin_time = 0;
    final static int op_dur = 333;

    // waits until at least op_dur ms have passed since the previous operation
    protected void flow_control(){
        long end_time = System.currentTimeMillis();
        // Polls every 30 ms. Example: if the previous operation began at t=1000 and this call
        // comes at t=1100, it waits until about t=1333. It then records the new start, so the next
        // gap is measured from now.
        while (end_time - begin_time < op_dur && begin_time !=0) {
            end_time = System.currentTimeMillis();
            try{Thread.currentThread().sleep(30);}catch(Exception e){}
        }
        begin_time = System.currentTimeMillis();
    }


    /**
     * Covers the range startPercentage to startPercentage + sectionPercentage and splits it evenly
     * among the children. Example: a share of 50 with 4 children gives 12.5 each, and child 2
     * starts at start + 25. With no children the share is infinite and the loop does not run.
     */
    protected void uploadDir(String container_dirname, FileNode dir, ProgressDialog progressDialog, float startPercentage, float sectionPercentage) throws Exception {

        flow_control();

        progressDialog.setBatchPercentage((int) startPercentage);

        // Uses the canonical file's last component, so the name sent is the resolved one, not the
        // one typed in the path.
        String dirname = dir.getFile().getCanonicalFile().getName();

        // skip invalid dirname
        if (!utils.valid_filename(dirname)) {
            if (!skipInvalidNameWarning) skipInvalidNameWarning = (0 == utils.showOptionMessage(applet, Applet1.CONS.ERROR_MSG_ILLEGAL_FILENAME + ": '" + dir.getFile().getAbsoluteFile() + "'", Applet1.CONS.TITLE_WARNING, true));
            this.append_log(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_UPLOAD, Applet1.CONS.ERROR_MSG_ILLEGAL_FILENAME, "" + dir.getFile().getAbsoluteFile());
            return;
        }

        int MaxDirNameLength = 30;
        String shortDirname = dirname;
        // Shortens the name for the label only, keeping its last 30 characters behind "...".
        if (shortDirname.length() > MaxDirNameLength) shortDirname = "..." + shortDirname.substring(shortDirname.length() - MaxDirNameLength);
        progressDialog.fileLabel.setText(Applet1.CONS.INFO_MSG_CREATING_FOLDER + ": " + shortDirname);

        String url;
        url = "cgi-bin/filemanager/function.cgi?" +
                "folder=" + container_dirname + "&" +
                "func=create&" +
                "lang=eng&" +
                "simpleOutput=ON&" +
                "count=" + System.currentTimeMillis();

        // The same encoded name goes into the request body and into newStartPath, so the
        // children's folder parameter matches the folder just created.
        String dir_name_encoded = utils.encode_it(dirname);

        MyHTTPConnection myHTTPConnection = new MyHTTPConnection(url, applet, progressDialog);
        myHTTPConnection.setBody("F_NAME=" + dir_name_encoded + "&OK.x=42&OK.y=14");
        myHTTPConnection.setContentType(MyHTTPConnection.URL_ENCODED);
        myHTTPConnection.setAuthorization(applet.authorizationString);
        myHTTPConnection.send();

        String newStartPath = container_dirname + "/" + dir_name_encoded;

        int cnt = dir.getChildCount();
        float percentage = sectionPercentage / cnt;

        // Cancellation is checked before each child, so a cancel stops the walk at the next entry.
        for (int i = 0; i < cnt && !applet.signalCancel; i++) {
            FileNode node = (FileNode) dir.getChildAt(i);
            if (node.isLeaf()) uploadLeaf(newStartPath, node, progressDialog, startPercentage + i * percentage, percentage);
            else uploadDir(newStartPath, node, progressDialog, startPercentage + i * percentage, percentage);
        }

        // Moves progress to the end of this folder's share, even when the loop stopped early.
        progressDialog.setBatchPercentage((int) (startPercentage + sectionPercentage));
    }

    /**
     * Set once the user answers the unknown-error prompt with option 0; later errors are then only
     * logged.
     */
    boolean skipUnknownErrorWarning = false;

    protected void uploadLeaf(String dirname, FileNode leaf, ProgressDialog progressDialog, float startPercentage, float sectionPercentage) throws Exception {

        flow_control();

        // Counted before the cancel and name checks, so skipped or cancelled files appear as
        // failed in the summary (total - uploaded).
        total++;

        if (applet.signalCancel) {
            progressDialog.setBatchPercentage((int) (startPercentage + sectionPercentage));
            return;
        }

        progressDialog.setBatchPercentage((int) startPercentage);

        File file = leaf.getFile();
        String filename = file.getCanonicalFile().getName();

        int MaxFilenameLength = 30;
        if (filename.length() > MaxFilenameLength) filename = "..." + filename.substring(filename.length() - MaxFilenameLength);
        progressDialog.fileLabel.setText(Applet1.CONS.INFO_MSG_UPLOADING_FILES_TO + ": " + filename);

        // Reloads the full name, because filename was shortened above for the label.
        filename = file.getCanonicalFile().getName();
        String remote_file_path = dirname + "/" + utils.encode_it(filename);
        long remote_file_size = 0;

        // skip invalid filename
        if (!utils.valid_filename(filename)) {
            if (!skipInvalidNameWarning) skipInvalidNameWarning = (0 == utils.showOptionMessage(applet, Applet1.CONS.ERROR_MSG_ILLEGAL_FILENAME + ": '" + file.getAbsoluteFile() + "'", Applet1.CONS.TITLE_WARNING, true));
            this.append_log(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_UPLOAD, Applet1.CONS.ERROR_MSG_ILLEGAL_FILENAME, "" + file.getAbsoluteFile());
            progressDialog.setBatchPercentage((int) (startPercentage + sectionPercentage));
            return;
        }

        // check existing file/folder
        if (utils.file_exists_on_server(applet, remote_file_path)) {

            int answer = 0;
            if (duplicateAction == PROMPT) {
                answer = utils.showDetailQuestionMessage(applet, "'" + filename + "'\n" + Applet1.CONS.INFO_MSG_ALREADY_EXISTS);
                if (answer == utils.YES_ALL_OPTION) duplicateAction = YES_ALL;
                else if (answer == utils.NO_ALL_OPTION) duplicateAction = NO_ALL;
            }

            // A yes answer resumes from the remote size. A no answer deletes stored parts and
            // keeps the offset at zero, so the file is re-sent from the start. Any other answer
            // cancels the whole run.
            if (duplicateAction == YES_ALL || (duplicateAction == PROMPT && answer == utils.YES_OPTION)) {
                // get the size of the remote file
                remote_file_size = get_remote_file_size(remote_file_path);
            } else if (duplicateAction == NO_ALL || (duplicateAction == PROMPT && answer == utils.NO_OPTION)) {
                // clear all the interrupted file parts
                this.clear_uploaded_file_parts(dirname, file);
            } else {
                // Sets the cancel flag shared with the enclosing loops, so no further files or
                // folders are processed.
                applet.signalCancel = true;
                this.logs.add(Applet1.CONS.INFO_MSG_USER_CANCELLED);
                progressDialog.setBatchPercentage((int) (startPercentage + sectionPercentage));
                return;
            }
        }

        long local_file_size = file.length();
        // The loop below sends nothing for an empty file, so it goes as one empty part.
        if (local_file_size == 0) upload_file_part(dirname, file, 0, progressDialog);

        // Each pass sends from the server-reported size, which becomes the next skip offset. If
        // the remote copy is already at least the local size, nothing is sent and the file still
        // counts as uploaded.
        while (remote_file_size < local_file_size && !applet.signalCancel) {
            // WRITE ERROR, stop uploading this file
            if (!upload_file_part(dirname, file, remote_file_size, progressDialog)) {
                progressDialog.setBatchPercentage((int) (startPercentage + sectionPercentage));
                return;
            }
            // check upload status
            if (!applet.signalCancel) {
                // Because get_remote_file_size returns 0 on an empty or failed response, the next
                // part would then start again from offset zero.
                remote_file_size = get_remote_file_size(remote_file_path);
                if (remote_file_size == -1) {
                    if (!skipUnknownErrorWarning) skipUnknownErrorWarning = (0 == utils.showOptionMessage(applet, Applet1.CONS.ERROR_MSG_UNKNOWN_ERROR, Applet1.CONS.TITLE_WARNING, false));
                    this.append_log(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_UPLOAD, Applet1.CONS.ERROR_MSG_UNKNOWN_ERROR, "" + file.getAbsoluteFile());
                    progressDialog.setBatchPercentage((int) (startPercentage + sectionPercentage));
                    return;
                }
            }
        }

        // A file interrupted by cancel is not added to uploaded.
        if (applet.signalCancel) {
            progressDialog.setBatchPercentage((int) (startPercentage + sectionPercentage));
            return;
        }

        progressDialog.setBatchPercentage((int) (startPercentage + sectionPercentage));
        this.uploaded++;
    }

    /**
     * Sends a GET request and reads the size as a base-10 number from the third newline-separated
     * line of the response. Returns 0 for an empty response. Any exception, including a short or
     * non-numeric reply, shows a connection error and also returns 0.
     */
    private long get_remote_file_size(String remote_file_path) {

        MyHTTPConnection myHTTPConnection = new MyHTTPConnection("cgi-bin/filemanager/lean_filemanager.cgi?" + "findFileSize=" + remote_file_path, applet, null);
        myHTTPConnection.setMethod("GET");
        myHTTPConnection.setAuthorization(applet.authorizationString);

        String response = "";
        long remote_file_size = 0;
        try {
            response = myHTTPConnection.send();
            if (response.length() > 0) {
                // the size is on the third line of the response
                StringTokenizer tokenizer = new StringTokenizer(response, "\n");
                tokenizer.nextToken();
                tokenizer.nextToken();
                remote_file_size = Long.parseLong(tokenizer.nextToken(), 10);
            }
        } catch (Exception e) {
            utils.showConnectionError(applet);
        }
        return remote_file_size;
    }

    /**
     * Asks the server to delete stored parts of this file in the given folder. The response is not
     * read and true is returned in every case.
     */
    private boolean clear_uploaded_file_parts(String dirname, File file) throws Exception {

        String filename = file.getCanonicalFile().getName();
        String url = "cgi-bin/filemanager/lean_filemanager.cgi?" +
                "folder=" + dirname + "&" +
                "deleteFileParts=ON&" +
                "filename=" + utils.encode_it(filename) + "&" +
                "count=" + System.currentTimeMillis();

        MyHTTPConnection myHTTPConnection = new MyHTTPConnection(url, applet, null);
        myHTTPConnection.setAuthorization(applet.authorizationString);
        myHTTPConnection.setMethod("GET");

        myHTTPConnection.send();

        return true;

    }


    /**
     * Sends the file with skip_size both as the skipping query value and as the connection's file
     * index. Returns false when the response reports WRITE ERROR, after warning the user and
     * logging the file; otherwise returns true.
     */
    private boolean upload_file_part(String dirname, File file, long skip_size, ProgressDialog progressDialog) throws Exception {

        String filename = file.getCanonicalFile().getName();
        String url = "cgi-bin/filemanager/lean_filemanager.cgi?" +
                "skipping=" + skip_size + "&" +
                "folder=" + dirname + "&" +
                "filename=" + utils.encode_it(filename) + "&" +
                "count=" + System.currentTimeMillis();

        MyHTTPConnection myHTTPConnection = new MyHTTPConnection(url, applet, progressDialog);
        myHTTPConnection.setFile(file, filename);
        myHTTPConnection.setFileIndex(skip_size, 1);
        myHTTPConnection.setAuthorization(applet.authorizationString);

        String response = myHTTPConnection.send();

        if (response.indexOf("WRITE ERROR") > 0) {
            utils.showWarningMessage(applet, Applet1.CONS.ERROR_MSG_WRITE_ERROR);
            this.append_log(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_UPLOAD, Applet1.CONS.ERROR_MSG_WRITE_ERROR, "" + file.getAbsoluteFile());
            return false;
        }

        return true;
    }

    /**
     * Shared by uploadDir and uploadLeaf, so one "skip" answer suppresses the illegal-name prompt
     * for the rest of the run.
     */
    boolean skipInvalidNameWarning = false;
    boolean skipFileNotFoundException = false;

    // for summary message
    int uploaded = 0;
    /**
     * uploaded rises only after a file completes without cancel or error, while total rises for
     * every leaf visited.
     */
    int total = 0;

    /**
     * Adds a title line with the reason in parentheses. It then adds the path, wrapped by
     * utils.wrap at 50 and split on newlines, with each piece indented two spaces.
     */
    public void append_log(String title, String reason, String absolutePath) {

        // add title and reason
        logs.add(title + ": (" + reason + ")");

        String path = utils.wrap(absolutePath, 50);

        StringTokenizer tokenizer = new StringTokenizer(path, "\n");
        while (tokenizer.hasMoreTokens()) {
            logs.add("  " + tokenizer.nextToken());
        }
    }

    public Object construct() {

        long startingTime = System.currentTimeMillis();

        final ProgressDialog progressDialog = new ProgressDialog(applet, logs, ProgressDialog.UPLOADING);

        // Shows the progress dialog from a separate worker so this thread goes on; the loop below
        // waits in 50 ms steps until the dialog is visible before setting its labels.
        new SwingWorker() {
            public Object construct() {
                progressDialog.show();
                return null;
            }
        }.start();

        try {
            while (!progressDialog.isVisible()) {
                Thread.currentThread().sleep(50);

            }
        } catch (Exception e) {
        }

        progressDialog.fileLabel.setText(Applet1.CONS.INFO_MSG_DIRECTORY_STRUCTURE + "...");

        progressDialog.promptLabel.setText(Applet1.CONS.INFO_MSG_UPLOADING_FILES);
        // A batch size of 100 matches the 0–100 percentages that uploadDir and uploadLeaf report.
        progressDialog.setBatchSize(100);

        // Destination path: the share directory followed by the encoded target path elements.
        String startPath = applet.shareDir;
        Object[] objs = targetPath.getPath();
        // Index 0 is the root node and is replaced by shareDir; the remaining path elements are
        // encoded like the names below them and joined with "/".
        for (int i = 1; i < objs.length; i++) startPath += "/" + utils.encode_it("" + objs[i]);

        // Every top-level selection, file or folder, gets an equal part of 100%.
        // Uses float division, so 3 selections give 33.3% each; with no selections the value is
        // not finite and the loop does not run.
        float percentage = 100 / (float) localPaths.length;

        // A SocketException ends the whole run. A missing file or any other exception is logged,
        // and the loop moves to the next selection.
        for (int i = 0; i < localPaths.length && !applet.signalCancel; i++) {
            try {
                FileNode node = (FileNode) localPaths[i].getLastPathComponent();
                if (node.isLeaf()) uploadLeaf(startPath, node, progressDialog, percentage * i, percentage);
                else uploadDir(startPath, node, progressDialog, percentage * i, percentage);
            } catch (SocketException e) {
                utils.showConnectionError(applet);
                this.logs.add(Applet1.CONS.ERROR_MSG_CONNECTION_FAILURE + ": " + e.getMessage());
                break;
            } catch (FileNotFoundException e) {
                if (!skipFileNotFoundException) skipFileNotFoundException = (0 == utils.showOptionMessage(applet, e.getMessage(), Applet1.CONS.TITLE_WARNING, false));
                this.logs.add(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_UPLOAD + ": " + e.getMessage());
            } catch (Exception e) {
                if (!skipUnknownErrorWarning) skipUnknownErrorWarning = (0 == utils.showWarningMessage(applet, Applet1.CONS.ERROR_MSG_UNKNOWN_ERROR + "\n" + e.getMessage()));
                this.logs.add(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_UPLOAD + ": " + e.getMessage());
            }
        }

        // Cleared so that a cancel in this run does not affect the next one.
        applet.signalCancel = false;

        progressDialog.setVisible(false);

        //add summary message into logs for dialog mode
        this.logs.add(0, "====================");
        this.logs.add(0, " " + Applet1.CONS.INFO_MSG_TIME_ELAPSED + ": " + utils.timeDurationStr((System.currentTimeMillis() - startingTime) / 1000));
        this.logs.add(0, " " + (total - uploaded) + " " + Applet1.CONS.INFO_MSG_FILES_FAILED_TO_UPLOAD);
        this.logs.add(0, " " + uploaded + " " + Applet1.CONS.INFO_MSG_FILES_UPLOADED);
        this.logs.add(0, "====================");
        this.logs.add(0, " " + Applet1.CONS.INFO_MSG_SUMMARY);
        this.logs.add(0, "====================");

        // add a summary dialog
        if (JOptionPane.showOptionDialog(applet,
                Applet1.CONS.INFO_MSG_SUMMARY + ":\n" +
                        uploaded + " " + Applet1.CONS.INFO_MSG_FILES_UPLOADED + "\n" +
                        (total - uploaded) + " " + Applet1.CONS.INFO_MSG_FILES_FAILED_TO_UPLOAD + "\n" +
                        Applet1.CONS.INFO_MSG_TIME_ELAPSED + ": " + utils.timeDurationStr((System.currentTimeMillis() - startingTime) / 1000),
                Applet1.CONS.INFO_MSG_SUMMARY,
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null,
                new Object[]{Applet1.CONS.BTN_TEXT_OK, Applet1.CONS.BTN_TEXT_VIEW_LOG},
                Applet1.CONS.BTN_TEXT_OK) == 1) {
            // show log dialog
            new LogDialog(logs, applet).show();
        }

        // Reloads the destination folder so the new entries show, then scrolls to it and expands
        // it.
        applet.NASFSTree.reloadPath(targetPath);
        applet.NASFSTree.tree.scrollPathToVisible(targetPath);
        applet.NASFSTree.tree.expandPath(targetPath);

        return null;
    }

    public void finished() {

        for (int i = 0; i < applet.image_btns.length; i++) applet.image_btns[i].setEnabled(true);
        // Upload and download buttons go back to their stored enabled states rather than simply
        // being enabled.
        applet.setUploadEnabled(applet.uploadEnabled);
        applet.setDownloadEnabled(applet.downloadEnabled);
        applet.clientFSTree.setEnabled(true);
        applet.NASFSTree.setEnabled(true);
        applet.signalCancel = false;
        applet.NASFSTree.availableShares.setEnabled(true);
        applet.clientFSTree.dirChooser.setEnabled(true);

        // Clears the applet's working flag after all controls are restored.
        applet.working = false;

    }
}
