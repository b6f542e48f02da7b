/*
 * Downloads the selected server files and whole directories into the client tree's target
 * directory, reporting through a ProgressDialog and collecting a text log. construct() gives each
 * selected path an equal slice of a 0 to 100 batch bar. downloadDir recurses and splits its slice
 * among its children; downloadFile fetches the file's size, handles an existing local copy, then
 * runs downloader passes until none is left. Every step checks applet.signalCancel, which the
 * dialog's Cancel button sets. At the end, a summary of downloaded and failed counts is shown with
 * an option to view the log.
 */
package branolix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

//Downloads the selected server files and directories into the
//client's target directory on a separate thread.  After construct()
//has finished, finished() will be run on the event-dispatching thread.

public class downloadingWorker extends SwingWorker{
	Applet1 applet;
	TreePath [] serverPaths;
	public static int PROMPT=1;
	public static int YES_ALL=2;
	public static int NO_ALL=3;
	/**
	 * Duplicate policy for the batch; once a yes-to-all or no-to-all answer replaces PROMPT, later
	 * existing files are not asked about.
	 */
	int duplicateAction=PROMPT;
	
	/**
	 * Adds a header line holding the reason, then the object text passed through utils.wrap at
	 * width 50, split on newlines and indented by two spaces.
	 */
	public void append_log(String error_prompt,String reason,String obj){
		logs.add(error_prompt+": ("+reason+")");
		obj=utils.wrap(obj,50);
		StringTokenizer t=new StringTokenizer(obj,"\n");
		while (t.hasMoreTokens()){
			logs.add("  "+t.nextToken());
		}
	}
	public downloadingWorker(Applet1 applet,TreePath [] serverPaths){
		this.applet=applet;
		// Edits in progress in both trees are cancelled before the trees are disabled for the run.
		applet.NASFSTree.tree.cancelEditing();
		applet.clientFSTree.tree.cancelEditing();
		this.serverPaths=serverPaths;
		for (int i=0;i<applet.image_btns.length;i++){
			applet.image_btns[i].setEnabled(false);
		}
		
		
		applet.NASFSTree.setEnabled(false);
		applet.clientFSTree.setEnabled(false);
		applet.NASFSTree.availableShares.setEnabled(false);
		applet.clientFSTree.dirChooser.setEnabled(false);
	}
	
	protected int recursivelyCountFiles(BinFileNode parent){
		if (applet.signalCancel){
			return 0;
		}
		
		int c=parent.getChildCount();
		int total=0;
		for (int i=0;i<c && !applet.signalCancel;i++){
			BinFileNode curr=(BinFileNode)parent.getChildAt(i);
			if (curr.type==NASFileSystemTree.SERVER_FILE){
				total++;
			}else{
				total+=recursivelyCountFiles(curr);
			}
		}
		
		return total;
		
		
	}
	
	
	/**
	 * currProg is where this file's slice starts on the 0 to 100 bar and itemProg is its width;
	 * every exit sets the bar to currProg plus itemProg.
	 */
	protected void downloadFile(File parentDir,TreePath serverPath,ProgressDialog dialog,float currProg,float itemProg) throws Exception{
		// Counted before any check, so a cancelled, rejected or failed file still adds to the
		// failed count, which is total minus downloaded.
		total++;
		if (applet.signalCancel){
			dialog.setBatchPercentage((int)(currProg+itemProg));
			return;
		}
		flow_control();
		dialog.setBatchPercentage((int)currProg);
		String localName=serverPath.getLastPathComponent()+"";
		// The server name must be one component other than . or .., so the output file is a direct
		// child of parentDir.
		if (!isPlainFileName(localName)){
			append_log(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_DOWNLOAD,Applet1.CONS.ERROR_MSG_ERROR_WRITING_LOCAL_FILE,localName);
			dialog.setBatchPercentage((int)(currProg+itemProg));
			return;
		}
		File outFile=new File(parentDir,localName);
		
		int option=0;
		// Asks only while no yes-to-all or no-to-all choice has been made.
		if (outFile.exists() && duplicateAction==PROMPT){
			
			option=utils.showDetailQuestionMessage(applet,"'"+outFile.getCanonicalFile()+"'\n"+Applet1.CONS.INFO_MSG_ALREADY_EXISTS);
			if (option==utils.CANCEL_OPTION){
				// cancel
				applet.signalCancel=true;
				logs.add(Applet1.CONS.INFO_MSG_USER_CANCELLED);
				dialog.setBatchPercentage((int)(currProg+itemProg));
				return;
			}else if (option==utils.YES_ALL_OPTION){
				duplicateAction=YES_ALL;
			}else if (option==utils.NO_ALL_OPTION){
				duplicateAction=NO_ALL;
			}
		
		}
		
		long skip=0;
		// resume this file
		if ((duplicateAction==PROMPT && option==utils.YES_OPTION) || (duplicateAction==YES_ALL) ){
			// Resuming starts the download at the existing length; for a file that doesn't exist,
			// length() is 0, so it starts from byte zero either way.
			skip=outFile.length();
		}else{
			// Any other answer, including no-to-all, deletes the local copy so the file is
			// downloaded from the start.
			outFile.delete();
		}
			
		String shortName=outFile.getAbsoluteFile()+"";
		if (shortName.length()>30){
			// Keeps the last 30 characters behind an ellipsis, so the label shows at most 33.
			shortName="..."+shortName.substring(shortName.length()-30);
		}
		dialog.fileLabel.setText(Applet1.CONS.INFO_MSG_DOWNLOADING+" : "+shortName );
		
		String fileName=this.applet.shareDir;
		// Component 0 is the tree root and is skipped; the rest are joined with slashes onto the
		// share directory.
		for (int p=1;p<serverPath.getPathCount();p++){
			fileName+="/"+serverPath.getPathComponent(p);
		}
		MyHTTPConnection sizeRequest=new MyHTTPConnection("cgi-bin/filemanager/lean_filemanager.cgi?findFileSize="+utils.encode_it(fileName),applet,null); 
		sizeRequest.setMethod("GET");
		sizeRequest.setAuthorization(applet.authorizationString);
		long fileSize=0;
		boolean first=true;
		try { 
			String ret=sizeRequest.send();
			
			// The reply is split into lines; the first two are skipped and the third is parsed as
			// a decimal byte count. Any failure here, including a short or non-numeric reply, goes
			// to the catch branch.
			StringTokenizer t=new StringTokenizer(ret,"\n");
			t.nextToken();
			t.nextToken();
			fileSize=Long.parseLong(t.nextToken(),10);		
			
			dialog.resetFileProgressFor(fileSize);
			dialog.setFileProgress(0);
			
		}catch (Exception e){
			utils.showConnectionError(applet);
			append_log(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_DOWNLOAD,e.getMessage(),outFile.getAbsoluteFile()+"");
			
			dialog.setBatchPercentage((int)(currProg+itemProg));
			return;
		};
		
		OutputStream out;
		try{
			// first is true, so the stream appends; that keeps bytes already on disk when
			// resuming, and after a delete it starts an empty file.
			out=new FileOutputStream(outFile+"",first);
		}catch (Exception ignored){
			utils.showWarningMessage(applet,Applet1.CONS.ERROR_MSG_ERROR_WRITING_LOCAL_FILE);
			append_log(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_DOWNLOAD,Applet1.CONS.ERROR_MSG_ERROR_WRITING_LOCAL_FILE,outFile.getAbsoluteFile()+"");
			dialog.setBatchPercentage((int)(currProg+itemProg));
			return;
		};
		
		// Each pass builds a new downloader that starts at skip, and skip grows by the bytes that
		// pass saved; passes repeat while saveFile returns true.
		do{
			//Downloading file
			
			MyHTTPFileDownloader downloader=new MyHTTPFileDownloader(applet,first);
			downloader.setDownloadDialog(dialog);
			downloader.setLocalOutputStream(out);
			downloader.setRemoteTargetFile(serverPath);
			
			downloader.bytesSkipping(skip);
			
			boolean output;
			try{
				output=downloader.saveFile();
			}catch (Exception e){
				// The local file is closed before the failure goes on to construct().
				out.close();
				throw e;
			}
			skip+=downloader.bytesSaved();
			
			if (!output){
				break;
			}
		}while(true);
		out.close();
		
		// A file cut short by a cancel or refused by the server falls short of its size there,
		// and is not counted as downloaded.
		if (skip==fileSize) downloaded++;
		dialog.setBatchPercentage((int)(currProg+itemProg));
		
	}
	long begin_time=0;
	long ops=0;
	static final int op_dur=333; //1/3 sec
	/**
	 * Spaces out calls so the n-th call since the first returns no sooner than n times 333 ms
	 * after that first call, checking every 30 ms; the third call waits until 999 ms.
	 */
	protected void flow_control(){
		if (begin_time==0){
			begin_time=System.currentTimeMillis();
		}
		long curr=System.currentTimeMillis();
		ops++;
		while (curr-begin_time < ops*op_dur){
			curr=System.currentTimeMillis();
			try{
				Thread.currentThread().sleep(30);
			}catch (Exception e){};
		}
	}
	/**
	 * downloaded counts files whose saved bytes reached the server size, and total counts every
	 * file attempted.
	 */
	int downloaded=0;
	int total=0;
	/**
	 * Also passed to the ProgressDialog, which appends a cancellation line to it.
	 */
	ArrayList logs=new ArrayList();
	public Object construct()
	{
		
		
		if (serverPaths==null){
			
			return null;
		}
		
		TreePath targetPath=applet.clientFSTree.getTargetPath();
		
		File parentDir=((FileNode)targetPath.getLastPathComponent()).getFile();
		
		if (!parentDir.exists()){
			utils.showWarningMessage(applet,Applet1.CONS.ERROR_MSG_LOCAL_DIR_NO_LONGER_EXISTS);
			return null;
		}
		
		long startTime=System.currentTimeMillis();
		final ProgressDialog dialog=new ProgressDialog(applet,logs,ProgressDialog.DOWNLOADING);
		// The modal dialog's show() blocks until the dialog is hidden, so it runs on a helper
		// worker while this thread polls every 50 ms until the dialog is visible.
		new SwingWorker() {
			public Object construct() {	
				dialog.show();
			return null;	
			}
		}.start();
		try{
		
			while (!dialog.isVisible()){
				Thread.currentThread().sleep(50);
			}
		} catch (Exception e){};
		
		dialog.fileLabel.setText(Applet1.CONS.INFO_MSG_DIRECTORY_STRUCTURE+"...");
		dialog.promptLabel.setText(Applet1.CONS.INFO_MSG_DOWNLOADING_FILES);
		dialog.setBatchSize(100);
		
		// Each selected path gets an equal slice; with four paths each gets 25, and the third
		// starts at 50.
		float portion=100/(float)(serverPaths.length);
		
		for (int i=0;i<serverPaths.length && !applet.signalCancel;i++){
			try{
			TreePath currPath=serverPaths[i];
			BinFileNode curr=(BinFileNode)currPath.getLastPathComponent();
			if (curr.type==NASFileSystemTree.SERVER_FILE ){
				downloadFile(parentDir,currPath,dialog,i*portion,portion);
			}else{
				downloadDir(parentDir,currPath,dialog,i*portion,portion);
			}
			// A cancel ends the batch, and the flag is cleared here.
			if (applet.signalCancel){
				applet.signalCancel=false;
				break;
			}
			}catch (SocketException e) {
				utils.showConnectionError(applet);
				logs.add(Applet1.CONS.ERROR_MSG_CONNECTION_FAILURE+": "+e.getMessage());
				break;
			}catch (Exception e) {
				
				utils.showWarningMessage(applet,Applet1.CONS.ERROR_MSG_UNKNOWN_ERROR);
				
				logs.add(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_DOWNLOAD+": "+e.getMessage());
			}
			
		}
		applet.signalCancel=false;
		dialog.setVisible(false);
		
		// The lines are inserted at index 0 in reverse order, so the log opens with a divider, the
		// summary title, a divider, the downloaded count, the failed count, the elapsed time and a
		// divider, followed by the per-file entries.
		logs.add(0,"====================");
		logs.add(0," "+Applet1.CONS.INFO_MSG_TIME_ELAPSED+": "+utils.timeDurationStr((System.currentTimeMillis()-startTime)/1000));
		logs.add(0," "+(total-downloaded)+" "+Applet1.CONS.INFO_MSG_FILES_FAILED_TO_DOWNLOAD);
		logs.add(0," "+(downloaded)+" "+Applet1.CONS.INFO_MSG_FILES_DOWNLOADED);
		logs.add(0,"====================");
		logs.add(0," "+Applet1.CONS.INFO_MSG_SUMMARY);
		logs.add(0,"====================");
		
		int option=JOptionPane.showOptionDialog(applet,Applet1.CONS.INFO_MSG_SUMMARY+":\n"+(downloaded)+" "+Applet1.CONS.INFO_MSG_FILES_DOWNLOADED+"\n"+(total-downloaded)+" "+Applet1.CONS.INFO_MSG_FILES_FAILED_TO_DOWNLOAD+"\n"+Applet1.CONS.INFO_MSG_TIME_ELAPSED+": "+utils.timeDurationStr((System.currentTimeMillis()-startTime)/1000),Applet1.CONS.INFO_MSG_SUMMARY,JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE,null,new Object[]{Applet1.CONS.BTN_TEXT_OK,Applet1.CONS.BTN_TEXT_VIEW_LOG},Applet1.CONS.BTN_TEXT_OK);
		// The buttons are OK and then View Log, so index 1, which equals NO_OPTION, opens the log.
		if (option==JOptionPane.NO_OPTION){
			LogDialog logDialog=new LogDialog(logs,applet);
			logDialog.show();
		}
		
		// Collapsing, reloading and re-expanding the target makes the newly written files show in
		// the client tree.
		applet.clientFSTree.tree.collapsePath(targetPath);
		applet.clientFSTree.reloadPath(targetPath);
		applet.clientFSTree.tree.scrollPathToVisible(targetPath);
		applet.clientFSTree.tree.expandPath(targetPath);
		return null;
	}
	protected boolean canWriteToFile(File f){
		return true;
	}
	private static boolean isPlainFileName(String name){
		return name!=null && name.length()>0
			&& !name.equals(".") && !name.equals("..")
			&& name.indexOf('/')<0 && name.indexOf(File.separatorChar)<0;
	}
	/**
	 * Creates the local directory if it is missing, then recurses over the server node's children,
	 * splitting itemProg evenly among them.
	 */
	protected void downloadDir(File parentDir,TreePath serverDir,ProgressDialog dialog,float currProg,float itemProg) throws Exception{
		flow_control();
		dialog.setBatchPercentage((int)currProg);
		if (applet.signalCancel){
			return;
		}
		
		BinFileNode serverFile=((BinFileNode)serverDir.getLastPathComponent());
		String localDirName=serverFile.filenameOnServer;
		if (!isPlainFileName(localDirName)){
			append_log(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_DOWNLOAD,Applet1.CONS.ERROR_MSG_FAILED_TO_CREATE_LOCAL_DIR,localDirName+"");
			dialog.setBatchPercentage((int)(currProg+itemProg));
			return;
		}
		File outDir=new File(parentDir,localDirName);
		if (!outDir.exists()){
			if (!outDir.mkdir()){
				utils.showWarningMessage(applet,Applet1.CONS.ERROR_MSG_FAILED_TO_CREATE_LOCAL_DIR);
				append_log(Applet1.CONS.INFO_MSG_FILES_FAILED_TO_DOWNLOAD,Applet1.CONS.ERROR_MSG_FAILED_TO_CREATE_LOCAL_DIR,outDir.getAbsoluteFile()+"");
				dialog.setBatchPercentage((int)(currProg+itemProg));
				return;
			}
		}
		
		int dirSize=serverFile.getChildCount();
		// A 25-point slice over 5 children gives 5 each; with no children the float division gives
		// Infinity, but the loop body never runs.
		float portion=itemProg/dirSize;
		for (int i=0;i<dirSize;i++){
			BinFileNode currSubFile=(BinFileNode)serverFile.getChildAt(i);
			if (currSubFile.type==NASFileSystemTree.SERVER_FILE){
				downloadFile(outDir,serverDir.pathByAddingChild(currSubFile),dialog,currProg+i*portion,portion);
			}else{
				downloadDir(outDir,serverDir.pathByAddingChild(currSubFile),dialog,currProg+i*portion,portion);
			}
		}
		dialog.setBatchPercentage((int)(currProg+itemProg));
		
		
	}

	//Runs on the event-dispatching thread.
	public void finished(){
		for (int i=0;i<applet.image_btns.length;i++){
			applet.image_btns[i].setEnabled(true);
		}
		// After all image buttons are enabled, the stored upload and download flags are passed
		// back to their setters.
		applet.setUploadEnabled(applet.uploadEnabled);
		applet.setDownloadEnabled(applet.downloadEnabled);
		applet.NASFSTree.setEnabled(true);
		applet.clientFSTree.setEnabled(true);
		applet.signalCancel=false;
		applet.NASFSTree.availableShares.setEnabled(true);
		applet.clientFSTree.dirChooser.setEnabled(true);
		applet.statusMessage.setText(Applet1.CONS.INFO_MSG_PLEASE_CHOOSE_FILES_TO_UPLOAD);
		applet.paint(applet.getGraphics());
		
		
		applet.working=false;
	}
}
