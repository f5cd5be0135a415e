/*
 * Serves as the command-line entry point. It reads one spreadsheet file with POIReader and runs
 * AnalyzeEngine on it in SMELLS_COMPLETE mode, both on the calling thread. Only after that does it
 * build the windows on the Swing event thread: a main frame holding a SpreadsheetPane, with a
 * ContextInformationFrame placed at its right edge. A lazily created singleton keeps the frames,
 * so other code can reach them through getInstance. Each menu is built from an enum's values and
 * forwards the chosen mode to the pane.
 */
package at.ixdavan.ist.spreadsheet.application;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.analysis.analyzer.AnalyzeEngine;
import at.ixdavan.ist.spreadsheet.analysis.corpus.EvaluationMode;
import at.ixdavan.ist.spreadsheet.gui.frame.ContextInformationFrame;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.SpreadsheetPane;
import at.ixdavan.ist.spreadsheet.gui.util.indication.BackgroundIndicationMode;
import at.ixdavan.ist.spreadsheet.gui.util.indication.MouseoverIndicationMode;
import at.ixdavan.ist.spreadsheet.gui.util.indication.WarningIndicationMode;
import at.ixdavan.ist.spreadsheet.util.poi.POIReader;

import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The viewer: opens a spreadsheet, analyses it for smells and shows it in a window whose menus
 * choose the display and indication modes; a selected cell is described in a second window.
 */
public class Application {
    /**
     * Printed when the argument count is wrong and again after a read or analysis failure.
     */
    public static final String USAGE = "Usage: java -jar spreadsheet.jar <file.xls|file.xlsx>";

    /**
     * Created by getInstance; show fills in its windows once main succeeds.
     */
    private static Application instance;

    /**
     * These fields stay null until show runs on the event thread.
     */
    private ContextInformationFrame contextInformationFrame;
    private JFrame mainFrame;
    private SpreadsheetPane spreadsheetPane;

    private Application() {
    }

    /**
     * @return the application; where no main ran it has no windows
     */
    public static synchronized Application getInstance() {
        // The method is synchronized, so concurrent callers cannot create two instances.
        if (instance == null) {
            instance = new Application();
        }
        return instance;
    }

    public static void main(String[] args) {
        // Any count other than exactly one, such as two paths, prints usage and opens no window.
        if (args.length != 1) {
            System.out.println(USAGE);
            return;
        }
        Spreadsheet spreadsheet;
        // Reading and analysing share one catch, so a failure in either prints the message and
        // usage and then returns.
        try {
            spreadsheet = POIReader.readFromFile(args[0]);
            AnalyzeEngine analyzer = new AnalyzeEngine();
            analyzer.initializeEvaluationMode(EvaluationMode.SMELLS_COMPLETE);
            analyzer.analyze(spreadsheet);
        } catch (Exception e) {
            System.out.println("Cannot open " + args[0] + ": " + e.getMessage());
            System.out.println(USAGE);
            return;
        }
        // The window is built on the event dispatch thread as Swing requires. The spreadsheet is
        // effectively final because the catch always returns.
        SwingUtilities.invokeLater(() -> getInstance().show(spreadsheet));
    }

    public ContextInformationFrame getContextInformationFrame() {
        return contextInformationFrame;
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * The order of steps matters: spreadsheetPane must be assigned before createMenuBar, because
     * the method references there bind to it.
     */
    private void show(Spreadsheet spreadsheet) {
        contextInformationFrame = new ContextInformationFrame();
        spreadsheetPane = new SpreadsheetPane(spreadsheet);
        mainFrame = new JFrame(spreadsheet.getName());
        mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // A method reference on a null receiver throws a NullPointerException when it is created,
        // so this line must follow the pane's creation.
        mainFrame.setJMenuBar(createMenuBar());
        mainFrame.add(spreadsheetPane);
        mainFrame.setPreferredSize(new Dimension(1000, 700));
        // pack fixes the frame's size from the preferred 1000 by 700, so the getWidth used below
        // is valid.
        mainFrame.pack();
        mainFrame.setVisible(true);
        // Places the context window flush with the main frame's right edge, at the same height.
        contextInformationFrame.setLocation(mainFrame.getX() + mainFrame.getWidth(), mainFrame.getY());
        contextInformationFrame.setVisible(true);
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        // The preselected mode only marks its radio item; apply is not called for it, so the
        // pane's initial modes must match by themselves.
        menuBar.add(menu("Formulas", SpreadsheetPane.FormulaDisplayMode.values(), SpreadsheetPane.FormulaDisplayMode.VALUE, spreadsheetPane::setFormulaDisplayMode));
        menuBar.add(menu("References", SpreadsheetPane.ReferenceDisplayMode.values(), SpreadsheetPane.ReferenceDisplayMode.A1, spreadsheetPane::setReferenceDisplayMode));
        menuBar.add(menu("Background", BackgroundIndicationMode.values(), BackgroundIndicationMode.NONE, spreadsheetPane::changeBackgroundIndication));
        menuBar.add(menu("Mouseover", MouseoverIndicationMode.values(), MouseoverIndicationMode.NONE, spreadsheetPane::changeMouseoverIndication));
        menuBar.add(menu("Warnings", WarningIndicationMode.values(), WarningIndicationMode.NONE, spreadsheetPane::changeWarningIndication));
        return menuBar;
    }

    /**
     * @return a menu of one radio item per mode, the selected one applied on choice
     */
    private static <T extends Enum<T>> JMenu menu(String name, T[] modes, T selected, Consumer<T> apply) {
        JMenu menu = new JMenu(name);
        // The ButtonGroup keeps at most one item selected per menu.
        ButtonGroup group = new ButtonGroup();
        for (T mode : modes) {
            // Each item is labelled with the enum constant's name; == is enough because enum
            // constants are singletons.
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(mode.name(), mode == selected);
            // Fires on every click, including a click on the item that is already selected.
            item.addActionListener(event -> apply.accept(mode));
            group.add(item);
            menu.add(item);
        }
        return menu;
    }
}
