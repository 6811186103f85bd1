package se.telsatia.map.main;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import se.telsatia.map.common.error.Logg;
import se.telsatia.map.register.RegisterKeyManager;

/**
 * The program's start.
 */
public class Evince {

  /** Opens the main window, with the stored license if there is one, else as a demo. */
  public static void main(String[] args) {
    initNoShow();
    new RegisterKeyManager().parseRegAndVerifyInfoFile();
    SwingUtilities.invokeLater(() -> {
      Project_GUI gui = new Project_GUI();
      IniManager.setMainFrame(gui);
      gui.setVisible(true);
    });
  }

  /** Prepares settings and look and feel without opening the main window. */
  public static void initNoShow() {
    IniManager.getEvinceSettingsFile("evince.properties");
    setLookAndFeel();
  }

  public static void setLookAndFeel() {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      Logg.warn("Look and feel not set", e);
    }
  }
}
