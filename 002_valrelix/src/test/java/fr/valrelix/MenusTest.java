/*
 * Checks options-menu choices. The chosen box receives presses with its own code, and Toujours
 * visible keeps the frame on top and saves that setting. An opacity entry sets
 * configuration.opacity, and Informations in the SELECT menu sends start.
 */
package fr.valrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsDevice;
import java.awt.event.KeyEvent;

import org.junit.Test;

/**
 * The options menu (right click) and the "_select" button's menu.
 */
public class MenusTest extends TelecommandeTestCase {

    @Test
    public void leBoitierChoisiRecoitLaToucheAvecSonCode() throws Exception {
        demarrer(configuration());
        // After HD2, both a click and a key go to hd2, which the box server accepts only with its
        // second code, 2222.
        menu("HD2");
        clic(POWER);
        assertEquals("hd2 key=power", recu());
        touche(KeyEvent.VK_H, 'h');
        assertEquals("hd2 key=4 repeat=2", recu());
        menu("HD1");
        clic(POWER);
        assertEquals("hd1 key=power", recu());
    }

    @Test
    public void toujoursVisibleGardeLaFenetreDevantEtLeSauve() throws Exception {
        demarrer(configuration());
        menu("Toujours visible");
        assertTrue(frame.isAlwaysOnTop());
        assertTrue(ConfigurationFactory.lire().estToujoursVisible);
    }

    @Test
    public void lOpaciteChoisieEstRetenue() throws Exception {
        demarrer(configuration());
        menu("60%");
        assertEquals(0.6f, FreeRemoteControl.getInstance().configuration.opacity, 0f);
        // The frame's opacity is checked only where the screen supports whole-window translucency,
        // while the stored value is checked everywhere.
        if (frame.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
            assertEquals(0.6f, frame.getOpacity(), 0.01f);
        }
    }

    @Test
    public void informationsEnvoieStart() throws Exception {
        demarrer(configuration());
        clic(SELECT);
        choisir("Informations");
        assertEquals("hd1 key=start", recu());
    }
}
