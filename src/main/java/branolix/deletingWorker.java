/*
 * Deletes the selected server tree paths on a background thread while a deleting dialog shows
 * progress. The file trees and the share and directory choosers are disabled from construction
 * until finished() re-enables them and clears the applet's working and cancel flags.
 */
package branolix;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class deletingWorker extends SwingWorker{
	TreePath [] paths;
	Applet1 applet;
	JTree tree;
	NASFileSystemTree remoteTree;
	public deletingWorker(NASFileSystemTree remoteTree,JTree tree,TreePath [] paths){
		this.paths=paths;
		this.applet=remoteTree.applet;
		this.tree=tree;
		this.remoteTree=remoteTree;
		
		applet.NASFSTree.setEnabled(false);
		applet.clientFSTree.setEnabled(false);
		applet.NASFSTree.availableShares.setEnabled(false);
		applet.clientFSTree.dirChooser.setEnabled(false);
	}
	public Object construct()
	{
		
        final DeletingDialog dialog=new DeletingDialog(applet);
        
        // The dialog's show runs on another worker while this thread polls every 50 ms until it is
        // visible, so the count and per-file updates below reach a dialog that is on screen.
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
		} catch (Exception ignorer){};
			
		
		
		dialog.setFilesCount(paths.length);
		
		// Paths are handled from the last array entry to the first; each one is deleted on the
		// server, reported to the dialog, then expanded in the tree.
		for (int i=paths.length-1;i>=0;i--){
			
			remoteTree.deleteFile(paths[i]);
			dialog.deleteFile(""+paths[i].getLastPathComponent());
			
			tree.expandPath(paths[i]);
		}
		tree.removeSelectionPaths(paths);
		applet.signalCancel=false;
		dialog.setVisible(false);
		
		return null;
	}
	
	public void finished(){
		
	
		for (int i=0;i<applet.image_btns.length;i++){
			applet.image_btns[i].setEnabled(true);
		}
		
		
		applet.clientFSTree.setEnabled(true);
		applet.NASFSTree.setEnabled(true);
		applet.signalCancel=false;
		applet.NASFSTree.availableShares.setEnabled(true);
		applet.clientFSTree.dirChooser.setEnabled(true);
		applet.working=false;
	}
}
