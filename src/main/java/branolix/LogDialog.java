/*
 * Shows a modal dialog listing log strings in a one-column table, with buttons to print, save or
 * close. One list backs everything: the table model, the printer callback and the save routine all
 * read the same data reference. Printing splits the rows into pages by font height. Saving writes
 * one row per line to a file the user picks, after asking before replacing an existing file.
 * Closing disposes the dialog.
 */
package branolix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A class used to display a modal dialog (ensuring program execution is
 * suspended until dialog is closed).  This dialog displays a list of 
 * Strings in a scroll pane, along with buttons to Print and Save the
 * listing, and a close button to close the window.
 */

class LogDialog extends JDialog {

    /**
     * This JPanel acts as the content pane of this JDialog.
     */
    private JPanel contentPane;

    private Applet1 app;

    /**
     * The caller's list is used directly rather than copied, and the same reference is given to
     * the table model below.
     */
    public final ArrayList data;

    public LogDialog(ArrayList logs,Applet1 applet) {
  // A null owner with modal set to true blocks the caller until the dialog is disposed.
  super((java.awt.Frame)null,true);
  setSize(400,400);
  setTitle(Applet1.CONS.LOG);
  setResizable(false);
  app=applet;
  contentPane = new JPanel(new BorderLayout());

  data = logs;
  StringListingModel tablem = new StringListingModel(Applet1.CONS.LOG);
  tablem.data = data;
  JTable table = new JTable(tablem);

  table.setGridColor(Color.white);
  JScrollPane scrollPane = new JScrollPane(table);

  contentPane.add(scrollPane,BorderLayout.CENTER);

  JPanel bottom = new JPanel();
  bottom.setLayout(new FlowLayout(FlowLayout.CENTER));
  bottom.setBorder(BorderFactory.createEmptyBorder(3,5,2,5));
  {
      JButton b;
      b = new JButton(Applet1.CONS.PRINT_LOG);
      b.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
        do_print();
    }
      });
      bottom.add(b);
      b = new JButton(Applet1.CONS.SAVE_LOG);
      b.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
        do_save();
    }
      });
      bottom.add(b);
      b = new JButton(Applet1.CONS.CLOSE);
      b.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
        do_close();
    }
      });
      bottom.add(b);
  }
  contentPane.add(bottom,BorderLayout.SOUTH);
  // Centering runs after setSize, so the 400 by 400 size is what gets centered.
  utils.center_frame(this);

  setContentPane(contentPane);
  setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    };
    
    public void do_print() {
  PrinterJob pj = PrinterJob.getPrinterJob();
  pj.setPrintable(new PrintObject());
  // If the user cancels the print dialog, it returns false and nothing is printed.
  if (pj.printDialog()) {
      try {
    pj.print();
      } catch (Exception e) {utils.showWarningMessage(this,e.getMessage());}
  }
    };

    class PrintObject implements Printable {
        public int print(Graphics g, PageFormat        pf, int pnum) {
      int imAx,imAy,imW,imH;
      imAx=(int)pf.getImageableX();
      imAy=(int)pf.getImageableY();
      imW=(int)pf.getImageableWidth();
      imH=(int)pf.getImageableHeight();
      FontMetrics fm = g.getFontMetrics();
      int fHeight = fm.getHeight();
      // The page capacity is whole lines only; a 648-point imageable height with a 16-point font
      // gives 40 lines. Page 0 then prints rows 0 to 39 and page 1 prints rows 40 to 79. With 85
      // rows, page 2 prints rows 80 to 84 and page 3 returns NO_SUCH_PAGE.
      int lines_per_page = imH/fHeight;
      if (pnum*lines_per_page < data.size()) {
          // Drawing is shifted to the imageable origin, and each baseline sits one ascent below
          // its row top, so the first row starts exactly at the margin.
          g.translate(imAx,imAy);
          int idx=0;
          // From here on, pnum is reused as the index of the next row to print.
          pnum=pnum*lines_per_page;
          while (pnum<data.size() && idx < lines_per_page) {
        g.drawString(""+data.get(pnum),0,fm.getAscent()+fHeight*(idx));
        pnum++;idx++;
          }
          return Printable.PAGE_EXISTS;
      } else {
          return Printable.NO_SUCH_PAGE;
      }
        }
    };

    public void do_save() {
  JFileChooser j = new JFileChooser();
  if (j.showSaveDialog(this) == JFileChooser.APPROVE_OPTION ) {
      try {
    File f = j.getSelectedFile();
    if (f.exists()) {
        // Any answer other than YES leaves the existing file untouched; after YES it is deleted
        // before the new one is written.
        if (utils.showQuestionMessage(this,
          utils.wrap(""+f.getAbsoluteFile(),40)+"\n"+
          Applet1.CONS.INFO_MSG_ALREADY_EXISTS_REPLACE) != JOptionPane.YES_OPTION) return;
        f.delete();
    } 
    // The file is written with the platform's default character encoding and line separator.
    PrintWriter wr = new PrintWriter(new FileOutputStream(f));
    for (int i=0;i<data.size();i++) {
        wr.println(""+data.get(i));
    }
    wr.close();
      } catch (Exception e) {
    utils.showWarningMessage(this,e.getMessage());
      }
  };
    };

    public void do_close() {
  dispose();
    };
};
