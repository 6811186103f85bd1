package se.telsatia.map.common.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class AbstractWizardTest {

  /** A two-page wizard whose first page allows Next only once it is told so. */
  static class TwoPageWizard extends AbstractWizard {
    boolean firstReady;
    int rebuilds;

    TwoPageWizard() {
      super("Test");
      addPage(new WizardPageClass() {
        @Override
        public boolean canNext() {
          return firstReady;
        }
      }, "One");
      addPage(new WizardPageClass(), "Two");
    }

    @Override
    protected String getHelpID() {
      return "test";
    }

    @Override
    protected void pageChangedLocal(WizardPageClass newPage, int show) {
      if (show == 0) {
        rebuilds++;
      }
    }
  }

  @Test
  void pagesStepForwardAndBackAndFinishCloses() throws Exception {
    TwoPageWizard wizard = new TwoPageWizard();
    WizardFrame frame = new WizardFrame("Wizard", wizard, null, null, true, false, false, true);
    assertEquals(JOptionPane.CANCEL_OPTION, frame.executeWizard());
    assertEquals(1, wizard.rebuilds);
    assertTrue(wizard.isFirstPage());
    assertFalse(wizard.canFinish());

    wizard.firstReady = true;
    wizard.updateButtons();
    assertTrue(wizard.canFinish());
    wizard.showPage(1);
    assertFalse(wizard.isFirstPage());
    wizard.removePagesKeepOne();
    wizard.showPage(0);
    assertEquals(2, wizard.rebuilds);
    frame.dispose();
  }
}
