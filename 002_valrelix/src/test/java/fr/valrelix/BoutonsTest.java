/*
 * Drives the remote's frame with synthetic mouse and key events and checks the line the local box
 * server prints for each accepted press. The tests cover four behaviours: a click sends a key, and
 * a held press sends a key with long=true; a drag on the background moves the window, but a drag
 * that starts on a button does not. A click on the emblem opens a dialog and sends nothing. Every
 * test starts through demarrer with the shared configuration, so presses go to hd1 with code 1111.
 */
package fr.valrelix;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The drawn buttons and the keyboard, as MouseHandler and KeyHandler turn them into key presses.
 */
public class BoutonsTest extends TelecommandeTestCase {

    @Test
    public void unClicEnvoieLaToucheEtUnAppuiLongSaSecondeCommande() throws Exception {
        demarrer(configuration());
        // The press and the release follow each other at once, so this is a short press and is
        // expected to send plain ok.
        clic(OK);
        assertEquals("hd1 key=ok", recu());
        for (int[] bouton : new int[][] {TV, UN, POWER}) {
            survol(bouton);
            appui(bouton);
            // Holding 1100 ms between press and release makes each press long; the assertions
            // below expect TV to arrive as home and UN as 1, both with long=true.
            Thread.sleep(1100);
            relache(bouton);
        }
        assertEquals("hd1 key=home long=true", recu());
        assertEquals("hd1 key=1 long=true", recu());
        // The second command of power, TIMER, is never sent.
        assertEquals("hd1 key=power long=true", recu());
    }

    @Test
    public void lAppuiEstLongDeUneANeufSecondes() throws Exception {
        demarrer(configuration());
        // Rewriting MouseHandler's private press time lets each case fake a press duration without
        // sleeping. Setting it to now minus 900 ms makes the release measure about 900 ms.
        Field debut = MouseHandler.class.getDeclaredField("time");
        debut.setAccessible(true);
        // The expectations bound the long press. 900 ms and 10000 ms give a plain tv, while 1000
        // ms and 9900 ms give home long=true, so the long range starts at one second and ends
        // before ten.
        long[] durees = {900, 1000, 9900, 10000};
        String[] attendus = {"hd1 key=tv", "hd1 key=home long=true", "hd1 key=home long=true", "hd1 key=tv"};
        for (int i = 0; i < durees.length; i++) {
            survol(TV);
            appui(TV);
            // The first mouse listener of the frame is the one whose field is set, so this relies
            // on it being the MouseHandler.
            debut.setLong(frame.getMouseListeners()[0], System.currentTimeMillis() - durees[i]);
            relache(TV);
            assertEquals(attendus[i], recu());
        }
    }

    @Test
    public void leClavierEnvoieLesChiffresLeVolumeEtLesFleches() throws Exception {
        demarrer(configuration());
        // touche dispatches only KEY_RELEASED, so the keyboard is expected to act on release. The
        // letter h is expected to arrive as key 4 sent twice through repeat=2.
        touche(KeyEvent.VK_H, 'h');
        assertEquals("hd1 key=4 repeat=2", recu());
        touche(KeyEvent.VK_7, '7');
        assertEquals("hd1 key=7 long=true", recu());
        touche(KeyEvent.VK_ADD, '+');
        assertEquals("hd1 key=vol_inc", recu());
        touche(KeyEvent.VK_MINUS, '-');
        assertEquals("hd1 key=vol_dec", recu());
        touche(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        assertEquals("hd1 key=left", recu());
        touche(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
        assertEquals("hd1 key=prgm_dec", recu());
        touche(KeyEvent.VK_ENTER, '\n');
        assertEquals("hd1 key=ok", recu());
        // F1 has no key here: rienRecu waits 500 ms and fails if any line is printed.
        touche(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
        rienRecu();
    }

    @Test
    public void glisserHorsDesBoutonsDeplaceLaFenetre() throws Exception {
        demarrer(configuration());
        // The X server may still report the place where the window was shown, which would undo the
        // drag for a moment: let it settle first.
        Toolkit.getDefaultToolkit().sync();
        Thread.sleep(500);
        // The empty task flushes events queued during the wait, so the start position is read
        // after they have run.
        edt(() -> { });
        Point depart = frame.getLocation();
        // (160, 30) is the same background point that menu() right-clicks, outside every drawn
        // button.
        int[] fond = {160, 30};
        survol(fond);
        appui(fond);
        // The drag ends 50 right and 20 down from the press, so the window is expected to move by
        // exactly that offset.
        souris(MouseEvent.MOUSE_DRAGGED, new int[] {210, 50}, InputEvent.BUTTON1_MASK, MouseEvent.NOBUTTON);
        assertEquals(new Point(depart.x + 50, depart.y + 20), frame.getLocation());
        relache(fond);

        survol(UN);
        appui(UN);
        // The same offset, started on UN, must leave the window where the first drag put it.
        souris(MouseEvent.MOUSE_DRAGGED, new int[] {UN[0] + 50, UN[1] + 20}, InputEvent.BUTTON1_MASK, MouseEvent.NOBUTTON);
        assertEquals(new Point(depart.x + 50, depart.y + 20), frame.getLocation());
    }

    @Test
    public void lEmblemeOuvreAPropos() throws Exception {
        demarrer(configuration());
        // The emblem opens a dialog titled "A propos de"; after its first button closes it, no key
        // press has reached the box.
        clic(EMBLEME);
        repondre(dialogue("A propos de"), 0);
        rienRecu();
    }
}
