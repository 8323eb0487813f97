/*
 * Checks start-up and the settings file in the temporary home. Without saved settings the remote
 * opens and asks for its two codes. In the Codes dialog, Ok writes the codes and Annuler keeps the
 * old ones. Quitter saves the position that the next start applies, and a file written by a
 * Configuration class with fewer fields is still read. ConfigurationFactory.lire reads the file
 * back from the user.home that avant sets for each test. The last test checks that a wrong code
 * and an unreachable box each raise an error dialog.
 */
package fr.valrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Permission;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * Start, codes, quit, and the settings file they share.
 */
public class DemarrageTest extends TelecommandeTestCase {

    @Test
    public void sansCodeLaTelecommandeSOuvreEtDemandeLesCodes() throws Exception {
        // Passing null saves nothing, so the start sees an empty home. The frame is expected to be
        // 180 by 590 and undecorated, with a code dialog of two text fields.
        demarrer(null);
        assertEquals(new Dimension(180, 590), frame.getSize());
        assertTrue(frame.isUndecorated());
        JOptionPane codes = dialogue(FreeRemoteControl.NOM_APPLI);
        assertEquals(2, composants(codes, JTextField.class).size());
        // The second button, Annuler, answers the modal dialog without entering codes.
        repondre(codes, 1);
    }

    @Test
    public void okEnregistreLesCodesEtAnnulerGardeLesAnciens() throws Exception {
        demarrer(configuration());
        menu("Codes...");
        JOptionPane codes = dialogue(FreeRemoteControl.NOM_APPLI);
        saisir(codes, "3333", "4444");
        repondre(codes, 0);
        // lire reads the file again, so these assertions check what Ok wrote rather than the
        // settings in memory.
        assertEquals("3333", ConfigurationFactory.lire().code);
        assertEquals("4444", ConfigurationFactory.lire().code2);

        menu("Codes...");
        codes = dialogue(FreeRemoteControl.NOM_APPLI);
        saisir(codes, "5555", "6666");
        repondre(codes, 1);
        // After Annuler, the settings in memory must still hold the codes from the first dialog.
        assertEquals("3333", FreeRemoteControl.getInstance().configuration.code);
        assertEquals("4444", FreeRemoteControl.getInstance().configuration.code2);
    }

    @Test
    public void quitterSauveLaPositionQueLeDemarrageSuivantApplique() throws Exception {
        demarrer(configuration());
        edt(() -> frame.setLocation(123, 45));
        // Quitter ends with System.exit: it is refused here, after the save.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The click runs through invokeLater, so the SecurityException from System.exit
            // surfaces on the Swing thread and not in this method.
            menu("Quitter");
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(new Point(123, 45), ConfigurationFactory.lire().location);

        // fermer disposes the windows and clears the instance, so the next demarrer builds a new
        // remote from the saved file.
        fermer();
        demarrer(null);
        assertEquals(new Point(123, 45), frame.getLocation());
    }

    @Test
    public void unFichierDeLaVersionPrecedenteSeRelitEtRedemandeLesCodes() throws Exception {
        // The older Configuration of 001_valrelix has the same name and serialVersionUID, but
        // neither code2, opacity nor macros.
        File classes = home.newFolder("ancienne");
        // A return of 0 means the compile succeeded. The relative source path requires the working
        // directory to be the one that contains 001_valrelix.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
                        "001_valrelix/src/main/java/fr/valrelix/Configuration.java"));
        // A class loader with a null parent loads this Configuration apart from the test's class
        // of the same name. The serialized object therefore carries only that class's fields.
        Class<?> ancienne = new URLClassLoader(new URL[] {classes.toURI().toURL()}, null).loadClass("fr.valrelix.Configuration");
        Constructor<?> constructeur = ancienne.getConstructor();
        constructeur.setAccessible(true);
        Object configuration = constructeur.newInstance();
        // code is left empty, so the start is expected to ask for the codes again, which the last
        // line answers.
        Object[][] champs = {{"code", ""}, {"boitier", "hd2"}, {"location", new Point(40, 50)}};
        for (Object[] champ : champs) {
            Field field = ancienne.getDeclaredField((String) champ[0]);
            field.setAccessible(true);
            field.set(configuration, champ[1]);
        }
        // The object is written under the file name in the temporary home that the start is
        // expected to read.
        ObjectOutputStream fichier = new ObjectOutputStream(new FileOutputStream(new File(home.getRoot(), "telecommandeFree.ser")));
        fichier.writeObject(configuration);
        fichier.close();

        demarrer(null);
        assertEquals(new Point(40, 50), frame.getLocation());
        assertEquals("hd2", FreeRemoteControl.getInstance().configuration.boitier);
        assertFalse(FreeRemoteControl.getInstance().configuration.estToujoursVisible);
        repondre(dialogue(FreeRemoteControl.NOM_APPLI), 1);
    }

    @Test
    public void unBoitierInjoignableEtUnMauvaisCodeSontSignales() throws Exception {
        Configuration configuration = configuration();
        // 0000 differs from 1111, the hd1 code the box server was started with, so the server
        // answers 403 and the remote is expected to ask for the code to be checked.
        configuration.code = "0000";
        demarrer(configuration);
        clic(POWER);
        JOptionPane erreur = dialogue(FreeRemoteControl.NOM_APPLI);
        assertTrue(erreur.getMessage().toString().endsWith("Vérifier le code de la télécommande"));
        repondre(erreur, 0);

        // With the proxy on a host that cannot resolve, the press is expected to fail with the
        // unreachable-box message; rienRecu then confirms that neither press was printed.
        System.setProperty("http.proxyHost", "boitier.invalid");
        clic(POWER);
        erreur = dialogue(FreeRemoteControl.NOM_APPLI);
        assertTrue(erreur.getMessage().toString().endsWith("Impossible de joindre le boitier hd1"));
        repondre(erreur, 0);
        rienRecu();
    }
}
