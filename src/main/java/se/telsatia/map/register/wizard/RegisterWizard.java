/*
 * Runs the license dialog. It holds the current RegInfo, the target product and version, and the
 * page objects, and shows them in either a WizardDialog or a WizardFrame. Only the welcome page is
 * added in the constructor. Each selection change on that page makes pageChangedLocal call
 * removePagesKeepOne and then append the page or pages for the chosen route. activateLicense
 * parses and verifies a signature, checks expiry, device id and IP range, then saves the license
 * file and exits the running product. A white title bar above the pages shows the current page's
 * title through updateTitle.
 */
package se.telsatia.map.register.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.telsatia.map.InitClass;
import se.telsatia.map.common.update.UpdateHelper;
import se.telsatia.map.common.wizard.AbstractWizard;
import se.telsatia.map.common.wizard.WizardDialog;
import se.telsatia.map.common.wizard.WizardFrame;
import se.telsatia.map.common.wizard.WizardPageClass;
import se.telsatia.map.main.Evince;
import se.telsatia.map.main.IniManager;
import se.telsatia.map.register.RegInfo;
import se.telsatia.map.register.RegKeyParserException;
import se.telsatia.map.register.RegisterKeyManager;
import se.telsatia.map.register.UniqueIdManager;
import se.telsatia.map.register.wizard.swing.RegisterPage;

public class RegisterWizard extends AbstractWizard {

    /**
     * Its text is replaced by the current page's title in updateTitle.
     */
    private final JLabel titleLabel = new JLabel();
    /**
     * The route pages are built once as fields and reused, so their state survives switching
     * between routes. TrialFeaturePage is the exception, since pageChangedLocal creates it anew
     * each time.
     */
    private final RegisterFirstPage page1 = new RegisterFirstPage(this);
    private final CreateTrialPage createTrialPage = new CreateTrialPage(this);
    private final ActiveLoginPage loginPage = new ActiveLoginPage(this);
    private final ActiveCodePage codePage = new ActiveCodePage(this);
    private final ActiveFromTextPage verifyTrialPage = new ActiveFromTextPage(this);
    private final UniqueIdPage uniqueIdPage = new UniqueIdPage(this);
    /**
     * Replaced by verifyAndActivateLicense after a successful verification, and set to a new empty
     * RegInfo by beginWizard when it is null.
     */
    private RegInfo curRegInfo;
    /**
     * These defaults are overwritten by executeWizard. executeWizardFrame overwrites only product
     * and keeps this version.
     */
    private UpdateHelper.Product product = UpdateHelper.Product.Evince;
    private UpdateHelper.UpdateVersion version = InitClass.getEvinceVersion();

    public RegisterWizard(RegInfo curRegInfo) {
        super("RegisterWizard");
        this.curRegInfo = curRegInfo;
        addPage(page1, "Welcome");
        JPanel titlePanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(10, 15, 10, 0);
        ImageIcon icon = new ImageIcon(this.getClass().getResource("/images/logo/telsatiaRegister.png"));
        titlePanel.add(new JLabel(icon), gc);
        titleLabel.setText("Test");
        titleLabel.setFont(new Font(getFont().getFontName(), Font.PLAIN, 20));

        GridBagConstraints gc2 = new GridBagConstraints();
        // The title label takes column 1 beside the logo in column 0, and its weights give it all
        // extra width.
        gc2.gridx = 1;
        gc2.weightx = 1.0f;
        gc2.weighty = 1.0f;
        gc2.insets = new Insets(12, 20, 10, 20);
        gc2.anchor = GridBagConstraints.WEST;
        titlePanel.add(titleLabel, gc2);
        titlePanel.setBackground(Color.white);
        // A one-pixel line at the top and bottom only, separating the title bar from the page
        // area.
        titlePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.lightGray));
        add(titlePanel, BorderLayout.NORTH);
    }

    /**
     * Returns false only when the current info is protected and the user answers No. Otherwise it
     * clears the protected flag and returns true. Closing the confirm dialog yields CLOSED_OPTION
     * rather than NO_OPTION, so it counts as continuing.
     */
    public boolean backPressedProtected() {
        if (curRegInfo.isProtected()) {
            int result = JOptionPane.showConfirmDialog(this,
                    "If you go back from this page you may have to reenter the license key\n" +
                            "and redo the verification!\nDo you want to continue?",
                    "Warning!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (result == JOptionPane.NO_OPTION) {
                return false;
            }
        }
        curRegInfo.setProtected(false);
        return true;
    }

    /**
     * With existing info, the activation code option is preselected. With none, an empty RegInfo
     * is created so later calls on curRegInfo have an object to work on.
     */
    public void beginWizard() {
        if (curRegInfo != null) {
            page1.setDefaultPage();
        }
        else {
            curRegInfo = new RegInfo();
        }
    }

    public UpdateHelper.Product getProduct() {
        return product;
    }

    public UpdateHelper.UpdateVersion getVersion() {
        return version;
    }

    @Override
    public boolean canFinish() {
        if (currentPage != null) {
            if (!currentPage.canFinish()) {
                return false;
            }
        }
        return !isFirstPage();
    }

    /**
     * Stores product and version before the dialog is built. The result is whatever
     * WizardDialog.executeWizard returns.
     */
    public int executeWizard(Frame parent, UpdateHelper.Product product, UpdateHelper.UpdateVersion version) {
        this.product = product;
        this.version = version;
        init();
        wizardWindow = new WizardDialog(parent, "License Wizard", this, null, true, false, false);
        return wizardWindow.executeWizard();
    }

    public int executeWizard() {
        // Uses the main frame as parent together with the default product and version.
        return executeWizard(IniManager.getMainFrame(), UpdateHelper.Product.Evince, InitClass.getEvinceVersion());
    }

    /**
     * Unlike executeWizard, this leaves version unchanged and opens a standalone WizardFrame
     * instead of a modal dialog.
     */
    public int executeWizardFrame(UpdateHelper.Product product) {
        this.product = product;
        init();
        wizardWindow = new WizardFrame("License Wizard", this, null, product, true, false, false, true);
        return wizardWindow.executeWizard();
    }

    private void init() {
        // Applied on each launch path before the window object is constructed.
        setPreferredSize(new Dimension(520, 550));
    }

    public RegInfo getCurrentRegInfo() {
        return curRegInfo;
    }

    public String getDescription() {
        return "Evince License";
    }

    public ImageIcon getIcon() {
        return null;
    }

    public void setCurrentRegInfo(RegInfo curRegInfo) {
        this.curRegInfo = curRegInfo;
    }

    @Override
    protected String getHelpID() {
        return "evinceLicense";
    }

    @Override
    protected void pageChangedLocal(WizardPageClass newPage, int show) {
        // Only show value 0, which the first page's listener sends, rebuilds the route. page1 can
        // still be null while this wizard's fields are being initialized.
        if (show == 0 && page1 != null) {
            removePagesKeepOne();
            // None matches no case, so only the kept page remains.
            switch (page1.createWizardType()) {
                case Trial:
                    addPage(createTrialPage, "30 days Free Trial");
                    // For the one product value tested here, the trial gets a second page for
                    // choosing features. That page is created anew on each rebuild and given
                    // createTrialPage, which performs the activation. For other products, feature
                    // choice is switched off on the trial page.
                    if (product.equals(UpdateHelper.Product.Breeze)) {
                        createTrialPage.chooseFeatureAvailable(true);
                        addPage(new TrialFeaturePage(this, createTrialPage), "30 days Free Trial");
                    } else {
                        createTrialPage.chooseFeatureAvailable(false);
                    }
                    break;
                case Login:
                    addPage(loginPage, "Login Page");
                    break;
                case ActivationCode:
                    addPage(codePage, "Activation Code");
                    break;
                case Text:
                    addPage(verifyTrialPage, "Verify Page");
                    break;
                case GenerateId:
                    addPage(uniqueIdPage, "Unique Page");
                    break;
            }
        }
    }

    @Override
    public void updateTitle() {
        // The cast requires the current page to be a RegisterPage. When there is no current page,
        // the label is left unchanged.
        RegisterPage currentWizardPage = (RegisterPage) getCurrentPage();
        if (currentWizardPage != null) {
            titleLabel.setText(currentWizardPage.getTitle());
        }
        super.updateTitle();
    }

    /**
     * A null signature returns false without any message. Otherwise the checks run in order: parse
     * and verify, expiry, device id, then IP range. The first failure shows an error and returns
     * false. verifyAndActivateLicense has already replaced curRegInfo by the time of the later
     * checks, so a failed expiry, device or IP check leaves the new info in place.
     */
    public boolean activateLicense(String signature) {
        if (signature != null) {
            if (verifyAndActivateLicense(signature)) {
                if (curRegInfo.hasLicenseExpired()) {
                    JOptionPane.showConfirmDialog(this, "The license is expired", "Expired",
                            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null);
                    return false;
                }
                if (!curRegInfo.matchSerial()) {
                    JOptionPane.showConfirmDialog(this,
                            "The license does not contain this device's identification code",
                            "Invalid device id", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null);
                    return false;
                }
                if (!curRegInfo.matchIp()) {
                    JOptionPane.showConfirmDialog(this,
                            "Your IP address is not within the range of the IP specified in your license\n" +
                                    "If your IP is within range, Please check that your computer is connected to Internet" +
                                    " and try again",
                            "IP not in range", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null);
                    return false;

                }
                JOptionPane.showConfirmDialog(this, "Your license is now activated!\n\n" +
                                "Please restart " + product + " again manually",
                        "License activation successful",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                // Saved only after every check passes, and before exit, so the license file is
                // already there when the product is restarted manually.
                getCurrentRegInfo().save(IniManager.getEvinceSettingsFile("license.key"));
                // Exits the product that is currently running, which need not be the product
                // stored in this wizard.
                UpdateHelper.Product.getRunningProduct().exit();
                return true;
            } else {
                // A parse error also ends up here, after verifyAndActivateLicense has shown its
                // own error dialog.
                JOptionPane.showConfirmDialog(this,
                        "The signature is incorrect!\nPlease check that the signature is correctly written and try again",
                        "Incorrect Signature", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null);
            }
        }

        return false;
    }

    /**
     * Parses the signature into a new RegInfo and verifies it. curRegInfo is replaced only when
     * both steps succeed. A parse failure prints the stack trace, shows an error and returns
     * false.
     */
    private boolean verifyAndActivateLicense(String signature) {
        try {
            RegInfo regInfo = new RegInfo(signature);
            if (!RegisterKeyManager.verifyRegInfo(regInfo)) {
                return false;
            }
            setCurrentRegInfo(regInfo);
            return true;
        }
        catch (RegKeyParserException rkpe) {
            rkpe.printStackTrace();
            JOptionPane.showConfirmDialog(this, "Error in license! Please contact Vendor on license@vendor.example",
                    "License error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null);
            return false;
        }
    }

    /**
     * Standalone launcher: reads and verifies the stored license info, then opens the wizard in a
     * frame that ends the process when closed.
     */
    public static void main(String[] args) {
        UniqueIdManager.useHardwareUacs = false;
        Evince.initNoShow();
        RegisterKeyManager regManager = new RegisterKeyManager();
        regManager.parseRegAndVerifyInfoFile();
        RegInfo regInfo = RegisterKeyManager.getRegInfo();

        RegisterWizard wizard = new RegisterWizard(regInfo);
        wizard.executeWizardFrame(UpdateHelper.Product.Evince);
        ((JFrame)wizard.getWizardWindow()).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
}
