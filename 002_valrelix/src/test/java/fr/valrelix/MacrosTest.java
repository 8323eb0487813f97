/*
 * Checks macros. Between two clicks on START, the remote records the keys sent, then asks for a
 * name and stores the recording. Choosing that name from the SELECT menu sends the same keys in
 * the same order. The second test seeds four one-key macros, reorders, renames and deletes them in
 * the management dialog, and checks the order kept in configuration.listeMacros.
 */
package fr.valrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Recording a macro with "_start", playing it from the "_select" menu, and "Gérer les macros...".
 */
public class MacrosTest extends TelecommandeTestCase {

    @Test
    public void uneMacroEnregistreeSeRejoueDansLOrdre() throws Exception {
        demarrer(configuration());
        clic(START);
        // The first button of the dialog starts recording. Keys pressed while recording still
        // reach the box, as the next assertions show.
        repondre(dialogue("Enregister une macro"), 0);
        clic(UN);
        clic(OK);
        assertEquals("hd1 key=1", recu());
        assertEquals("hd1 key=ok", recu());
        clic(START);
        JOptionPane nom = dialogue(FreeRemoteControl.NOM_APPLI);
        saisir(nom, "Zapping");
        repondre(nom, 0);
        // listeActions is expected to be null once the recording has been named.
        assertNull(FreeRemoteControl.getInstance().listeActions);

        clic(SELECT);
        choisir("Zapping");
        assertEquals("hd1 key=1", recu());
        assertEquals("hd1 key=ok", recu());
    }

    @Test
    public void gererLesMacrosGardeLOrdreChoisiEtLesActions() throws Exception {
        Configuration configuration = configuration();
        for (String nom : new String[] {"a", "b", "c", "d"}) {
            // Each macro from a to d holds one command whose key is its own name, so playing one
            // prints that letter.
            configuration.addMacro(nom, new Vector<Commande>(Arrays.asList(new Commande(nom, false))));
        }
        demarrer(configuration);
        clic(SELECT);
        choisir("Gérer les macros...");
        Dialog gestion = fenetre("Gestion des macros");
        // The first JList found in the dialog's component tree is taken as the macro list.
        JList liste = composants(gestion, JList.class).get(0);
        // No row is selected yet, so no button that acts on one can be pressed.
        DialGestionMacros boutons = (DialGestionMacros) gestion;
        for (JButton bouton : new JButton[] {boutons.btnMonter, boutons.btnDescendre, boutons.btnRenommer, boutons.btnSupprimer}) {
            assertFalse(bouton.getText(), bouton.isEnabled());
        }
        // Starting from a, b, c, d: moving d up gives a, b, d, c, and moving a down gives b, a, d,
        // c. Renaming row 1 to e then gives b, e, d, c, and deleting row 3 leaves b, e, d.
        edt(() -> liste.setSelectedIndex(3));
        appuyer(gestion, "Monter");
        edt(() -> liste.setSelectedIndex(0));
        appuyer(gestion, "Descendre");
        edt(() -> liste.setSelectedIndex(1));
        appuyer(gestion, "Renommer");
        JOptionPane renommer = dialogue("Renommer");
        saisir(renommer, "e");
        repondre(renommer, 0);
        edt(() -> liste.setSelectedIndex(3));
        appuyer(gestion, "Supprimer");
        repondre(dialogue("Confirmation"), 0);
        // The name of another macro is refused.
        edt(() -> liste.setSelectedIndex(0));
        appuyer(gestion, "Renommer");
        renommer = dialogue("Renommer");
        // Renaming b to d would clash with an existing macro, so an Erreur dialog follows and the
        // list stays b, e, d.
        saisir(renommer, "d");
        repondre(renommer, 0);
        repondre(dialogue("Erreur"), 0);
        appuyer(gestion, "Fermer");

        Map<String, Vector<Commande>> macros = FreeRemoteControl.getInstance().configuration.listeMacros;
        assertEquals(Arrays.asList("b", "e", "d"), new ArrayList<String>(macros.keySet()));
        clic(SELECT);
        // e is the renamed a, so playing it still sends key=a.
        choisir("e");
        assertEquals("hd1 key=a", recu());
    }
}
