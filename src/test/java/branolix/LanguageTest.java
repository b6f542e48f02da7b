/*
 * Checks that the lang parameter replaces the English texts. The cases are German texts with
 * umlauts, a long windows-1251 file that must be read in full, and an unknown code that warns and
 * keeps English. tearDown also replaces Applet1.CONS, which is static and would otherwise carry a
 * language into the next test.
 */
package branolix;

import static branolix.NasFixture.*;
import static org.junit.Assert.*;

import java.applet.Applet;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The lang parameter loads /inc/lang_<code>.js; English stays without one. */
public class LanguageTest {
    @After
    public void tearDown() {
        closeWindows();
        Applet1.CONS = new Constants();
    }

    @Test
    public void germanTextsLoadWithTheirUmlauts() throws Exception {
        FutureTask<Applet> task = start("lang=ger");
        // The login dialog's title and button are already German, so the texts are loaded before
        // login.
        fill("Anmeldung erforderlich", "Anmelden", "admin", "secret");
        Applet1 a = (Applet1) task.get(TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals("Sie sind angemeldet als admin", a.statusMessage.getText());
        assertEquals("Auswahl l\u00f6schen", a.image_btns[2].getText());
        assertEquals("Aktualisieren", a.image_btns[8].getText());
    }

    @Test
    public void aRussianFileLongerThanTenKilobytesLoadsWholeInCyrillic() throws Exception {
        // Writes inc/lang_rus.js into the folder the test classes are loaded from.
        File classes = new File(LanguageTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // 1000 padding lines of 11 bytes each come to 11000 bytes before the one definition. The
        // assertion therefore holds only if reading goes past ten kilobytes.
        String text = "// padding\n".repeat(1000) + "var IEI_NAS_TIP_REFRESH='\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c';\n";
        new File(classes, "inc").mkdir();
        // The file is encoded as windows-1251, so the button text matches only if the file is
        // decoded with that charset.
        Files.write(new File(classes, "inc/lang_rus.js").toPath(), text.getBytes("windows-1251"));
        FutureTask<Applet> task = start("lang=rus");
        fill("Login Required", "Enter", "admin", "secret");
        Applet1 a = (Applet1) task.get(TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c", a.image_btns[8].getText());
    }

    @Test
    public void anUnknownCodeWarnsAndKeepsEnglish() throws Exception {
        FutureTask<Applet> task = start("lang=xyz");
        // The warning for an unknown code appears before the login dialog.
        answer("Failed to find language file for language code: xyz", "OK");
        fill("Login Required", "Enter", "admin", "secret");
        Applet1 a = (Applet1) task.get(TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals("Refresh", a.image_btns[8].getText());
    }
}
