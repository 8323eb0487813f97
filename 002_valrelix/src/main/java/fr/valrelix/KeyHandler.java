/*
 * Turns released keys into remote commands sent through the FreeRemoteControl singleton. The typed
 * character is checked first: '-' and '+' map to volume, and digits map to the digit key as a long
 * press. Any other key is looked up by key code in a static table built once when the class loads.
 * That table maps letters to a digit key plus a repeat count, as on a phone keypad, and maps
 * arrows, page keys and Enter to named remote keys.
 */
package fr.valrelix;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

/**
 * Gestion des clavier appuyé sur la boutons.
 */
class KeyHandler extends KeyAdapter {

    /**
     * The second argument is the repeat count passed to send. A count of 0 adds no repeat
     * parameter. Example: VK_C gives key 2 with &repeat=3.
     */
    static HashMap<Integer, ClavierCommande> mapTouche;
    static {
        mapTouche = new HashMap<Integer, ClavierCommande>();
        mapTouche.put(KeyEvent.VK_A, new ClavierCommande("2", 1));
        mapTouche.put(KeyEvent.VK_B, new ClavierCommande("2", 2));
        mapTouche.put(KeyEvent.VK_C, new ClavierCommande("2", 3));

        mapTouche.put(KeyEvent.VK_D, new ClavierCommande("3", 1));
        mapTouche.put(KeyEvent.VK_E, new ClavierCommande("3", 2));
        mapTouche.put(KeyEvent.VK_F, new ClavierCommande("3", 3));

        mapTouche.put(KeyEvent.VK_G, new ClavierCommande("4", 1));
        mapTouche.put(KeyEvent.VK_H, new ClavierCommande("4", 2));
        mapTouche.put(KeyEvent.VK_I, new ClavierCommande("4", 3));

        mapTouche.put(KeyEvent.VK_J, new ClavierCommande("5", 1));
        mapTouche.put(KeyEvent.VK_K, new ClavierCommande("5", 2));
        mapTouche.put(KeyEvent.VK_L, new ClavierCommande("5", 3));

        mapTouche.put(KeyEvent.VK_M, new ClavierCommande("6", 1));
        mapTouche.put(KeyEvent.VK_N, new ClavierCommande("6", 2));
        mapTouche.put(KeyEvent.VK_O, new ClavierCommande("6", 3));

        mapTouche.put(KeyEvent.VK_P, new ClavierCommande("7", 1));
        mapTouche.put(KeyEvent.VK_Q, new ClavierCommande("7", 2));
        mapTouche.put(KeyEvent.VK_R, new ClavierCommande("7", 3));
        // Only keys 7 and 9 carry a fourth letter, S and Z, with a repeat count of 4.
        mapTouche.put(KeyEvent.VK_S, new ClavierCommande("7", 4));

        mapTouche.put(KeyEvent.VK_T, new ClavierCommande("8", 1));
        mapTouche.put(KeyEvent.VK_U, new ClavierCommande("8", 2));
        mapTouche.put(KeyEvent.VK_V, new ClavierCommande("8", 3));

        mapTouche.put(KeyEvent.VK_W, new ClavierCommande("9", 1));
        mapTouche.put(KeyEvent.VK_X, new ClavierCommande("9", 2));
        mapTouche.put(KeyEvent.VK_Y, new ClavierCommande("9", 3));
        mapTouche.put(KeyEvent.VK_Z, new ClavierCommande("9", 4));

        // VK_ASTERISK is sent as key back with a count of 1.
        mapTouche.put(KeyEvent.VK_ASTERISK, new ClavierCommande("back", 1));
        mapTouche.put(KeyEvent.VK_SPACE, new ClavierCommande("0", 1));

        mapTouche.put(KeyEvent.VK_LEFT, new ClavierCommande("left", 0));
        mapTouche.put(KeyEvent.VK_UP, new ClavierCommande("up", 0));
        mapTouche.put(KeyEvent.VK_DOWN, new ClavierCommande("down", 0));
        mapTouche.put(KeyEvent.VK_RIGHT, new ClavierCommande("right", 0));

        mapTouche.put(KeyEvent.VK_PLUS, new ClavierCommande("vol_inc", 0));
        mapTouche.put(KeyEvent.VK_MINUS, new ClavierCommande("vol_dec", 0));

        mapTouche.put(KeyEvent.VK_PAGE_UP, new ClavierCommande("prgm_inc", 0));
        mapTouche.put(KeyEvent.VK_PAGE_DOWN, new ClavierCommande("prgm_dec", 0));

        mapTouche.put(KeyEvent.VK_ENTER, new ClavierCommande("ok", 0));
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        // The character checks run before the table lookup, so a key whose character is '-' or '+'
        // never reaches the VK_MINUS or VK_PLUS entries.
        if (keyEvent.getKeyChar() == '-') {
            FreeRemoteControl.getInstance().send("vol_dec", false); 
        } else if (keyEvent.getKeyChar() == '+') {
            FreeRemoteControl.getInstance().send("vol_inc", false);
        } else if ((keyEvent.getKeyChar() >= '0') && (keyEvent.getKeyChar() <= '9')) {
            // Digits go through send(String, boolean), so they are recorded into a macro while one
            // is being recorded, and they are sent with long=true.
            FreeRemoteControl.getInstance().send("" + keyEvent.getKeyChar(), true);
        } else {
            // Letters fall through to this lookup, because none of them is '-', '+' or a digit.
            // Key codes missing from the table are ignored.
            ClavierCommande commande = mapTouche.get(keyEvent.getKeyCode());
            if (commande != null) {
                FreeRemoteControl.getInstance().send(commande);
            }
        } 
    }

}
