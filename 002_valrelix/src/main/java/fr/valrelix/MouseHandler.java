/*
 * Turns mouse input on the remote-control window into commands and menus. The pointer is matched
 * against the static btns table of hit regions, and on release the matched entry decides what
 * happens: a command is sent, a menu is shown, a macro is recorded or the about box opens. The
 * release and drag logic both read boutonCommande, which is set by mouseMoved, and mousePressed
 * records the press time and grab offset that execute and mouseDragged use. The constructor builds
 * the right-click menu from the shared Configuration, and updateMenu rebuilds the left-click menu
 * of the select region.
 */
package fr.valrelix;

import com.sun.awt.AWTUtilities;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

class MouseHandler extends MouseInputAdapter {
    /**
     * Offset of the left-button press inside the window, set by mousePressed and cleared by
     * mouseReleased; while it is null, mouseDragged never moves the window.
     */
    private Point origin = null;
    /**
     * Menu shown on a right-button press; its items are built once in the constructor.
     */
    private JPopupMenu popupMenu2 = new JPopupMenu ();

    private JFrame frame;

    /**
     * Entry of btns under the pointer as of the last mouseMoved, or null when the pointer is over
     * none. During a drag no move events arrive, so it keeps the value from before the press.
     */
    private BoutonCommande boutonCommande = null;
    /**
     * Time in milliseconds of the last left-button press, read by execute to tell a short press
     * from a long one.
     */
    private long time;

    // les écouteurs de menuArret et menuInfos ne sont ajoutés qu'une seule fois
    private boolean ecouteursSelectAjoutes = false;
    
    /**
     * Tooltip shown on the codes menu item and on both code fields of the codes dialog.
     */
    private static final String aideCodeTelecommande = "Dans le menu Options générales";
    
    /**
     * Kept as a field with the three items below because updateMenu and the select branch of
     * mouseReleased reuse the same instances each time the left-click menu is rebuilt.
     */
    JMenuItem menuHd1 = new JRadioButtonMenuItem("HD1");
    JCheckBoxMenuItem menuToujoursVisible = new JCheckBoxMenuItem("Toujours visible");
    JCheckBoxMenuItem menuArret = new JCheckBoxMenuItem("Arrêt dans 5 minutes");
    JCheckBoxMenuItem menuInfos = new JCheckBoxMenuItem ("Informations");

    /**
     * Hit regions in window coordinates, each paired with the command it sends. Several regions
     * share "_select" or "_start", so that a shape made of rectangles can cover one drawn button.
     * Commands that start with an underscore are handled locally in mouseReleased instead of being
     * sent. Because mouseMoved keeps the last match, a later entry wins wherever two regions
     * overlap.
     */
    static BoutonCommande [] btns = {
    	new BoutonCommande("blue", new Ellipse2D.Double(68, 94, 30, 30)),
        new BoutonCommande("red", new Ellipse2D.Double(68, 32, 30, 30)),
        new BoutonCommande("yellow", new Ellipse2D.Double(35, 63, 30, 30)),
        new BoutonCommande("green", new Ellipse2D.Double(100, 63, 30, 30)),
        new BoutonCommande("_select", new Rectangle(25, 112, 10, 20)),
        new BoutonCommande("_select", new Rectangle(30, 126, 10, 10)),
        new BoutonCommande("_select", new Rectangle(35, 132, 16, 10)),
        new BoutonCommande("power", "TIMER", new Ellipse2D.Double(20, 151, 24, 24)),
        new BoutonCommande("list", new Rectangle(66, 158, 35, 17)),
        new BoutonCommande("tv", "home", new Ellipse2D.Double(121, 151, 24, 24)),

        new BoutonCommande("1", new Rectangle(20, 184, 26, 14)),
        new BoutonCommande("4", new Rectangle(20, 206, 26, 14)),
        new BoutonCommande("7", new Rectangle(20, 227, 26, 14)),
        new BoutonCommande("back", "options", new Rectangle(20, 249, 26, 14)),
        new BoutonCommande("2", new Rectangle(54, 184, 26, 14)),
        new BoutonCommande("5", new Rectangle(54, 206, 26, 14)),
        new BoutonCommande("8", new Rectangle(54, 227, 26, 14)),
        new BoutonCommande("0", new Rectangle(54, 249, 26, 14)),
        new BoutonCommande("3", new Rectangle(87, 184, 26, 14)),
        new BoutonCommande("6", new Rectangle(87, 206, 26, 14)),
        new BoutonCommande("9", new Rectangle(87, 227, 26, 14)),
        new BoutonCommande("swap", new Rectangle(87, 249, 26, 14)),
        new BoutonCommande("info", "epg", new Rectangle(120, 184, 26, 14)),
        new BoutonCommande("mail", "mail", new Rectangle(120, 206, 26, 14)),
        new BoutonCommande("help", "media", new Rectangle(120, 227, 26, 14)),
        new BoutonCommande("pip", "", new Rectangle(120, 249, 26, 14)),

        new BoutonCommande("vol_inc", new Rectangle(20, 288, 18, 24)),
        new BoutonCommande("vol_dec", new Rectangle(20, 325, 18,  24)),
        new BoutonCommande("prgm_inc", new Rectangle(127, 288, 18, 24)),
        new BoutonCommande("prgm_dec", new Rectangle(127, 325, 18, 24)),
        new BoutonCommande("mute", new Rectangle(20, 365, 26, 17)),
        new BoutonCommande("rec", new Rectangle(120, 365, 26, 17)),
        new BoutonCommande("home", new Rectangle(59, 365, 45, 28)),
        new BoutonCommande("bwd", new Rectangle(20, 391, 26, 17)),
        new BoutonCommande("fwd", new Rectangle(120, 391, 26, 17)),
        new BoutonCommande("prev", new Rectangle(20, 418, 26, 17)),
        new BoutonCommande("next", new Rectangle(120, 418, 26, 17)),
        new BoutonCommande("play", new Rectangle(54, 399, 25, 27)),
        new BoutonCommande("stop", new Rectangle(87, 399, 25, 27)),
        new BoutonCommande("ok", new Rectangle(69, 305, 27, 26)),
        new BoutonCommande("up", new Rectangle(69, 279, 27, 25)),
        new BoutonCommande("down", new Rectangle(69, 332, 27, 25)),
        new BoutonCommande("right", new Rectangle(97, 305, 24, 26)),
        new BoutonCommande("left", new Rectangle(43, 305, 25, 26)),

        new BoutonCommande("_start", new Rectangle(25, 450, 10, 20)),
        new BoutonCommande("_start", new Rectangle(30, 446, 10, 10)),
        new BoutonCommande("_start", new Rectangle(35, 442, 16, 10)),

        new BoutonCommande("_about", new Ellipse2D.Double(40, 461, 85, 85))
        
    };


    /**
     * Builds the right-click menu and sets its initial checks from the shared Configuration.
     * Because of this, the configuration must already be loaded in FreeRemoteControl before the
     * handler is constructed.
     */
    MouseHandler(JFrame frame) {
        this.frame = frame;
        
        JCheckBoxMenuItem menuListe = new JCheckBoxMenuItem("Liste des chaînes");
        JMenuItem menuCode = new JMenuItem("Codes...");
        menuCode.setToolTipText(aideCodeTelecommande);
        JMenuItem menuQuitter = new JMenuItem("Quitter");

        JMenuItem menuHd2 = new JRadioButtonMenuItem("HD2");
        JMenu menuOpacity = new JMenu("Opacité");
        JRadioButtonMenuItem menuOpacity100 = new JRadioButtonMenuItem("100%");
        JRadioButtonMenuItem menuOpacity80 = new JRadioButtonMenuItem("80%");
        JRadioButtonMenuItem menuOpacity60 = new JRadioButtonMenuItem("60%");
        JRadioButtonMenuItem menuOpacity40 = new JRadioButtonMenuItem("40%");
        JRadioButtonMenuItem menuOpacity20 = new JRadioButtonMenuItem("20%");
        JRadioButtonMenuItem menuOpacity10 = new JRadioButtonMenuItem("10%");
        ButtonGroup bgOpacity = new ButtonGroup ();
        bgOpacity.add(menuOpacity100);
        bgOpacity.add(menuOpacity80);
        bgOpacity.add(menuOpacity60);
        bgOpacity.add(menuOpacity40);
        bgOpacity.add(menuOpacity20);
        bgOpacity.add(menuOpacity10);
        menuOpacity.add(menuOpacity100);
        menuOpacity.add(menuOpacity80);
        menuOpacity.add(menuOpacity60);
        menuOpacity.add(menuOpacity40);
        menuOpacity.add(menuOpacity20);
        menuOpacity.add(menuOpacity10);
        
        // Each opacity item stores its value in the configuration and applies it at once to the
        // window through AWTUtilities; nothing is saved to disk here.
        menuOpacity100.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				FreeRemoteControl.getInstance().configuration.opacity = 1.0f;
				AWTUtilities.setWindowOpacity(frame, 1.0f);
			}
        });
        menuOpacity80.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				FreeRemoteControl.getInstance().configuration.opacity = 0.8f;
				AWTUtilities.setWindowOpacity(frame, 0.8f);
			}
        });
        menuOpacity60.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				FreeRemoteControl.getInstance().configuration.opacity = 0.6f;
				AWTUtilities.setWindowOpacity(frame, 0.6f);
			}
        });
        menuOpacity40.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				FreeRemoteControl.getInstance().configuration.opacity = 0.4f;
				AWTUtilities.setWindowOpacity(frame, 0.4f);
			}
        });
        menuOpacity20.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				FreeRemoteControl.getInstance().configuration.opacity = 0.2f;
				AWTUtilities.setWindowOpacity(frame, 0.2f);
			}
        });
        menuOpacity10.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				FreeRemoteControl.getInstance().configuration.opacity = 0.1f;
				AWTUtilities.setWindowOpacity(frame, 0.1f);
			}
        });

        // Marks the radio item whose value exactly equals the stored opacity. Any other value,
        // such as 0.5f, falls through to 100%, and only the radio state is set; the window's
        // opacity is not changed here.
        if (FreeRemoteControl.getInstance().configuration.opacity == 0.1f) {
        	menuOpacity10.setSelected(true);
        } else if (FreeRemoteControl.getInstance().configuration.opacity == 0.2f) {
        	menuOpacity20.setSelected(true);
        } else if (FreeRemoteControl.getInstance().configuration.opacity == 0.4f) {
        	menuOpacity40.setSelected(true);
        } else if (FreeRemoteControl.getInstance().configuration.opacity == 0.6f) {
        	menuOpacity60.setSelected(true);
        } else if (FreeRemoteControl.getInstance().configuration.opacity == 0.8f) {
        	menuOpacity80.setSelected(true);
        } else {
        	menuOpacity100.setSelected(true);
        }

        // The group makes HD1 and HD2 mutually exclusive, and the same is done above for the
        // opacity items.
        ButtonGroup bg = new ButtonGroup ();
        bg.add(menuHd1);
        bg.add(menuHd2);

        popupMenu2.add(menuListe);
        popupMenu2.add(menuToujoursVisible);
        popupMenu2.addSeparator();
        popupMenu2.add(menuCode);
        popupMenu2.addSeparator();
        popupMenu2.add(menuHd1);
        popupMenu2.add(menuHd2);
        popupMenu2.addSeparator();
        popupMenu2.add(menuOpacity);
        popupMenu2.addSeparator();
        popupMenu2.add(menuQuitter);

        menuQuitter.addActionListener(new ActionListener () {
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

        // Loads the channel list only the first time the item is checked while the list is not yet
        // loaded, using the current box type. If loading throws, the item is unchecked, so the
        // setVisible call below hides the panel again. Unchecking only hides the panel and keeps
        // what was loaded.
        menuListe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                if (menuListe.isSelected() && ! FreeRemoteControl.getInstance().panelChannels.isLoaded()) {
                    FreeRemoteControl.getInstance().panelChannels.setVisible(true);
                    try {
                        FreeRemoteControl.getInstance().panelChannels.load(FreeRemoteControl.getInstance().configuration.boitier);
                        FreeRemoteControl.getInstance().repaint();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        menuListe.setSelected(false);
                    }
                }
                FreeRemoteControl.getInstance().panelChannels.setVisible(menuListe.isSelected());
                FreeRemoteControl.getInstance().repaint();
            }
        });

        // Normalises the box type: any value other than "hd2", including null, becomes "hd1". The
        // matching radio item is checked through setSelected, which fires no ActionListener, so
        // the stored value is written directly.
        Configuration configuration = FreeRemoteControl.getInstance().configuration;
        
        if ("hd2".equals(configuration.boitier)) {
        	menuHd2.setSelected(true);
        	configuration.boitier = "hd2";
        } else {
        	menuHd1.setSelected(true);
        	configuration.boitier = "hd1";
        }

        // When always-on-top was saved, the item is checked and the action is run to apply it to
        // the frame; when it is false, nothing is done and the frame keeps its default.
        if (configuration.estToujoursVisible) {
            menuToujoursVisible.setSelected(configuration.estToujoursVisible);
            actionToujoursVisible();
        }
        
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
     * Shows a dialog with two text fields prefilled with the stored HD1 and HD2 codes.
     * showOptionDialog returns the index of the chosen option, so "Ok" at index 0 equals
     * YES_OPTION, while "Annuler" (1) and closing the dialog (-1) leave the codes unchanged.
     */
    public void actionCode() {
        Object [] message = new Object[4];
        message[0] = "Code de la télécommande HD1:";
        JTextField textField = new JTextField(FreeRemoteControl.getInstance().configuration.code);
        textField.setToolTipText(aideCodeTelecommande);
        textField.setColumns(8);
        message[1] = textField;
        message[2] = "Code de la télécommande HD2:";
        JTextField textField2 = new JTextField(FreeRemoteControl.getInstance().configuration.code2);
        textField2.setToolTipText(aideCodeTelecommande);
        textField2.setColumns(8);
        message[3] = textField2;
        String [] option = {"Ok", "Annuler"};
        int result = JOptionPane.showOptionDialog(frame, message,
                "Télécommande Free", JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, option, message[1]);

        if (result == JOptionPane.YES_OPTION) {
            Configuration configuration = FreeRemoteControl.getInstance().configuration;
            configuration.code = ((JTextField)message[1]).getText();
            configuration.code2 = ((JTextField)message[3]).getText();

            ConfigurationFactory.sauver(configuration);
        }
    }

    /**
     * Applies the item's check state to the frame's always-on-top flag, copies it into the
     * configuration and saves. The constructor also calls this at startup.
     */
    private void actionToujoursVisible() {
        Configuration configuration = FreeRemoteControl.getInstance().configuration;
        frame.setAlwaysOnTop(menuToujoursVisible.isSelected());
        configuration.estToujoursVisible = menuToujoursVisible.isSelected();

        ConfigurationFactory.sauver(configuration);

    }

    /**
     * Stores the window position so it is saved with the rest of the configuration, then ends the
     * process.
     */
    private void actionQuitter() {
        Configuration configuration = FreeRemoteControl.getInstance().configuration;
        configuration.location = frame.getLocation();

        ConfigurationFactory.sauver(configuration);
        System.exit(0);
    }

    /**
     * Scans every region without stopping at the first hit, so the last matching entry becomes
     * boutonCommande. The hand cursor shows that a release here will act on that entry.
     */
    public void mouseMoved(MouseEvent me) {
        boutonCommande = null;
        for (int i = 0; i < btns.length; i++) if (btns[i].getBouton().contains(me.getPoint())) boutonCommande = btns[i];
        if (boutonCommande != null) {
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            frame.setCursor(Cursor.getDefaultCursor());
        }
    }


    /**
     * Left-click menu of the select region, emptied and refilled by updateMenu each time it is
     * shown or the macros change.
     */
    JPopupMenu jPopupMenu = new JPopupMenu();
    
    /**
     * Rebuilds the menu as the shutdown timer item, one item per stored macro, the macro manager
     * item and the information item. When the macro map is null, only the timer item, a separator
     * and the information item appear, with no way to open the manager.
     */
    public void updateMenu() {

        jPopupMenu.removeAll();

        jPopupMenu.add(menuArret);
        jPopupMenu.addSeparator();

        final Map<String, Vector<Commande>> liste = FreeRemoteControl.getInstance().configuration.listeMacros;
        if (liste != null) {
	        Iterator<String> iter = liste.keySet().iterator();
	        while (iter.hasNext()) {
	        	final String nomMacro = iter.next();
	        	JMenuItem menu = new JMenuItem(nomMacro);
	        	menu.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The macro is looked up by name when it is clicked, not when the menu is
						// built, so edits made after the menu was built are used.
						Vector<Commande> listeCommande = liste.get(nomMacro);
						final Enumeration<Commande> enumer = listeCommande.elements();
						// Commands are sent one second apart from a thread of their own, so the
						// window stays responsive; each one is sent on the Swing thread.
						new Thread(new Runnable() {
							public void run() {
								while (enumer.hasMoreElements()) {
									final Commande commande = enumer.nextElement();
									try {
										// invokeAndWait makes each send finish on the Swing thread
										// before the one-second pause starts. For a macro of three
										// commands, the sends happen at about 0 s, 1 s and 2 s. An
										// exception on one command is swallowed and the loop moves
										// on to the next.
										SwingUtilities.invokeAndWait(new Runnable() {
											public void run() {
												FreeRemoteControl.getInstance().send(commande.getKey(), commande.isAppuiLong());
											}
										});
										Thread.sleep(1000);
									} catch (Exception ex) {}
								}
							}
						}).start();
					}
	        	});
	        	jPopupMenu.add(menu);
	        }
	
	        jPopupMenu.addSeparator();
	        JMenuItem menuMacros = new JMenuItem("Gérer les macros...");
	        menuMacros.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// updateMenu runs once setVisible returns, so the macro list reflects changes
					// made in the manager.
					DialGestionMacros dial = new DialGestionMacros(FreeRemoteControl.getInstance().frame);
					dial.setVisible(true);
					updateMenu();
				}
	        	
	        });
	        jPopupMenu.add(menuMacros);
	        jPopupMenu.addSeparator();
        }
        
        jPopupMenu.add(menuInfos);
    }

    /**
     * Clears the drag offset, then acts on the region under the pointer. The about and start
     * regions react to a release of any button; select and ordinary commands need the left button.
     * A release over no region does nothing.
     */
    public void mouseReleased(MouseEvent me) {
        origin = null;
        if (boutonCommande != null) {
            if (boutonCommande.getCommmande(false).equals("_about")) {
                JOptionPane.showMessageDialog(frame, "La télécommande de Free en java\nVersion 1.3\ncontact@telecommande.example / Mai 2010", "A propos de", JOptionPane.INFORMATION_MESSAGE);
            } else if (boutonCommande.getCommmande(false).equals("_start")) {
            	// The start region toggles macro recording. A null action list means nothing is
            	// being recorded, so confirming the dialog creates an empty list; presumably
            	// commands are appended to it elsewhere while it is non-null.
            	if (FreeRemoteControl.getInstance().listeActions == null) {
	            	int ret = JOptionPane.showConfirmDialog(frame, "Ce bouton sera sûrement utilisé plus tard !\nPour le moment, il est utilisé pour enregistrer des macros\nCliquer à nouveau sur start pour terminer l'enregistrement de la macro.", "Enregister une macro", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	            	if (ret == JOptionPane.OK_OPTION) {
	            		// démarrer l'enregistrement de la macro
	            		FreeRemoteControl.getInstance().listeActions = new Vector<Commande> ();
	            		FreeRemoteControl.getInstance().repaint();
	            	}
            	} else {
            		// fin de l'enregistrement de la macro
            		Object [] message = new Object [4];
            		message [0] = "Fin de l'enregistement de la macro.";
            		message [2] = "Nom de la macro:";
            		JTextField textField = new JTextField();
            		textField.setColumns(30);
            		message [3] = textField;
                    String [] option = {"Ok", "Annuler"};
                    int result = JOptionPane.showOptionDialog(frame, message,
                            "Télécommande Free", JOptionPane.DEFAULT_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, option, message[1]);
                    // The recorded list is cleared only after it is saved under the typed name.
                    // Cancelling or closing the dialog keeps recording going, and the next click
                    // on start asks for the name again.
                    if (result == JOptionPane.YES_OPTION) {
                        Configuration configuration = FreeRemoteControl.getInstance().configuration;
                        configuration.addMacro(((JTextField)message[3]).getText(), FreeRemoteControl.getInstance().listeActions);
                        updateMenu();
                        FreeRemoteControl.getInstance().repaint();
                        FreeRemoteControl.getInstance().listeActions = null;
                    }
            	}
            } else if (boutonCommande.getCommmande(false).equals("_select") && me.getButton() == MouseEvent.BUTTON1) {
                // The menu is rebuilt before each display so that new macros appear.
                updateMenu();
                
                // The timer and information items persist across rebuilds, so their listeners are
                // attached on the first display only. Attaching them on every display would send
                // each command several times per click.
                if (!ecouteursSelectAjoutes) {
                    ecouteursSelectAjoutes = true;

                    menuArret.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Disabling the item while the timer runs stops a second countdown
                            // from being started. It is re-enabled once the power command is sent
                            // after 5 × 60 × 1000 = 300000 ms.
                            menuArret.setEnabled(false);
                            Runnable thread = new Runnable() {
                                public void run() {

                                    try {
                                        Thread.sleep(1000L * 60 * 5);
                                        // The frame and the menu are only touched on the Swing thread.
                                        SwingUtilities.invokeLater(new Runnable() {
                                            public void run() {
                                                FreeRemoteControl.getInstance().send("power", false);
                                                menuArret.setEnabled(true);
                                                menuArret.setSelected(false);
                                            }
                                        });
                                    } catch (Throwable t) {}
                                }
                            };
                            Thread t = new Thread (thread);
                            t.start();
                        }
                    });
                    
                    menuInfos.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            FreeRemoteControl.getInstance().send("start", false);
                        }
                    });
                }
                
                jPopupMenu.show(me.getComponent(), me.getX(), me.getY());
            } else {
                // Ordinary commands are sent only for the left button, so a right press over a
                // button only opens the settings menu.
                if (me.getButton() == MouseEvent.BUTTON1)  {
                    execute();
                }
            }
        }
    }

    /**
     * Measures the press in whole seconds, from mousePressed to this release. A press of 1 to 9 s
     * counts as long: 2500 ms gives 2, which is long, while 800 ms gives 0 and 12000 ms gives 12,
     * both short. If the long-press lookup yields "TIMER", the short-press key is sent instead,
     * still flagged as a long press.
     */
    private void execute() {
        long delay = (System.currentTimeMillis() - time) / 1000L;
        boolean appuiLong = false;
        if (delay >= 1 && delay < 10) appuiLong = true;

        String key = boutonCommande.getCommmande(appuiLong);
        if (key.equals("TIMER")) key = boutonCommande.getCommmande(false);

        FreeRemoteControl.getInstance().send(key, appuiLong);

    }

    /**
     * The window moves only for a pure left-button drag that began outside every button. The event
     * source is cast to Frame, so the listener must be registered on the frame itself. Subtracting
     * the press offset from the screen position keeps the grabbed point under the pointer: pressed
     * at (10, 20) and dragged to screen (500, 300), the window goes to (490, 280).
     */
    public void mouseDragged(MouseEvent me) {
        if (origin != null && me.getModifiers() == MouseEvent.BUTTON1_MASK && boutonCommande == null) {
            Frame f = (Frame) (me.getSource());
            f.setLocation((int) (me.getXOnScreen() - origin.getX()), (int) (me.getYOnScreen() - origin.getY()));
        }
    }

    /**
     * The modifiers are compared for equality, so a press with a keyboard modifier held matches
     * neither branch. In AWT META_MASK shares its value with BUTTON3_MASK, which makes the second
     * branch a right-button press showing the settings menu.
     */
    public void mousePressed(MouseEvent me) {
        if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
            time = System.currentTimeMillis();
            origin = new Point(me.getX(), me.getY());
        } else if (me.getModifiers() == MouseEvent.META_MASK) {
            popupMenu2.show(me.getComponent(), me.getX(), me.getY());
        }
    }
}
