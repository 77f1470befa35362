/*
 * Keeps one best-result name and time string per difficulty and moves them to and from harava.ini
 * in the working directory as key=value lines. The constructor fills in placeholders, and
 * readValues overlays whatever valid keys the file holds. writeValues rewrites the file with all
 * six keys, so a later readValues restores them. The getters and setters pick a field by
 * GameArea's EASY, MEDIUM or HARD constant; times stay strings and are never compared here.
 */
package Cyvevik;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Scanner;

public class HighScoreIO {
    
    /**
     * Each name starts as the placeholder that the high score window checks for, and each time
     * starts as "999999".
     */
    private String easyName;
    private String mediumName;
    private String hardName;
    private String easyTime;
    private String mediumTime;
    private String hardTime;
    
    public HighScoreIO() {
        easyName = "Ei läpäisty";
        mediumName = "Ei läpäisty";
        hardName = "Ei läpäisty";
        easyTime = "999999";
        mediumTime = "999999";
        hardTime = "999999";
    }
    
    /**
     * Any other difficulty value yields an empty name; getTime yields "0" in the same case, and
     * both setters leave all fields unchanged.
     */
    public String getName(int diff) {
        switch (diff) {
            case GameArea.EASY:
                return easyName;
            case GameArea.MEDIUM:
                return mediumName;
            case GameArea.HARD:
                return hardName;
            default:
                return "";
        }
    }
    
    public String getTime(int diff) {
        switch (diff) {
            case GameArea.EASY:
                return easyTime;
            case GameArea.MEDIUM:
                return mediumTime;
            case GameArea.HARD:
                return hardTime;
            default:
                return "0";
        }
    }
    
    public void setName(int diff, String name) {
        switch (diff) {
            case GameArea.EASY:
                easyName = name;
                break;
            case GameArea.MEDIUM:
                mediumName = name;
                break;
            case GameArea.HARD:
                hardName = name;
                break;
        }
    }
    
    public void setTime(int diff, String time) {
        switch (diff) {
            case GameArea.EASY:
                easyTime = time;
                break;
            case GameArea.MEDIUM:
                mediumTime = time;
                break;
            case GameArea.HARD:
                hardTime = time;
                break;
        }
    }
    
    public void readValues() {
        
        try {
            Scanner source = new Scanner(new File("harava.ini"));
            
            while (source.hasNextLine()) {
                String line = source.nextLine();
                // Splitting at the first '=' keeps any later '=' signs in the value; for example,
                // "EasyTime = 42" gives key "EasyTime" and value "42" after trimming.
                int limiter = line.indexOf('=');
                
                if (limiter != -1) {
                    String key = line.substring(0, limiter).trim();
                    String value = line.substring(limiter+1).trim();
                    
                    // A line without '=', with an empty key or value, or with an unknown key
                    // changes nothing, and a key repeated later in the file overrides its earlier
                    // value.
                    if (value.length() != 0 && key.length() != 0) {
                        if (key.equals("EasyName"))
                            easyName = value;
                        else if (key.equals("MediumName"))
                            mediumName = value;
                        else if (key.equals("HardName"))
                            hardName = value;
                        else if (key.equals("EasyTime"))
                            easyTime = value;
                        else if (key.equals("MediumTime"))
                            mediumTime = value;
                        else if (key.equals("HardTime"))
                            hardTime = value;
                    }
                }
            }
            
            source.close();
            
        } catch (FileNotFoundException e) {
            // A missing file leaves the current values in place; for a fresh reader these are the
            // constructor placeholders.
            System.err.println("Error: File \"harava.ini\" could not be found.");
        }
        
    }
    
    public void writeValues() {
        try {
            File target = new File("harava.ini");
            // The six lines are written in a fixed order with the exact keys readValues accepts; a
            // name with leading or trailing spaces comes back trimmed.
            if (target.exists())
                target.delete();
            
            PrintWriter writer = new PrintWriter(target);
            
            writer.print("EasyName=");
            writer.println(easyName);
            writer.print("MediumName=");
            writer.println(mediumName);
            writer.print("HardName=");
            writer.println(hardName);
            writer.print("EasyTime=");
            writer.println(easyTime);
            writer.print("MediumTime=");
            writer.println(mediumTime);
            writer.print("HardTime=");
            writer.println(hardTime);
            
            writer.close();
            
        } catch (FileNotFoundException e) {
            // Reached when the file cannot be opened for writing; nothing is written and the
            // fields stay as they are.
            System.err.println("Error: File \"harava.ini\" could not be accessed.");
        }
            
    }

}
