/*
 * Panel with a single placeholder button; a failure inside jbInit is reported through ErrorHandler
 * instead of escaping the constructor.
 */
package se.telsatia.map.main;

import javax.swing.JButton;
import javax.swing.JPanel;

import se.telsatia.map.common.error.ErrorHandler;

public class jGraphPanel extends JPanel {
    private JButton jButton1 = new JButton();

    public jGraphPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            ErrorHandler.logAndReportException(e);
        }
    }

    private void jbInit() throws Exception {
        jButton1.setText("jButton1");
        add(jButton1,null);
    }


}
