package Cyvevik;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Class represents a tile in the minesweeper game area.
 */
public class Tile extends JButton {
    
    //loading images
    private static final ImageIcon EMPTY = new ImageIcon("images/empty.gif");
    /**
     * Icons are loaded once and shared by all tiles. The paths are relative to the working
     * directory.
     */
    private static final ImageIcon MINE = new ImageIcon("images/mine.gif");
    private static final ImageIcon FLAG = new ImageIcon("images/flag.gif");
    private static final ImageIcon MISS = new ImageIcon("images/miss.gif");
    private static final ImageIcon C1 = new ImageIcon("images/1.gif");
    private static final ImageIcon C2 = new ImageIcon("images/2.gif");
    private static final ImageIcon C3 = new ImageIcon("images/3.gif");
    private static final ImageIcon C4 = new ImageIcon("images/4.gif");
    private static final ImageIcon C5 = new ImageIcon("images/5.gif");
    private static final ImageIcon C6 = new ImageIcon("images/6.gif");
    private static final ImageIcon C7 = new ImageIcon("images/7.gif");
    private static final ImageIcon C8 = new ImageIcon("images/8.gif");

    private final int x;
    private final int y;
    private int adjacentMines;
    private boolean isRevealed;
    private boolean hasMine;
    private boolean hasFlag;
    
    /**
     * Constructor creates a new Tile
     * @param x the x-coordinate of the Tile
     * @param y the y-coordinate of the Tile
     */
    public Tile(int x, int y) {
        super();
        // Tiles are not focusable, so clicks do not move keyboard focus onto them.
        setFocusable(false);
        setPreferredSize(new Dimension(20, 20));
        this.x = x;
        this.y = y;
        // The adjacent-mine count stays 0 until the caller sets it. It only affects the icon when
        // reveal() is called.
        adjacentMines = 0;
        isRevealed = false;
        hasMine = false;
        hasFlag = false;
    }
    
    /**
     * Returns the x-coordinate of the Tile.
     * @return the x-coordinate of the tile
     */
    public int getx() {
        return x;
    }
    
    /**
     * Returns the y-coordinate of the Tile.
     * @return the y-coordinate of the tile
     */
    public int gety() {
        return y;
    }
    
    /**
     * Returns the number of mines directly next to the tile.
     * @return the number of adjacent mines
     */
    public int getAdjacentMines() {
        return adjacentMines;
    }
    
    /**
     * Sets the number of mines directly next to the tile.
     * @param count the number of adjacent mines
     */
    public void setAdjacentMines(int count) {
        adjacentMines = count;
    }
    
    /**
     * Returns true if the tile has a mine, return false otherwise.
     * @return true if the tile has a mine, false otherwise
     */
    public boolean isMined() {
        return hasMine;
    }
    
    /**
     * If the tile shouldn't have a mine, this sets the hasMine value to false, 
     * otherwise it sets it to true.
     * @param b if the tile should be mined
     */
    public void setMined(boolean b) {
        hasMine = b;
    }
    
    /**
     * Returns true if the tile is flagged, returns false otherwise.
     * @return true if the tile is flagged, false otherwise
     */
    public boolean isFlagged() {
        return hasFlag;
    }
    
    /**
     * If the tile should be flagged, this sets the hasFlag value to true,
     * otherwise it sets it to false.
     * @param b if the tile should be flagged
     */
    public void setFlagged(boolean b) {
        // The flag state and the icon change together. Clearing the flag shows the empty icon.
        hasFlag = b;
        if (hasFlag)
            showFlag();
        else showNoIcon();
    }
    
    /**
     * Returns true if the tile is revealed, returns false otherwise.
     * @return true if the tile is revealed, false otherwise
     */
    public boolean isRevealed() {
        return isRevealed;
    }
    
    /**
     * Reveal the tile.
     */
    public void reveal() {
        // Revealing disables the button. Swing then paints the disabled icon, which is why every
        // show method sets both icons.
        isRevealed = true;
        showMinecount();
        // A disabled button sends no action events, so a revealed tile cannot be clicked again.
        setEnabled(false);
    }
    
    /**
     * Reveal the tile, showing its mine, its flag or a wrongly placed flag.
     */
    public void revealFull() {
        // A correct flag keeps its flag, a wrong flag shows a miss, and an unflagged mine shows
        // the mine. A tile with neither flag nor mine keeps the icon it already has.
        isRevealed = true;
        if (isFlagged() && !isMined())
            showMiss();
        else if (!isFlagged() && isMined())
            showMine();
        else if (isFlagged() && isMined())
            showFlag();
        setEnabled(false);
    }

    //Following methods set icons of the tile.
    private void showNoIcon() {
        setIcon(EMPTY);
        setDisabledIcon(EMPTY);
    }
    
    private void showMine() {
        setIcon(MINE);
        setDisabledIcon(MINE);
    }
    
    private void showFlag() {
        setIcon(FLAG);
        setDisabledIcon(FLAG);
    }
    
    private void showMiss() {
        setIcon(MISS);
        setDisabledIcon(MISS);
    }
    
    private void showMinecount() {
        // Counts 1 to 8 show their number. A count of 0, or any value outside 1 to 8, shows the
        // empty icon.
        switch (adjacentMines) {
            case 0:
                setIcon(EMPTY);
                setDisabledIcon(EMPTY);
                break;
            case 1:
                setIcon(C1);
                setDisabledIcon(C1);
                break;
            case 2:
                setIcon(C2);
                setDisabledIcon(C2);
                break;
            case 3:
                setIcon(C3);
                setDisabledIcon(C3);
                break;
            case 4:
                setIcon(C4);
                setDisabledIcon(C4);
                break;
            case 5:
                setIcon(C5);
                setDisabledIcon(C5);
                break;
            case 6:
                setIcon(C6);
                setDisabledIcon(C6);
                break;
            case 7:
                setIcon(C7);
                setDisabledIcon(C7);
                break;
            case 8:
                setIcon(C8);
                setDisabledIcon(C8);
                break;
            default:
                setIcon(EMPTY);
                setDisabledIcon(EMPTY);
                break;
        }
    }
}
