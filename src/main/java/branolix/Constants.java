/*
 * Holds the user-facing text of a file manager as instance fields with English defaults, and can
 * replace that text from a language resource. loadConstants reads /inc/lang_<code>.js from the
 * classpath, asks find_encoding for the charset that code uses, decodes the bytes and splits them
 * into lines. Each line that starts with a known `var NAME='` prefix overwrites the field of that
 * name with the text between the prefix and the last two characters. If the read or the decoding
 * fails, a warning is shown through utils and every field keeps its English default. find_encoding
 * stores its result in the shared encoding field, which loadConstants reads only after calling it.
 */
package branolix;

import java.awt.Color;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Every field is a non-final instance field, so only the instance that ran loadConstants carries
 * the translated text; a field keeps its default unless the language file has a matching line.
 */
class Constants {
	
	/**
	 * Labels for the log window, each replaceable by a line such as `var LOG='...';` in the
	 * language file.
	 */
	String LOG = "Log";
	String PRINT_LOG = "Print Log";
	String SAVE_LOG = "Save Log";
	String CLOSE = "Close";
	String CHOOSE_A_LOG_DIRECTORY = "Choose a log directory";
	
	/**
	 * Error texts; each is overwritten only by a line whose name matches exactly, including its
	 * spelling.
	 */
	String ERROR_MSG_ILLEGAL_FILENAME = "Illegal filename";
	String ERROR_MSG_FAILED_TO_LOGIN = "Failed to login";
	String ERROR_MSG_CONNECTION_FAILURE = "Failed to connect to server";
	String ERROR_MSG_UNRECOGNIZED_RESPONSE = "Received unrecognized response from the server";
	String ERROR_MSG_ERROR_WRITING_LOCAL_FILE = "Error writing to local file";
	String ERROR_MSG_LOCAL_DIR_NO_LONGER_EXISTS = "Target local directory no longer exists";
	String ERROR_MSG_LOCAL_DIR_DOES_NOT_EXISTS = "Local directory does not exist";
	String ERROR_MSG_UNKNOWN_ERROR = "An unknown error has occured";
	String ERROR_MSG_FAILED_TO_CREATE_LOCAL_DIR = "Failed to create local directory";
	String ERROR_MSG_REMOTE_FILE_NOT_FOUND = "Remote file not found";
	String ERROR_MSG_NO_FILES_SELECTED_FOR_UPLOADING 		= "No file selected for uploading";
	String ERROR_MSG_NO_FILES_SELECTED_FOR_DOWNLOADING 		= "No file selected for downloading";
	String ERROR_MSG_CANNOT_RENAME = "Failed to rename file";
	String ERROR_MSG_WRITE_ERROR = "A write error has occured";
	String ERROR_MSG_CANNOT_CREATE_FOLDER = "Cannot create new folder";
	String ERROR_MSG_FAILED_TO_DELETE_FILE = "Failed to delete file";
	String ERROR_MSG_FAILED_TO_MOVE = "Failed to move file";
	String ERROR_MSG_FAILED_TO_COPY = "Failed to copy file";
	String ERROR_MSG_DEST_FILE_EXISTS = "Destination file exists";
	String ERROR_MSG_SOURCE_FILE_NOT_FOUND = "Source file not found";	
	String ERROR_MSG_CANNOT_EXEC_COMMAND = "Failed to execute command";
	
	/**
	 * Informational texts and dialog prompts, most of them fragments that sit next to a file name
	 * or a count.
	 */
	String INFO_MSG_USER_CANCELLED 							= "User Cancelled";
	String INFO_MSG_CHOOSE_DIRECTORY_NAME 					= "Choose a Directory";	  
	String INFO_MSG_WAS_NOT_UPLOADED			= "wasn't uploaded";
	String INFO_MSG_UPLOADING_FILES_TO 			= "Uploading File to";
	String INFO_MSG_CREATING_FOLDER 			= "Creating Folder";
	String INFO_MSG_CHOOSE_A_SHARE 				= "Choose a Share";
	/**
	 * The angle brackets are part of the default text itself.
	 */
	String INFO_MSG_NO_COMMENT 				= "<no comment>";
	String INFO_MSG_DOWNLOADING_FILES_TO 		= "Downloading files to";
	String INFO_MSG_CREDENTIAL_CHECK_LATER 		= "You will be prompted for credential later";
	String INFO_MSG_PLEASE_CHOOSE_FILES_TO_UPLOAD = "Please choose the files you wish to upload...";
	/**
	 * The default ends with a newline, but a loaded value can never contain one, because the file
	 * is split into lines on newline characters before any value is taken out.
	 */
	String INFO_MSG_LOGIN_CANCELLED 			= "Login Cancelled\n";
	String INFO_MSG_DOWNLOADING_FILES 			= "Downloading files";
	String INFO_MSG_DOWNLOADING 				= "Downloading";
	String INFO_MSG_UPLOADING_FILES 			= "Uploading files";
	String INFO_MSG_UPLOADING 					= "Uploading";
	String INFO_MSG_DIRECTORY_STRUCTURE 		= "Exploring directory structure";
	String INFO_MSG_FILES 						= "files";
	String INFO_MSG_SUMMARY 					= "Summary";
	String INFO_MSG_FILES_DOWNLOADED 			= "files downloaded";
	String INFO_MSG_FILES_FAILED_TO_DOWNLOAD 	= "files failed to download";
	String INFO_MSG_FILES_UPLOADED 				= "files uploaded";
	String INFO_MSG_FILES_FAILED_TO_UPLOAD 		= "files failed to upload";
	String INFO_MSG_TIME_ELAPSED 				= "Time Elapsed";
	String INFO_MSG_ALREADY_EXISTS 				= "already exists";
	String INFO_MSG_ALREADY_EXISTS_REPLACE		= "already exists; replace?";
	String INFO_MSG_DIRECTORY_NAME 				= "Directory Name";
	String INFO_MSG_LOGIN_REQUIRED 				= "Login Required";
	String INFO_MSG_USERNAME 					= "Username";
	String INFO_MSG_PASSWORD 					= "Password";
	String INFO_MSG_DELETE_FILES_FROM_LOCAL_SYSTEM 	= "Delete files from local file system?";
	String INFO_MSG_DELETE_FILES_FROM_REMOTE_SYSTEM 	= "Delete files from remote file system?";
	String INFO_MSG_NOT_LOGGED_IN 				= "You are not logged in";
	String INFO_MSG_LOGGED_IN_AS 				= "You are logged in as";
	
	/**
	 * Button captions, plus the average-speed label, which is loaded the same way.
	 */
	String BTN_TEXT_ENTER 						= "Enter";
	String BTN_TEXT_CANCEL 						= "Cancel";
	String INFO_MSG_AVERAGE_SPEED 				= "Average Speed";
	/**
	 * The YES captions default to resume wording and the NO captions to replace wording; a
	 * language file still supplies them under the YES and NO names.
	 */
	String BTN_TEXT_YES_TO_ALL 					= "Resume All";
	String BTN_TEXT_NO_TO_ALL 					= "Replace All";
	String BTN_TEXT_YES 						= "Resume";
	String BTN_TEXT_NO 							= "Replace";	
	String BTN_TEXT_OK 							= "Ok";
	String BTN_TEXT_VIEW_LOG					= "View Log";
	String BTN_TEXT_OK_TO_ALL 					= "Ok to All";
	String BTN_TEXT_DOWNLOAD_FILES 				= "Download Files";
	String BTN_TEXT_ADD_NEW_FOLDER 				= "Add New Folder";
	String BTN_TEXT_DELETE_SELECTED_FILES 		= "Delete Selected Files";
	String BTN_TEXT_UPLOAD_FILES 				= "Upload Files";
	
	/**
	 * Window and dialog titles.
	 */
	String TITLE_WARNING = "Warning";
	String TITLE_QUESTION = "Question";
	String TITLE_LOCAL_FILE_SYSTEM = "Local File System";
	String TITLE_REMOTE_FILE_SYSTEM = "Remote File System";
	String TITLE_FILEMANAGER = "Filemanager";
	
	/**
	 * Plural time-unit words, replaceable like the other texts.
	 */
	String YEARS = "years";
	String MONTHS = "months";
	String DAYS = "days";
	String HOURS = "hours";
	String MINS = "mins";
	String SECS = "secs";
	
	/**
	 * Short labels whose names begin with IEI_NAS_TIP, each overwritten by a line of the same
	 * name.
	 */
	String IEI_NAS_TIP_UP = "Up";
	String IEI_NAS_TIP_REFRESH = "Refresh";
	String IEI_NAS_TIP_HOME = "Home";
	String IEI_NAS_TIP_NEW = "Create folder";
	String IEI_NAS_TIP_REN = "Rename";
	String IEI_NAS_TIP_DEL = "Delete";
	String IEI_NAS_TIP_LOGOUT = "Logout";
	String IEI_NAS_TIP_SELECT_ALL = "Select all";
	String IEI_NAS_TIP_SELECT_NONE = "Select none";
	String IEI_NAS_TIP_HELP = "Show help";
	
	/**
	 * The only field besides encoding that loadConstants never touches; its red, green and blue
	 * components are 230, 177 and 70.
	 */
	Color HTML_BACKGROUND_COLOR = new Color(230, 177,70);
	
	/**
	 * Charset used to decode the language file. find_encoding overwrites it and never resets it,
	 * so after an unmatched code it still holds the result of any earlier match rather than
	 * iso-8859-1.
	 */
	public String encoding = "iso-8859-1";
	/**
	 * Maps a three-letter language code to a charset name, writes it into encoding and returns it.
	 * For example "ger" gives windows-1252 and "rus" gives windows-1251, while a code with no
	 * match, such as "eng", returns whatever encoding already holds. A null code throws
	 * NullPointerException at the first equals call.
	 */
	public String find_encoding(String lang) {
		// The comparisons are exact and case-sensitive, so "CHS" matches nothing and falls through
		// to the kept value.
		if (lang.equals("chs"))
			encoding="gb2312";
		else if (lang.equals("jpn"))
			encoding="Shift_JIS";
		else if (lang.equals("cht"))
			encoding="big5";
		else if (lang.equals("kor"))
			encoding="ks_c_5601-1987";
		else if (lang.equals("fre") ||
			lang.equals("ger") ||
			lang.equals("ita") ||
			lang.equals("por") ||
			lang.equals("spa") ||
			lang.equals("dut") ||
			lang.equals("nor") ||
			lang.equals("fin") ||
			lang.equals("swe") ||
			lang.equals("dan"))
			encoding="windows-1252";
		else if (lang.equals("rus"))
			encoding="windows-1251";
		// otherwise the current encoding is kept
		return encoding;
	}
	
	/**
	 * The applet is used only as the parent of warning dialogs. The steps run in a fixed order:
	 * read the bytes, set the charset, decode, then scan the lines. An early return from either
	 * catch leaves every text field at its previous value.
	 */
	public void loadConstants(Applet1 applet, String lang){
	
		// For lang "fre" this becomes "/inc/lang_fre.js"; the leading slash makes getResource look
		// from the classpath root rather than from Applet1's package.
		String filename="/inc/lang_"+lang+".js";
		URL lngURL = null;
		byte [] b;
		try {
			// getResource returns null when the file is absent; the getContent call below then
			// throws NullPointerException, which the catch turns into the missing-language
			// warning.
			lngURL = Applet1.class.getResource(filename);
			
			// The content object is cast to InputStream; a different content type throws
			// ClassCastException, which lands in the same catch.
			InputStream in = (InputStream)lngURL.getContent();
			// The file is read to its end, whatever its size, and the stream is closed even when a
			// read fails.
			try {
				b = in.readAllBytes();
			} finally {
				in.close();
			}
		}	
		catch (Exception e1) {
			// Catches every Exception thrown while locating, opening or reading the file, and
			// returns before any text field has been changed.
			utils.showWarningMessage(applet,"Failed to find language file for language code: " + lang + "\nUsing English as default language set");
			return;
		}
		// Called for its side effect on encoding; the return value is ignored, and it must run
		// before the decode below, which reads that field.
		find_encoding(lang);
		String nlsstring="";
		try {
			// An unsupported charset name makes this constructor throw
			// UnsupportedEncodingException, which the catch below turns into the warning.
			nlsstring = new String(b, encoding);
		}
		catch (Exception e1) {
			// By this point encoding has already been changed, but no text field has, so the
			// English defaults remain.
			utils.showWarningMessage(applet,"Cannot encode texts in the locale specified... Using English instead.");
			return;
		}
		// StringTokenizer treats consecutive newlines as one delimiter, so blank lines produce no
		// token; a carriage return left by CRLF line endings is removed by the trim below.
		StringTokenizer st = new StringTokenizer(nlsstring,"\n");
		String s="";
		// Lines matching no prefix, such as script comments or unknown variables, are skipped. If
		// a name occurs twice, the later line wins because it overwrites the field again.
		while (st.hasMoreTokens()) {
			s=st.nextToken().trim();
			// Each start index is the length of its prefix, and `length()-2` drops the closing
			// quote and the semicolon. For example "var YEARS='ans';" has length 16, the prefix
			// has length 11, and substring(11,14) yields "ans". Because every prefix ends with
			// `='`, no prefix is the start of another (INFO_MSG_DOWNLOADING=' cannot match an
			// INFO_MSG_DOWNLOADING_FILES line), so the order of the tests does not change the
			// result. Spaces around the equals sign prevent a match, and escape sequences are
			// stored exactly as written. A line without the semicolon loses its last real
			// character. A line shorter than its prefix plus two throws
			// StringIndexOutOfBoundsException, which escapes this method and leaves earlier fields
			// already replaced.
			if (s.startsWith("var TITLE_WARNING='"))
				this.TITLE_WARNING=s.substring(19,s.length()-2);
			else if (s.startsWith("var TITLE_QUESTION='"))
				this.TITLE_QUESTION=s.substring(20,s.length()-2);	
			else if (s.startsWith("var TITLE_LOCAL_FILE_SYSTEM='"))
				this.TITLE_LOCAL_FILE_SYSTEM=s.substring(29,s.length()-2);	
			else if (s.startsWith("var TITLE_REMOTE_FILE_SYSTEM='"))
				this.TITLE_REMOTE_FILE_SYSTEM=s.substring(30,s.length()-2);		
			else if (s.startsWith("var YEARS='"))
				this.YEARS=s.substring(11,s.length()-2);	
			else if (s.startsWith("var MONTHS='"))
				this.MONTHS=s.substring(12,s.length()-2);	
			else if (s.startsWith("var DAYS='"))
				this.DAYS=s.substring(10,s.length()-2);		
			else if (s.startsWith("var HOURS='"))
				this.HOURS=s.substring(11,s.length()-2);			
			else if (s.startsWith("var MINS='"))
				this.MINS=s.substring(10,s.length()-2);				
			else if (s.startsWith("var SECS='"))
				this.SECS=s.substring(10,s.length()-2);					
			else if (s.startsWith("var BTN_TEXT_ENTER='"))
				this.BTN_TEXT_ENTER=s.substring(20,s.length()-2);	
			else if (s.startsWith("var BTN_TEXT_CANCEL='"))
				this.BTN_TEXT_CANCEL=s.substring(21,s.length()-2);	
			else if (s.startsWith("var BTN_TEXT_DOWNLOAD_FILES='"))
				this.BTN_TEXT_DOWNLOAD_FILES=s.substring(29,s.length()-2);	
			else if (s.startsWith("var BTN_TEXT_ADD_NEW_FOLDER='"))
				this.BTN_TEXT_ADD_NEW_FOLDER=s.substring(29,s.length()-2);	
			else if (s.startsWith("var BTN_TEXT_DELETE_SELECTED_FILES='"))
				this.BTN_TEXT_DELETE_SELECTED_FILES=s.substring(36,s.length()-2);	
			else if (s.startsWith("var BTN_TEXT_UPLOAD_FILES='"))
				this.BTN_TEXT_UPLOAD_FILES=s.substring(27,s.length()-2);	
			else if (s.startsWith("var ERROR_MSG_ILLEGAL_FILENAME='"))
				this.ERROR_MSG_ILLEGAL_FILENAME=s.substring(32,s.length()-2);	
			else if (s.startsWith("var INFO_MSG_CHOOSE_DIRECTORY_NAME='"))
				this.INFO_MSG_CHOOSE_DIRECTORY_NAME=s.substring(36,s.length()-2);			
			else if (s.startsWith("var ERROR_MSG_CONNECTION_FAILURE='"))
				this.ERROR_MSG_CONNECTION_FAILURE=s.substring(34,s.length()-2);	
			else if (s.startsWith("var ERROR_MSG_UNRECOGNIZED_RESPONSE='"))
				this.ERROR_MSG_UNRECOGNIZED_RESPONSE=s.substring(37,s.length()-2);	
				
			else if (s.startsWith("var ERROR_MSG_ERROR_WRITING_LOCAL_FILE='"))
				this.ERROR_MSG_ERROR_WRITING_LOCAL_FILE=s.substring(40,s.length()-2);	
			else if (s.startsWith("var ERROR_MSG_LOCAL_DIR_NO_LONGER_EXISTS='"))
				this.ERROR_MSG_LOCAL_DIR_NO_LONGER_EXISTS=s.substring(42,s.length()-2);	
			else if (s.startsWith("var ERROR_MSG_LOCAL_DIR_DOES_NOT_EXISTS='"))
				this.ERROR_MSG_LOCAL_DIR_DOES_NOT_EXISTS=s.substring(41,s.length()-2);	
				
			else if (s.startsWith("var ERROR_MSG_UNKNOWN_ERROR='"))
				this.ERROR_MSG_UNKNOWN_ERROR=s.substring(29,s.length()-2);	
			else if (s.startsWith("var ERROR_MSG_FAILED_TO_CREATE_LOCAL_DIR='"))
				this.ERROR_MSG_FAILED_TO_CREATE_LOCAL_DIR=s.substring(42,s.length()-2);	
			else if (s.startsWith("var ERROR_MSG_REMOTE_FILE_NOT_FOUND='"))
				this.ERROR_MSG_REMOTE_FILE_NOT_FOUND=s.substring(37,s.length()-2);	
				
			else if (s.startsWith("var ERROR_MSG_NO_FILES_SELECTED_FOR_UPLOADING='"))
				this.ERROR_MSG_NO_FILES_SELECTED_FOR_UPLOADING=s.substring(47,s.length()-2);	
			else if (s.startsWith("var ERROR_MSG_NO_FILES_SELECTED_FOR_DOWNLOADING='"))
				this.ERROR_MSG_NO_FILES_SELECTED_FOR_DOWNLOADING=s.substring(49,s.length()-2);

			else if (s.startsWith("var ERROR_MSG_CANNOT_RENAME='"))
				this.ERROR_MSG_CANNOT_RENAME=s.substring(29,s.length()-2);	
			else if (s.startsWith("var ERROR_MSG_WRITE_ERROR='"))
				this.ERROR_MSG_WRITE_ERROR=s.substring(27,s.length()-2);
				
			else if (s.startsWith("var ERROR_MSG_CANNOT_CREATE_FOLDER='"))
				this.ERROR_MSG_CANNOT_CREATE_FOLDER=s.substring(36,s.length()-2);
			else if (s.startsWith("var ERROR_MSG_FAILED_TO_DELETE_FILE='"))
				this.ERROR_MSG_FAILED_TO_DELETE_FILE=s.substring(37,s.length()-2);
				
			else if (s.startsWith("var ERROR_MSG_FAILED_TO_MOVE='"))
				this.ERROR_MSG_FAILED_TO_MOVE=s.substring(30,s.length()-2);
			else if (s.startsWith("var ERROR_MSG_FAILED_TO_COPY='"))
				this.ERROR_MSG_FAILED_TO_COPY=s.substring(30,s.length()-2);

			else if (s.startsWith("var ERROR_MSG_DEST_FILE_EXISTS='"))
				this.ERROR_MSG_DEST_FILE_EXISTS=s.substring(32,s.length()-2);
			else if (s.startsWith("var ERROR_MSG_SOURCE_FILE_NOT_FOUND='"))
				this.ERROR_MSG_SOURCE_FILE_NOT_FOUND=s.substring(37,s.length()-2);
				
			else if (s.startsWith("var ERROR_MSG_CANNOT_EXEC_COMMAND='"))
				this.ERROR_MSG_CANNOT_EXEC_COMMAND=s.substring(35,s.length()-2);
			
			else if (s.startsWith("var INFO_MSG_WAS_NOT_UPLOADED='"))
				this.INFO_MSG_WAS_NOT_UPLOADED=s.substring(31,s.length()-2);
			else if (s.startsWith("var INFO_MSG_UPLOADING_FILES_TO='"))
				this.INFO_MSG_UPLOADING_FILES_TO=s.substring(33,s.length()-2);
			else if (s.startsWith("var INFO_MSG_CREATING_FOLDER='"))
				this.INFO_MSG_CREATING_FOLDER=s.substring(30,s.length()-2);
			else if (s.startsWith("var INFO_MSG_CHOOSE_A_SHARE='"))
				this.INFO_MSG_CHOOSE_A_SHARE=s.substring(29,s.length()-2);
			else if (s.startsWith("var INFO_MSG_NO_COMMENT='"))
				this.INFO_MSG_NO_COMMENT=s.substring(25,s.length()-2);
			else if (s.startsWith("var INFO_MSG_DOWNLOADING_FILES_TO='"))
				this.INFO_MSG_DOWNLOADING_FILES_TO=s.substring(35,s.length()-2);
			else if (s.startsWith("var INFO_MSG_CREDENTIAL_CHECK_LATER='"))
				this.INFO_MSG_CREDENTIAL_CHECK_LATER=s.substring(37,s.length()-2);
			else if (s.startsWith("var INFO_MSG_PLEASE_CHOOSE_FILES_TO_UPLOAD='"))
				this.INFO_MSG_PLEASE_CHOOSE_FILES_TO_UPLOAD=s.substring(44,s.length()-2);
			else if (s.startsWith("var INFO_MSG_LOGIN_CANCELLED='"))
				this.INFO_MSG_LOGIN_CANCELLED=s.substring(30,s.length()-2);
			else if (s.startsWith("var INFO_MSG_DOWNLOADING_FILES='"))
				this.INFO_MSG_DOWNLOADING_FILES=s.substring(32,s.length()-2);
			else if (s.startsWith("var INFO_MSG_DOWNLOADING='"))
				this.INFO_MSG_DOWNLOADING=s.substring(26,s.length()-2);
			else if (s.startsWith("var INFO_MSG_UPLOADING_FILES='"))
				this.INFO_MSG_UPLOADING_FILES=s.substring(30,s.length()-2);
			else if (s.startsWith("var INFO_MSG_UPLOADING='"))
				this.INFO_MSG_UPLOADING=s.substring(24,s.length()-2);
			else if (s.startsWith("var INFO_MSG_DIRECTORY_STRUCTURE='"))
				this.INFO_MSG_DIRECTORY_STRUCTURE=s.substring(34,s.length()-2);
			else if (s.startsWith("var INFO_MSG_FILES='"))
				this.INFO_MSG_FILES=s.substring(20,s.length()-2);
			else if (s.startsWith("var INFO_MSG_SUMMARY='"))
				this.INFO_MSG_SUMMARY=s.substring(22,s.length()-2);
			else if (s.startsWith("var INFO_MSG_FILES_DOWNLOADED='"))
				this.INFO_MSG_FILES_DOWNLOADED=s.substring(31,s.length()-2);
			else if (s.startsWith("var INFO_MSG_FILES_FAILED_TO_DOWNLOAD='"))
				this.INFO_MSG_FILES_FAILED_TO_DOWNLOAD=s.substring(39,s.length()-2);
			else if (s.startsWith("var INFO_MSG_FILES_UPLOADED='"))
				this.INFO_MSG_FILES_UPLOADED=s.substring(29,s.length()-2);
			else if (s.startsWith("var INFO_MSG_FILES_FAILED_TO_UPLOAD='"))
				this.INFO_MSG_FILES_FAILED_TO_UPLOAD=s.substring(37,s.length()-2);	
			else if (s.startsWith("var INFO_MSG_TIME_ELAPSED='"))
				this.INFO_MSG_TIME_ELAPSED=s.substring(27,s.length()-2);
			else if (s.startsWith("var INFO_MSG_ALREADY_EXISTS_REPLACE='"))
				this.INFO_MSG_ALREADY_EXISTS_REPLACE=s.substring(37,s.length()-2);
			else if (s.startsWith("var INFO_MSG_DIRECTORY_NAME='"))
				this.INFO_MSG_DIRECTORY_NAME=s.substring(29,s.length()-2);		
			else if (s.startsWith("var INFO_MSG_LOGIN_REQUIRED='"))
				this.INFO_MSG_LOGIN_REQUIRED=s.substring(29,s.length()-2);
			else if (s.startsWith("var INFO_MSG_USERNAME='"))
				this.INFO_MSG_USERNAME=s.substring(23,s.length()-2);
			else if (s.startsWith("var INFO_MSG_PASSWORD='"))
				this.INFO_MSG_PASSWORD=s.substring(23,s.length()-2);
			else if (s.startsWith("var INFO_MSG_DELETE_FILES_FROM_LOCAL_SYSTEM='"))
				this.INFO_MSG_DELETE_FILES_FROM_LOCAL_SYSTEM=s.substring(45,s.length()-2);
			else if (s.startsWith("var INFO_MSG_DELETE_FILES_FROM_REMOTE_SYSTEM='"))
				this.INFO_MSG_DELETE_FILES_FROM_REMOTE_SYSTEM=s.substring(46,s.length()-2);
			else if (s.startsWith("var INFO_MSG_NOT_LOGGED_IN='"))
				this.INFO_MSG_NOT_LOGGED_IN=s.substring(28,s.length()-2);
			else if (s.startsWith("var INFO_MSG_LOGGED_IN_AS='"))
				this.INFO_MSG_LOGGED_IN_AS=s.substring(27,s.length()-2);
			else if (s.startsWith("var TITLE_FILEMANAGER='"))
				this.TITLE_FILEMANAGER=s.substring(23,s.length()-2);	
			else if (s.startsWith("var ERROR_MSG_FAILED_TO_LOGIN='"))
				this.ERROR_MSG_FAILED_TO_LOGIN=s.substring(31,s.length()-2);
			else if (s.startsWith("var BTN_TEXT_YES_TO_ALL='"))
				this.BTN_TEXT_YES_TO_ALL=s.substring(25,s.length()-2);
			else if (s.startsWith("var BTN_TEXT_NO_TO_ALL='"))
				this.BTN_TEXT_NO_TO_ALL=s.substring(24,s.length()-2);
			else if (s.startsWith("var BTN_TEXT_YES='"))
				this.BTN_TEXT_YES=s.substring(18,s.length()-2);
			else if (s.startsWith("var BTN_TEXT_NO='"))
				this.BTN_TEXT_NO=s.substring(17,s.length()-2);
				
			else if (s.startsWith("var INFO_MSG_AVERAGE_SPEED='"))
				this.INFO_MSG_AVERAGE_SPEED=s.substring(28,s.length()-2);
			else if (s.startsWith("var BTN_TEXT_OK_TO_ALL='"))
				this.BTN_TEXT_OK_TO_ALL=s.substring(24,s.length()-2);
			else if (s.startsWith("var BTN_TEXT_OK='"))
				this.BTN_TEXT_OK=s.substring(17,s.length()-2);
			else if (s.startsWith("var BTN_TEXT_VIEW_LOG='"))
				this.BTN_TEXT_VIEW_LOG=s.substring(23,s.length()-2);
			else if (s.startsWith("var INFO_MSG_USER_CANCELLED='"))
				this.INFO_MSG_USER_CANCELLED=s.substring(29,s.length()-2);
				
			else if (s.startsWith("var LOG='"))
				this.LOG=s.substring(9,s.length()-2);
			else if (s.startsWith("var PRINT_LOG='"))
				this.PRINT_LOG=s.substring(15,s.length()-2);
			else if (s.startsWith("var SAVE_LOG='"))
				this.SAVE_LOG=s.substring(14,s.length()-2);
			else if (s.startsWith("var CLOSE='"))
				this.CLOSE=s.substring(11,s.length()-2);
			else if (s.startsWith("var CHOOSE_A_LOG_DIRECTORY='"))
				this.CHOOSE_A_LOG_DIRECTORY=s.substring(28,s.length()-2);	
			else if (s.startsWith("var INFO_MSG_ALREADY_EXISTS='"))
				this.INFO_MSG_ALREADY_EXISTS=s.substring(29,s.length()-2);
			else if (s.startsWith("var IEI_NAS_TIP_UP='"))
				this.IEI_NAS_TIP_UP=s.substring(20,s.length()-2);
			else if (s.startsWith("var IEI_NAS_TIP_REFRESH='"))
				this.IEI_NAS_TIP_REFRESH=s.substring(25,s.length()-2);	
			else if (s.startsWith("var IEI_NAS_TIP_HOME='"))
				this.IEI_NAS_TIP_HOME=s.substring(22,s.length()-2);				
			else if (s.startsWith("var IEI_NAS_TIP_NEW='"))
				this.IEI_NAS_TIP_NEW=s.substring(21,s.length()-2);
			else if (s.startsWith("var IEI_NAS_TIP_REN='"))
				this.IEI_NAS_TIP_REN=s.substring(21,s.length()-2);	
			else if (s.startsWith("var IEI_NAS_TIP_DEL='"))
				this.IEI_NAS_TIP_DEL=s.substring(21,s.length()-2);					
			else if (s.startsWith("var IEI_NAS_TIP_LOGOUT='"))
				this.IEI_NAS_TIP_LOGOUT=s.substring(24,s.length()-2);
			else if (s.startsWith("var IEI_NAS_TIP_SELECT_ALL='"))
				this.IEI_NAS_TIP_SELECT_ALL=s.substring(28,s.length()-2);
			else if (s.startsWith("var IEI_NAS_TIP_SELECT_NONE='"))
				this.IEI_NAS_TIP_SELECT_NONE=s.substring(29,s.length()-2);
			else if (s.startsWith("var IEI_NAS_TIP_HELP='"))
				this.IEI_NAS_TIP_HELP=s.substring(22,s.length()-2);	
			
		}
	}
}
