/*
 * Runs a remote-control window that sends each key press as an HTTP GET to a freebox.fr address,
 * built from the box name and remote code in the configuration. A lazily created singleton holds
 * the shared state: the frame, the configuration, the channel panel and the macro recording list.
 * startUI must run first, because it creates the frame and reads the configuration, and both are
 * dereferenced on every send. The public send overloads build the request URL and pass it to the
 * private send, which logs it with the code masked, reads the response and reports connection
 * errors in dialogs.
 */
package fr.valrelix;

import com.sun.awt.AWTUtilities;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Télécommande pour freebox
 */
@SuppressWarnings({"serial", "PMD.UnusedLocalVariable"})
public class FreeRemoteControl {
    // CHECKSTYLE:OFF
    static final String VERSION = "1.3";
    // Used as the frame title and as the title of every error dialog shown by send.
    static final String NOM_APPLI = "Télécommande Free";
    JFrame frame;
    // Stays null until startUI reads it. The send methods and DialGestionMacros dereference it
    // without checking.
    Configuration configuration;
    PanelChannels panelChannels = new PanelChannels();
    /** La liste des actions à sauvegarder dans la macro */
    Vector<Commande> listeActions = null;
    Image imageRemote;
    ImageIcon imageMacro;

    private static FreeRemoteControl instance;

    /**
     * Initialisation de la télécommande
     */
    private FreeRemoteControl() {
        // The only constructor is private, so getInstance creates the single instance. The channel
        // panel starts hidden and non-opaque.
        panelChannels.setVisible(false);
        panelChannels.setOpaque(false);
    }

    /**
     * Rafraîchit l'affichage de la fenêtre
     */
    public void repaint() {
        // invalidate then validate re-lays out the frame after components change. repaint then
        // redraws it.
        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    public static FreeRemoteControl getInstance() {
        // The instance is created on first use, with no locking. main makes that first use on the
        // Swing thread through invokeLater.
        if (instance == null) {
            instance =  new FreeRemoteControl();
        }
        return instance;
    }


    /**
     * Lancement de l'ui
     */
    public void startUI() {
        PanelRemoteControl panel = new PanelRemoteControl();

        frame = new JFrame(NOM_APPLI);
        frame.setUndecorated(true);
        frame.setSize(180, 590);
        frame.setLocationRelativeTo(null);
        frame.setContentPane(panel);

        imageRemote = Toolkit.getDefaultToolkit().createImage(getClass().getResource("/images/remotecontrol.png"));
        // imageMacro wraps an image made from the same resource as imageRemote.
        imageMacro = new ImageIcon(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/images/remotecontrol.png")));
        frame.setIconImage(imageRemote);
        // This second call sets an icon image loaded again from the same resource, replacing the
        // one set just above.
        frame.setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/images/remotecontrol.png")));
        configuration = ConfigurationFactory.lire(); 

        // The location is null when no position has been saved, and the frame then stays centred.
        if (configuration.location != null) {
            frame.setLocation(configuration.location);
        }

        // Permet le déplacement de la fenêtre
        MouseHandler mouseHandler = new MouseHandler(frame);
        frame.addMouseListener(mouseHandler);
        frame.addMouseMotionListener(mouseHandler);
        // Ajout du mouseHandler à la liste de channels
        FreeRemoteControl.getInstance().panelChannels.list.addMouseListener(mouseHandler);

        KeyHandler keyHandler = new KeyHandler();
        frame.addKeyListener(keyHandler);

        try {

            // Looks the class up by name. A ClassNotFoundException skips all transparency setup,
            // and the frame is still shown.
            Class.forName("com.sun.awt.AWTUtilities");

            if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSLUCENT)
                            && AWTUtilities.isTranslucencyCapable(frame.getGraphicsConfiguration())) {
                AWTUtilities.setWindowOpaque(frame, false);

                if (configuration.opacity == 0f) {
                    // An opacity of 0 would make the window fully transparent, so it is raised to
                    // fully opaque before being applied.
                    configuration.opacity = 1f;
                }

                AWTUtilities.setWindowOpacity(frame, configuration.opacity);

            } else {
                System.out.println("AWTUtilities.isTranslucencySupported"
                                + AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSLUCENT));
                System.out.println("AWTUtilities.isTranslucencyCapable" + AWTUtilities.isTranslucencyCapable(frame.getGraphicsConfiguration()));

                JOptionPane.showMessageDialog(frame, "Le JRE installé ne permet pas la bonne gestion de la transparence.\n"
                                + "Il peut donc survenir des problèmes d'affichage.", "Avertissement",
                                JOptionPane.WARNING_MESSAGE);
            }
        } catch (ClassNotFoundException e) {
            // CHECKSTYLE:OFF
            e.printStackTrace();
            // CHECKSTYLE:ON
        }

        // The frame is made visible before the code prompt below, so that prompt appears over a
        // window already on screen.
        frame.setVisible(true);

        // Si le code n'est pas renseigné, demande le code de la télécommande
        if ((configuration.code == null || configuration.code.length() == 0) && (configuration.code2 == null || configuration.code2.length() == 0)) {
            mouseHandler.actionCode();
        }
    }

    /**
     * Envoi d'une clavierCommande vers la feebox.
     *  @param clavierCommande la clavierCommande à envoyer.
     */
    public void send(ClavierCommande clavierCommande) {
        String urlFreebox = "http://{0}.freebox.fr/pub/remote_control?code={1}&key={2}";
        MessageFormat messageFormat = new MessageFormat(urlFreebox);
        String requestUrl = messageFormat.format(new String[]{configuration.boitier, configuration.boitier.equalsIgnoreCase("hd1") ? configuration.code : configuration.code2, clavierCommande.getKey()});

        if (clavierCommande.getRepeat() > 0) {
            // The parameter is added only for a positive count. Example: repeat 3 appends
            // &repeat=3, while 0 adds nothing.
            requestUrl += "&repeat=" + clavierCommande.getRepeat();
        }
        send(requestUrl);
    }

    /**
     * Envoi d'une commande vers la feebox.
     *  @param key la clavierCommande à envoyer.
     * @param appuiLong , true pour un appui long sur la touche
     */
    @SuppressWarnings("checkstyle:FinalParameters")
    public void send(String key, boolean appuiLong) {
        String urlFreebox = "http://{0}.freebox.fr/pub/remote_control?code={1}&key={2}";
        MessageFormat messageFormat = new MessageFormat(urlFreebox);
        String requestUrl = messageFormat.format(new String[]{configuration.boitier, configuration.boitier.equalsIgnoreCase("hd1") ? configuration.code : configuration.code2, key});
        if (appuiLong) {
            requestUrl += "&long=true";
        }
        // Ajout de la commande à la macro
        if (listeActions != null) {
            listeActions.addElement(new Commande(key, appuiLong));
        }
        send(requestUrl);
    }

    /**
     * Envoi la commande correspondant au channel.
     *
     * @param channel le numeros du channel
     */
    public void sendChannel(String channel) {
        for (int i = 0; i < channel.length(); i++) {
            // Every digit except the last is sent as a long press. Example: "123" sends 1 and 2
            // with long=true, then 3 without it. An empty string sends nothing.
            send("" + channel.charAt(i), i < (channel.length() - 1));
        }
    }

    // Blocks until the whole response has been read, and shows the wait cursor meanwhile. It runs
    // on whichever thread calls it, which for key and button events is the Swing thread.
    private void send(String requestUrl) {
        // CHECKSTYLE:OFF
        // Le code de la télécommande est masqué dans la trace
        System.out.println(requestUrl.replaceAll("code=[^&]*", "code=***"));
        // CHECKSTYLE:ON
        Cursor oldCursor = frame.getCursor();
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            URL url = new URL(requestUrl.toString());

            // Read the response
            BufferedReader in = new BufferedReader(new InputStreamReader(
                            url.openStream()));
            try {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    System.out.println(inputLine);
                }
            } finally {
                // The reader is closed in finally, so it is released even when reading a line
                // throws.
                in.close();
            }
        } catch (NoRouteToHostException e1) {
            // CHECKSTYLE:OFF
            e1.printStackTrace();
            // CHECKSTYLE:ON
            JOptionPane.showMessageDialog(frame, "Erreur de communication !\n" + "Impossible de joindre le boitier "
                            + configuration.boitier, NOM_APPLI, JOptionPane.WARNING_MESSAGE);
        } catch (UnknownHostException e1) {
            // Both specific catches must come before IOException, because both are subclasses of
            // it. An unknown host therefore gets the unreachable-box message rather than the
            // check-the-code one.
            JOptionPane.showMessageDialog(frame, "Erreur de communication !\n" + "Impossible de joindre le boitier "
                            + configuration.boitier, NOM_APPLI, JOptionPane.WARNING_MESSAGE);
        } catch (IOException e1) {
            // CHECKSTYLE:OFF
            e1.printStackTrace();
            // CHECKSTYLE:ON
            JOptionPane.showMessageDialog(frame, "Erreur de communication !\n" + "Vérifier le code de la télécommande", NOM_APPLI,
                            JOptionPane.WARNING_MESSAGE);
        }
        // The cursor is restored after success and after any of the three caught exceptions.
        frame.setCursor(oldCursor);
    }

    /**
     * 
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        try {
            // If the system look and feel cannot be set, the trace is printed and the default look
            // and feel is kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // CHECKSTYLE:OFF
            e.printStackTrace();
            // CHECKSTYLE:ON
        }
        // Lancement de l'ui dans le thread SWING
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FreeRemoteControl.getInstance().startUI();
            }
        });
    }
}
