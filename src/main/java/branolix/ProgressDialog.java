/*
 * Modal progress window with a batch bar, a per-file bar, and labels for the prompt, the current
 * file and the average speed. Workers call setBatchSize when a batch starts and
 * resetFileProgressFor when a file starts, then setFileProgress as bytes arrive. Batch progress
 * moves through stepBatchProgress or setBatchPercentage. Pressing Cancel or closing the window
 * adds a cancellation line to the worker's log list, sets the applet's signalCancel flag and hides
 * the dialog. Workers poll that flag to stop.
 */
package branolix;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {
	 
	 JOptionPane optionPane;
	 
	 /**
	  * Batch bar, whose range is set by setBatchSize; the download worker sets it to 100 and feeds
	  * it percentages.
	  */
	 final JProgressBar progress1=new JProgressBar();
	 final JProgressBar progress2=new JProgressBar();
	 final JLabel fileLabel=new JLabel("");
	 final JLabel promptLabel=new JLabel("");
	 final JLabel bytesRemainingLabel=new JLabel("");
	
	 /**
	  * Bytes counted toward the average speed since the last setBatchSize.
	  */
	 long totalSent=0;
	 long totalSentOld=0;
	 /**
	  * Batch start time in milliseconds, set by setBatchSize. Until then it is 0, so
	  * setFileProgress must follow setBatchSize for the speed to mean anything.
	  */
	 long begin=0;
	 long scaling=1;
	 /**
	  * Last byte position reported for the current file; setFileProgress adds only the growth
	  * beyond it to totalSent.
	  */
	 long currSent=0;
	 
	 
	public void resetFileProgressFor(File f){
		resetFileProgressFor(f.length());
	}
	public void resetFileProgressFor(long howManyBytes){
		
		// large files are scaled down so the value fits the int-based progress bar
		if (howManyBytes>50*1024*1024){
			// The threshold is 52,428,800 bytes; above it the bar counts 512 KiB units, so a
			// 1,073,741,824-byte file gives a maximum of 2048.
			scaling=512*1024;
		}else{
			scaling=1;
		}
		
		progress2.setMaximum((int)(howManyBytes/scaling));
		progress2.setValue(0);
		currSent=0;
	}
	
	public void setFileProgress(long howManyBytes,boolean first){
		if (first){
			// Only the growth since the previous report is added, so reports of 1000 and then 3000
			// add 1000 and then 2000; calls with first false move the bar without counting.
			totalSent+=howManyBytes-currSent;
		}
		currSent=howManyBytes;
		progress2.setValue((int)(howManyBytes/scaling));
		
		// Bytes per second over the whole batch, e.g. 2,000,000 bytes after 4000 ms gives 500,000.
		long averageSpeed=totalSent*1000/(System.currentTimeMillis()-begin);
		bytesRemainingLabel.setText(Applet1.CONS.INFO_MSG_AVERAGE_SPEED+": "+utils.fileSizeStr(averageSpeed)+" / "+Applet1.CONS.SECS);
	}
	public void setFileProgress(long howManyBytes){
		setFileProgress(howManyBytes,true);
	}
	public long getFileProgress(){
		// The bar holds the scaled value, so the result rounds down to a multiple of scaling.
		return progress2.getValue()*scaling;
	}

	public void stepBatchProgress(){
		progress1.setValue(progress1.getValue()+1);
	}
	public void setBatchSize(int number){
		totalSent=0;
		totalSentOld=0;
		progress1.setMaximum(number);
		progress1.setValue(0);
		begin=System.currentTimeMillis();
	}
	public void setBatchPercentage(int num){
		progress1.setValue(num);
	}
	/**
	 * Codes for the constructor's action argument; any value other than DOWNLOADING gets the
	 * uploading title.
	 */
	public static int DOWNLOADING=1;
	public static int UPLOADING=2;
	public ProgressDialog(final Applet1 applet,final ArrayList logs,int action) {
	 

		    // Modal with no owner frame, so show() blocks its caller until the dialog is hidden;
		    // the workers call it from a helper thread for that reason.
		    super((Frame)null, true);
		  
		    setSize(400,200);
		    if (action==DOWNLOADING){
		    	setTitle(Applet1.CONS.INFO_MSG_DOWNLOADING_FILES);
		    }else{
		    	setTitle(Applet1.CONS.INFO_MSG_UPLOADING_FILES);
		    }
		    setResizable(false);
		    
		    //Center the dialog on the screen.
		    Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		    Dimension size=getSize();
		    if (size.height>screenSize.height){
		    	size.height=screenSize.height;
		    }
		    if (size.width>screenSize.width){
		    	size.width=screenSize.width;
		    }
		    // A 400 by 200 dialog on a 1920 by 1080 screen is placed at (760, 440).
		    setLocation((screenSize.width-size.width)/2,(screenSize.height-size.height)/2);
		    progress1.setStringPainted(true);
		    progress2.setStringPainted(true);
		     
		    //Create an array specifying the dialog buttons
		    //and their text.
		    String cancelButton = Applet1.CONS.BTN_TEXT_CANCEL;
		    Object[] options = {cancelButton};
		     
		    //Create the JOptionPane.
		    optionPane = new JOptionPane(
		                    new Object[] {promptLabel,fileLabel,progress1,progress2,bytesRemainingLabel},
		                    JOptionPane.INFORMATION_MESSAGE,
		                    JOptionPane.YES_NO_OPTION,
		                    null,
		                    options,
		                    options[0]);
		     
		    //Make this dialog display it.
		    setContentPane(optionPane);
		     
		    //Handle window closing correctly.
		    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		    // Closing the window sets the pane's value, so it takes the same cancel path as the
		    // button.
		    addWindowListener(new WindowAdapter() {
		        public void windowClosing(WindowEvent we) {
		            //Instead of directly closing the window,
		            //we're going to change the JOptionPane's
		            //value property.
		            optionPane.setValue(new Integer(
		                                JOptionPane.CLOSED_OPTION));
		        }
		    });
		     
		    //Register an event handler that reacts to option pane state changes.
		    optionPane.addPropertyChangeListener(
		        new PropertyChangeListener() {
		            public void propertyChange(PropertyChangeEvent e) {
		                String prop = e.getPropertyName();
		     
		                // The reset to UNINITIALIZED_VALUE below fires another event, which the
		                // check that follows returns on.
		                if (isVisible()
		                 && (e.getSource() == optionPane)
		                 && (prop.equals(JOptionPane.VALUE_PROPERTY) ||
		                     prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
		                    if (optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
		                        //ignore reset
		                    	return;
		                    }
		     
		                    //Reset the JOptionPane's value.
		                    //If you don't do this, then if the user
		                    //presses the same button next time, no
		                    //property change event will be fired.
		                    optionPane.setValue(
		                            JOptionPane.UNINITIALIZED_VALUE);
		     
		                    logs.add(Applet1.CONS.INFO_MSG_USER_CANCELLED);
		                    	// Workers read this shared flag to stop; the log message goes to
		                    	// the list passed into the constructor.
		                    	applet.signalCancel=true;
		                    	
		                    // Hiding the modal dialog lets the blocked show() call return.
		                    setVisible(false);
		                }
		            }
		        });
	
	}


}
