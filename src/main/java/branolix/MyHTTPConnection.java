/*
 * Sends one HTTP/1.1 request over a raw socket to port 80 on the applet's server and returns the
 * whole response text, headers included. The caller sets it up before calling send: the
 * constructor stores the URL, then it sets content type and authorization, then either a form body
 * or a file, plus setFileIndex after setFile when sending a chunk. The mode chooses what payload
 * follows the header, and contentLength must match those bytes. Both upload and the wait for a
 * reply poll applet.signalCancel. Cancelling closes the socket and makes send return an empty
 * string.
 */
package branolix;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * A class which reads and writes to http post servers, emulating the 
 * web server interface.
 *
 * This class will check applet.signalCancel while sending data to the
 * server.
 */

class MyHTTPConnection {
    // body modes
    final static int NONE = -1;
    final static int BODY = 0;
    final static int FILE = 1;

    // content type modes
    final static int URL_ENCODED = 1;
    final static int MULTIPART = 2;

    /**
     * The CRLF line ending is built from bytes so it does not depend on the platform line
     * separator.
     */
    final String newLine = new String(new byte[] {0x0D,0x0A});

    java.io.InputStream is;
    java.io.OutputStream os;
    java.net.Socket sock;
    Applet1 applet;
    String serverIP;

    String url;
    String contentType = "text/html";
    String authorizationStr = "";
    String method = "POST";
    String statusCode = "";

    String filePartHeader = "";
    String filePartFooter = "";
    /**
     * This default is only used if MULTIPART is set without setFile, because setFile replaces it
     * with one built from the file's hash code.
     */
    String boundary = "----------------------------";
    long contentLength = 0;
    File file = null;
    String body = null;
    int mode = NONE;
    ProgressDialog uploadDialog;
    int index = -1;
    long bytesSkipping=0;
    long bytesToDump=0;
    long totalRead;

    public MyHTTPConnection(String filename, Applet1 a,
          ProgressDialog progressDialog) {
  serverIP = a.serverIP;
  applet = a;
  uploadDialog = progressDialog;
  setURL(filename);
    };

    /**
     * Make this connection skip the first index*_bytesSkipping bytes and
     * send at most uploadingWorker.bigFileThreshold bytes from there. Useful for chunking uploads.
     */
    public void setFileIndex(long _bytesSkipping,int _index) {
  // Must follow setFile, since it reads the file and the part header and footer. The skip is index
  // times the argument: a chunk size of 1,000,000 with index 2 skips 2,000,000 bytes. A
  // 2,500,000-byte file then leaves 500,000 to send, capped at bigFileThreshold.
  index = _index;
  bytesSkipping= index*_bytesSkipping;
  bytesToDump = file.length()-bytesSkipping;
  if(bytesToDump > uploadingWorker.bigFileThreshold) 
      bytesToDump = uploadingWorker.bigFileThreshold;
  contentLength = 
      filePartHeader.getBytes().length +
      filePartFooter.getBytes().length +
      bytesToDump;
    };

    public void setURL(String inp) {
  // replace spaces with %20!
  String newURL = "";
  // Spaces become %20 by splitting and rejoining, so runs of spaces collapse and leading or
  // trailing spaces vanish; "a  b.txt" becomes "a%20b.txt".
  StringTokenizer words = new StringTokenizer(inp," ");
  while (words.hasMoreTokens()) {
      newURL = newURL + words.nextToken() + "%20";
  }
  this.url = newURL.substring(0,newURL.length()-3);
    };

    /**
     * Set the method (either GET or POST).  Nonexistent methods are
     * ignored, and this method defaults to POST.
     */
    public void setMethod(String method) {
  if (method.equals("GET") || method.equals("POST")) {
      this.method = method;
  }
    };
   
    public void setContentType(int type) {
  switch (type) {
      case URL_ENCODED:
    contentType = "application/x-www-form-urlencoded";
    break;
      case MULTIPART:
    contentType = "multipart/form-data; ";
    // The boundary is copied in at call time, which is why setFile assigns the new boundary before
    // calling this.
    contentType += "boundary="+boundary;
  }
    };

    public void setAuthorization(String a) {
  authorizationStr = a;
    }

    public void setFile(File f,String name) {
  boundary="-------------------------------"+f.hashCode();
  setContentType(MULTIPART);
  file = f;
  filePartHeader = "--"+boundary+newLine;
  filePartHeader+=
      "Content-Disposition: form-data; name=\"userfile\"; filename=\""+name+"\""+newLine;
  filePartHeader+="Content-Type: application/octet-stream"+newLine+newLine;
  filePartFooter=newLine+"--"+boundary+"--"+newLine;

  // The length counts the whole file plus the part header and footer; setFileIndex recomputes it
  // for one chunk.
  contentLength = file.length();
  contentLength += filePartHeader.getBytes().length;
  contentLength += filePartFooter.getBytes().length;
  mode = FILE;
  bytesToDump = file.length();
    };

    public void setBody(String newbody) {
  body = newbody;
  // Both this length and the later write use the default encoding's bytes, so Content-Length
  // matches what is sent.
  contentLength = body.getBytes().length;
  mode = BODY;
    } 

    public String send() throws Exception {
  // One 400 KiB buffer serves both for sending the file and for reading the response.
  final int BUFFER_SIZE = 400*1024;
  byte[] dump = new byte[BUFFER_SIZE];
  int i=0;
  String header="";
  String retval="";

  sock = new Socket(serverIP,80);
  is = sock.getInputStream();
  os = sock.getOutputStream();


  // send header
  header = method+" /"+this.url+" HTTP/1.1"+newLine;
  header+="Accept: */*"+newLine;
  header+="Referer: http://"+serverIP+"/index.html"+newLine;
  header+="Accept-Language: zh-tw"+newLine;
  if (method.equals("POST"))
      header+="Content-Type: "+contentType+newLine;
  header+="Accept-Encoding: gzip, deflate"+newLine;
  header+="User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)"
      +newLine;
  header+="Host: "+serverIP+newLine;
  header+="Connection: close"+newLine;
  header+="Cache-Control: no-cache"+newLine;
  header+="Cookie: nas_lang=TCH"+newLine;
  // In NONE mode no Content-Length is sent, and no payload follows the header.
  if (mode!=NONE){
      header+="Content-Length: "+(contentLength)+newLine;
  }
  if (authorizationStr.length() > 0) {
      // The string is sent as given after "Basic", so the caller must supply it already encoded.
      header+="Authorization: Basic "+authorizationStr+newLine;
  }
  header+=newLine;
  os.write(header.getBytes());

  if (mode == BODY) {
      os.write(body.getBytes());
  } else if (mode == FILE) {
      os.write(filePartHeader.getBytes());
      InputStream fileIn = new FileInputStream(file);
      // Progress is reported as an absolute offset in the file, so a chunk continues from where
      // the previous chunk ended.
      fileIn.skip(bytesSkipping);

      int N = dump.length;
      // Each read is capped at the bytes left. With 500,000 left, the first read takes up to
      // 409,600, the next 90,400, and then bytesToDump reaches zero and the loop breaks.
      if (N > bytesToDump) 
    N = (int)bytesToDump;
      
      int r = fileIn.read(dump,0,N);
      uploadDialog.resetFileProgressFor(file);
      totalRead=r;
      uploadDialog.setFileProgress(bytesSkipping,false);
      uploadDialog.setFileProgress(bytesSkipping+totalRead);
      // Cancelling stops the body early, but the closing boundary is still written after the loop.
      while ((r > 0) && !applet.signalCancel) {
    os.write(dump,0,r);
    bytesToDump -= r;
    if (bytesToDump == 0) break;
    N = dump.length;
    if (N > bytesToDump) 
        N = (int)bytesToDump;
    r = fileIn.read(dump,0,N);
    totalRead+=r;
    uploadDialog.setFileProgress(
            totalRead+bytesSkipping);
      } 
      fileIn.close();
      os.write(filePartFooter.getBytes());
  }
  os.flush();

  // Polls every 10 ms until the first response byte arrives or cancel is signalled; there is no
  // timeout.
  while (is.available()==0 && !applet.signalCancel) {
      // need to wait for other side!
      Thread.sleep(10);
  }
  if (applet.signalCancel) {
      is.close();
      os.close();
      sock.close();
      return "";
  }

  // read response
  i = is.read(dump);
  // Reading continues until the server closes the connection, as requested by the Connection:
  // close header, at which point read returns -1.
  while ((i > 0) && !applet.signalCancel) {
      retval = retval+new String(dump,0,i);
      i = is.read(dump);
  }
  StringTokenizer st = new StringTokenizer(retval);
  st.nextToken();
  // The second whitespace-separated token of the status line is kept, so "HTTP/1.1 200 OK" gives
  // "200".
  statusCode = st.nextToken();

  is.close();
  os.close();
  sock.close();
  // A cancel that arrives while the response is being read also returns an empty string.
  if(applet.signalCancel) return "";
  return retval;


    }

    public String getStatusCode() {
   return statusCode;
    };

};
