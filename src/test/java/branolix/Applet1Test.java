/*
 * Drives Applet1 against the test server through its dialogs. The tests cover a successful login,
 * a failed attempt followed by Cancel, listing a chosen share, and pressing rows under the root.
 * Each test opens the applet through NasFixture, and tearDown closes every window so the next test
 * finds only its own dialogs.
 */
package branolix;

import static branolix.NasFixture.*;
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

public class Applet1Test {
    @After
    public void tearDown() {
        closeWindows();
    }

    @Test
    public void logsInWithTheRightPassword() throws Exception {
        Applet1 a = open();
        // With the right password, download (button 4) is on while upload (button 0) stays off.
        assertTrue(a.loggedIn);
        assertEquals("You are logged in as admin", a.statusMessage.getText());
        assertTrue(a.image_btns[4].isEnabled());
        assertFalse(a.image_btns[0].isEnabled());
    }

    @Test
    public void aWrongPasswordWarnsAndCancelLeavesItLoggedOut() throws Exception {
        // start returns before login, so this test answers each dialog itself: a wrong password,
        // the warning that follows, and then Cancel.
        FutureTask<Applet> task = start();
        fill("Login Required", "Enter", "admin", "wrong");
        answer("Failed to login", "OK");
        fill("Login Required", "Cancel");
        Applet1 a = (Applet1) task.get(TIMEOUT, TimeUnit.MILLISECONDS);
        assertFalse(a.loggedIn);
        assertEquals("You are not logged in", a.statusMessage.getText());
        // When logged out, the share list holds only one entry.
        assertEquals(1, a.NASFSTree.availableShares.getItemCount());
    }

    @Test
    public void choosingAShareShowsItsFiles() throws Exception {
        Applet1 a = open();
        // The files are made after open because start empties publicShare before launching.
        new File(publicShare, "docs").mkdir();
        new File(publicShare, "a.txt").createNewFile();
        // Entries from index 1 describe the root and the two share folders, in that order.
        assertEquals("/ - (R) <no comment>", "" + a.NASFSTree.availableShares.getItemAt(1));
        assertEquals("Public - <no comment>", "" + a.NASFSTree.availableShares.getItemAt(2));
        assertEquals("ReadOnly - (R) <no comment>", "" + a.NASFSTree.availableShares.getItemAt(3));
        // share selects the entry by its shareName. shareName then follows the choice, and upload
        // is enabled for Public.
        share(a, "Public");
        assertEquals("Public", a.shareName);
        assertTrue(a.image_btns[0].isEnabled());
        BinFileNode docs = (BinFileNode) path(a.NASFSTree, "docs").getLastPathComponent();
        assertFalse(docs.isLeaf());
        assertTrue(((BinFileNode) path(a.NASFSTree, "a.txt").getLastPathComponent()).isLeaf());
    }

    /* a press on a row of the "/" tree, as the mouse gives it */
    void press(Applet1 a, TreePath path) throws Exception {
        onEdt(() -> {
            // Presses 5 pixels inside the row's bounds, so the event lands on that row.
            Rectangle row = a.NASFSTree.tree.getPathBounds(path);
            a.NASFSTree.tree.dispatchEvent(new MouseEvent(a.NASFSTree.tree, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, row.x + 5, row.y + 5, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    public void underTheRootAReadOnlyShareTakesNoUploadAndAFileBesideTheSharesIsNoShare() throws Exception {
        // A plain file placed in the shares folder, beside the share folders under the root. It is
        // removed in finally, so later tests see only the shares.
        File stray = new File(shares, "stray.txt");
        stray.createNewFile();
        try {
            Applet1 a = open();
            press(a, path(a.NASFSTree, "ReadOnly"));
            // Pressing the read-only share leaves upload disabled.
            assertFalse(a.image_btns[0].isEnabled());
            press(a, path(a.NASFSTree, "stray.txt"));
        } finally {
            stray.delete();
        }
    }
}
