/*
 * Starts the remote-control window and turns commands into HTTP GET requests to the box. main
 * builds the UI on the Swing thread through the single shared instance; startUI loads the saved
 * Configuration, then attaches the mouse and keyboard handlers, which call back into the public
 * send methods. Both public send overloads build a URL from the configuration's box prefix and
 * code plus a key, and hand it to the private send, which performs the request and reports
 * failures in dialogs. The configuration field is shared state that the handlers read and change,
 * so it must be set before they are created.
 */
package fr.valrelix;

import com.sun.awt.AWTUtilities;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class FreeRemoteControl {

    static final String VERSION = "1.2";
    static final String NOM_APPLI = "Télécommande Free";
    JFrame frame;
    Configuration configuration;

    private FreeRemoteControl() {
    }
    /**
     * Created lazily on first call; main makes that call on the Swing event thread.
     */
    private static FreeRemoteControl instance;

    public static FreeRemoteControl getInstance() {
        if (instance == null) {
            instance = new FreeRemoteControl();
        }
        return instance;
    }

    public void startUI() {
        PanelRemoteControl panel = new PanelRemoteControl();
        frame = new JFrame(NOM_APPLI);
        // No title bar or borders; MouseHandler moves the window by dragging and closes it through
        // its popup menu.
        frame.setUndecorated(true);
        frame.setSize(180, 590);
        frame.setLocationRelativeTo(null);
        frame.setContentPane(panel);
        frame.setIconImage(Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("/images/remotecontrol.png")));
        // Must run before the MouseHandler is built, since its constructor reads and updates this
        // configuration.
        configuration = ConfigurationFactory.lire();
        if (configuration.location != null) {
            frame.setLocation(configuration.location);
        }
        MouseHandler mouseHandler = new MouseHandler(frame);
        frame.addMouseListener(mouseHandler);
        frame.addMouseMotionListener(mouseHandler);

        KeyHandler keyHandler = new KeyHandler();
        frame.addKeyListener(keyHandler);
        try {
            Class.forName("com.sun.awt.AWTUtilities");
            // With per-pixel translucency the window is made non-opaque so the panel's transparent
            // areas show what lies behind; otherwise the two capability flags are only printed.
            if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSLUCENT)
                    && AWTUtilities.isTranslucencyCapable(frame.getGraphicsConfiguration())) {
                AWTUtilities.setWindowOpaque(frame, false);
            } else {
                System.out.println("AWTUtilities.isTranslucencySupported" + AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSLUCENT));
                System.out.println("AWTUtilities.isTranslucencyCapable" + AWTUtilities.isTranslucencyCapable(frame.getGraphicsConfiguration()));
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        frame.setVisible(true);
        // With no saved code, the code dialog opens right after the window appears.
        if (configuration.code == null || configuration.code.length() == 0) {
            mouseHandler.actionCode();
        }
    }

    public void send(ClavierCommande clavierCommande) {
        String urlFreebox = "http://{0}.freebox.fr/pub/remote_control?code={1}&key={2}";
        MessageFormat messageFormat = new MessageFormat("http://{0}.freebox.fr/pub/remote_control?code={1}&key={2}");
        // Example: box hd1, code 12345, command key 2 with repeat 3 gives a query of
        // code=12345&key=2&repeat=3; a repeat of 0 adds nothing.
        String requestUrl = messageFormat.format(new String[]{configuration.boitier, configuration.code, clavierCommande.getKey()});
        if (clavierCommande.getRepeat() > 0) {
            requestUrl += "&repeat=" + clavierCommande.getRepeat();
        }
        send(requestUrl);
    }

    public void send(String key, boolean appuiLong) {
        String urlFreebox = "http://{0}.freebox.fr/pub/remote_control?code={1}&key={2}";
        MessageFormat messageFormat = new MessageFormat("http://{0}.freebox.fr/pub/remote_control?code={1}&key={2}");
        String requestUrl = messageFormat.format(new String[]{configuration.boitier, configuration.code, key});
        // A long press adds long=true to the query.
        if (appuiLong) {
            requestUrl += "&long=true";
        }
        send(requestUrl);
    }

    /**
     * Blocks the calling thread until the response is fully read, echoing each line to standard
     * output, with a wait cursor meanwhile. The two network exceptions must be caught before
     * IOException; an unreachable or unresolvable host gives a box message, any other I/O error
     * suggests checking the code.
     */
    private void send(String requestUrl) {
        System.out.println(requestUrl);
        Cursor oldCursor = frame.getCursor();
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            URL url = new URL(requestUrl.toString());
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            try {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    System.out.println(inputLine);
                }
            } finally {
                in.close();
            }
        } catch (NoRouteToHostException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(frame, "Erreur de communication !\nImpossible de joindre le boitier " + configuration.boitier, NOM_APPLI, JOptionPane.WARNING_MESSAGE);
        } catch (UnknownHostException e) {
            JOptionPane.showMessageDialog(frame, "Erreur de communication !\nImpossible de joindre le boitier " + configuration.boitier, NOM_APPLI, JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(frame, "Erreur de communication !\nVérifier le code de la télécommande", NOM_APPLI, JOptionPane.WARNING_MESSAGE);
        }
        frame.setCursor(oldCursor);
    }

    public static void main(String args[]) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                FreeRemoteControl.getInstance().startUI();
            }
        });

    }
}
