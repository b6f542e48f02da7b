/*
 * Static helpers for an applet's file manager. They show Swing dialogs and return the chosen
 * button's index. They query the server through MyHTTPConnection using the applet's authorization
 * string, both to check whether a file exists and to list a folder as BinFileNode entries. They
 * also format sizes, durations, URL escapes, wrapped text and numbered copy names. The shared
 * static numOfDecimals controls fileSizeStr, and the server calls read the parent's loggedIn,
 * shareDir and authorizationString fields.
 */
package branolix;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;

public class utils {
    /**
     * Only 0, 1 and 2 select a divider in fileSizeStr; any other value leaves the divider at 1, so
     * the fraction prints as thousandths.
     */
    public static int numOfDecimals = 2;    // number of decimal points to show in files sizes
    /**
     * These five values match the button positions in showDetailQuestionMessage's options array,
     * because showOptionDialog returns the chosen index, or -1 when the dialog is closed.
     */
    public static final int YES_ALL_OPTION = 0;
    public static final int NO_ALL_OPTION  = 1;
    public static final int YES_OPTION     = 2;
    public static final int NO_OPTION      = 3;
    public static final int CANCEL_OPTION  = 4;

    /**
     * Counts the leaves below node but not node itself, so a leaf passed in gives 0.
     * parent.signalCancel is checked before each child, so a cancel returns the count reached so
     * far.
     */
    public static int recursivelyCountLeaves(Applet1 parent, DefaultMutableTreeNode node) {
	int N = node.getChildCount();
	int count = 0;
	DefaultMutableTreeNode temp;
	for (int i=0; (i<N) && (!parent.signalCancel); i++) {
	    temp = (DefaultMutableTreeNode) node.getChildAt(i);
	    if (temp.isLeaf()) count++;
	    else count += recursivelyCountLeaves(parent, temp);
	}
	return count;
    }

    public static int showConnectionError(Applet1 parent) {
        return showWarningMessage(parent, Applet1.CONS.ERROR_MSG_CONNECTION_FAILURE);
    }

    /**
     * Returns 0 for the OK-to-all button, 1 for OK, or -1 if the dialog is closed; with canScroll
     * the message is cut into 40-character lines by wrap.
     */
    public static int showOptionMessage(Applet1 parent, String message, String title,
                                        boolean canScroll) {
        return JOptionPane.showOptionDialog(parent,
                                            canScroll ? wrap(message, 40) : message, title, JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.WARNING_MESSAGE, null,
                                            new Object[] {Applet1.CONS.BTN_TEXT_OK_TO_ALL, Applet1.CONS.BTN_TEXT_OK},
                                            Applet1.CONS.BTN_TEXT_OK);
    }

    /**
     * DEFAULT_OPTION shows a single OK button, so the result is 0, or -1 when the dialog is
     * closed.
     */
    public static int showWarningMessage(Component parent, String message) {
        return JOptionPane.showConfirmDialog(parent, message, Applet1.CONS.TITLE_WARNING,
                                             JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Forwards to the Component overload.
     */
    public static int showWarningMessage(Applet1 parent, String message) {
        return showWarningMessage((Component) parent, message);
    }

    public static int showQuestionMessage(Component parent, String message) {
        return JOptionPane.showConfirmDialog(parent, message, Applet1.CONS.TITLE_QUESTION,
                                             JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * fileName goes into the query string without encode_it. The method returns false when the
     * reply holds the marker after its first character, or after showing a warning if any
     * exception occurs; any other reply counts as existing.
     */
    public static boolean file_exists_on_server(Applet1 parent, String fileName) {
        try {
            MyHTTPConnection conn;
            conn = new MyHTTPConnection("cgi-bin/filemanager/lean_filemanager.cgi?checkExistence="+fileName, parent, null);
            conn.setMethod("POST");
            conn.setAuthorization(parent.authorizationString);
            String message = conn.send();
            if (message.indexOf("DOES NOT EXIST") > 0) { // not found on the server
                return false;
            }
            return true;
        }catch (Exception e) { // error -- it's better to assume it does not exist
            showWarningMessage(parent, Applet1.CONS.ERROR_MSG_UNKNOWN_ERROR + '\n' +
                               e.getMessage());
            return false;
        }
    }

    /**
     * The size is clamped to the screen only to compute the offsets, so the position never goes
     * negative. For example, an 800x600 frame on a 1920x1080 screen is placed at (560, 240).
     */
    public static void center_frame(Component _frame) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = _frame.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
	}
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        _frame.setLocation((screenSize.width - frameSize.width) / 2,
                           (screenSize.height - frameSize.height) / 2);
    }

    /* load a directory structure from the web server */
    public static BinFileNode[] loadServerDirStructure(Applet1 parent, String NASdir) {
        // Returns null when not logged in, when the request fails (after an error dialog), or when
        // the reply has fewer than two lines.
        if (!parent.loggedIn) {
            return null;
        }
        String relative_path = "/" + NASdir;
        // The folder path is escaped by encode_it, so its slashes become %2F; the current time in
        // milliseconds makes every request URL differ.
        String cgi = "cgi-bin/filemanager/filemanager.cgi?folder=" + encode_it(parent.shareDir +
            relative_path) + "&" + "count=" + System.currentTimeMillis() +
            "&" + "page=all&lang=eng&simpleOutput=ON";
        MyHTTPConnection conn = new MyHTTPConnection(cgi,parent,null);
        conn.setContentType(MyHTTPConnection.URL_ENCODED);
        conn.setAuthorization(parent.authorizationString);

        String response = "";
        try{
            response = conn.send();
        }catch(Exception e){
            showConnectionError(parent);
            return null;
        }

        // skip the two header lines, then each entry is a name line followed by a type line (1 = directory):
        StringTokenizer st = new StringTokenizer(response,"\n");
        // StringTokenizer treats consecutive newlines as one, so blank lines never count as
        // entries.
        int total_tokens = st.countTokens();
        if (total_tokens < 2) return null;
        st.nextToken(); st.nextToken();
        // The array holds half of the remaining lines. With an odd count, the last lone name line
        // makes the second nextToken throw, which is swallowed and ends the loop. Exactly two
        // lines yield an empty array, and a constructor that throws leaves a null slot.
        BinFileNode[] nodes = new BinFileNode[st.countTokens()/2];
        String token, node_type;
        int count = 0;
        while (st.hasMoreTokens()) {
            try {
                token = st.nextToken();
                node_type = st.nextToken();
                // Only the text "1" marks a directory; any other type line becomes a file.
                if (node_type.equals("1")) {
                    nodes[count++] = new BinFileNode(parent, NASdir,token, NASFileSystemTree.SERVER_DIR);
                }else {
                    nodes[count++] = new BinFileNode(parent, NASdir,token, NASFileSystemTree.SERVER_FILE);
                }
            }catch(Exception ex){}
        }
        return nodes;
    }

    /**
     * The five buttons are in the order of the class constants, YES is preselected, and closing
     * the dialog returns -1.
     */
    public static int showDetailQuestionMessage(Applet1 parent, String message) {
        Object[] options = {Applet1.CONS.BTN_TEXT_YES_TO_ALL, Applet1.CONS.BTN_TEXT_NO_TO_ALL,
            Applet1.CONS.BTN_TEXT_YES,
            Applet1.CONS.BTN_TEXT_NO,
            Applet1.CONS.BTN_TEXT_CANCEL};
        return (JOptionPane.showOptionDialog(parent, message, Applet1.CONS.TITLE_QUESTION,
                                             JOptionPane.YES_NO_CANCEL_OPTION,
                                             JOptionPane.QUESTION_MESSAGE,
                                             null,
                                             options,
                                             options[2]));
    }

    /**
     * Example: 1,572,864 bytes gives mbytes 1 and kbytes 512; 512*0.9765625 is 500, divided by 10
     * gives 50, so the result is "1.50 Mb". Values under 1024 print as a plain byte count.
     */
    public static String fileSizeStr(long length) {
        int divider = 1;
        switch (numOfDecimals) {
            case 0: divider = 1000; break;
            case 1: divider = 100; break;
            case 2: divider = 10; break;
        }
        long kbytes, mbytes, gbytes, bytes;
        int remainder;
        bytes = length;
        kbytes = bytes/1024;
        mbytes = kbytes/1024;
        gbytes = mbytes/1024;
        bytes %= 1024;
        kbytes %= 1024;
        mbytes %= 1024;

        // the remainder is scaled to thousandths (1000/1024) and then cut down by the divider
        String str = "";
        if (gbytes != 0) {
            str += gbytes+".";
            // The int cast applies to the product before the integer division, so both steps
            // truncate toward zero.
            remainder = (int) (mbytes*0.9765625F)/divider;
            // A zero is padded only for the default of 2 decimals, so that two digits show; with
            // 1 decimal the single digit stands alone.
            if (remainder < 10 && numOfDecimals == 2) str += "0";
            str += remainder+" Gb";
        }else if (mbytes != 0) {
            str += mbytes+".";
            remainder = (int) (kbytes*0.9765625F)/divider;
            if (remainder < 10 && numOfDecimals == 2) str += "0";
            str += remainder+" Mb";
        }else if (kbytes != 0) {
            str += kbytes+".";
            remainder = (int) (bytes*0.9765625F)/divider;
            if (remainder < 10 && numOfDecimals == 2) str += "0";
            str += remainder+" Kb";
        }else {
            str += bytes+" bytes";
        }
        return str;
    }

    /**
     * length is in seconds; a month is taken as 30 days and a year as 12 such months, or 360 days.
     * Once a unit is nonzero, every smaller unit prints even when it is zero, and seconds always
     * print. Example: 3601 gives 1 hour, 0 minutes and 1 second, each number followed by its
     * label, with a trailing space.
     */
    public static String timeDurationStr(long length) {
        long seconds, minutes, hours, days, months, years;
        seconds = length;
        minutes = seconds/60;
        hours = minutes/60;
        days = hours/24;
        months = days/30;
        years = months/12;
        seconds %= 60;
        minutes %= 60;
        hours %= 24;
        days %= 30;
        months %= 12;

        boolean found_nonzero = false;
        String str = "";
        // found_nonzero is still false here, so only a nonzero year count prints this unit.
        if (found_nonzero || (years != 0)) {
            found_nonzero = true;
            str += years+" "+Applet1.CONS.YEARS+" ";
        }
        if (found_nonzero || (months != 0)) {
            found_nonzero = true;
            str += months+" "+Applet1.CONS.MONTHS+" ";
        }
        if (found_nonzero || (days != 0)) {
            found_nonzero = true;
            str += days+" "+Applet1.CONS.DAYS+" ";
        }
        if (found_nonzero || (hours != 0)) {
            found_nonzero = true;
            str += hours+" "+Applet1.CONS.HOURS+" ";
        }
        if (found_nonzero || (minutes != 0)) {
            found_nonzero = true;
            str += minutes+" "+Applet1.CONS.MINS+" ";
        }
        str += seconds+" "+Applet1.CONS.SECS+" ";
        return str;
    }

    /**
     * Returns the file chooser's display name for f, or an empty string if that call throws.
     */
    public static String getSystemName(File f) {
        try {
            JFileChooser jfc = new JFileChooser();
            return jfc.getName(f);
        }catch(Exception e){
        }
        return "";
    }

    public static File getFileSystemRoot() {
        // Returns the first of the roots reported by the platform's file system view.
        return (FileSystemView.getFileSystemView().getRoots()[0]);
    }
    public static boolean valid_filename(String name) {
	try{
            // Decoding the platform-default bytes as US-ASCII turns non-ASCII characters into
            // replacement characters, which are not delimiters, so they never make a name invalid;
            // on failure the name stays as given.
            name = new String(name.getBytes(), "US-ASCII");
        }catch(Exception e){}
	// The name must not be empty and must not hold any of the listed characters: each one is a
	// token of its own, so a name with one anywhere makes more than one token.
	StringTokenizer st = new StringTokenizer(name,"\\/|:?\"<>*",true);
	// Example: "a/b" gives the tokens "a", "/" and "b", a count of 3, so it is invalid; an empty
	// name gives 0 tokens and is also invalid.
	return st.countTokens()==1;
    }

    /**
     * Replaces every occurrence of old_char with new_str. Each search resumes one past the start
     * of the inserted text, so a replacement that begins with old_char, such as "%25" for '%', is
     * not matched again.
     */
    public static String replace(String src, char old_char, String new_str) {
        String result = new String(src);
        int index = result.indexOf(old_char);
        while (index >= 0) {
            result = result.substring(0, index) + new_str + result.substring(index + 1);
            index = result.indexOf(old_char, index + 1);
        }
        return result;
    }

    /**
     * '%' is escaped first so the percent signs added for later characters are not escaped a
     * second time. Example: "a b/c" becomes "a%20b%2Fc", and characters not in the list pass
     * through unchanged.
     */
    public static String encode_it(String fname) {
	char[] chars = {'%', '$', '&', '+', ',', '/', ':', ';', '=', '?',
			'@', ' ', '<', '>', '#', '{', '}', '|', '\\',
			'^', '~', '[', ']', '`'};
	String[] replacement = {"%25", "%24", "%26", "%2B", "%2C", "%2F",
				"%3A", "%3B", "%3D", "%3F", "%40", "%20",
				"%3C", "%3E", "%23", "%7B", "%7D", "%7C",
				"%5C", "%5E", "%7E", "%5B", "%5D", "%60"};
	for (int i=0; i<chars.length; i++) {
	    fname = replace(fname, chars[i], replacement[i]);
	}
	return fname;
    }

    /**
     * Breaks the text every size characters with no regard for word boundaries; for example,
     * "abcdefghij" with size 4 becomes "abcd\nefgh\nij".
     */
    public static String wrap(String str, int size) {
        String result = "";
        String new_str = new String(str);
        while (new_str.length() > size) {
            result += (new_str.substring(0, size)+'\n');
            new_str = new_str.substring(size);
        }
        result += new_str;
        return result;
    }

    /**
     * Examples: "report.txt" becomes "report (1).txt", "report (1).txt" becomes "report (2).txt",
     * and "notes" becomes "notes (1)". If the text between the last parentheses is not a number,
     * or there is no ')' (so substring throws), the fallback inserts " (1)" before the last dot,
     * so "a(b).txt" becomes "a(b) (1).txt".
     */
    public static String appendNumericSuffix(String fname) {
        int i = fname.lastIndexOf('(');
        String new_str="";
        if (i < 0) {
            i = fname.lastIndexOf('.');
            if (i < 0) { // no postfix, just add (1)
                return (fname+" (1)");
            }else { // insert (1) before the postfix
                new_str = fname.substring(0, i)+" (1)"+fname.substring(i);
            }
        } else {
            int j = fname.lastIndexOf(')');
            int number = 0;
            try{
                number = Integer.parseInt(fname.substring(i+1, j))+1;
            }catch(Exception e){
                i = fname.lastIndexOf('.');
                if (i < 0) return fname+" (1)";
                return fname.substring(0, i)+" (1)"+fname.substring(i);
            }
            // Keeps everything up to and including '(' and from ')' onward, replacing only the
            // number between them.
            new_str = fname.substring(0,i+1)+number+fname.substring(j);
        }
        return new_str;
    }
}
