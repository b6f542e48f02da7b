/*
 * Presents the files of one server share as a Swing tree whose root is a BinFileNode for the
 * share, marked as root. Child lists come from each node's own getChildren. A rename typed into
 * the tree is sent as a POST to the file-manager CGI program, and the reply's status line is
 * checked. After any rename request that gets past the early checks, the parent's cached children
 * are cleared and its path is reloaded, expanded and scrolled into view. refresh discards the
 * whole tree by installing a new root.
 */
package branolix;

import java.util.StringTokenizer;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class FilesBinTreeModel extends AbstractFileSystemModel {
    String shareName;
    Applet1 applet;

    public FilesBinTreeModel(Applet1 applet,String shareName) {
  // The super call must come first, so the root is built from the constructor arguments before the
  // fields below are assigned.
  super(new BinFileNode(applet,"",shareName,NASFileSystemTree.SERVER_DIR));
  ((BinFileNode) super.getRoot()).set_root();
  this.shareName = shareName;
  this.applet = applet;
    }
 
    /**
     * A new root replaces the old one instead of clearing its children, so every subtree loaded so
     * far is dropped at once.
     */
    public void refresh() {
 BinFileNode new_root=
     new BinFileNode(applet,"",shareName,NASFileSystemTree.SERVER_DIR);
 new_root.set_root();
 super.setRoot(new_root);
    }
 
    public void valueForPathChanged(TreePath path,Object newValue) {
  // signals a user rename request.  Whether the new name already
  // exists is checked by the cgi program, which answers with
  // "NAME_EXISTS" or "SUCCESS".
  if (!applet.uploadEnabled) return;
  // The rename is refused while this toolbar button is disabled, even when upload is enabled.
  if (!applet.image_btns[4 + 3].isEnabled()) 
      return;

  BinFileNode b;

  // ignore request to rename root!
  if (path.getPath().length == 1) return;

  b = (BinFileNode) path.getLastPathComponent();
  String filedir = applet.shareDir;
  String filename = ""+path.getLastPathComponent();
  String newname = ""+newValue;
  // An unchanged name returns before any request, so the parent is not reloaded either.
  if (filename.equals(newname)) return;

  if (!utils.valid_filename(newname)) {
      utils.showWarningMessage(applet,Applet1.CONS.ERROR_MSG_ILLEGAL_FILENAME+
       ": '"+newname+"'");
      return;
  }

  // The loop starts at 1 to skip the root and stops before the last component, the file itself; a
  // path root/a/b/x.txt gives shareDir/a/b.
  for (int i=1;i<path.getPathCount()-1;i++) 
      filedir = filedir +"/"+ path.getPathComponent(i);

  String s = "";
  String lang = "eng";
  try {
      // The count parameter adds the current time, so no two requests share the same URL.
      String command = 
    "cgi-bin/filemanager/function.cgi?"+
    "folder="+utils.encode_it(filedir)+"&"+
    "func="+"rename"+"&file="+utils.encode_it(filename)+"&"+
    "simpleOutput=ON&"+
    "lang="+lang+"&count="+
    System.currentTimeMillis();

      MyHTTPConnection con = new MyHTTPConnection(command,applet,null);
      con.setContentType(MyHTTPConnection.URL_ENCODED);
      String body = "F_NAME="+utils.encode_it(newname)+"&OK.x=29&OK.y=18";
      con.setBody(body);
      con.setAuthorization(applet.authorizationString);
      // When not logged in, s stays empty, so no status is checked and only the reload below runs.
      if (applet.loggedIn) s = con.send();

  } catch (Exception e) {
      s = "";
      utils.showConnectionError(applet);
  }
  if (s.length() > 0) {
      StringTokenizer lines = new StringTokenizer(s,"\n");
      // the status is the third line; a shorter reply, such as an error page, is shown whole
      String status = s;
      if (lines.countTokens() >= 3) {
          lines.nextToken();
          lines.nextToken();
          status = lines.nextToken();
      }
      if (status.equals("NAME_EXISTS")) 
    utils.showWarningMessage(applet,
      Applet1.CONS.ERROR_MSG_CANNOT_RENAME);
          else if (status.equals("SUCCESS")) {
        b.filenameOnServer=""+newValue;
      } else {
        utils.showWarningMessage(applet,
       Applet1.CONS.ERROR_MSG_UNRECOGNIZED_RESPONSE+":\n"+ status);
      }
  }
  // This runs whether the rename succeeded, failed or got no reply, so the parent's listing is
  // rebuilt in every case.
  reloadPath(path.getParentPath());
    }
    
    public void reloadPath(TreePath path) { 
  // reloads the last component of a path
  BinFileNode node = (BinFileNode) path.getLastPathComponent();
  node.children=null;
  reload(node);
  // The path is expanded and scrolled to after the reload, so the renamed entry's folder stays
  // open and visible.
  applet.NASFSTree.tree.expandPath(path);
  applet.NASFSTree.tree.scrollPathToVisible(path);
    };

    public void reloadNode(TreeNode target) {
  // A null target is ignored; unlike reloadPath, this neither expands nor scrolls.
  if (target==null) return;
  BinFileNode node = (BinFileNode) target;
  node.children=null;
  reload(node);
    };

 protected Object[] getChildren(Object node){
  return ((BinFileNode)node).getChildren();
 }
};
