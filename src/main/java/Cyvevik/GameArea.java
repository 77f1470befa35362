package Cyvevik;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Huolehtii pelinäkymän muodostamisesta ja pelin säännöistä.
 */
public class GameArea extends JPanel implements MouseListener {

	//Vaikeustasojen vakiot
	public static final int EASY   = 1;
	public static final int MEDIUM = 2;
	public static final int HARD   = 3;
	
	//Vakiot ruudukon koolle
	public static final int MINXTILES = 2;
	public static final int MAXXTILES = 50;
	public static final int MINYTILES = 2;
	public static final int MAXYTILES = 50;

	//Maksimimiinatiheys
	public static final int MAXDENSITY = 50;

	private int difficulty;
	private int xtiles;				//Miinakentän koko (nimensä mukaisesti)
	private int ytiles;
	private int minecount;
	private int minesRemaining;		//Miinavihjeitä varten
	private int tilesRemaining;		//Voittamisen varmistamiseksi
	private boolean firstMove = true;	//Ensimmäisen siirron ehtojen täyttymisen varmistamiseksi

	private Tile[][] mineField;		//Itse pelilauta
	
	private JLabel time;			//Tiedottaa pelaajalle kulunut peliaika
	private JLabel mines;			//Tiedottaa pelaajalle jäljellä olevien miinojen määrän

	//Hoitaa aikalukemaa.
	private Timer timer = new Timer(1000, new TimeListener());
	class TimeListener implements ActionListener{
		//irrottaa aikalaskurista luvun, kasvattaa sitä ja laittaa uudestaan siihen.
		public void actionPerformed(ActionEvent e){
			// The label text is the only store of elapsed seconds. setWon parses the same text.
			int newTime = Integer.parseInt(time.getText())+1;
			time.setText(Integer.toString(newTime));
		}
	}
	
	//Asettaa ruudukon leveyden ohjauspaneelilta tulevan arvon mukaiseksi,
	//rajattuna välille MINXTILES..MAXXTILES.
	private void setXTiles(int x){
		// The width is clamped to MINXTILES..MAXXTILES, so the board is always between 2 and 50
		// tiles wide.
		if(x > MAXXTILES) xtiles = MAXXTILES;
		else if(x < MINXTILES) xtiles = MINXTILES;
		else xtiles = x;
	}

	private void setYTiles(int y){
		if(y > MAXYTILES) ytiles = MAXYTILES;
		else if(y < MINYTILES) ytiles = MINYTILES;
		else ytiles = y;
	}
	
	//Asettaa miinojen määrän ohjauspaneelilta tulevan arvon mukaiseksi.
	//Määrä rajataan välille 1 .. ruudukon koko * MAXDENSITY/100.
	private void setMinecount(int count){
		// Integer division rounds down, so a 3x3 board allows at most 450/100 = 4 mines and a 2x2
		// board at most 2. At most half the tiles can be mines, so layMines always finds free
		// tiles besides the first one.
		int maxmines = MAXDENSITY*xtiles*ytiles/100;
		if(count > maxmines) minecount = maxmines;
		else if(count < 1) minecount = 1;
		else minecount = count;
	}

	public int getXTiles(){
		return xtiles;
	}
	
	public int getYTiles(){
		return ytiles;
	}

	public int getMinecount(){
		return minecount;
	}

	public int getMinesRemaining(){
		return minesRemaining;
	}

	public int getTilesRemaining(){
		return tilesRemaining;
	}
	
	/**
	 * Konstruktori ohjauspaneelista tulevien arvojen kanssa.
	 * @param width Ruudukon x-akselin mukainen koko
	 * @param height Ruudukon y-akselin mukainen koko
	 * @param count Miinojen määrä
	 * @param diff Vaikeustaso
	 */
	public GameArea(int width, int height, int count, int diff){
		super(new BorderLayout());

		setXTiles(width);
		setYTiles(height);
		setMinecount(count);
		difficulty = diff;
		// This counts flags, not known mines. It rises and falls with every flag placed or
		// removed.
		minesRemaining = getMinecount();
		tilesRemaining = getXTiles()*getYTiles();
		
		mineField = new Tile[xtiles][ytiles];
		
		//Pelilauta
		JPanel panel = new JPanel(new FlowLayout());
		add(panel, BorderLayout.CENTER);
		
		// The grid has ytiles rows and xtiles columns and is filled row by row, so mineField[i][j]
		// sits at column i, row j.
		JPanel area = new JPanel(new GridLayout(ytiles, xtiles));	
		//Muodostetaan tyhjä kenttä
		for(int j=0; j < ytiles; j++){
			for(int i=0; i < xtiles; i++){
				mineField[i][j] = new Tile(i, j);
				mineField[i][j].addMouseListener(this);				
				area.add(mineField[i][j]);
			}
		}
		panel.add(area);
		
		//Tiedotusalue
		JPanel status = createInfoPane();
		add(status, BorderLayout.SOUTH);
	}
	
	/**
	 * Luo tiedotuspaneelin, joka näyttää kuluneen ajan ja pelaajan mielestä jäljellä olevien miinojen määrän.
	 * @return Paneeli, johon tiedot täytetty.
	 */
	private JPanel createInfoPane(){
		JPanel panel = new JPanel(new FlowLayout());
		panel.setOpaque(true);
		panel.setBorder(BorderFactory.createEmptyBorder());
		
		time = new JLabel("0");
		time.setHorizontalAlignment(SwingConstants.CENTER);
		time.setPreferredSize(new Dimension(70,50));
		time.setBorder(BorderFactory.createTitledBorder(new BevelBorder(BevelBorder.RAISED),
														"Aika",
														TitledBorder.CENTER,
														TitledBorder.TOP));
		panel.add(time);
		
		JPanel padding = new JPanel();
		padding.setPreferredSize(new Dimension(40,50));
		panel.add(padding);
		
		mines = new JLabel("0");
		mines.setHorizontalAlignment(SwingConstants.CENTER);
		mines.setPreferredSize(new Dimension(70,50));
		mines.setBorder(BorderFactory.createTitledBorder(new BevelBorder(BevelBorder.RAISED),
														 "Miinat",
														 TitledBorder.CENTER,
														 TitledBorder.TOP));
		mines.setText(Integer.toString(getMinesRemaining()));
		panel.add(mines);
		
		return panel;
	}
	
	@Override
	public void mousePressed(MouseEvent e){
	}

	@Override
	public void mouseClicked(MouseEvent e){
	}

	@Override
	public void mouseEntered(MouseEvent e){
	}

	@Override
	public void mouseExited(MouseEvent e){
	}

	/**
	 * Käsittelee hiiren painallukset: vasen paljastaa ruudun, keskimmäinen
	 * paljastaa viereiset ruudut ja oikea asettaa tai poistaa lipun.
	 * @param e hiiren suorittama painallus.
	 */
	@Override
	public void mouseReleased(MouseEvent e){
		Tile tile = (Tile) e.getSource();
		
		if( e.getButton() == MouseEvent.BUTTON1 ){
			// Mines are laid only once the first clicked tile is known, so that tile can never be
			// mined. This must run before the isMined check below.
			if( firstMove ){
				layMines(tile);
				timer.start();
			}
			if(tile.isEnabled() && !tile.isFlagged() ){
				if( tile.isMined() ) setLost();
				else{
					tile.reveal();
					tilesRemaining--;
					if(tile.getAdjacentMines() == 0) revealAdjacentTiles(tile);
					checkWin();
				}
			}
		}

		// Chording waits until after the first move, because adjacent mine counts are set only in
		// layMines. If a flag is on the wrong tile, revealing the neighbours can reach a mine and
		// end the game.
		if( e.getButton() == MouseEvent.BUTTON2 && !firstMove ){
			if( ! tile.isFlagged() ){
				if( countAdjacentFlags(tile) == tile.getAdjacentMines() )	revealAdjacentTiles(tile);
				checkWin();
			}
		}

		// Flags cannot be placed before the first move or on disabled tiles.
		if( e.getButton() == MouseEvent.BUTTON3 && !firstMove && tile.isEnabled()){
			if( tile.isFlagged() ){
				tile.setFlagged(false);
				minesRemaining++;
				mines.setText(Integer.toString(getMinesRemaining()));
			}
			else{
				tile.setFlagged(true);
				minesRemaining--;
				mines.setText(Integer.toString(getMinesRemaining()));
				checkWin();
			}
		}
	}

	/**
	 * Laskee viereisten ruutujen miinojen määrän.
	 * @param tile Ruutu, jonka viereisiä tutkitaan.
	 * @return Luku miinojen määrästä.
	 */
	private int countAdjacentMines(Tile tile){
		int nearmines = 0;
		int tileX = tile.getx();
		int tileY = tile.gety();
		int i, j;

		for(i=tileX-1; i <= tileX+1; i++)
			for(j=tileY-1; j <= tileY+1; j++)
				if(i>=0 && i<getXTiles() && j>=0 && j<getYTiles())
					if( mineField[i][j].isMined() ) nearmines++;
		return nearmines;
	}

	/**
	 * Laskee viereisten ruutujen lippujen määrän.
	 * @param tile Ruutu, jonka viereisistä ruuduista liput lasketaan.
	 * @return Lukumäärä lippuja.
	 */
	private int countAdjacentFlags(Tile tile){
		int nearflags = 0;
		int tileX = tile.getx();
		int tileY = tile.gety();
		int i, j;

		for(i=tileX-1; i <= tileX+1; i++)
			for(j=tileY-1; j <= tileY+1; j++)
				if(i>=0 && i<getXTiles() && j>=0 && j<getYTiles())
					if( mineField[i][j].isFlagged() ) nearflags++;
		return nearflags;
	}
	
	/**
	 * Paljastaa kaikki ruudut, kun peli on pelattu loppuun joko menetyksellä tai voitolla.
	 */
	private void revealAll(){
		int i, j;
		
		for( i=0; i < getXTiles(); i++)
			for( j=0; j < getYTiles(); j++){
				if( mineField[i][j].isEnabled() )
					mineField[i][j].revealFull();
			}
	}

	/**
	 * Paljastaa rekursiivisesti ruudun viereiset ruudut.
	 * @param tile Keskimmäinen ruutu.
	 */
	private void revealAdjacentTiles(Tile tile){
		// The recursion stops because revealed and flagged tiles are skipped. The depth can grow
		// with the size of the opened empty region, up to the number of tiles.
		int tileX = tile.getx();
		int tileY = tile.gety();
		int i, j;

		for(i=tileX-1; i <= tileX+1; i++)
			for(j=tileY-1; j <= tileY+1; j++){
				if(i>=0 && i<getXTiles() && j>=0 && j<getYTiles() &&
				   ! mineField[i][j].isRevealed() && ! mineField[i][j].isFlagged() ){
					if( mineField[i][j].isMined() ){
						setLost();
					}else{
						mineField[i][j].reveal();
						tilesRemaining--;
						//Jos viereisissä ei ole miinoja, jatka ketjua.
						if(mineField[i][j].getAdjacentMines() == 0)
							revealAdjacentTiles(mineField[i][j]);
					}
				}
			}
	}

	//Tekaisee kentän miinoista
	
	/**
	 * Sijoittaa miinat satunnaisesti kenttään.
	 * @param tile Ensimmäisen siirron ruutu, johon ei laiteta miinaa.
	 */
	private void layMines(Tile tile){
		int i, j;
		int minesLaid = 0;
		// The loop always ends, because setMinecount keeps the mine count at most half the tiles
		// and only one tile is excluded.
		while(minesLaid < getMinecount()){
			i = (int) (getXTiles()*Math.random());
			j = (int) (getYTiles()*Math.random());
			//Ensimmäisen siirron ruudulle ei laiteta miinaa
			if(!(tile.getx() == i && tile.gety() == j)	
				//Miinoja ei laiteta päällekkäin
				&& !mineField[i][j].isMined() ){		
				mineField[i][j].setMined(true);
				minesLaid++;
			}
		}
		// Counts are computed only after every mine is placed. The 3x3 scan also includes the tile
		// itself, so a mined tile's count includes its own mine.
		for(i=0; i < getXTiles(); i++)
			for(j=0; j < getYTiles(); j++)
				//Laskee samalla miinavihjeiden arvot.
				mineField[i][j].setAdjacentMines(countAdjacentMines(mineField[i][j]));
		firstMove = false;
	}

	/**
	 * Tarkistaa, onko pelaaja voittanut.
	 */
	private void checkWin(){
		//Häviäminen käsitellään muualla.
		if(getMinesRemaining() == 0 && getTilesRemaining() == getMinecount()) setWon();
	}
	
	/**
	 * Päättää pelin häviöön.
	 */
	private void setLost(){
		timer.stop();
		System.out.println("H\u00e4visit!");
		revealAll();
	}
	
	/**
	 * Päättää pelin voittoon ja tallentaa tarvittaessa parhaan tuloksen.
	 */
	private void setWon(){
		timer.stop();
		System.out.println("Voitit!");
		revealAll();
        
        //Vakiovaikeustasoilla tallennetaan aika ja nimi.
        if( difficulty == EASY || difficulty == MEDIUM || difficulty == HARD){
        	HighScoreIO reader = new HighScoreIO();
        	reader.readValues();
        	// bestTime stays -1 when the stored value cannot be parsed. A time is saved when no
        	// valid time is stored or the stored time is beaten.
        	int bestTime = -1;
        	int timeUsed = Integer.parseInt(time.getText());
        	
        	try{
        		bestTime = Integer.parseInt(reader.getTime(difficulty));
        	}
        	//Tallennettu aika puuttuu tai ei ole luku.
        	catch(NumberFormatException exc){}
        	
        	if(bestTime < 0 || timeUsed < bestTime){
        		reader.setTime(difficulty,Integer.toString(timeUsed));
            	reader.writeValues();
            	HighScoreInputWindow scoreinput = new HighScoreInputWindow();
            	scoreinput.createHighScoreInputWindow();
        	}
        	
        }
	}  
	
	/**
	 * Dialogi, jolla pelaaja antaa nimensä parhaalle tulokselle.
	 */
	class HighScoreInputWindow extends JDialog implements ActionListener{
		
		private HighScoreIO writer = new HighScoreIO();
		private JTextField name;
		

		private Container createContentPane(){
			JPanel contentPane = new JPanel(new BorderLayout());
			contentPane.setOpaque(true);
			contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			JPanel center = new JPanel(new GridLayout(3, 1));
			contentPane.add(center, BorderLayout.CENTER);
			JLabel message = new JLabel("Saavutit parhaan tuloksen!");
			center.add(message);
			message = new JLabel("Anna nimesi:");
			center.add(message);
			
			JPanel namepanel = new JPanel();
			namepanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			center.add(namepanel);
			name = new JTextField(15);
			name.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			namepanel.add(name);
			
			JPanel bottom = new JPanel(new FlowLayout());
			contentPane.add(bottom, BorderLayout.SOUTH);
			JButton ok = new JButton("OK");
			ok.setActionCommand("close");
			ok.addActionListener(this);
			ok.setFocusPainted(false);
			bottom.add(ok);
			
			return contentPane;
		}
		
		/**
		 * Lukee nimen nimitekstikentästä ja laittaa sen parhaan tuloksen nimeksi
		 * samalla kun häivyttää tekstikenttäikkunan.
		 */
		public void actionPerformed(ActionEvent e){
			JButton source = (JButton) e.getSource();
			String command = source.getActionCommand();
			
			if(command.equals("close")){
				String newName = "";
				try{newName = name.getText();}
				catch(NullPointerException npe){}
				// An empty name is replaced with a default.
				if(newName.length() == 0) newName = "Nimet\u00f6n";
				// The values are read again so that the time already written by setWon is kept
				// when the name is stored.
				writer.readValues();
				writer.setName(difficulty, newName);
				writer.writeValues();
				
				// Hiding the dialog ends the modal block in createHighScoreInputWindow.
				Container window = source.getTopLevelAncestor();
				window.setVisible(false);
			}
		}
		
		/**
		 * Luo ja näyttää uuden parhaan tuloksen dialogin.
		 */
		public void createHighScoreInputWindow(){
			JDialog newhigh = new JDialog(this, "Uusi paras tulos", true);
			// The dialog is modal and ignores the window close button. The OK button is the only
			// way out, so a name is always written.
			newhigh.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			
			newhigh.setContentPane(createContentPane());
			newhigh.pack();
			newhigh.setLocationRelativeTo(this); //keskittää tämän dialogin suhteen
			newhigh.setResizable(false);
			newhigh.setVisible(true);
			dispose();
			
		}
		
	}

}
