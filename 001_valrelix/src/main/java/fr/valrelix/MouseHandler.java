/*
 * Handles all mouse input on the undecorated window: hit-testing clicks against fixed button
 * shapes, sending their commands, moving the window by dragging and showing a right-click settings
 * menu. mousePressed records the press time and point, mouseMoved picks the button under the
 * pointer, and mouseReleased acts on that button, using the press time to tell a long press. The
 * settings menu edits the shared Configuration of FreeRemoteControl and saves it through
 * ConfigurationFactory. Commands starting with an underscore are handled here and never sent.
 */
package fr.valrelix;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

class MouseHandler extends MouseInputAdapter {

    /**
     * Pointer offset inside the window at the last left press; non-null only between that press
     * and its release.
     */
    private Point origin = null;
    private JPopupMenu popupMenu2 = new JPopupMenu();
    private JFrame frame;
    /**
     * Button under the pointer as last found by mouseMoved, null over empty space. It is not
     * updated during drags, so a drag keeps the button where it began.
     */
    private BoutonCommande boutonCommande = null;
    /**
     * Time of the last left press in milliseconds, read by execute to measure the press length.
     */
    private long time;
    private static final String aideCodeTelecommande = "Dans le menu Options générales";
    JMenuItem menuHd1 = new JRadioButtonMenuItem("HD1");
    JCheckBoxMenuItem menuToujoursVisible = new JCheckBoxMenuItem("Toujours visible");
    JCheckBoxMenuItem menuArret = new JCheckBoxMenuItem("Arrêt dans 5 minutes");
    /**
     * Hit areas in window pixel coordinates. Order matters: mouseMoved keeps the last shape
     * containing the pointer, so later entries win where shapes overlap. A second command, when
     * given, is sent on a long press; TIMER is replaced by the main command, and underscore names
     * stay local.
     */
    static BoutonCommande btns[] = {/*COULEURS*/new BoutonCommande("blue", new Ellipse2D.Double(68, 94, 30, 30)), new BoutonCommande("red", new Ellipse2D.Double(68, 32, 30, 30)), new BoutonCommande("yellow", new Ellipse2D.Double(35, 63, 30, 30)), new BoutonCommande("green", new Ellipse2D.Double(100, 63, 30, 30)),
        /*POWER, LIST (GUIDE), AV, TV*/ new BoutonCommande("_select", new Rectangle(25, 112, 10, 20)), new BoutonCommande("_select", new Rectangle(30, 126, 10, 10)), new BoutonCommande("_select", new Rectangle(35, 132, 16, 10)), new BoutonCommande("power", "TIMER", new Ellipse2D.Double(20, 151, 24, 24)), new BoutonCommande("list", new Rectangle(66, 158, 35, 17)), new BoutonCommande("tv", "home", new Ellipse2D.Double(121, 151, 24, 24)), //PAVE NUMERIQUE
        new BoutonCommande("1", new Rectangle(20, 184, 26, 14)), new BoutonCommande("4", new Rectangle(20, 206, 26, 14)), new BoutonCommande("7", new Rectangle(20, 227, 26, 14)), new BoutonCommande("back", "options", new Rectangle(20, 249, 26, 14)), /*CLAVIER*/ new BoutonCommande("2", new Rectangle(54, 184, 26, 14)), new BoutonCommande("5", new Rectangle(54, 206, 26, 14)), new BoutonCommande("8", new Rectangle(54, 227, 26, 14)), new BoutonCommande("0", new Rectangle(54, 249, 26, 14)), new BoutonCommande("3", new Rectangle(87, 184, 26, 14)), new BoutonCommande("6", new Rectangle(87, 206, 26, 14)), new BoutonCommande("9", new Rectangle(87, 227, 26, 14)), new BoutonCommande("swap", new Rectangle(87, 249, 26, 14)),
        new BoutonCommande("info", "epg", new Rectangle(120, 184, 26, 14)), new BoutonCommande("mail", "mail", new Rectangle(120, 206, 26, 14)), new BoutonCommande("help", "media", new Rectangle(120, 227, 26, 14)), new BoutonCommande("pip", "", new Rectangle(120, 249, 26, 14)),
        //VOLUME
        new BoutonCommande("vol_inc", new Rectangle(20, 288, 18, 24)), new BoutonCommande("vol_dec", new Rectangle(20, 325, 18, 24)), new BoutonCommande("prgm_inc", new Rectangle(127, 288, 18, 24)), new BoutonCommande("prgm_dec", new Rectangle(127, 325, 18, 24)),
        //MENU INFERIEUR
        new BoutonCommande("mute", new Rectangle(20, 365, 26, 17)), new BoutonCommande("rec", new Rectangle(120, 365, 26, 17)), new BoutonCommande("home", new Rectangle(59, 365, 45, 28)), new BoutonCommande("bwd", new Rectangle(20, 391, 26, 17)), new BoutonCommande("fwd", new Rectangle(120, 391, 26, 17)), new BoutonCommande("prev", new Rectangle(20, 418, 26, 17)), new BoutonCommande("next", new Rectangle(120, 418, 26, 17)), new BoutonCommande("play", new Rectangle(54, 399, 25, 27)), new BoutonCommande("stop", new Rectangle(87, 399, 25, 27)),
        /*PAD*/
        new BoutonCommande("ok", new Rectangle(69, 305, 27, 26)), new BoutonCommande("up", new Rectangle(69, 279, 27, 25)), new BoutonCommande("down", new Rectangle(69, 332, 27, 25)), new BoutonCommande("right", new Rectangle(97, 305, 24, 26)), new BoutonCommande("left", new Rectangle(43, 305, 25, 26)),
        //BOUTONS NON UTILISES
        new BoutonCommande("_start", new Rectangle(25, 450, 10, 20)), new BoutonCommande("_start", new Rectangle(30, 446, 10, 10)), new BoutonCommande("_start", new Rectangle(35, 442, 16, 10)),
        //SIGLE
        new BoutonCommande("_about", new Ellipse2D.Double(40, 461, 85, 85))};

    /**
     * Needs FreeRemoteControl's configuration to be loaded already, since it reads it to preset
     * the menu.
     */
    MouseHandler(JFrame frame) {
        this.frame = frame;
        JMenuItem menuCode = new JMenuItem("Code...");
        menuCode.setToolTipText(aideCodeTelecommande);
        JMenuItem menuQuitter = new JMenuItem("Quitter");
        JMenuItem menuHd2 = new JRadioButtonMenuItem("HD2");
        ButtonGroup bg = new ButtonGroup();
        bg.add(menuHd1);
        bg.add(menuHd2);
        popupMenu2.add(menuToujoursVisible);
        popupMenu2.addSeparator();
        popupMenu2.add(menuCode);
        popupMenu2.addSeparator();
        popupMenu2.add(menuHd1);
        popupMenu2.add(menuHd2);
        popupMenu2.addSeparator();
        popupMenu2.add(menuQuitter);
        menuQuitter.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionQuitter();
            }
        });
        menuToujoursVisible.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionToujoursVisible();
            }
        });
        menuCode.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionCode();
            }
        });
        Configuration configuration = FreeRemoteControl.getInstance().configuration;
        // Any box value other than hd2, including null on first run, becomes hd1, so after
        // construction the box is only hd1 or hd2.
        if ("hd2".equals(configuration.boitier)) {
            menuHd2.setSelected(true);
        } else {
            menuHd1.setSelected(true);            
            configuration.boitier = "hd1";
        }
        // Reapplies a saved always-on-top setting to the frame; this also saves the configuration
        // again.
        if (configuration.estToujoursVisible) {
            menuToujoursVisible.setSelected(configuration.estToujoursVisible);
            actionToujoursVisible();
        }
        // Choosing a box only changes the in-memory configuration; it reaches the file at the next
        // save by the code dialog, the always-visible item or Quitter.
        menuHd1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FreeRemoteControl.getInstance().configuration.boitier = "hd1";
            }
        });
        menuHd2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FreeRemoteControl.getInstance().configuration.boitier = "hd2";
            }
        });

    }

    /**
     * Shows a text field prefilled with the current code. Result 0 is the index of Ok in the
     * options; Annuler gives 1 and closing the dialog gives -1, both leaving the code unchanged.
     * On Ok the text is stored as typed, even when empty, and saved.
     */
    public void actionCode() {
        Object[] message = new Object[2];
        message[0] = "Code de la télécommande:";
        JTextField textField = new JTextField(FreeRemoteControl.getInstance().configuration.code);
        textField.setToolTipText(aideCodeTelecommande);
        message[1] = textField;
        String[] option = {"Ok", "Annuler"};
        int result = JOptionPane.showOptionDialog(frame, message, FreeRemoteControl.NOM_APPLI, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, option, message[1]);
        if (result == 0) {
            Configuration configuration = FreeRemoteControl.getInstance().configuration;
            configuration.code = ((JTextField) message[1]).getText();
            ConfigurationFactory.sauver(configuration);
        }
    }

    private void actionToujoursVisible() {
        Configuration configuration = FreeRemoteControl.getInstance().configuration;
        // The checkbox has already toggled when this runs, so its state is the new setting.
        frame.setAlwaysOnTop(menuToujoursVisible.isSelected());
        configuration.estToujoursVisible = menuToujoursVisible.isSelected();
        ConfigurationFactory.sauver(configuration);
    }

    private void actionQuitter() {
        Configuration configuration = FreeRemoteControl.getInstance().configuration;
        // The position is saved only here, so startUI restores where the window was at the last
        // Quitter.
        configuration.location = frame.getLocation();
        ConfigurationFactory.sauver(configuration);
        System.exit(0);
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        // Scans every shape without stopping, leaving the last match.
        boutonCommande = null;
        for (int i = 0; i < btns.length; i++) {
            if (btns[i].getBouton().contains(me.getPoint())) {
                boutonCommande = btns[i];
            }
        }
        if (boutonCommande != null) {
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            frame.setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        // Clearing origin ends any window drag.
        origin = null;
        if (boutonCommande != null) {
            // The about and placeholder dialogs open for any mouse button; the other cases need
            // the left button.
            if (boutonCommande.getCommmande(false).equals("_about")) {
                JOptionPane.showMessageDialog(frame, "La télécommande de Free en java\nVersion " + FreeRemoteControl.VERSION + "\nauteur@exemple.example / Mai 2010", "A propos de", JOptionPane.INFORMATION_MESSAGE);
            } else if (boutonCommande.getCommmande(false).equals("_start")) {
                JOptionPane.showMessageDialog(frame, "Ce bouton sera sûrement utilisé plus tard !", "Pour plus tard...", JOptionPane.INFORMATION_MESSAGE);
            } else if (boutonCommande.getCommmande(false).equals("_select") && (me.getButton() == MouseEvent.BUTTON1)) {
                // Left-clicking a _select area pops up the five-minute stop item next to the
                // pointer.
                JPopupMenu jPopupMenu = new JPopupMenu();
                jPopupMenu.add(menuArret);
                // the listener is registered once, so a single timer starts per selection
                if (menuArret.getActionListeners().length == 0) {
                    menuArret.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            // Disabled until the timer fires, so the item cannot start a second
                            // countdown meanwhile.
                            menuArret.setEnabled(false);
                            Runnable thread = new Runnable() {

                                public void run() {
                                    try {
                                        // Sleeps 300000 ms on its own thread so the window stays
                                        // responsive; if an exception occurs, the catch ends the
                                        // thread without sending power.
                                        Thread.sleep(1000 * 60 * 5);
                                        // The frame and the menu are only touched on the Swing thread.
                                        SwingUtilities.invokeLater(new Runnable() {

                                            public void run() {
                                                // Sends power as a short press, then makes the item
                                                // usable again and unticks it.
                                                FreeRemoteControl.getInstance().send("power",false);
                                                menuArret.setEnabled(true);
                                                menuArret.setSelected(false);
                                            }
                                        });
                                    } catch (Throwable t) {
                                    }
                                }
                            };
                            Thread t = new Thread(thread);
                            t.start();
                        }
                    });
                }
                jPopupMenu.show(me.getComponent(), me.getX(), me.getY());
            } else if (me.getButton() == MouseEvent.BUTTON1) {
                execute();
            }
        }
    }

    /**
     * Whole seconds between press and release decide the press kind: 1 to 9 counts as long.
     * Example: released 2500 ms after pressing, delay is 2, so the info button sends epg with
     * long=true; at 800 ms or 12 s it sends info.
     */
    private void execute() {
        long delay = ((System.currentTimeMillis() - time) / 1000);
        boolean appuiLong = false;
        if (delay >= 1 && delay < 10) {
            appuiLong = true;
        }
        String key = boutonCommande.getCommmande(appuiLong);
        // A button whose second command is TIMER falls back to its main command, so a long press
        // on power sends power with long=true.
        if (key.equals("TIMER")) {
            key = boutonCommande.getCommmande(false);
        }
        FreeRemoteControl.getInstance().send(key,appuiLong);
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        // Moves the window only for a plain left drag that began on empty space. The grab offset
        // is subtracted from the screen point: pressed at (50, 10), pointer at screen (400, 300)
        // puts the window at (350, 290).
        if (origin != null && me.getModifiers() == MouseEvent.BUTTON1_MASK && boutonCommande == null) {
            ((Frame) me.getSource()).setLocation((int) (me.getXOnScreen() - origin.getX()), (int) (me.getYOnScreen() - origin.getY()));
        }
    }

    @Override
    public void mousePressed(MouseEvent me) {
        // Exact mask comparison: a left press with Shift or Ctrl held records nothing.
        if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
            time = System.currentTimeMillis();
            origin = new Point(me.getX(), me.getY());
        } else if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
            popupMenu2.show(me.getComponent(), me.getX(), me.getY());
        }
    }
}
