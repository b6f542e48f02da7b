package branolix;

import static branolix.NasFixture.*;
import static org.junit.Assert.*;

import java.applet.Applet;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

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
        assertTrue(a.loggedIn);
        assertEquals("You are logged in as admin", a.statusMessage.getText());
        assertTrue(a.image_btns[4].isEnabled());
        assertFalse(a.image_btns[0].isEnabled());
    }

    @Test
    public void aWrongPasswordWarnsAndCancelLeavesItLoggedOut() throws Exception {
        FutureTask<Applet> task = start();
        fill("Login Required", "Enter", "admin", "wrong");
        answer("Failed to login", "OK");
        fill("Login Required", "Cancel");
        Applet1 a = (Applet1) task.get(TIMEOUT, TimeUnit.MILLISECONDS);
        assertFalse(a.loggedIn);
        assertEquals("You are not logged in", a.statusMessage.getText());
        assertEquals(1, a.NASFSTree.avaliableShares.getItemCount());
    }

    @Test
    public void choosingAShareShowsItsFiles() throws Exception {
        Applet1 a = open();
        new File(publicShare, "docs").mkdir();
        new File(publicShare, "a.txt").createNewFile();
        assertEquals("/ - (R) <no comment>", "" + a.NASFSTree.avaliableShares.getItemAt(1));
        assertEquals("Public - <no comment>", "" + a.NASFSTree.avaliableShares.getItemAt(2));
        assertEquals("ReadOnly - (R) <no comment>", "" + a.NASFSTree.avaliableShares.getItemAt(3));
        share(a, "Public");
        assertEquals("Public", a.shareName);
        assertTrue(a.image_btns[0].isEnabled());
        BinFileNode docs = (BinFileNode) path(a.NASFSTree, "docs").getLastPathComponent();
        assertFalse(docs.isLeaf());
        assertTrue(((BinFileNode) path(a.NASFSTree, "a.txt").getLastPathComponent()).isLeaf());
    }
}
