/*
 * Drives whole transfers through the applet's buttons against the fixture's share folders, then
 * compares the bytes that arrive with those that were written. Most tests write files, select the
 * source and target in NASFSTree and clientFSTree, and click an image button: index 0 for uploads
 * into publicShare, index 4 for downloads into the local root. They then answer the dialogs by
 * text and button and wait until applet.working is false before checking files. One test skips the
 * trees and feeds MyHTTPFileDownloader from a hand-made socket, to pin down how it reads a split
 * header and a cancel.
 */
package branolix;

import static branolix.NasFixture.*;
import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.tree.TreePath;

import org.junit.Test;

/** Upload and download through the buttons, with the questions answered as a user does. */
public class TransferTest extends LoggedInTest {

    /**
     * Seeding Random with the size makes the content repeatable: the same size gives the same
     * bytes on every call and every run.
     */
    static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /**
     * Creates missing parent folders first, so nested names such as "my dir/b c.txt" need one
     * call. It returns the file so calls can nest inside upload().
     */
    File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    void assertSameBytes(byte[] expected, File actual) throws Exception {
        assertTrue(actual + " is missing", actual.isFile());
        assertArrayEquals(expected, Files.readAllBytes(actual.toPath()));
    }

    /**
     * Opens the Public share, selects every given file or folder in the local tree at once, clicks
     * button 0 and confirms the question matched by "Uploading File to". Later questions, such as
     * a name clash or the summary, are left to the caller.
     */
    void upload(File... files) throws Exception {
        share(applet, "Public");
        List<TreePath> paths = new ArrayList<>();
        for (File file : files) paths.add(localPath(applet, file));
        select(applet.clientFSTree, paths.toArray(new TreePath[0]));
        later(applet.image_btns[0]::doClick);
        answer("Uploading File to", "Yes");
    }

    /**
     * Closes the summary with the given button, then blocks until working is false, so the file
     * checks that follow see the finished transfer.
     */
    void finish(String button) {
        answer("Summary", button);
        waitFor(() -> !applet.working);
    }

    @Test
    public void uploadsAFileAndAFolderWithItsContents() throws Exception {
        byte[] big = randomBytes(700 * 1024);
        byte[] small = randomBytes(10);
        // The empty file inside my dir checks that zero-length files arrive too.
        write(new File(local.getRoot(), "my dir/empty"), new byte[0]);
        // The second argument is the folder my dir, not b c.txt, so uploading the folder must
        // carry both of its files.
        upload(write(local.newFile("a.bin"), big), write(new File(local.getRoot(), "my dir/b c.txt"), small).getParentFile());
        finish("Ok");
        assertSameBytes(big, new File(publicShare, "a.bin"));
        assertSameBytes(small, new File(publicShare, "my dir/b c.txt"));
        assertSameBytes(new byte[0], new File(publicShare, "my dir/empty"));
    }

    @Test
    public void downloadsAFileAndAFolderWithItsContents() throws Exception {
        byte[] big = randomBytes(700 * 1024);
        byte[] small = randomBytes(10);
        write(new File(publicShare, "a.bin"), big);
        write(new File(publicShare, "my dir/b c.txt"), small);
        share(applet, "Public");
        // A file and a folder are chosen on the server side together, with the local root as the
        // single target.
        select(applet.NASFSTree, path(applet.NASFSTree, "a.bin"), path(applet.NASFSTree, "my dir"));
        select(applet.clientFSTree, localPath(applet, local.getRoot()));
        later(applet.image_btns[4]::doClick);
        finish("Ok");
        assertSameBytes(big, new File(local.getRoot(), "a.bin"));
        assertSameBytes(small, new File(local.getRoot(), "my dir/b c.txt"));
    }

    @Test
    public void namesWithAnAmpersandTravelBothWays() throws Exception {
        byte[] bytes = randomBytes(10);
        // The folder and file names hold '&', spaces and '#', which must survive the request
        // encoding in both directions.
        write(new File(publicShare, "a & b/t&u #1.txt"), bytes);
        File file = write(local.newFile("p&q.txt"), bytes);
        share(applet, "Public");
        select(applet.NASFSTree, path(applet.NASFSTree, "a & b", "t&u #1.txt"));
        select(applet.clientFSTree, localPath(applet, local.getRoot()));
        later(applet.image_btns[4]::doClick);
        answer("1 files downloaded", "Ok");
        waitFor(() -> !applet.working);
        assertSameBytes(bytes, new File(local.getRoot(), "t&u #1.txt"));

        // The server folder a & b now becomes the upload target, and the local p&q.txt the source.
        select(applet.NASFSTree, path(applet.NASFSTree, "a & b"));
        select(applet.clientFSTree, localPath(applet, file));
        later(applet.image_btns[0]::doClick);
        finish("Ok");
        assertSameBytes(bytes, new File(publicShare, "a & b/p&q.txt"));
    }

    @Test
    public void aFileGoneFromTheServerCountsAsFailed() throws Exception {
        File gone = write(new File(publicShare, "a.bin"), randomBytes(10));
        share(applet, "Public");
        select(applet.NASFSTree, path(applet.NASFSTree, "a.bin"));
        select(applet.clientFSTree, localPath(applet, local.getRoot()));
        // The file is deleted after it was selected, so the tree still offers it but the server no
        // longer has it; the summary must count it as failed.
        gone.delete();
        later(applet.image_btns[4]::doClick);
        answer("0 files downloaded\n1 files failed to download", "Ok");
        waitFor(() -> !applet.working);
    }

    /* the download of one file from a server at 127.0.0.2 that answers as given */
    boolean download(ServerSocket server, OutputStream out, String... parts) throws Exception {
        // The fake server runs on its own thread and writes each part with a 300 ms pause, so the
        // client sees the answer arrive in pieces. With no parts it sends nothing and sets
        // signalCancel instead.
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                for (String part : parts) {
                    socket.getOutputStream().write(part.getBytes());
                    socket.getOutputStream().flush();
                    Thread.sleep(300);
                }
                if (parts.length == 0) applet.signalCancel = true;
                // Keeps the socket open briefly after the last part before the try block closes
                // it.
                Thread.sleep(300);
            } catch (Exception e) {
                // An exception here ends only this thread; JUnit does not see it, so the outcome
                // is judged by the asserts on saveFile's result.
                throw new RuntimeException(e);
            }
        }).start();
        // Points the downloader at the socket the test opened on 127.0.0.2.
        applet.serverIP = "127.0.0.2";
        MyHTTPFileDownloader downloader = new MyHTTPFileDownloader(applet, true);
        // saveFile needs the dialog, output stream and remote path set first. The bytes go to out
        // rather than to a local file.
        downloader.setDownloadDialog(new ProgressDialog(applet, new ArrayList(), ProgressDialog.DOWNLOADING));
        downloader.setLocalOutputStream(out);
        downloader.setRemoteTargetFile(new TreePath(new Object[] {"Public", "a.bin"}));
        return downloader.saveFile();
    }

    /**
     * The timeout turns a saveFile that never returns into a failure instead of a hung run.
     */
    @Test(timeout = TIMEOUT)
    public void aDownloadWaitsForTheWholeHeaderAndACancelEndsTheWaitForAnAnswer() throws Exception {
        try (ServerSocket server = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.2"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The status line and the rest arrive 300 ms apart, so Content-length and the body abc
            // come only in the second read.
            assertTrue(download(server, out, "HTTP/1.0 200 OK\r\n", "Content-length: 3\r\n\r\nabc"));
            assertEquals("abc", out.toString());
            // The same out is reused: with no answer and a cancel, saveFile returns false and adds
            // nothing after abc.
            assertFalse(download(server, out));
            assertEquals("abc", out.toString());
        }
    }

    @Test
    public void resumesAnUploadFromTheSizeOnTheServer() throws Exception {
        byte[] whole = randomBytes(300 * 1024);
        // The server holds the first 1000 bytes of the same content, so resuming from the server's
        // size must rebuild exactly whole.
        write(new File(publicShare, "a.bin"), Arrays.copyOf(whole, 1000));
        upload(write(local.newFile("a.bin"), whole));
        answer("already exists", "Resume");
        finish("Ok");
        assertSameBytes(whole, new File(publicShare, "a.bin"));
    }

    @Test
    public void resumesADownloadFromTheLocalSize() throws Exception {
        byte[] whole = randomBytes(300 * 1024);
        write(new File(publicShare, "a.bin"), whole);
        // The local file holds the first 1000 bytes. Checking partial itself shows the resume
        // extends that file rather than writing a new one.
        File partial = write(local.newFile("a.bin"), Arrays.copyOf(whole, 1000));
        share(applet, "Public");
        select(applet.NASFSTree, path(applet.NASFSTree, "a.bin"));
        select(applet.clientFSTree, localPath(applet, local.getRoot()));
        later(applet.image_btns[4]::doClick);
        answer("already exists", "Resume");
        finish("Ok");
        assertSameBytes(whole, partial);
    }

    @Test
    public void cancelAtAnExistingNameStopsTheBatch() throws Exception {
        write(new File(publicShare, "a.bin"), new byte[] {1});
        // a.bin clashes on the server and b.bin comes after it in the same batch.
        upload(write(local.newFile("a.bin"), randomBytes(10)), write(local.newFile("b.bin"), randomBytes(10)));
        answer("already exists", "Cancel");
        finish("Ok");
        // Cancel leaves a.bin's single byte untouched, and b.bin is never sent.
        assertSameBytes(new byte[] {1}, new File(publicShare, "a.bin"));
        assertFalse(new File(publicShare, "b.bin").exists());
    }

    @Test
    public void aReadOnlyShareRefusesTheUpload() throws Exception {
        share(applet, "ReadOnly");
        File file = write(local.newFile("a.bin"), randomBytes(10));
        // The button is already disabled for a read-only share, so uploadFiles is called directly
        // on the event thread to check that the tree code itself refuses.
        assertFalse(applet.image_btns[0].isEnabled());
        TreePath[] paths = {localPath(applet, file)};
        onEdt(() -> applet.clientFSTree.uploadFiles(paths));
        assertFalse(new File(shares, "ReadOnly/a.bin").exists());
    }

    @Test
    public void theLogOfTheSummarySavesToAFile() throws Exception {
        upload(write(local.newFile("a.bin"), randomBytes(10)));
        answer("Summary", "View Log");
        press("Save Log");
        File saved = new File(local.getRoot(), "log.txt");
        saveAs(saved);
        waitFor(saved::exists);
        press("Close");
        waitFor(() -> !applet.working);
        List<String> lines = Files.readAllLines(saved.toPath());
        // Indexes 1, 3 and 4 of the saved log hold the title and the two counts, each after one
        // leading space.
        assertEquals(" Summary", lines.get(1));
        assertEquals(" 1 files uploaded", lines.get(3));
        assertEquals(" 0 files failed to upload", lines.get(4));
    }

    @Test
    public void printingFillsTheImageableAreaAPageAtATimeThenNoSuchPage() throws Exception {
        BufferedImage image = new BufferedImage(800, 1000, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        PageFormat format = new PageFormat();
        // perPage is how many font-height lines fit the imageable height, so 2 * perPage lines
        // should fill exactly two pages.
        int perPage = (int) (format.getImageableHeight() / g.getFontMetrics().getHeight());
        ArrayList<String> lines = new ArrayList<>();
        for (int i = 0; i < 2 * perPage; i++) lines.add("line " + i);
        LogDialog dialog = new LogDialog(lines, applet);
        // PrintObject is an inner class, so it is created through the dialog instance.
        Printable printable = dialog.new PrintObject();
        assertEquals(Printable.PAGE_EXISTS, printable.print(g, format, 0));
        // A new TYPE_INT_RGB image starts all black, so any non-black pixel was drawn by print.
        // The scan keeps the highest, leftmost and lowest such pixel.
        int top = image.getHeight(), left = image.getWidth(), bottom = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xffffff) == 0) continue;
                top = Math.min(top, y);
                left = Math.min(left, x);
                bottom = y;
            }
        }
        // The first line must start inside the imageable area, within one line height of its top
        // and within 5 pixels of its left edge.
        assertTrue(top >= format.getImageableY() && top < format.getImageableY() + g.getFontMetrics().getHeight());
        assertTrue(left >= format.getImageableX() && left < format.getImageableX() + 5);
        assertTrue(bottom < format.getImageableY() + format.getImageableHeight());
        assertEquals(Printable.PAGE_EXISTS, printable.print(g, format, 1));
        // Two full pages exist, so page index 2 is past the end.
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, format, 2));
    }
}
