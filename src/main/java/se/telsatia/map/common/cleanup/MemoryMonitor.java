/*
 * Keeps a process-wide list of tracked records and shows it in a Swing window split into two
 * trees. Code elsewhere registers and updates records through the static methods, which do nothing
 * until a monitor is constructed and turns the debug flag on. A one-second timer reloads both
 * trees. "Set Index" splits the list just past the newest record, so the left tree holds records
 * up to it and the right tree the later ones. Filter and index changes stop the timer, rebuild
 * both trees and restart the timer unless updates are paused.
 */
package se.telsatia.map.common.cleanup;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.swing.EvinceBorderFactory;

public final class MemoryMonitor extends JFrame implements ActionListener {

    /**
     * Set by each constructor; setIndexState dereferences it, so a monitor must exist before that
     * call.
     */
    private static MemoryMonitor monitor = null;

    /**
     * Stays false until a monitor is constructed; while false the static registration methods do
     * nothing and createMemoryState returns -1.
     */
    public static boolean isdebug = false;

    /**
     * MemoryTree uses these codes as array indexes and as an order, where a lower code means less
     * cleaned up.
     */
    public static final byte CREATED = 0;
    public static final byte PURGED = 1;
    public static final byte FINALIZED = 2;

    /**
     * Nothing here removes entries, so an index returned by createMemoryState stays valid.
     */
    private static ArrayList<MemoryState> memoryVector = new ArrayList<>();
    /**
     * Index of the newest record, or -1 before any exist.
     */
    private static int memoryIndex = -1;

    private final MemoryTree memoryTree1 = new MemoryTree(this, true);
    private final MemoryTree memoryTree2 = new MemoryTree(this, false);
    private final Timer timer = new Timer(1000, this);
    private final JRadioButton checkNotFinished = new JRadioButton();
    private final JRadioButton checkNotPurged = new JRadioButton();
    private final JTextField textFilter = new JTextField(15);
    private final JToggleButton jtbStop = new JToggleButton("Pause updates");

    /**
     * Appends under the lock and returns the new index; the name gets that index as a suffix, so
     * the third record named "Layer" becomes "Layer (2)" at index 2.
     */
    public static int createMemoryState(final Class type, final String name) {
        if (isdebug) {
            synchronized (memoryVector) {
                memoryVector.add(new MemoryState(type.getName(),
                        name + " (" + memoryVector.size() + ")"));
                memoryIndex = memoryVector.size() - 1;
                return memoryIndex;
            }
        } else {
            return -1;
        }
    }

    /**
     * No range check here, so the index must be one returned while tracking was on; the -1
     * returned when it was off would throw.
     */
    public static void finalizeMemoryState(final int index) {
        if (isdebug) {
            memoryVector.get(index).setState(FINALIZED);
        }
    }

    public static void nameMemoryState(final int i, final String name) {
        if (isdebug) {
            memoryVector.get(i).setName(name);
        }
    }

    public static void purgeMemoryState(final int i, final String name) {
        // Out-of-range indexes, including -1 from createMemoryState when tracking was off, are
        // ignored; a null name keeps the old one.
        if (isdebug && i >= 0 && i < memoryVector.size()) {
            MemoryState state = memoryVector.get(i);
            if (name != null) {
                state.setName(name);
            }
            state.setState(PURGED);
        }
    }

    /**
     * Static entry point for Set Index; it throws if no monitor has been constructed.
     */
    public static void setIndexState() {
        monitor.setIndex();
    }

    public MemoryMonitor() {
        this(true);
    }

    /**
     * With createWindow false the frame is built but stays hidden, and the timer stays idle until
     * showAndStartTimer is called. Setup exceptions are reported through ErrorHandler, not thrown.
     */
    public MemoryMonitor(final boolean createWindow) {
        try {
            monitor = this;
            // Tracking starts here, so only records created after construction are kept.
            MemoryMonitor.isdebug = true;
            jbInit();
            setSize(600, 500);
            setLocationRelativeTo(null);

            if (createWindow) {
                showAndStartTimer();
            }
        } catch (Exception e) {
            ErrorHandler.logAndReportException(e);
        }
    }

    /**
     * Timer tick; each tree adds only records it has not shown yet.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        memoryTree1.reloadTree();
        memoryTree2.reloadTree();
    }

    public ArrayList<MemoryState> getMemoryVector() {
        return memoryVector;
    }

    public String getTextFilter() {
        return textFilter.getText();
    }

    public boolean hideFinished() {
        return checkNotFinished.isSelected();
    }

    public boolean hidePurged() {
        return checkNotPurged.isSelected();
    }

    /**
     * With no records yet, memoryIndex is -1, so the split is 0 and the left tree stays empty.
     */
    public void setIndexNoTimer() {
        memoryTree1.setIndex(memoryIndex);
        memoryTree2.setIndex(memoryIndex);
        clearTrees();
    }

    public void showAndStartTimer() {
        setVisible(true);
        startTimerUnlessPaused();
    }

    private void startTimerUnlessPaused() {
        if (!jtbStop.isSelected()) {
            timer.start();
        }
    }

    /**
     * Flags must be reset before the trees are cleared, because clearTree reloads at once and
     * would skip every record still marked as shown.
     */
    private void clearTrees() {
        synchronized (memoryVector) {
            for (MemoryState state : memoryVector) {
                state.setInTree(false);
            }
        }

        memoryTree1.clearTree();
        memoryTree2.clearTree();
    }

    /**
     * Stopping the timer first keeps ticks from reloading trees of a disposed frame; the static
     * monitor and the debug flag stay set.
     */
    private void closeWindow() {
        timer.stop();
        dispose();
    }

    private void jbInit() throws Exception {
        // The close request is handled by the listener below, so the timer stops too.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowListener() {
            @Override
            public void windowActivated(WindowEvent e) {
            }

            @Override
            public void windowClosed(WindowEvent e) {
            }

            @Override
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
            }

            @Override
            public void windowIconified(WindowEvent e) {
            }

            @Override
            public void windowOpened(WindowEvent e) {
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JScrollPane jScrollPane1 = new JScrollPane();
        JScrollPane jScrollPane2 = new JScrollPane();

        jScrollPane1.setBorder(EvinceBorderFactory.createEvinceBorder("MemoryTree1"));
        jScrollPane2.setBorder(EvinceBorderFactory.createEvinceBorder("MemoryTree2"));

        JButton jButtonClose = new JButton("Close");
        jButtonClose.addActionListener(e -> closeWindow());

        JButton jButtonGc = new JButton("Run GC");
        jButtonGc.addActionListener(e -> {
            // freeMemory's result is discarded; any state changes show up on the next tick.
            Runtime runtime = Runtime.getRuntime();
            runtime.runFinalization();
            runtime.gc();
            runtime.freeMemory();
        });

        JButton jButtonIndex = new JButton("Set Index");
        jButtonIndex.addActionListener(e -> setIndex());

        // Pausing stops the timer, and every rebuild path restarts it through
        // startTimerUnlessPaused, which respects the pause.
        jtbStop.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) { // stop
                timer.stop();
            } else if (e.getStateChange() == ItemEvent.DESELECTED) { // resume
                timer.start();
            }
        });

        FilterListener listener = new FilterListener();

        // Selecting this leaves both hide checks false, because the group below makes the three
        // choices exclusive.
        JRadioButton btnAll = new JRadioButton("Created (All)");
        btnAll.setSelected(true);
        btnAll.addItemListener(listener);

        checkNotFinished.setText("Not Finished");
        checkNotFinished.addItemListener(listener);

        checkNotPurged.setText("Not Purged");
        checkNotPurged.addItemListener(listener);

        // Fires on Enter; the text is read during each reload, so the rebuild applies it to
        // records already shown.
        textFilter.addActionListener(e -> {
            timer.stop();
            clearTrees();
            startTimerUnlessPaused();
        });

        JPanel toolbarPanel = new JPanel();
        toolbarPanel.setBorder(EvinceBorderFactory.createEvinceBorder("Filter"));

        // Scroll panes
        JPanel panel1 = new JPanel(new BorderLayout());
        JPanel panel2 = new JPanel(new BorderLayout());

        getContentPane().add(panel, BorderLayout.CENTER);
        panel.add(panel1);

        JPanel buttonPanel = new JPanel();
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(jButtonGc, null);
        buttonPanel.add(jButtonClose, null);
        buttonPanel.add(jButtonIndex, null);
        buttonPanel.add(jtbStop, null);

        getContentPane().add(toolbarPanel, BorderLayout.NORTH);
        toolbarPanel.add(textFilter, null);
        toolbarPanel.add(btnAll, null);
        toolbarPanel.add(checkNotFinished, null);
        toolbarPanel.add(checkNotPurged, null);

        jScrollPane1.setViewportView(memoryTree1);
        jScrollPane2.setViewportView(memoryTree2);

        ButtonGroup filterGroup = new ButtonGroup();
        filterGroup.add(btnAll);
        filterGroup.add(checkNotFinished);
        filterGroup.add(checkNotPurged);

        panel.add(panel2);

        panel1.add(jScrollPane1, BorderLayout.CENTER);
        panel1.add(memoryTree1.getInfo(), BorderLayout.NORTH);

        panel2.add(jScrollPane2, BorderLayout.CENTER);
        panel2.add(memoryTree2.getInfo(), BorderLayout.NORTH);
    }

    /**
     * Stopping the timer keeps a tick from reloading while the split changes and the trees
     * rebuild.
     */
    private void setIndex() {
        timer.stop();
        setIndexNoTimer();
        startTimerUnlessPaused();
    }

    /**
     * Called for each button whose selection changes, so the newly chosen filter and the one just
     * deselected both trigger a rebuild.
     */
    class FilterListener implements ItemListener {

        @Override
        public void itemStateChanged(final ItemEvent e) {
            timer.stop();
            clearTrees();
            startTimerUnlessPaused();
        }
    }
}
