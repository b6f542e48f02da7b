package branolix;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A test with the applet logged in to the stand-in, and a local folder of its own. */
public abstract class LoggedInTest {
    @Rule
    public TemporaryFolder local = new TemporaryFolder();
    Applet1 applet;

    @Before
    public void setUp() throws Exception {
        // Each test starts logged in as admin, with Public emptied.
        applet = NasFixture.open();
    }

    @After
    public void tearDown() {
        NasFixture.closeWindows();
    }
}
