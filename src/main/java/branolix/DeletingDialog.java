package branolix;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Modal progress dialog for deletion; Cancel or closing the window sets signalCancel on the
 * applet.
 */
class DeletingDialog extends JDialog {
    JOptionPane optionPane;
    /* The dialog that shows progress while files are being deleted.
     */
    final JProgressBar progress1 = new JProgressBar(); //total number of files to be deleted
    final JProgressBar progress2 = new JProgressBar();
    final JLabel fileLabel = new JLabel("");           //display the current file name being deleted
    final JLabel promptLabel = new JLabel("");
    final JLabel bytesRemainingLabel = new JLabel("");
    long totalSent = 0;
    long totalSentOld = 0;
    long begin = 0;
    long scaling = 1;
    long currSent = 0;
    int count = 0;

    public void setFilesCount(int c) {
        progress1.setMaximum(c); //total number of files to be deleted
    }

    public void deleteFile(String filename) {
        // Increments before display, so the first file shows 1 of the maximum set by
        // setFilesCount.
        progress1.setValue(++count); //display the number of current files deleted
        fileLabel.setText(filename); //display the name of the current file
    }

    //Creates a new deleting dialog
    public DeletingDialog(final Applet1 a) {
        // A null owner makes this a modal dialog without a parent frame.
        super((Frame) null, true);
        setSize(400, 200);
        setTitle(Applet1.CONS.BTN_TEXT_DELETE_SELECTED_FILES);
        setResizable(false);
        
        utils.center_frame(this);

        progress1.setStringPainted(true);

        Object[] array = {fileLabel, progress1};
        Object[] options = {Applet1.CONS.BTN_TEXT_CANCEL};

        //Create a form with the progress bar and a cancel button
        optionPane = new JOptionPane(array,
                JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.YES_NO_OPTION,
                null,
                options,
                options[0]);

        setContentPane(optionPane);

        //Control how the dialog closes down
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        //Window has been closed
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                //is triggered when JOptionPane closes without a button press
                optionPane.setValue(Integer.valueOf(-1));
            }
        });

        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String prop_change = evt.getPropertyName();
                //Dialog is showing and property changed is either value or inputValue
                if (isVisible()
                        && (evt.getSource() == optionPane)
                        && (prop_change.equals(JOptionPane.VALUE_PROPERTY)
                        || prop_change.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    //ignore reset
                    if (optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                        // Skips the change event caused by the reset just below, so cancel is
                        // handled once.
                        return;
                    }

                    optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                    a.signalCancel = true;
                    setVisible(false);
                }
            }
        });
    }
}
