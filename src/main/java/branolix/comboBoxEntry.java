/*
 * Holds one share's name, directory, comment and read-only flag for a combo box, which shows the
 * text from toString, e.g. "docs - (R) old"; a comment of "-" becomes the no-comment message.
 */
package branolix;

class comboBoxEntry{
	public String shareName;
	public String shareDir;
	public String shareComment;
	public boolean isReadOnly=false;
	
	public comboBoxEntry(String shareName,String shareDir,String shareComment,boolean isReadOnly){
		this.shareName=shareName;
		this.shareDir=shareDir;
		this.isReadOnly=isReadOnly;
		if (shareComment.equals("-")){
			this.shareComment=Applet1.CONS.INFO_MSG_NO_COMMENT;
		}else{
			this.shareComment=shareComment;
		}
	}
	
	public String toString(){
		return shareName+" - "+((isReadOnly)?"(R) ":"")+shareComment;
	}
}
