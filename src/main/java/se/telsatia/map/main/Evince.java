package se.telsatia.map.main;

import javax.swing.UIManager;

import se.telsatia.map.common.error.Logg;

/**
 * The program's start.
 */
public class Evince {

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
