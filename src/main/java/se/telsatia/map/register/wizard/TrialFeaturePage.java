/*
 * The second trial page, where a check box adds an optional feature to the trial. Next and finish
 * both collect the ticked features into a list, hand it to the first trial page's activateLicense,
 * and return its result. The page is built with the CreateTrialPage it reports to, so it holds no
 * license state of its own.
 */
package se.telsatia.map.register.wizard;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import se.telsatia.map.register.RegInfo;
import se.telsatia.map.register.wizard.swing.RegisterPage;

public class TrialFeaturePage extends RegisterPage {

    /**
     * The box has no text. The image label placed in column 1 of the same row sits beside it.
     */
    private final JCheckBox geoFeatureCheckBox = new JCheckBox("");

    private final CreateTrialPage createTrialPage;

    public TrialFeaturePage(RegisterWizard wizard, CreateTrialPage createTrialPage) {
        super(wizard, "Activate 30 days Free Trial (2 of 2)");
        this.createTrialPage = createTrialPage;
        int c = 0;
        add(createInformationText("Select features to include in Breeze Trial\n"),
                new GridBagConstraints(0, c++, 2, 1, 1, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));

        // c is not incremented here, so the image added next shares this row in column 1.
        add(geoFeatureCheckBox, new GridBagConstraints(0, c, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 0), 0, 0));

        add(new JLabel(new ImageIcon(this.getClass().getResource("/images/logo/breeze_geo.png"))), new GridBagConstraints(1, c++, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 12, 0, 12), 0, 0));

        JTextPane descriptionPane = new JTextPane();
        // The background matches the page and the content is HTML, so the list renders as
        // formatted text rather than raw markup.
        descriptionPane.setBackground(getBackground());
        descriptionPane.setContentType("text/html");
        descriptionPane.setText("<html>" +
                "Includes:<ul>" +
                "<li>USGS PRISM MICA classification</li>" +
                "<li>Minimum wavelength mapping</li>" +
                "<li>Logging of boxes and depth</li>" +
                "<li>Registration depth segmentation and descriptor</li>" +
                "</ul></html>");
        add(descriptionPane, new GridBagConstraints(0, c++, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(12, 48, 12, 12), 0, 0));
    }

    public boolean backPressed() {
        return true;
    }

    @Override
    public boolean handleFocus() {
        return true;
    }

    /**
     * Next does the same work as finish, so either button attempts activation.
     */
    public boolean nextPressed() {
        return finishedPressed();
    }

    public boolean finishedPressed() {
        // The list is empty when the box is unticked, and activation still runs with that empty
        // list.
        ArrayList<RegInfo.LicenseFeature> features = new ArrayList<RegInfo.LicenseFeature>();
        if (geoFeatureCheckBox.isSelected()) {
            features.add(RegInfo.LicenseFeature.Geo);
        }
        return createTrialPage.activateLicense(features);
    }
}
