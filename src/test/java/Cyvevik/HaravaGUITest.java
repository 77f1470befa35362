/*
 * Drives the program end to end through HaravaGUI.main and then checks the scores-file and
 * board-size rules directly. start() opens the window and finds its Tile components by walking the
 * component tree. The tests then act by sending synthetic mouse-release events on the event thread
 * or by pressing menu items and dialog buttons. Results are read back from tile state and icon
 * descriptions, from the titled counter labels, from text printed to System.out (captured into out
 * by setUp), and from harava.ini. readTiles rebuilds the tiles and board fields after any step
 * that may replace the board.
 */
package Cyvevik;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job of the program, run through HaravaGUI.main as a user reaches it, and the rules the jobs
 * rest on. harava.ini in the working directory is saved before each test and put back after it.
 */
public class HaravaGUITest {

    /**
     * A relative path, so it resolves against the working directory; the assertions on it show the
     * program reads and writes the same file there.
     */
    private static final Path INI = Path.of("harava.ini");
    /**
     * Holds a harava.ini that existed before the test, so the test can run without it and restore
     * it afterwards.
     */
    private static final Path SAVED = Path.of("target", "harava.ini.saved");

    /**
     * Collects everything the program prints during one test. It is never cleared, so a contains()
     * check also sees text from earlier games in the same test.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private JFrame frame;
    /**
     * Indexed [x][y], where the first dimension is the column count, so tiles.length is the board
     * width.
     */
    private Tile[][] tiles;
    /**
     * Every tile in the depth-first order in which find visits the content pane.
     */
    private List<Tile> board;

    @Before
    public void setUp() throws Exception {
        Files.createDirectories(SAVED.getParent());
        // A copy left over from an aborted run is removed first, because Files.move without
        // REPLACE_EXISTING throws if the target already exists.
        Files.deleteIfExists(SAVED);
        if (Files.exists(INI))
            Files.move(INI, SAVED);
        stdout = System.out;
        // Autoflush makes printed messages reach out at once, so they can be checked right after a
        // click.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() throws Exception {
        // Standard output is restored first, so that later output is not swallowed even if
        // disposing the windows fails.
        System.setOut(stdout);
        // Disposed frames stop being visible, so the next test's start() only picks up the frame
        // it opened itself.
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
        // The file this test wrote is deleted before the saved copy is moved back, since that move
        // would otherwise fail on an existing target.
        Files.deleteIfExists(INI);
        if (Files.exists(SAVED))
            Files.move(SAVED, INI);
    }

    // --- helpers ---

    private interface Step { void run() throws Exception; }

    /**
     * Runs the step on the event thread and waits for it. Checked exceptions are wrapped so the
     * step fits a Runnable, and invokeAndWait rethrows the wrapped exception, so failures still
     * reach the test.
     */
    private static void edt(Step step) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try { step.run(); } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    private void start() throws Exception {
        HaravaGUI.main(new String[0]);
        // The empty step waits until the events queued before it, including any that main posted,
        // have run, so the frame exists before the frames are scanned.
        edt(() -> {});
        // If several visible frames have this title, the last one found is used.
        for (Frame f : Frame.getFrames())
            if (f.isVisible() && f.getTitle().equals("JCyvevik")) frame = (JFrame) f;
        assertNotNull("window JCyvevik", frame);
        readTiles();
    }

    /**
     * Walks the tree depth first, visiting a component before its children. A matching container
     * is both added and searched. The tests rely on this order for the spinners and the score
     * labels.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    private void readTiles() {
        board = find(frame.getContentPane(), Tile.class);
        int w = 0, h = 0;
        // The size comes from the largest coordinates plus one; on the easy board the largest x is
        // 8, which gives a width of 9.
        for (Tile t : board) { w = Math.max(w, t.getx() + 1); h = Math.max(h, t.gety() + 1); }
        tiles = new Tile[w][h];
        for (Tile t : board) tiles[t.getx()][t.gety()] = t;
        // Fails if the grid has holes or duplicated coordinates, since the tile count would then
        // differ from w * h.
        assertEquals(w * h, board.size());
    }

    private void newGame() throws Exception {
        menu("Uusi");
        // menu() only queues the click, so this waits for it, and for whatever it queued, before
        // the board is read again.
        edt(() -> {});
        readTiles();
    }

    /**
     * Returns the text of the label whose TitledBorder carries the given title; this is how the
     * Aika and Miinat counters are read.
     */
    private String label(String title) {
        for (JLabel l : find(frame.getContentPane(), JLabel.class))
            if (l.getBorder() instanceof TitledBorder && ((TitledBorder) l.getBorder()).getTitle().equals(title))
                return l.getText();
        throw new AssertionError("no label " + title);
    }

    private static MouseEvent release(Tile tile, int button) {
        // Only a release is sent, with no press before it, at point (5,5) with a click count of 1.
        // The tests use BUTTON1 to reveal, BUTTON2 to chord and BUTTON3 to flag.
        return new MouseEvent(tile, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, button);
    }

    private void click(Tile tile, int button) throws Exception {
        // Synchronous, so the state can be checked right after the call. A click that opens a
        // modal dialog would block here, which is why the winning clicks are queued with
        // invokeLater instead.
        edt(() -> tile.dispatchEvent(release(tile, button)));
    }

    private static String icon(Tile tile) {
        // Returns null for a tile without an icon; otherwise it returns the ImageIcon description,
        // which the assertions compare with paths such as images/flag.gif.
        return tile.getIcon() == null ? null : ((ImageIcon) tile.getIcon()).getDescription();
    }

    /** Presses a menu item later on the event thread, since it may open a modal dialog. */
    private void menu(String text) throws Exception {
        // Searches the items of every menu in the bar; the text must match exactly.
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
            for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) {
                    SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
                    return;
                }
        throw new AssertionError("no menu item " + text);
    }

    private static JDialog dialog(String title) throws Exception {
        // Polls up to 100 times at 50 ms intervals, about five seconds in total, because the
        // dialog opens asynchronously after menu() queues the click.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals(title))
                    return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    private static void press(Container root, String text) throws Exception {
        // Clicks the first button with this exact text, found by the same tree walk; radio choices
        // such as Medium and Helppo are pressed the same way.
        for (AbstractButton b : find(root, AbstractButton.class))
            if (text.equals(b.getText())) {
                edt(b::doClick);
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /** Peli > Asetukset, Mukautettu with the given Leveys, Korkeus and Miinat, then OK. */
    private void customBoard(int width, int height, int mines) throws Exception {
        menu("Asetukset");
        JDialog settings = dialog("Asetukset");
        List<JSpinner> spinners = find(settings.getContentPane(), JSpinner.class);
        edt(() -> {
            // In tree order the spinners are width, height and mine count.
            spinners.get(0).setValue(width);
            spinners.get(1).setValue(height);
            spinners.get(2).setValue(mines);
        });
        press(settings.getContentPane(), "OK");
        readTiles();
    }

    private long mines() {
        // Counts the mined tiles. This is zero until the first reveal, as newGameGivesFreshBoard
        // shows.
        return board.stream().filter(Tile::isMined).count();
    }

    // --- jobs ---

    @Test
    public void startShowsEasyBoard() throws Exception {
        start();
        assertEquals("Peli", frame.getJMenuBar().getMenu(0).getText());
        assertEquals("Ohje", frame.getJMenuBar().getMenu(1).getText());
        // The default board is 9 by 9 with 10 mines, and the timer starts at 0.
        assertEquals(9, tiles.length);
        assertEquals(9, tiles[0].length);
        assertEquals("0", label("Aika"));
        assertEquals("10", label("Miinat"));
    }

    @Test
    public void revealLaysMinesAwayFromFirstClickAndOpensEmptyArea() throws Exception {
        start();
        click(tiles[4][4], MouseEvent.BUTTON1);
        assertEquals(10, mines());
        Tile empty = null;
        // The last tile with no adjacent mines; it can only be chosen after the first click has
        // laid the mines.
        for (Tile t : board) if (t.getAdjacentMines() == 0) empty = t;
        click(empty, MouseEvent.BUTTON1);
        // Every neighbour inside the 9 by 9 bounds must open along with the empty tile.
        for (int x = empty.getx() - 1; x <= empty.getx() + 1; x++)
            for (int y = empty.gety() - 1; y <= empty.gety() + 1; y++)
                if (x >= 0 && x < 9 && y >= 0 && y < 9)
                    assertTrue("neighbour opened", tiles[x][y].isRevealed());
        // Waits longer than a second so the running timer has ticked at least once.
        Thread.sleep(1500);
        assertNotEquals("0", label("Aika"));

        // On 2x2 with 2 mines the first tile is the only one sure to stay free; a few games
        // make a chance hit all but certain if it were not.
        customBoard(2, 2, 2);
        for (int game = 0; game < 5; game++) {
            click(tiles[0][0], MouseEvent.BUTTON1);
            assertFalse(tiles[0][0].isMined());
            // The other three tiles hold both mines and all of them touch (0,0), so it shows 2.
            assertEquals("images/2.gif", icon(tiles[0][0]));
            assertEquals(2, mines());
            newGame();
        }
    }

    @Test
    public void flagOnlyAfterFirstMoveAndOnClosedTile() throws Exception {
        start();
        // A right click before any reveal is ignored, and the counter stays at 10.
        click(tiles[8][8], MouseEvent.BUTTON3);
        assertFalse(tiles[8][8].isFlagged());
        assertEquals("10", label("Miinat"));

        click(tiles[0][0], MouseEvent.BUTTON1);
        // Flagging an already revealed tile is ignored.
        click(tiles[0][0], MouseEvent.BUTTON3);
        assertFalse(tiles[0][0].isFlagged());
        Tile closed = null;
        for (Tile t : board) if (!t.isRevealed()) closed = t;
        click(closed, MouseEvent.BUTTON3);
        assertTrue(closed.isFlagged());
        assertEquals("images/flag.gif", icon(closed));
        // Each flag lowers the Miinat counter by one (10 becomes 9), and removing the flag raises
        // it back.
        assertEquals("9", label("Miinat"));
        click(closed, MouseEvent.BUTTON3);
        assertFalse(closed.isFlagged());
        assertEquals("10", label("Miinat"));
    }

    @Test
    public void chordOpensNeighboursWhenFlagsMatchCount() throws Exception {
        start();
        // On 3x3 with 4 mines, every mine is next to the centre, so the centre shows 4.
        customBoard(3, 3, 4);
        Tile centre = tiles[1][1];
        click(centre, MouseEvent.BUTTON1);
        assertEquals(4, centre.getAdjacentMines());
        // With no flags around the centre, a middle click opens nothing, so only the centre
        // remains revealed.
        click(centre, MouseEvent.BUTTON2);
        assertEquals(1, board.stream().filter(Tile::isRevealed).count());

        // Four flags now match the centre's count of 4.
        for (Tile t : board) if (t.isMined()) click(t, MouseEvent.BUTTON3);
        click(centre, MouseEvent.BUTTON2);
        // The chord opens the other four free tiles, which are all of them, so the game is won.
        for (Tile t : board) assertTrue(t.isMined() || t.isRevealed());
        assertTrue(out.toString().contains("Voitit!"));
    }

    @Test
    public void loseOnMineShowsMinesAndWrongFlags() throws Exception {
        start();
        customBoard(2, 2, 2);
        click(tiles[0][0], MouseEvent.BUTTON1);
        // After the first click on 2x2 with 2 mines, one closed tile is free and two are mined.
        Tile safe = null, mine = null;
        for (Tile t : board) {
            if (!t.isRevealed() && !t.isMined()) safe = t;
            if (t.isMined()) mine = t;
        }
        // A wrong flag, placed so the loss view must mark it with the miss icon.
        click(safe, MouseEvent.BUTTON3);
        click(mine, MouseEvent.BUTTON1);
        assertTrue(out.toString().contains("H\u00e4visit!"));
        for (Tile t : board) assertFalse(t.isEnabled());
        assertEquals("images/mine.gif", icon(mine));
        assertEquals("images/miss.gif", icon(safe));
        // The timer must stop on a loss, so the label stays the same 1.2 s later.
        String time = label("Aika");
        Thread.sleep(1200);
        assertEquals(time, label("Aika"));
    }

    @Test
    public void winOnEasyAsksNameAndStoresTime() throws Exception {
        start();
        // No stored time (the default is beaten), then a stored time that is not a number.
        for (List<String> stored : List.of(List.<String>of(), List.of("EasyTime=ei luku"))) {
            // An empty list writes an empty file; both cases must count as no valid easy time.
            Files.write(INI, stored);
            newGame();
            click(tiles[4][4], MouseEvent.BUTTON1);
            // All clicks run in one queued step, because the final reveal opens the modal name
            // dialog, which would block invokeAndWait. Mines are flagged and every other tile is
            // revealed, in board order.
            SwingUtilities.invokeLater(() -> {
                for (Tile t : board)
                    t.dispatchEvent(release(t, t.isMined() ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
            });
            JDialog name = dialog("Uusi paras tulos");
            assertTrue(out.toString().contains("Voitit!"));
            for (Tile t : board) assertFalse(t.isEnabled());
            // An empty name must be stored as Nimetön.
            edt(() -> find(name.getContentPane(), JTextField.class).get(0).setText(""));
            press(name.getContentPane(), "OK");
            List<String> lines = Files.readAllLines(INI);
            assertTrue(lines.contains("EasyName=Nimet\u00f6n"));
            assertTrue(lines.contains("EasyTime=" + label("Aika")));
        }
    }

    @Test
    public void winOnCustomNeedsEveryMineFlaggedAndWritesNothing() throws Exception {
        start();
        customBoard(2, 2, 2);
        click(tiles[0][0], MouseEvent.BUTTON1);
        // Revealing every free tile on a custom board does not win yet.
        for (Tile t : board) if (!t.isMined()) click(t, MouseEvent.BUTTON1);
        assertFalse(out.toString().contains("Voitit!"));
        for (Tile t : board) if (t.isMined()) click(t, MouseEvent.BUTTON3);
        assertTrue(out.toString().contains("Voitit!"));
        // A custom win creates no harava.ini.
        assertFalse(Files.exists(INI));
    }

    @Test
    public void newGameGivesFreshBoard() throws Exception {
        start();
        click(tiles[4][4], MouseEvent.BUTTON1);
        newGame();
        // No mines are laid until the first click of the new game.
        for (Tile t : board) assertTrue(t.isEnabled() && !t.isRevealed() && !t.isMined());
        assertEquals("0", label("Aika"));
        assertEquals("10", label("Miinat"));
    }

    @Test
    public void bestResultsShowFileAndUnwonLevels() throws Exception {
        // Only the easy level has a stored result.
        Files.write(INI, List.of("EasyName=Testi", "EasyTime=42"));
        start();
        menu("Parhaat tulokset");
        JDialog scores = dialog("Parhaat tulokset");
        List<JLabel> labels = find(scores.getContentPane(), JLabel.class);
        assertEquals("Testi", labels.get(0).getText());
        assertEquals("42", labels.get(1).getText());
        // Labels come in name/time pairs per level, easy first; i = 2 and 4 cover the two unwon
        // levels, whose name label is red and whose time label is empty.
        for (int i = 2; i < 6; i += 2) {
            assertEquals("Ei l\u00e4p\u00e4isty", labels.get(i).getText());
            assertEquals(Color.RED, labels.get(i).getForeground());
            assertEquals("", labels.get(i + 1).getText());
        }
        press(scores.getContentPane(), "OK");
        assertFalse(scores.isShowing());
    }

    @Test
    public void settingsPresetCustomAndCancel() throws Exception {
        start();
        int easyWidth = frame.getWidth();
        menu("Asetukset");
        JDialog settings = dialog("Asetukset");
        press(settings.getContentPane(), "Medium");
        // Choosing a preset disables all three spinners.
        for (JSpinner s : find(settings.getContentPane(), JSpinner.class)) assertFalse(s.isEnabled());
        press(settings.getContentPane(), "OK");
        readTiles();
        assertEquals(16, tiles.length);
        assertEquals(16, tiles[0].length);
        assertEquals("40", label("Miinat"));
        assertTrue(frame.getWidth() > easyWidth);

        // 1000 mines on 48 tiles is capped to 24, half the tiles, just as boardLimits caps 100
        // tiles at 50.
        customBoard(12, 4, 1000);
        assertEquals(12, tiles.length);
        assertEquals(4, tiles[0].length);
        // Leveys is the columns: row 0 runs from left to right, column 0 from top to bottom.
        assertEquals(tiles[0][0].getY(), tiles[11][0].getY());
        assertTrue(tiles[11][0].getX() > tiles[0][0].getX());
        assertEquals(tiles[0][0].getX(), tiles[0][3].getX());
        assertTrue(tiles[0][3].getY() > tiles[0][0].getY());
        assertEquals("24", label("Miinat"));

        // Peruuta must keep the current board, so the very same Tile object is found again.
        Tile before = tiles[0][0];
        menu("Asetukset");
        settings = dialog("Asetukset");
        press(settings.getContentPane(), "Helppo");
        press(settings.getContentPane(), "Peruuta");
        readTiles();
        assertSame(before, tiles[0][0]);
    }

    @Test
    public void rulesShowReadmeOrMessage() throws Exception {
        start();
        menu("S\u00e4\u00e4nn\u00f6t");
        JDialog help = dialog("S\u00e4\u00e4nn\u00f6t");
        String text = find(help.getContentPane(), JTextArea.class).get(0).getText();
        // readme.txt in the working directory, read as UTF-8, must appear unchanged in the text
        // area.
        assertEquals(Files.readString(Path.of("readme.txt"), StandardCharsets.UTF_8), text);
        // Disposing the dialog stops it from showing, so the next dialog() lookup cannot return
        // it.
        edt(help::dispose);

        Path moved = Path.of("target", "readme.txt.moved");
        // The readme is moved aside so the missing-file message is shown; REPLACE_EXISTING covers
        // a copy left over from an aborted run.
        Files.move(Path.of("readme.txt"), moved, StandardCopyOption.REPLACE_EXISTING);
        try {
            menu("S\u00e4\u00e4nn\u00f6t");
            help = dialog("S\u00e4\u00e4nn\u00f6t");
            assertEquals("Helpfile not found.", find(help.getContentPane(), JTextArea.class).get(0).getText());
        } finally {
            // The readme is restored even when the assertion fails.
            Files.move(moved, Path.of("readme.txt"));
        }
    }

    // --- rules the jobs rest on ---

    @Test
    public void scoresFileReadRulesAndRoundTrip() throws Exception {
        HighScoreIO io = new HighScoreIO();
        // setUp has moved the file away, so only the defaults are read.
        io.readValues();
        assertEquals("Ei l\u00e4p\u00e4isty", io.getName(1));
        assertEquals("999999", io.getTime(3));

        // The cases are: keys and values trimmed, a value split at its first '=' so a=b survives,
        // an empty value keeping the default, and unknown keys and lines without '=' ignored.
        // Indexes 1 to 3 map to Easy, Medium and Hard.
        Files.write(INI, List.of(" EasyName = a=b ", "MediumName=", "Unknown=x", "no key", "HardTime=7"));
        io = new HighScoreIO();
        io.readValues();
        assertEquals("a=b", io.getName(1));
        assertEquals("Ei l\u00e4p\u00e4isty", io.getName(2));
        assertEquals("7", io.getTime(3));
        assertEquals("999999", io.getTime(1));

        for (int d = 1; d <= 3; d++) {
            io.setName(d, "Nimi " + d);
            io.setTime(d, "1" + d);
        }
        // The values are written, then read back by a fresh reader to check the round trip.
        io.writeValues();
        HighScoreIO back = new HighScoreIO();
        back.readValues();
        for (int d = 1; d <= 3; d++) {
            assertEquals("Nimi " + d, back.getName(d));
            assertEquals("1" + d, back.getTime(d));
        }
    }

    @Test
    public void boardLimits() {
        // A width of 1 is raised to 2 and a height of 60 is cut to 50. The 5000 mines are capped
        // at 50, half of the 2 * 50 tiles.
        GameArea area = new GameArea(1, 60, 5000, 0);
        assertEquals(2, area.getXTiles());
        assertEquals(50, area.getYTiles());
        assertEquals(50, area.getMinecount());
        // A mine count of zero is raised to 1.
        assertEquals(1, new GameArea(9, 9, 0, 0).getMinecount());
    }
}
