/*
 * Base class for the remote's UI tests. Once per class it launches the box server as a separate
 * JVM on a free port, and a daemon thread copies each printed line into the shared recus queue.
 * Before each test, user.home moves to a temporary folder, the HTTP proxy points at that server
 * and the queue is emptied. After each test, every window is disposed and FreeRemoteControl's
 * instance is cleared, so the next demarrer starts over. The helpers post events and clicks to the
 * Swing thread, find dialogs by title and menu items by text, and read accepted presses with recu
 * and rienRecu.
 */
package fr.valrelix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the remote as FreeRemoteControl.main does, in a temporary home, with the box stand-in of
 * stubs/boitier behind the proxy settings; drives its frame on the Swing thread and answers its
 * dialogs. Each line the stand-in prints is a key press that the box accepted.
 */
public abstract class TelecommandeTestCase {
    /**
     * Frame coordinates of the drawn buttons the tests hit. souris uses them as the event's x and
     * y and adds the frame's position for the screen point.
     */
    static final int[] POWER = {32, 163}, TV = {133, 163}, UN = {33, 191}, OK = {82, 318};
    static final int[] SELECT = {30, 120}, START = {30, 455}, EMBLEME = {82, 503};

    static Process boitier;
    static String port;
    /**
     * Lines printed by the box server, in order; recu takes them one at a time and avant empties
     * the queue.
     */
    static final BlockingQueue<String> recus = new LinkedBlockingQueue<String>();

    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    JFrame frame;

    @BeforeClass
    public static void demarrerBoitier() throws Exception {
        // Binding port 0 gets a free port number, which is released before being handed to the
        // server.
        ServerSocket libre = new ServerSocket(0);
        port = "" + libre.getLocalPort();
        libre.close();
        // The test's own JVM runs Boitier.java as a single-file program, with the port and the hd1
        // and hd2 codes that configuration() also uses. The path is relative to the working
        // directory.
        boitier = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/boitier/Boitier.java", port, "1111", "2222")
                        .redirectErrorStream(true).start();
        final BufferedReader sortie = new BufferedReader(new InputStreamReader(boitier.getInputStream(), "UTF-8"));
        // The reader thread ends when the process output closes, and being a daemon it does not
        // keep the JVM alive.
        Thread lecteur = new Thread(() -> {
            try {
                for (String ligne; (ligne = sortie.readLine()) != null;) {
                    recus.add(ligne);
                }
            } catch (Exception e) {
            }
        });
        lecteur.setDaemon(true);
        lecteur.start();
        // The first line is the ready message ending with the port. Waiting up to 60 s for it
        // keeps tests from sending before the server listens.
        assertTrue(recus.poll(60, TimeUnit.SECONDS).endsWith(port));
    }

    @AfterClass
    public static void arreterBoitier() {
        boitier.destroy();
    }

    @Before
    public void avant() throws Exception {
        System.setProperty("user.home", home.getRoot().getPath());
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", port);
        // Clearing drops lines left by an earlier test, so recu sees only this test's presses.
        recus.clear();
    }

    @After
    public void fermer() throws Exception {
        // Clearing the selected path closes any open popup before every window is disposed on the
        // Swing thread.
        edt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            for (Window fenetre : Window.getWindows()) {
                fenetre.dispose();
            }
        });
        // Resetting the static field makes getInstance build a new remote next time.
        Field instance = FreeRemoteControl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The codes match those the box server was started with for hd1 and hd2, so presses with
     * either box are accepted.
     */
    static Configuration configuration() {
        Configuration configuration = new Configuration();
        configuration.code = "1111";
        configuration.code2 = "2222";
        configuration.boitier = "hd1";
        return configuration;
    }

    /** Saves the configuration when given, then starts the UI and waits for the remote. */
    void demarrer(Configuration configuration) throws Exception {
        if (configuration != null) {
            ConfigurationFactory.sauver(configuration);
        }
        // startUI runs through invokeLater, so a modal dialog it opens does not block this thread.
        SwingUtilities.invokeLater(() -> FreeRemoteControl.getInstance().startUI());
        // Polls every 50 ms, up to 200 times (about 10 s), reading the frame on the Swing thread
        // until it shows.
        for (int i = 0; i < 200 && (frame == null || !frame.isShowing()); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> frame = FreeRemoteControl.getInstance().frame);
            // Where the display has no per-pixel translucency, startUI warns before it shows.
            if (ouvert("Avertissement") != null) {
                repondre(dialogue("Avertissement"), 0);
            }
        }
        assertTrue(frame.isShowing());
    }

    /** Runs on the Swing thread without waiting for a modal dialog it opens, then lets the queue drain. */
    static void edt(Runnable action) throws Exception {
        // invokeAndWait on an empty task returns once every event queued before it has run. If the
        // action opened a modal dialog, that dialog's own loop still runs the empty task, so this
        // returns while the dialog stays open.
        SwingUtilities.invokeLater(action);
        SwingUtilities.invokeAndWait(() -> { });
    }

    void souris(int id, int[] point, int modifiers, int bouton) throws Exception {
        // The click count is 1 and the popup-trigger flag is false for every event, right presses
        // included.
        edt(() -> frame.dispatchEvent(new MouseEvent(frame, id, System.currentTimeMillis(), modifiers, point[0], point[1],
                        frame.getX() + point[0], frame.getY() + point[1], 1, false, bouton)));
    }

    void survol(int[] point) throws Exception {
        souris(MouseEvent.MOUSE_MOVED, point, 0, MouseEvent.NOBUTTON);
    }

    void appui(int[] point) throws Exception {
        // BUTTON1_MASK in the modifiers and BUTTON1 as the button mark a left press, and relache
        // uses the same pair.
        souris(MouseEvent.MOUSE_PRESSED, point, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
    }

    void relache(int[] point) throws Exception {
        souris(MouseEvent.MOUSE_RELEASED, point, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
    }

    void clic(int[] point) throws Exception {
        survol(point);
        appui(point);
        relache(point);
    }

    void touche(int code, char caractere) throws Exception {
        // Only a KEY_RELEASED event with no modifiers is sent, with no press or typed event.
        edt(() -> frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, caractere)));
    }

    /** Right-clicks the remote and chooses an entry of its menu. */
    void menu(String texte) throws Exception {
        // A press with META_MASK and BUTTON3 at the background point stands for a right click.
        souris(MouseEvent.MOUSE_PRESSED, new int[] {160, 30}, InputEvent.META_MASK, MouseEvent.BUTTON3);
        choisir(texte);
    }

    /** Chooses an entry of the menu that shows. */
    static void choisir(String texte) throws Exception {
        // The popup's root is the first element of the selected path, which must be non-empty, so
        // a menu has to be showing.
        JMenuItem element = element(MenuSelectionManager.defaultManager().getSelectedPath()[0], texte);
        edt(() -> element.doClick(0));
    }

    static JMenuItem element(MenuElement menu, String texte) {
        for (MenuElement sous : menu.getSubElements()) {
            // A matching JMenuItem is returned itself. Every other element, including items that
            // do not match, is searched through its sub-elements depth-first, which reaches
            // submenus.
            JMenuItem trouve = sous instanceof JMenuItem && texte.equals(((JMenuItem) sous).getText()) ? (JMenuItem) sous : element(sous, texte);
            if (trouve != null) {
                return trouve;
            }
        }
        return null;
    }

    static Dialog ouvert(String titre) {
        for (Window fenetre : Window.getWindows()) {
            // Only a showing Dialog with exactly this title counts, so hidden or disposed dialogs
            // with the same title are skipped.
            if (fenetre instanceof Dialog && fenetre.isShowing() && titre.equals(((Dialog) fenetre).getTitle())) {
                return (Dialog) fenetre;
            }
        }
        return null;
    }

    static Dialog fenetre(String titre) throws Exception {
        // Waits in 50 ms steps, up to 200 of them, then fails with the title if no such dialog
        // shows.
        for (int i = 0; i < 200 && ouvert(titre) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("Aucun dialogue " + titre, ouvert(titre));
        return ouvert(titre);
    }

    static JOptionPane dialogue(String titre) throws Exception {
        return composants(fenetre(titre), JOptionPane.class).get(0);
    }

    /** Presses the dialog's button at that place: 0 for Ok or Yes, 1 for Annuler or No. */
    static void repondre(JOptionPane dialogue, int bouton) throws Exception {
        // The index follows composants' depth-first order over every button in the pane, so it
        // relies on the option buttons being found first.
        edt(() -> composants(dialogue, AbstractButton.class).get(bouton).doClick(0));
    }

    static void appuyer(Container fenetre, String texte) throws Exception {
        // The first button whose text equals the given text is clicked, and the search stops
        // there.
        for (AbstractButton bouton : composants(fenetre, AbstractButton.class)) {
            if (texte.equals(bouton.getText())) {
                edt(() -> bouton.doClick(0));
                return;
            }
        }
        fail("Aucun bouton " + texte);
    }

    static void saisir(JOptionPane dialogue, String... textes) throws Exception {
        // Fields are looked up on the test thread and filled on the Swing thread, in the order
        // composants finds them.
        List<JTextField> champs = composants(dialogue, JTextField.class);
        edt(() -> {
            for (int i = 0; i < textes.length; i++) {
                champs.get(i).setText(textes[i]);
            }
        });
    }

    /**
     * Walks the tree depth-first: a component is added before its children, and every Container,
     * matching or not, is searched further.
     */
    static <T> List<T> composants(Container parent, Class<T> type) {
        List<T> trouves = new ArrayList<T>();
        for (Component composant : parent.getComponents()) {
            if (type.isInstance(composant)) {
                trouves.add(type.cast(composant));
            }
            if (composant instanceof Container) {
                trouves.addAll(composants((Container) composant, type));
            }
        }
        return trouves;
    }

    static String recu() throws Exception {
        // Returns null after 10 s without a line, so an assertEquals then fails showing null.
        return recus.poll(10, TimeUnit.SECONDS);
    }

    static void rienRecu() throws Exception {
        // Waits 500 ms, and any line printed in that time fails the test.
        assertNull(recus.poll(500, TimeUnit.MILLISECONDS));
    }
}
