/*
 * Waits five seconds off the event thread, then, on the event dispatch thread, selects and shows
 * the combo box's second entry.
 */
package orchestra2;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

class ComboSelectThread extends Thread{
  final JComboBox comboBox ;
  final PDPanel panel;
  ComboSelectThread( final PDPanel pd, final JComboBox cb){
    this.panel = pd;
    this.comboBox = cb;
  }
  public void run(){
    try {
      // An interrupt only ends the wait early; the selection below still runs.
      sleep(5000);
    } catch (final InterruptedException ex) {
    }

    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        comboBox.setSelectedIndex(1);
        comboBox.updateUI();
        comboBox.setVisible(true);
      }
    }
    );

  }//run
}
