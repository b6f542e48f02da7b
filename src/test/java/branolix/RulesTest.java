/*
 * Pins down the pure helpers in utils, Constants and TreePathLengthComparator. Each test feeds
 * them fixed inputs and checks the exact string or sign that comes back, with no applet or server
 * involved.
 */
package branolix;

import static org.junit.Assert.*;

import javax.swing.tree.TreePath;

import org.junit.Test;

/** The rules that the jobs rest on: sizes, durations, names and path order. */
public class RulesTest {

    @Test
    public void fileSizeStrScalesTheRemainderToHundredths() {
        assertEquals("512 bytes", utils.fileSizeStr(512));
        assertEquals("1.50 Kb", utils.fileSizeStr(1536));
        // 1044 bytes is 1024 plus 20, and 20 * 100 / 1024 truncates to 1, so the hundredths read
        // 01. Rounding 1.0195 would give 1.02 instead.
        assertEquals("1.01 Kb", utils.fileSizeStr(1044));
        assertEquals("2.00 Mb", utils.fileSizeStr(2L * 1024 * 1024));
        assertEquals("3.50 Gb", utils.fileSizeStr(3584L * 1024 * 1024));
    }

    @Test
    public void timeDurationStrPrintsEveryUnitBelowTheFirstNonzeroOne() {
        assertEquals("0 secs ", utils.timeDurationStr(0));
        assertEquals("1 hours 0 mins 5 secs ", utils.timeDurationStr(3605));
        // 360 days make exactly one year here. Every smaller unit down to seconds is still printed
        // as 0, each followed by a space.
        assertEquals("1 years 0 months 0 days 0 hours 0 mins 0 secs ", utils.timeDurationStr(360L * 24 * 3600));
    }

    @Test
    public void appendNumericSuffixCountsUpOrInsertsOne() {
        assertEquals("docs (1)", utils.appendNumericSuffix("docs"));
        assertEquals("a (1).txt", utils.appendNumericSuffix("a.txt"));
        assertEquals("a (3).txt", utils.appendNumericSuffix("a (2).txt"));
        // Only a numeric bracket counts up. "(x)" stays as part of the name, and a new " (1)" goes
        // before the extension.
        assertEquals("a (x) (1).txt", utils.appendNumericSuffix("a (x).txt"));
    }

    @Test
    public void encodeItEncodesThePercentSignOnlyOnce() {
        assertEquals("50%25%20off%26more%2Bx.txt", utils.encode_it("50% off&more+x.txt"));
    }

    @Test
    public void validFilenameRefusesSeparatorsAndEmptyNames() {
        assertTrue(utils.valid_filename("a b.txt"));
        assertFalse(utils.valid_filename("a/b"));
        assertFalse(utils.valid_filename(""));
        assertFalse(utils.valid_filename("?*"));
        assertFalse(utils.valid_filename("a:"));
        assertFalse(utils.valid_filename("*a"));
    }

    @Test
    public void wrapCutsEverySizeCharacters() {
        String text = "0123456789".repeat(9);
        assertEquals(text.substring(0, 40) + "\n" + text.substring(40, 80) + "\n" + text.substring(80), utils.wrap(text, 40));
    }

    @Test
    public void findEncodingKeepsTheLastOneForAnUnknownCode() {
        Constants constants = new Constants();
        // One Constants instance answers every call, so an unknown code returns whatever encoding
        // the last known code chose: iso-8859-1 before any, Shift_JIS after jpn.
        assertEquals("iso-8859-1", constants.find_encoding("xyz"));
        assertEquals("windows-1252", constants.find_encoding("ger"));
        assertEquals("Shift_JIS", constants.find_encoding("jpn"));
        assertEquals("Shift_JIS", constants.find_encoding("xyz"));
    }

    @Test
    public void treePathLengthComparatorPutsShallowPathsFirst() {
        TreePathLengthComparator comparator = new TreePathLengthComparator();
        TreePath a = new TreePath(new Object[] {"/", "a"});
        TreePath b = new TreePath(new Object[] {"/", "b"});
        assertTrue(comparator.compare(a.getParentPath(), b) < 0);
        // b and a both have two elements, so the positive result comes from a tie-break beyond
        // length.
        assertTrue(comparator.compare(b, a) > 0);
        assertEquals(0, comparator.compare(a, new TreePath(new Object[] {"/", "a"})));
        // A first argument that is not a TreePath gives 1 here.
        assertEquals(1, comparator.compare("a", a));
    }
}
