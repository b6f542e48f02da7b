package branolix;

import java.awt.Color;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Animated banner applet: cycles numbered GIFs under /images/ as the icon of a label that fills
 * the content pane.
 */
public class Applet2 extends JApplet {
   protected int curr_img = 0;
   protected int image_count, fps;
   protected String image_prefix;
   protected ImageIcon[] icons;
   protected JLabel animated_label;
   protected Timer timer;

   /**
    * Runs on the event thread, where the timer hands it. curr_img keeps growing and the modulo
    * wraps it, so with image_count 6 the icons shown are 0,1,...,5,0,...
    */
   public void step_label() {
      animated_label.setIcon( icons[curr_img++ % image_count] );
   }

   // Get a parameter value

   private String parse_param_str(String param_name, String default_value) {
      String param_value = getParameter(param_name);
      if (param_value == null) {
          return default_value;
      }
      return param_value;
   }
   /**
    * Missing or non-numeric values fall back to default_value; no range is enforced, so zero or
    * negative counts and rates pass through.
    */
   private int parse_param_int(String param_name, int default_value) {
      String param_value = parse_param_str(param_name, null);
      if (param_value == null) {
          return default_value;
      }
      try {
          return Integer.parseInt(param_value);
      }
      catch (Exception e) {
          return default_value;
      }
   }
   public void parse_params() {
      image_count  = parse_param_int("image_count", 6);
      image_prefix = parse_param_str("image_prefix", "");
      fps          = parse_param_int("fps", 10);

      // Get the Color values
      int r = parse_param_int("r", 102);
      int g = parse_param_int("g", 102);  
      int b = parse_param_int("b", 255);
      
      //Set background color
      setBackground(new Color(r, g, b));
   }

   public void init() {
      parse_params();
      
      //Create a list of ImageIcons
      icons = new ImageIcon[image_count];
      for (int i = 0; i < image_count; i++) {
          URL url = Applet2.class.getResource ("/images/" + image_prefix + (i + 1) + ".gif");
          ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
          icons[i] = icon;
      }      
      
      //Create a label and add it to the applet
      animated_label = new JLabel(icons[curr_img]);
      setContentPane(animated_label);

      //Set up a timer that calls this.step_label
      timer = new Timer();
      // The period is 1000 / fps milliseconds, so fps 10 gives 100 ms; fps 0 throws
      // ArithmeticException and fps above 1000 gives a zero period, which schedule rejects.
      timer.schedule(new TimerTask() {
         public void run() { 
        	 SwingUtilities.invokeLater(new Runnable() {
        	    public void run() {
        	       step_label();
        	    }
        	 });
         }
      }, 0, 1000 / fps);
   }

   /* the page is left: the timer thread ends and lets go of the applet and its images */
   public void destroy() {
      timer.cancel();
   }
}
