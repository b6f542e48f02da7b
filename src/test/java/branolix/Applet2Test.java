/*
 * Checks that Applet2, started through AppletViewer, reads its background colour, image_count and
 * fps from parameters and falls back when fps is not a number. It also checks that its timer calls
 * setIcon on the event thread until destroy, and that step_label cycles through the icons and
 * wraps around. tearDown closes the applet's frame after each test.
 */
package branolix;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.MediaTracker;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The banner applet: its parameters, and the icons it cycles. */
public class Applet2Test {
    Applet2 applet;

    @After
    public void tearDown() {
        NasFixture.closeWindows();
    }

    @Test
    public void initTakesItsParametersAndANonNumericOneFallsBack() throws Exception {
        FutureTask<java.applet.Applet> task = new FutureTask<>(() -> AppletViewer.open(new String[] {
            "branolix.Applet2", "http://127.0.0.1/", "image_count=3", "fps=fast", "r=10", "g=20", "b=30"}));
        new Thread(task).start();
        applet = (Applet2) task.get(NasFixture.TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals(new Color(10, 20, 30), applet.getBackground());
        assertEquals(3, applet.icons.length);
        assertEquals(10, applet.fps);
        // By the time init returns, the third icon's image has finished loading.
        assertEquals(MediaTracker.COMPLETE, applet.icons[2].getImageLoadStatus());
    }

    @Test
    public void theTimerStepsTheLabelOnTheEventThreadUntilDestroy() throws Exception {
        FutureTask<java.applet.Applet> task = new FutureTask<>(() -> AppletViewer.open(new String[] {
            "branolix.Applet2", "http://127.0.0.1/", "fps=50"}));
        new Thread(task).start();
        applet = (Applet2) task.get(NasFixture.TIMEOUT, TimeUnit.MILLISECONDS);
        List<Boolean> onEdt = Collections.synchronizedList(new ArrayList<>());
        // Swaps in, on the EDT, a label that records for each setIcon call whether it ran on the
        // event thread.
        NasFixture.onEdt(() -> applet.animated_label = new JLabel() {
            public void setIcon(Icon icon) {
                onEdt.add(SwingUtilities.isEventDispatchThread());
            }
        });
        // Waiting for more than three entries means at least four steps have run.
        NasFixture.waitFor(() -> onEdt.size() > 3);
        assertFalse(onEdt.contains(false));
        applet.destroy();
        // After destroy, a short pause plus an empty EDT task lets any already queued step run
        // before the count is taken. A further 300 ms with no new entries shows the timer has
        // stopped.
        Thread.sleep(100);
        NasFixture.onEdt(() -> {});
        int steps = onEdt.size();
        Thread.sleep(300);
        assertEquals(steps, onEdt.size());
    }

    @Test
    public void stepLabelWrapsAfterImageCount() {
        // Runs step_label directly without init, setting only the fields it reads.
        Applet2 banner = new Applet2();
        banner.image_count = 2;
        banner.icons = new ImageIcon[] {new ImageIcon(), new ImageIcon()};
        banner.animated_label = new JLabel();
        // With image_count 2 the icons go 0, then 1, then wrap back to 0.
        banner.step_label();
        assertSame(banner.icons[0], banner.animated_label.getIcon());
        banner.step_label();
        assertSame(banner.icons[1], banner.animated_label.getIcon());
        banner.step_label();
        assertSame(banner.icons[0], banner.animated_label.getIcon());
    }
}
