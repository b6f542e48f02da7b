/*
 * Asks for a user name and password in a modal dialog whose content pane is a JOptionPane with two
 * text fields and Enter and Cancel buttons. The caller shows the dialog, which blocks until the
 * option-pane listener hides it, then reads getUsername and getPassword. These hold the entered
 * text after Enter, or null after Cancel or the window's close box.
 */
package branolix;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class LoginDialog extends JDialog {
    /**
     * Both stay empty strings until the dialog is first answered.
     */
    private String username = "";
    private String password = "";
    
    public String getUsername() { return username; }
    public String getPassword() { return password; }

    JOptionPane optionPane;

    public LoginDialog(Frame frame) {
  super(frame, true);
  setSize(300,200);
  setTitle(Applet1.CONS.INFO_MSG_LOGIN_REQUIRED);
  setResizable(false);
  utils.center_frame(this);

  final String msgString1 = Applet1.CONS.INFO_MSG_LOGIN_REQUIRED;
  final String msgString2 = Applet1.CONS.INFO_MSG_USERNAME+":";
  final JTextField usernameField = new JTextField(10);
  final String msgString3 = Applet1.CONS.INFO_MSG_PASSWORD+":";
  final JPasswordField passwordField = new JPasswordField(10);
  final Object[] array = {msgString1, msgString2, usernameField,
        msgString3, passwordField};
        
  final String btnString1 = Applet1.CONS.BTN_TEXT_ENTER;
  final String btnString2 = Applet1.CONS.BTN_TEXT_CANCEL;
  final Object[] options = {btnString1, btnString2};

  optionPane = new JOptionPane(array,
        JOptionPane.QUESTION_MESSAGE,
        JOptionPane.DEFAULT_OPTION, null,
        options, options[0]);
  setContentPane(optionPane);
  // Closing the window does nothing directly; the listener below sets CLOSED_OPTION, so the
  // property listener handles it like Cancel.
  setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  this.addWindowListener(new WindowAdapter() {
    public void windowClosing(WindowEvent we) {
        optionPane.setValue(new Integer(
          JOptionPane.CLOSED_OPTION));
    }
        });

  usernameField.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
        // Pressing Enter in the user-name field acts like the Enter button; the password field has
        // no such listener.
        optionPane.setValue(btnString1);
    }
        });

  optionPane.addPropertyChangeListener(new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        if (isVisible() && (e.getSource() == optionPane) &&
      (prop.equals(JOptionPane.VALUE_PROPERTY) ||
        prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
      Object value = optionPane.getValue();
      if (value == JOptionPane.UNINITIALIZED_VALUE) {
          return;
      }
      // Resetting the value fires another property change, which the check above ignores. The
      // reset also lets the same button be chosen again the next time the dialog is shown.
      optionPane.setValue(
                    JOptionPane.UNINITIALIZED_VALUE);
      if (value.equals(btnString1)) {
          username = usernameField.getText();
          password = new String(passwordField.getPassword());
      } else {
          // Every value other than the Enter button text, including the CLOSED_OPTION Integer,
          // clears both fields to null.
          username = null;
          password = null;
      }
      // Hiding the dialog releases the caller's blocking modal setVisible call.
      setVisible(false);
        }
    }
        });
  };
};
