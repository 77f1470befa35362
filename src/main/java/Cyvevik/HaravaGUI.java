/*
 * Builds and runs the Swing window for a mine board game: a frame with a "Peli" and "Ohje" menu
 * bar, and a GameArea in the centre of its content pane. Menu commands reach actionPerformed. It
 * either rebuilds the board, quits, or opens one of three inner modal dialogs: best results, board
 * settings, or rules read from readme.txt. The settings dialog writes its choice back through
 * saveSettings into the frame's four board fields, then calls createGameArea. That method swaps in
 * a new GameArea built from those fields and repacks the frame. createContentPane must run before
 * createGameArea, since the latter reuses the stored contentPane and its frame.
 */
package Cyvevik;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * The frame is its own listener for the menu items. The inner dialog classes are non-static, so
 * their handlers can call saveSettings and createGameArea on this frame.
 */
public class HaravaGUI extends JFrame implements ActionListener {
    
    /**
     * Kept so createGameArea can remove the current board from it; it is null until
     * createContentPane runs.
     */
    private JPanel contentPane;
    private JMenuBar menuBar;
    /**
     * The board currently shown; a new game replaces this object rather than resetting it.
     */
    private GameArea gameArea;
    
    /**
     * Board settings read at the next GameArea construction; the defaults of 9 x 9 with 10 mines
     * and EASY match what the settings dialog saves for its easy choice.
     */
    private int gameAreaWidth = 9;
    private int gameAreaHeight = 9;
    private int minecount = 10;
    private int difficulty = GameArea.EASY;
    
    public HaravaGUI() {
        super();
    }
    
    /**
     * Only stores the values; the board does not change until createGameArea or createContentPane
     * builds a new GameArea from them.
     */
    private void saveSettings(int width, int height, int minecount, int diff) {
        gameAreaWidth = width;
        gameAreaHeight = height;
        this.minecount = minecount;
        difficulty = diff;
    }
    
    /**
     * This dialog object itself is never shown; it only serves as the owner of the modal dialog
     * built in createHighScoreWindow, and the menu handler makes a new instance for each request.
     */
    class HighScoreWindow extends JDialog implements ActionListener {
        
        private HighScoreIO reader;
        
        public HighScoreWindow() {
            // A fresh reader starts from its constructor placeholders, so each opening shows the
            // file's contents as read at that moment.
            reader = new HighScoreIO();
        }
        
        /**
         * Builds three bordered rows in the 3 x 1 grid, easy, medium and hard from top to bottom,
         * each with a name label and a right-aligned time label, plus an OK button wired to this
         * dialog's actionPerformed.
         */
        private Container createContentPane() {
            
            //reads values from the .ini file
            reader.readValues();
            
            JPanel contentPane = new JPanel(new BorderLayout());
            contentPane.setOpaque(true);
            contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            JPanel scores = new JPanel(new GridLayout(3, 1));
            contentPane.add(scores, BorderLayout.CENTER);
            
            JPanel easy = new JPanel(new FlowLayout());
            easy.setBorder(BorderFactory.createTitledBorder(new BevelBorder(BevelBorder.RAISED), "Helppo", TitledBorder.CENTER, TitledBorder.TOP));
            scores.add(easy);
            
            // The placeholder text checked below is the name HighScoreIO sets in its constructor,
            // so a level with no stored name also hides the placeholder time "999999"; with no
            // harava.ini at all, all three rows look this way.
            JLabel name = new JLabel();
            name.setText(reader.getName(GameArea.EASY));
            name.setPreferredSize(new Dimension(100, 16));
            easy.add(name);
            
            JLabel time = new JLabel();
            time.setText(reader.getTime(GameArea.EASY));
            time.setHorizontalAlignment(JLabel.RIGHT);
            time.setPreferredSize(new Dimension(50, 16));
            easy.add(time);
            
            //If the level hasn't been passed yet, the name is shown in red and the time is hidden.
            if (name.getText().equals("Ei läpäisty")) {
                name.setForeground(Color.RED);
                time.setText("");
            }
            
            JPanel medium = new JPanel(new FlowLayout());
            medium.setBorder(BorderFactory.createTitledBorder(new BevelBorder(BevelBorder.RAISED), "Medium", TitledBorder.CENTER, TitledBorder.TOP));
            scores.add(medium);
            
            name = new JLabel();
            name.setText(reader.getName(GameArea.MEDIUM));
            name.setPreferredSize(new Dimension(100, 16));
            medium.add(name);
            
            time = new JLabel();
            time.setText(reader.getTime(GameArea.MEDIUM));
            time.setHorizontalAlignment(JLabel.RIGHT);
            time.setPreferredSize(new Dimension(50, 16));
            medium.add(time);
            
            if (name.getText().equals("Ei läpäisty")) {
                name.setForeground(Color.RED);
                time.setText("");
            }
            
            JPanel hard = new JPanel(new FlowLayout());
            hard.setBorder(BorderFactory.createTitledBorder(new BevelBorder(BevelBorder.RAISED), "Vaikea", TitledBorder.CENTER, TitledBorder.TOP));
            scores.add(hard);
            
            name = new JLabel();
            name.setText(reader.getName(GameArea.HARD));
            name.setPreferredSize(new Dimension(100, 16));
            hard.add(name);
            
            time = new JLabel();
            time.setText(reader.getTime(GameArea.HARD));
            time.setHorizontalAlignment(JLabel.RIGHT);
            time.setPreferredSize(new Dimension(50, 16));
            hard.add(time);
            
            if (name.getText().equals("Ei läpäisty")) {
                name.setForeground(Color.RED);
                time.setText("");
            }
            
            JPanel bottom = new JPanel(new FlowLayout());
            contentPane.add(bottom, BorderLayout.SOUTH);
            
            JButton ok = new JButton("OK");
            ok.setActionCommand("close");
            ok.addActionListener(this);
            ok.setFocusPainted(false);
            bottom.add(ok);
            
            return contentPane;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            
            // Only the OK button registers this listener, so the cast to JButton holds.
            JButton source = (JButton)e.getSource();
            String command = source.getActionCommand();
            
            if (command.equals("close")) {
                // The top-level ancestor is the modal dialog from createHighScoreWindow, not this
                // object; hiding it lets the blocked setVisible call there return.
                Container window = source.getTopLevelAncestor();
                window.setVisible(false);
            }
        }
        
        /**
         * setVisible(true) on the modal dialog blocks until OK hides it or the close box does,
         * which only hides because of HIDE_ON_CLOSE; dispose then releases this owner dialog
         * together with the dialog it owns.
         */
        public void createHighScoreWindow() {
            JDialog highscores = new JDialog(this, "Parhaat tulokset", true);
            highscores.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            highscores.setContentPane(createContentPane());
            highscores.pack();
            highscores.setLocationRelativeTo(this);
            highscores.setResizable(false);
            highscores.setVisible(true);
            dispose();
        }
    }

    
    /**
     * Offers three preset boards or a custom size; the three spinners apply only when the custom
     * choice is selected.
     */
    class SettingsWindow extends JDialog implements ActionListener {
        
        private JRadioButton easy;
        private JRadioButton medium;
        private JRadioButton hard;
        private JRadioButton custom;
        private JSpinner width;
        private JSpinner height;
        private JSpinner mines;
        
        /**
         * Custom starts selected and the spinners start enabled, so the two agree until the user
         * picks another choice; the ButtonGroup keeps exactly one choice selected at any time.
         */
        private Container createContentPane() {
            JPanel contentPane = new JPanel(new BorderLayout());
            contentPane.setOpaque(true);
            contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            JPanel center = new JPanel(new GridLayout(1, 2));
            center.setBorder(BorderFactory.createTitledBorder(new BevelBorder(BevelBorder.RAISED), "Vaikeus", TitledBorder.CENTER, TitledBorder.TOP));
            contentPane.add(center, BorderLayout.CENTER);
            
            JPanel diffPane = new JPanel(new GridLayout(4, 1));
            ButtonGroup buttons = new ButtonGroup();
            
            easy = new JRadioButton("Helppo");
            easy.setMnemonic(KeyEvent.VK_H);
            easy.setActionCommand("easy");
            easy.addActionListener(this);
            buttons.add(easy);
            
            medium = new JRadioButton("Medium");
            medium.setMnemonic(KeyEvent.VK_M);
            medium.setActionCommand("medium");
            medium.addActionListener(this);
            buttons.add(medium);
            
            hard = new JRadioButton("Vaikea");
            hard.setMnemonic(KeyEvent.VK_V);
            hard.setActionCommand("hard");
            hard.addActionListener(this);
            buttons.add(hard);
            
            custom = new JRadioButton("Mukautettu");
            custom.setMnemonic(KeyEvent.VK_U);
            custom.setActionCommand("custom");
            custom.addActionListener(this);
            custom.setSelected(true);
            buttons.add(custom);
            
            center.add(diffPane);
            diffPane.add(easy);
            diffPane.add(medium);
            diffPane.add(hard);
            diffPane.add(custom);
            
            JPanel customSettings = new JPanel(new GridLayout(4, 2));
            center.add(customSettings);
            
            JLabel widthLabel = new JLabel("Leveys");
            widthLabel.setPreferredSize(new Dimension());
            customSettings.add(widthLabel);
            
            // Width and height are bounded by GameArea's tile limits and start at their minimums;
            // the "#" editor pattern shows plain whole numbers.
            width = new JSpinner(new SpinnerNumberModel(GameArea.MINXTILES, GameArea.MINXTILES, GameArea.MAXXTILES, 1));
            width.setEditor(new JSpinner.NumberEditor(width, "#"));
            customSettings.add(width);
            
            JLabel heightLabel = new JLabel("Korkeus");
            customSettings.add(heightLabel);
            
            height = new JSpinner(new SpinnerNumberModel(GameArea.MINYTILES, GameArea.MINYTILES, GameArea.MAXYTILES, 1));
            height.setEditor(new JSpinner.NumberEditor(height, "#"));
            customSettings.add(height);
            
            JLabel minesLabel = new JLabel("Miinat");
            customSettings.add(minesLabel);
            
            // The mine spinner starts at 1 and steps by 1 up to a fixed bound.
            mines = new JSpinner(new SpinnerNumberModel(1, 1, 1250, 1));
            mines.setEditor(new JSpinner.NumberEditor(mines, "#"));
            customSettings.add(mines);
            
            JPanel bottom = new JPanel(new FlowLayout());
            contentPane.add(bottom, BorderLayout.SOUTH);
            
            JButton ok = new JButton("OK");
            ok.setActionCommand("ok");
            ok.addActionListener(this);
            bottom.add(ok);
            
            JButton cancel = new JButton("Peruuta");
            cancel.setActionCommand("cancel");
            cancel.addActionListener(this);
            bottom.add(cancel);
            
            return contentPane;
        }
        
        /**
         * Follows the same modal pattern as the high score dialog: this call returns only after
         * OK, Peruuta or the close box hides the dialog, after which this owner is disposed.
         */
        public void createSettingsWindow() {
            JDialog settings = new JDialog(this, "Asetukset", true);
            settings.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            settings.setContentPane(createContentPane());
            settings.pack();
            settings.setLocationRelativeTo(this);
            settings.setResizable(false);
            settings.setVisible(true);
            dispose();
        }
        
        /**
         * Called from the radio handlers: the presets disable the spinners and custom enables them
         * again.
         */
        private void enableCustomSettings(boolean enable) {
            width.setEnabled(enable);
            height.setEnabled(enable);
            mines.setEnabled(enable);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            
            // Cast to AbstractButton because radio buttons and plain buttons share this listener.
            AbstractButton source = (AbstractButton)e.getSource();
            String command = source.getActionCommand();

            if (command.equals("ok")) {
                Container window = source.getTopLevelAncestor();
                
                // The ButtonGroup leaves exactly one choice selected, so exactly one saveSettings
                // call runs; for example, medium stores a 16 x 16 board with 40 mines.
                if (easy.isSelected())
                    saveSettings(9, 9, 10, GameArea.EASY);
                if (medium.isSelected())
                    saveSettings(16, 16, 40, GameArea.MEDIUM);
                if (hard.isSelected())
                    saveSettings(22, 22, 100, GameArea.HARD);
                if (custom.isSelected()) {
                    // A SpinnerNumberModel built from ints holds Integer values, so toString then
                    // parse yields the spinner's number; the custom case stores difficulty 0
                    // rather than a named GameArea level.
                    int x = Integer.parseInt(width.getValue().toString());
                    int y = Integer.parseInt(height.getValue().toString());
                    int z = Integer.parseInt(mines.getValue().toString());
                    saveSettings(x, y, z, 0);
                }
                    
                // Hiding ends the modal wait in createSettingsWindow once this handler returns;
                // createGameArea first reads the just-saved fields, so the new board uses the
                // chosen settings.
                window.setVisible(false);
                createGameArea();
            }
            // Peruuta hides the dialog without touching the stored settings or the board.
            if (command.equals("cancel")) {
                Container window = source.getTopLevelAncestor();
                window.setVisible(false);
            }
            if (command.equals("easy"))
                enableCustomSettings(false);
            if (command.equals("medium"))
                enableCustomSettings(false);
            if (command.equals("hard"))
                enableCustomSettings(false);
            if (command.equals("custom"))
                enableCustomSettings(true);
            
        }
        
    }
    
    
    /**
     * Like the other dialogs, this object only owns the modal rules dialog created in
     * createHelpWindow.
     */
    class HelpWindow extends JDialog {
        
        public HelpWindow() {
            super();
        }
        
        private Container createContentPane() {
            JPanel contentPane = new JPanel(new BorderLayout());
            contentPane.setOpaque(true);
            
            JTextArea output = new JTextArea(40, 80);
            output.setEditable(false);
            output.setFont(new Font("Courier new", Font.PLAIN, 14));
            
            try {
                // readme.txt is resolved against the working directory; each line is appended with
                // a newline so the text keeps its line breaks.
                Scanner source = new Scanner(new File("readme.txt"));
                while (source.hasNextLine()) {
                    output.append(source.nextLine());
                    output.append("\n");
                }
                source.close();
            } catch (FileNotFoundException e) {
                System.err.println("Error: File \"readme.txt\" could not be found.");
                output.append("Helpfile not found.");
            }
            
            JScrollPane scrollPane = new JScrollPane(output);
            contentPane.add(scrollPane);
            
            return contentPane;
        }
        
        public void createHelpWindow() {
            JDialog help = new JDialog(this, "Säännöt", true);
            help.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            help.setContentPane(createContentPane());
            help.pack();
            help.setLocationRelativeTo(this);
            // Unlike the other dialogs this one is resizable, and the scroll pane lets the 40 x 80
            // character area be read in a smaller window.
            help.setResizable(true);
            help.setVisible(true);
            dispose();
        }
    }
   
    
    /**
     * Builds the Peli menu with new game, best results, settings and quit, and the Ohje menu with
     * rules. Each item's action command is one of the strings matched in actionPerformed, and each
     * item's listener is this frame.
     */
    private JMenuBar createMenuBar() {
        menuBar = new JMenuBar();
        
        JMenu menu = new JMenu("Peli");
        menu.setMnemonic(KeyEvent.VK_P);
        menuBar.add(menu);
        
        JMenuItem menuItem = new JMenuItem("Uusi");
        menuItem.setActionCommand("new");
        menuItem.setMnemonic(KeyEvent.VK_U);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        menu.addSeparator();
        
        menuItem = new JMenuItem("Parhaat tulokset");
        menuItem.setActionCommand("highscore");
        menuItem.setMnemonic(KeyEvent.VK_P);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        menu.addSeparator();
        
        menuItem = new JMenuItem("Asetukset");
        menuItem.setActionCommand("settings");
        menuItem.setMnemonic(KeyEvent.VK_A);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        menu.addSeparator();
        
        menuItem = new JMenuItem("Lopeta");
        menuItem.setActionCommand("quit");
        menuItem.setMnemonic(KeyEvent.VK_L);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        menuBar.add(menu);
        
        menu = new JMenu("Ohje");
        menu.setMnemonic(KeyEvent.VK_O);
        
        menuItem = new JMenuItem("Säännöt");
        menuItem.setActionCommand("rules");
        menuItem.setMnemonic(KeyEvent.VK_S);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        menuBar.add(menu);
        
        return menuBar;
    }
    
    /**
     * Stores the panel and board in fields so createGameArea can later swap the board;
     * createAndShowGUI calls this once, before the frame is packed.
     */
    private Container createContentPane() {
        contentPane = new JPanel(new BorderLayout());
        contentPane.setOpaque(true);
        gameArea = new GameArea(gameAreaWidth, gameAreaHeight, minecount, difficulty);
        contentPane.add(gameArea, BorderLayout.CENTER);
        return contentPane;
    }
    
    /**
     * Requires contentPane to already be the frame's content pane, since its top-level ancestor is
     * cast to JFrame. The old board is removed before the new one is added. pack then resizes the
     * frame to the new board's preferred size, for example after switching from easy to medium,
     * even though the user cannot resize the frame.
     */
    private void createGameArea() {
        JFrame frame = (JFrame)contentPane.getTopLevelAncestor();
        contentPane.remove(gameArea);
        gameArea = new GameArea(gameAreaWidth, gameAreaHeight, minecount, difficulty);
        contentPane.add(gameArea, BorderLayout.CENTER);
        frame.pack();
        frame.repaint();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only menu items register this listener, so the cast holds; the dialogs handle their own
        // buttons.
        JMenuItem source = (JMenuItem)e.getSource();
        String command = source.getActionCommand();

        // Quit ends the JVM at once, without writing anything.
        if (command.equals("quit"))
            System.exit(0);
        if (command.equals("new")) {
            createGameArea();
        }
        if (command.equals("highscore")) {
            // Each request builds a new dialog, so no dialog state carries over between openings.
            HighScoreWindow scores = new HighScoreWindow();
            scores.createHighScoreWindow();
        }
        if (command.equals("settings")) {
            SettingsWindow settings = new SettingsWindow();
            settings.createSettingsWindow();
        }
        if (command.equals("rules")) {
            HelpWindow help = new HelpWindow();
            help.createHelpWindow();
        }
    }

    /**
     * The menu bar and content pane are set before pack, so the first frame size fits the default
     * 9 x 9 board; passing null centres the frame on the screen.
     */
    private static void createAndShowGUI() {

        HaravaGUI frame = new HaravaGUI();
        frame.setTitle("JCyvevik");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setJMenuBar(frame.createMenuBar());
        frame.setContentPane(frame.createContentPane());
        frame.pack();
        frame.setResizable(false);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    //creates the gui on the event dispatch thread
    public static void main(String args[]) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }
}
