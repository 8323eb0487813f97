/*
 * Checks the channel-list panel opened from the options menu. Its rows come from the box's
 * /pub/channels JSON, and a selection sends the channel number as key presses. The second test
 * first makes the box unreachable, then serves a body that is not JSON. Each failure must show an
 * error dialog, keep the panel hidden and leave the menu item unchecked. Both tests reach the box
 * through the proxy properties that avant sets.
 */
package fr.valrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.MenuSelectionManager;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * "Liste des chaînes": PanelChannels reads the box's list and sends the chosen channel.
 */
public class ChainesTest extends TelecommandeTestCase {

    @Test
    public void laListeVientDuBoitierEtEnvoieLeNumeroChoisi() throws Exception {
        demarrer(configuration());
        menu("Liste des chaînes");
        PanelChannels chaines = FreeRemoteControl.getInstance().panelChannels;
        assertTrue(chaines.isVisible());
        // Five rows are expected from the box's chaines.json, and the third is expected to mention
        // gray.
        assertEquals(5, chaines.listModel.size());
        assertTrue(chaines.listModel.get(2).toString().contains("gray"));

        // Selecting row 2 is expected to send nothing, while row 3 sends a long 1 then 4, so these
        // expectations follow the JSON content.
        edt(() -> chaines.list.setSelectedIndex(2));
        rienRecu();
        edt(() -> chaines.list.setSelectedIndex(3));
        assertEquals("hd1 key=1 long=true", recu());
        assertEquals("hd1 key=4", recu());
    }

    @Test
    public void unBoitierInjoignableOuUnJsonIllisibleDecocheLeMenu() throws Exception {
        demarrer(configuration());
        // A host under .invalid never resolves, so the proxy connection fails and the list cannot
        // load.
        System.setProperty("http.proxyHost", "boitier.invalid");
        menu("Liste des chaînes");
        JOptionPane erreur = dialogue("Erreur");
        assertTrue(erreur.getMessage().toString().contains("Impossible de joindre le boitier hd1"));
        repondre(erreur, 0);
        assertFalse(FreeRemoteControl.getInstance().panelChannels.isVisible());
        // Reading the first selected path element relies on the popup still being selected after
        // the dialog closes.
        assertFalse(element(MenuSelectionManager.defaultManager().getSelectedPath()[0], "Liste des chaînes").isSelected());

        // Port 0 on the loopback address gets a free port. This server answers every path with
        // status 200 and the plain text "pas du json".
        HttpServer illisible = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        illisible.createContext("/", echange -> {
            byte[] corps = "pas du json".getBytes(StandardCharsets.UTF_8);
            echange.sendResponseHeaders(200, corps.length);
            echange.getResponseBody().write(corps);
            echange.close();
        });
        illisible.start();
        System.setProperty("http.proxyHost", "localhost");
        // With the proxy pointed at this server, the channel request receives that body and is
        // expected to end in the reading error.
        System.setProperty("http.proxyPort", "" + illisible.getAddress().getPort());
        try {
            menu("Liste des chaînes");
            erreur = dialogue("Erreur");
            assertEquals("Erreur pendant la lecture des informations", erreur.getMessage());
            repondre(erreur, 0);
        } finally {
            // stop runs even when an assertion fails, so the port is released before the checks
            // that follow.
            illisible.stop(0);
        }
        assertFalse(FreeRemoteControl.getInstance().panelChannels.isVisible());
        assertFalse(element(MenuSelectionManager.defaultManager().getSelectedPath()[0], "Liste des chaînes").isSelected());
    }
}
