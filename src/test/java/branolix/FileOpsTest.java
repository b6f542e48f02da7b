/*
 * Runs file operations end to end on both trees with the applet logged in. The cases are new
 * folders with name clashes, an illegal name, rename through in-place editing, delete after
 * confirmation, cut, copy and paste by Ctrl keys on the remote tree, names holding URL-special
 * characters, and refresh. Local work happens in the TemporaryFolder and remote work in
 * publicShare through the test server. Each action is driven as a user would drive it, with the
 * test thread answering the dialogs it opens. Results are checked on disk with waitFor, because
 * the changes can land after the UI action returns.
 */
package branolix;

import static branolix.NasFixture.*;
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** New folder, rename, delete, move, copy and refresh through the buttons and keys. */
public class FileOpsTest extends LoggedInTest {

    void newFolder(int button, String name) throws Exception {
        // doClick is posted to run later on the EDT, so the test thread stays free to fill the
        // modal name dialog.
        later(applet.image_btns[button]::doClick);
        fill("Directory Name", "OK", name);
    }

    /* edits the node's name as the rename button starts it; the model renames when editing stops */
    void rename(AbstractFileSystemTree side, int button, TreePath path, String name) throws Exception {
        select(side, path);
        later(applet.image_btns[button]::doClick);
        // Waits for the editor that the rename button starts before typing into its text field.
        waitFor(side.tree::isEditing);
        onEdt(() -> find(side.tree, JTextField.class).get(0).setText(name));
        // stopEditing is also posted with later, since the rename it triggers may open a warning
        // dialog.
        later(side.tree::stopEditing);
    }

    /* Ctrl and the key, released on the remote tree */
    void key(int code) {
        later(() -> applet.NASFSTree.tree.dispatchEvent(new KeyEvent(applet.NASFSTree.tree, KeyEvent.KEY_RELEASED,
            System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    public void newFolderOnEachSideAndATakenNameGetsASuffix() throws Exception {
        // Selecting the local root each time makes it the target folder, because getTargetPath
        // uses the lead selection.
        select(applet.clientFSTree, localPath(applet, local.getRoot()));
        newFolder(1, "docs");
        waitFor(new File(local.getRoot(), "docs")::isDirectory);
        select(applet.clientFSTree, localPath(applet, local.getRoot()));
        // A second and a third docs in the same folder become docs (1) and docs (2).
        newFolder(1, "docs");
        waitFor(new File(local.getRoot(), "docs (1)")::isDirectory);
        select(applet.clientFSTree, localPath(applet, local.getRoot()));
        newFolder(1, "docs");
        waitFor(new File(local.getRoot(), "docs (2)")::isDirectory);
        // With no remote selection made, the new folders go into the share's top folder.
        share(applet, "Public");
        newFolder(5, "docs");
        waitFor(new File(publicShare, "docs")::isDirectory);
        newFolder(5, "docs");
        waitFor(new File(publicShare, "docs (1)")::isDirectory);
    }

    @Test
    public void anIllegalNameWarnsAndMakesNothing() throws Exception {
        select(applet.clientFSTree, localPath(applet, local.getRoot()));
        // a:b contains a colon, which is refused with a warning, and the folder stays empty.
        newFolder(1, "a:b");
        answer("Illegal filename: 'a:b'", "OK");
        assertEquals(0, local.getRoot().list().length);
    }

    @Test
    public void renameOnEachSideAndATakenRemoteNameWarns() throws Exception {
        File file = local.newFile("a.txt");
        // Button 3 renames on the local tree and button 7 on the remote tree.
        rename(applet.clientFSTree, 3, localPath(applet, file), "b.txt");
        waitFor(new File(local.getRoot(), "b.txt")::exists);
        assertFalse(file.exists());

        new File(publicShare, "docs").mkdir();
        new File(publicShare, "docs/a.txt").createNewFile();
        new File(publicShare, "docs/b.txt").createNewFile();
        share(applet, "Public");
        rename(applet.NASFSTree, 7, path(applet.NASFSTree, "docs", "a.txt"), "c.txt");
        waitFor(new File(publicShare, "docs/c.txt")::exists);
        // Waits until docs shows as expanded before the next rename looks up a child inside it.
        waitFor(() -> applet.NASFSTree.tree.isExpanded(path(applet.NASFSTree, "docs")));
        // Renaming to b.txt, which already exists in docs, warns, and c.txt stays as it is.
        rename(applet.NASFSTree, 7, path(applet.NASFSTree, "docs", "c.txt"), "b.txt");
        answer("Failed to rename file", "OK");
        assertTrue(new File(publicShare, "docs/c.txt").exists());

        // A bad authorization string gets a 401 from the server. That is reported as an
        // unrecognized response, and the file is left in place.
        applet.authorizationString = "expired";
        rename(applet.NASFSTree, 7, path(applet.NASFSTree, "docs", "c.txt"), "d.txt");
        answer("Received unrecognized response from the server:\nHTTP/1.0 401", "OK");
        assertTrue(new File(publicShare, "docs/c.txt").exists());
    }

    @Test
    public void namesWithAnAmpersandListRenameDeleteAndMove() throws Exception {
        // &, %, # and = have meaning in a URL query, so these steps check that list, rename,
        // delete, new folder and move all carry such names intact.
        File folder = new File(publicShare, "a & b");
        folder.mkdir();
        new File(folder, "x&y.txt").createNewFile();
        new File(folder, "50% #1.txt").createNewFile();
        new File(publicShare, "dest").mkdir();
        share(applet, "Public");
        rename(applet.NASFSTree, 7, path(applet.NASFSTree, "a & b", "x&y.txt"), "x&z=1.txt");
        waitFor(new File(folder, "x&z=1.txt")::exists);

        select(applet.NASFSTree, path(applet.NASFSTree, "a & b", "50% #1.txt"));
        later(applet.image_btns[6]::doClick);
        answer("Delete files from remote file system?", "Yes");
        // Also waits for working to clear, so the next selection happens after the delete has
        // finished.
        waitFor(() -> !new File(folder, "50% #1.txt").exists() && !applet.working);

        select(applet.NASFSTree, path(applet.NASFSTree, "a & b"));
        newFolder(5, "new & more");
        waitFor(new File(folder, "new & more")::isDirectory);

        select(applet.NASFSTree, path(applet.NASFSTree, "a & b", "x&z=1.txt"));
        // Ctrl+X marks the file, and Ctrl+V with dest selected moves it there.
        key(KeyEvent.VK_X);
        select(applet.NASFSTree, path(applet.NASFSTree, "dest"));
        key(KeyEvent.VK_V);
        waitFor(new File(publicShare, "dest/x&z=1.txt")::exists);
    }

    @Test
    public void deleteOnEachSideAfterTheConfirmation() throws Exception {
        File folder = local.newFolder("gone");
        new File(folder, "f.txt").createNewFile();
        select(applet.clientFSTree, localPath(applet, folder));
        later(applet.image_btns[2]::doClick);
        // Answering No leaves the folder in place; the second click answers Yes.
        answer("Delete files from local file system?", "No");
        assertTrue(folder.exists());
        later(applet.image_btns[2]::doClick);
        answer("Delete files from local file system?", "Yes");
        waitFor(() -> !folder.exists());
        // After the delete, the reloaded local root has no children.
        assertEquals(0, applet.clientFSTree.treeModel.getChildCount(localPath(applet, local.getRoot()).getLastPathComponent()));

        new File(publicShare, "gone").mkdir();
        new File(publicShare, "gone/f.txt").createNewFile();
        share(applet, "Public");
        select(applet.NASFSTree, path(applet.NASFSTree, "gone"));
        later(applet.image_btns[6]::doClick);
        answer("Delete files from remote file system?", "Yes");
        waitFor(() -> !new File(publicShare, "gone").exists() && !applet.working);
        // The Public share's root is empty once gone is deleted.
        assertEquals(0, applet.NASFSTree.treeModel.getChildCount(applet.NASFSTree.treeModel.getRoot()));
    }

    @Test
    public void moveAndCopyByTheKeysAndAnExistingNameWarns() throws Exception {
        new File(publicShare, "dest").mkdir();
        Files.write(new File(publicShare, "dest/b.txt").toPath(), "old".getBytes());
        // The two b.txt files differ in content, so the final check shows that dest/b.txt was not
        // overwritten.
        Files.write(new File(publicShare, "b.txt").toPath(), "new".getBytes());
        new File(publicShare, "a.txt").createNewFile();
        new File(publicShare, "sub").mkdir();
        new File(publicShare, "sub/s.txt").createNewFile();
        share(applet, "Public");

        select(applet.NASFSTree, path(applet.NASFSTree, "a.txt"));
        key(KeyEvent.VK_X);
        select(applet.NASFSTree, path(applet.NASFSTree, "dest"));
        key(KeyEvent.VK_V);
        waitFor(new File(publicShare, "dest/a.txt")::exists);
        waitFor(() -> !new File(publicShare, "a.txt").exists());

        select(applet.NASFSTree, path(applet.NASFSTree, "sub"));
        // Ctrl+C on a folder copies it with its contents and leaves the original in place.
        key(KeyEvent.VK_C);
        select(applet.NASFSTree, path(applet.NASFSTree, "dest"));
        key(KeyEvent.VK_V);
        waitFor(new File(publicShare, "dest/sub/s.txt")::exists);
        assertTrue(new File(publicShare, "sub/s.txt").exists());

        select(applet.NASFSTree, path(applet.NASFSTree, "b.txt"));
        key(KeyEvent.VK_C);
        select(applet.NASFSTree, path(applet.NASFSTree, "dest"));
        key(KeyEvent.VK_V);
        // Pasting onto an existing name warns and keeps the old content.
        answer("Destination file exists", "Ok");
        assertEquals("old", Files.readString(new File(publicShare, "dest/b.txt").toPath()));
    }

    @Test
    public void refreshShowsWhatIsOnDiskNow() throws Exception {
        File before = local.newFile("before.txt");
        // Lists the local root once while only before.txt exists.
        localPath(applet, before);
        share(applet, "Public");
        // Public is still empty here, since after.txt is created only further down.
        assertEquals(0, applet.NASFSTree.treeModel.getChildCount(applet.NASFSTree.treeModel.getRoot()));
        File after = local.newFile("after.txt");
        new File(publicShare, "after.txt").createNewFile();
        // Button 8 refreshes both trees. localPath and path then fail unless the new files are
        // listed.
        onEdt(applet.image_btns[8]::doClick);
        localPath(applet, after);
        path(applet.NASFSTree, "after.txt");
    }
}
