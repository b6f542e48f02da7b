/*
 * Downloads one remote file over a raw HTTP/1.0 socket and writes the response body to a
 * caller-supplied stream, updating a progress dialog as it goes. Callers set the dialog, the local
 * stream, the remote tree path and, optionally, a skip count before calling saveFile. Big files
 * are requested through a CGI query carrying the encoded name and the skip offset, while other
 * files are fetched by their path from "/cgi-bin/" onward. The applet's cancel flag is polled
 * while waiting for and reading the response.
 */
package branolix;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.swing.tree.TreePath;

class MyHTTPFileDownloader{
    /**
     * The CRLF pair ends each HTTP line, and two of them mark the end of the response header.
     */
    String newLine=new String(new byte[]{'\r','\n'});
    String doubleNewLine=newLine+newLine;
    
    Applet1 applet;
    String targetFilename; 
    TreePath path;
    ProgressDialog downloadDialog;
    OutputStream localOs;
    boolean has_more_part=false;
    boolean bigfile=false;
    /**
     * Offset sent as the skipping parameter, used only for big files and zero unless set.
     */
    long nBytes=0;
    /**
     * Body bytes written by the latest saveFile call, with header bytes excluded.
     */
    long totalRead=0;
    
    public MyHTTPFileDownloader(Applet1 applet,boolean bigfile){
        this.applet=applet;
        this.bigfile=bigfile;
    }
    
    public void setDownloadDialog(ProgressDialog downloadDialog){
        this.downloadDialog=downloadDialog;
    }
    
    public void setLocalOutputStream(OutputStream localOs){
        this.localOs=localOs;
    }
    
    public void setRemoteTargetFile(TreePath path){
        this.path=path;

        targetFilename=applet.shareDir;
        // Starting at 1 drops the root component, so root/a/b becomes shareDir plus "/a/b".
        for(int i=1;i<path.getPathCount();i++)
            targetFilename+="/"+path.getPathComponent(i);
        // As the value of getFile the whole name is encoded, its spaces too.
        if (bigfile) targetFilename=utils.encode_it(targetFilename);
            
        // encode spaces as %20
        String new_str="";
        // Example: "x/my file" gives tokens "x/my" and "file", which become "x/my%20file%20", and
        // the final three characters are then cut off.
        StringTokenizer st=new StringTokenizer(targetFilename," ");
        while(st.hasMoreTokens()){
            new_str+=st.nextToken()+"%20";
        }
        targetFilename=new_str.substring(0,new_str.length()-3);
        
        if (!bigfile) { // not a big file
            // Keeps only the part of the path from "/cgi-bin/" onward, so it can serve as the
            // request path.
            targetFilename = targetFilename.substring(targetFilename.indexOf("/cgi-bin/"));
        }
    }
    
    public void bytesSkipping(long nBytes){
        this.nBytes=nBytes;
    }
    
    /**
     * Returns true only when the stream ends with no cancel, and false on a non-200 status, a
     * NO_MORE_PARTS: or OPEN_ERROR: line, or a cancel.
     */
    public boolean saveFile() throws Exception{
        Socket sock=new Socket(applet.serverIP,80);
        InputStream is=sock.getInputStream();
        OutputStream os=sock.getOutputStream();
        
        String header;
        String request;
        if (!bigfile) {
            request=
            "GET "+targetFilename+" HTTP/1.0"+newLine;
        }
        else { // is a big file
            request=
            "GET /cgi-bin/filemanager/lean_filemanager.cgi?getFile="+targetFilename+"&skipping="+nBytes+" HTTP/1.0"+newLine;
        }
            header=request+
            "Accept: */*"+newLine;
            header=header+
            "Accept-Encoding: gzip, deflate"+newLine;
            header=header+
            "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)"+newLine;
            header=header+
            "Host: "+applet.serverIP+newLine;
            header=header+
            "Connection: close"+newLine;
            header=header+
            "Cookie: nas_lang=TCH"+newLine;
            header=header+
            "Cache-Control: no-cache"+newLine;
            header=header+
            "Authorization: Basic "+applet.authorizationString+newLine;
        
        // The extra newline adds the blank line that ends the request header.
        os.write((header+newLine).getBytes());
        // Checks every 15 ms until response bytes arrive or a cancel is signalled.
        while(is.available()==0 && !applet.signalCancel){
            java.lang.Thread.currentThread().sleep(15);
        }
        
        byte[] buf=new byte[1024*100]; 
        // After a cancel nothing is read, and the socket is closed below.
        int nRead=applet.signalCancel ? 0 : is.read(buf);
        totalRead=0;
        // Progress is added to the value the dialog already shows, so it accumulates across calls.
        long last_byte_read=downloadDialog.getFileProgress();
        boolean has_header=false;
        while(nRead>0&&!applet.signalCancel){
            String tmp=new String(buf,0,nRead,"ISO-8859-1");
            
            if (!has_header){ // http header
                // The header can come in more than one read: reading goes on until its end is in.
                if (tmp.indexOf(doubleNewLine)<0){
                    // New bytes land after those already in buf, and continue rebuilds tmp from
                    // the larger buffer.
                    int more=is.read(buf,nRead,buf.length-nRead);
                    if (more>0){
                        nRead+=more;
                        continue;
                    }
                }
                StringTokenizer st;
                st=new StringTokenizer(tmp, " ");
                st.nextToken(); 
                // In a status line such as "HTTP/1.0 200 OK", the second token is the status code.
                String code=st.nextToken(); 
                if(!code.equals("200")){
                    utils.showWarningMessage(applet, Applet1.CONS.ERROR_MSG_REMOTE_FILE_NOT_FOUND+"\n");
                    sock.close();
                    return false;
                }

                st=new StringTokenizer(tmp,"\n");
                while( st.hasMoreTokens()) {
                    String t=st.nextToken();
                    if (t.startsWith("NO_MORE_PARTS:")) {
                        sock.close();
                        return false;
                    }
                    if (t.startsWith("OPEN_ERROR:")) {
                        sock.close();
                        return false;
                    }
                    if(t.startsWith("Content-length:")) {
                        Integer.parseInt(t.substring(15).trim());
                        break;
                    }
                }

                // skip past the header; the rest of this chunk is file data
                int p=tmp.indexOf(doubleNewLine);
                tmp=tmp.substring(p+doubleNewLine.length());
                
                // ISO-8859-1 maps each byte to one char, so nRead minus tmp's length is where the
                // body starts in buf. Example: for 500 bytes read with a 120-byte header, 380
                // bytes are written from offset 120.
                localOs.write(buf,nRead-tmp.length(),tmp.length());
                totalRead=tmp.length();
                has_header=true;
            }else{
                localOs.write(buf,0,nRead);                
                totalRead=totalRead+nRead;
            }
            downloadDialog.setFileProgress(totalRead+last_byte_read); 
            localOs.flush();
            nRead=is.read(buf);
        }
        is.close();
        os.close();
        sock.close();
        // A cancel during reading ends the loop early and yields false.
        return !applet.signalCancel;
    }
    
    public long bytesSaved(){
        return totalRead;
    }
}
