/*
 * Shows the macro names stored in the shared configuration as a modal list, and lets the user
 * move, rename or delete them. Each button handler first edits the list model dlm, then brings
 * FreeRemoteControl.getInstance().configuration.listeMacros into line with it, so the map's key
 * order always follows the row order. Move and rename replace the map with a LinkedHashMap built
 * from the rows, while delete removes one key in place. The selection listener enables only the
 * buttons that apply to the selected row. Edits apply straight to the in-memory configuration, so
 * closing the dialog only disposes it.
 */
package fr.valrelix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog de gestion des mnacros
 */
@SuppressWarnings({"serial", "PMD.UnusedPrivateField", "PMD.UnusedLocalVariable"})
public class DialGestionMacros extends JDialog {
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JButton btnFermer = new JButton();
    JPanel jPanel1 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JList jList1 = new JList();
    // Holds the macro names as the list's rows. Every handler keeps them in the same order as the
    // keys of listeMacros.
    DefaultListModel dlm = new DefaultListModel();
    JPanel jPanel3 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JButton btnMonter = new JButton();
    JButton btnDescendre = new JButton();
    JButton btnRenommer = new JButton();
    JButton btnSupprimer = new JButton();

    /**
     * 
     * @param frame
     *  la fenêtre parent
     */
    public DialGestionMacros(JFrame frame) {
        // The dialog is modal, so a setVisible(true) call on it blocks until btnFermer disposes
        // it.
        super(frame, "Gestion des macros", true);
        try {
            jbInit();
        } catch (Exception ex) {
            // If jbInit fails, the trace is printed and the dialog is still sized and placed,
            // possibly with only part of its components.
            ex.printStackTrace();
        }
        setSize(360, 240);
        // A null parent component centres the dialog on the screen rather than over the frame.
        setLocationRelativeTo(null);
    }
    /**
     * Composants et évènements de le fenêtre
     * @throws Exception
     */
    void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        btnFermer.setText("Fermer");
        btnFermer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnFermer_actionPerformed(e);
            }
        });
        jPanel1.setLayout(borderLayout2);
        jPanel3.setLayout(gridBagLayout1);
        btnMonter.setText("Monter");
        btnMonter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnMonter_actionPerformed(e);
            }
        });
        btnDescendre.setText("Descendre");
        btnDescendre.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDescendre_actionPerformed(e);
            }
        });
        btnRenommer.setText("Renommer");
        btnRenommer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnRenommer_actionPerformed(e);
            }
        });
        btnSupprimer.setText("Supprimer");
        btnSupprimer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnSupprimer_actionPerformed(e);
            }
        });
        // Single selection is required because move, rename and delete each act on the one index
        // returned by getSelectedIndex.
        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList1.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                jList1_valueChanged(e);
            }
        });
        // panel1
        getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.CENTER);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jList1, null);

        jPanel1.add(jPanel3, BorderLayout.EAST);

        // All five buttons sit in column 0, in rows 0 to 4. HORIZONTAL fill gives them the same
        // width.
        jPanel3.add(btnMonter,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                        new Insets(5, 5, 5, 5), 0, 0));
        jPanel3.add(btnDescendre,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 5, 5, 5), 0, 0));
        jPanel3.add(btnRenommer,
                        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 5, 5, 5), 0, 0));
        jPanel3.add(btnSupprimer,
                        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 5, 5, 5), 0, 0));
        // The 50-pixel top inset sets Fermer apart from the four editing buttons above it.
        jPanel3.add(btnFermer,
                        new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                        new Insets(50, 5, 0, 5), 0, 0));
        // The model is attached before it is filled, so each added name appears in the list.
        jList1.setModel(dlm);
        // Ajout de la liste des macros
        Iterator<String> iter = FreeRemoteControl.getInstance().configuration.listeMacros.keySet().iterator();
        // Requires listeMacros to be non-null, so at least one addMacro must have run. Rows appear
        // in the map's order.
        while (iter.hasNext()) {
            dlm.addElement(iter.next());
        }
        // No row is selected yet, so the buttons start disabled.
        jList1_valueChanged(null);
    }
    /**
     * Ferme la fenêtre.
     * @param e
     *  event
     */
    void btnFermer_actionPerformed(ActionEvent e) {        
        // Nothing is left to save here, because every edit has already been written to
        // listeMacros.
        dispose();
    }
    /**
     * 
     * @param e
     *  event
     */
    void jList1_valueChanged(ListSelectionEvent e) {
        // Monter stays disabled on the first row and when nothing is selected (index -1).
        // Descendre is enabled for a selected row above the last position: with 3 rows, indexes
        // 0 and 1 enable it. Renommer and Supprimer need a selected row.
        btnMonter.setEnabled(jList1.getSelectedIndex() > 0);
        btnDescendre.setEnabled(jList1.getSelectedIndex() >= 0 && jList1.getSelectedIndex() < dlm.getSize() - 1);
        btnRenommer.setEnabled(jList1.getSelectedIndex() >= 0);
        btnSupprimer.setEnabled(jList1.getSelectedIndex() >= 0);
    }
    /**
     * 
     * @param e
     *  event
     */
    void btnMonter_actionPerformed(ActionEvent e) {
        // Moving up swaps the row with the one at index pos-1.
        monterDescendre(-1);
    }
    /**
     * 
     * @param e
     *  event
     */
    void btnDescendre_actionPerformed(ActionEvent e) {
        monterDescendre(1);
    }
    /**
     * 
     * @param sens
     *  le sens du déplacement (-1 pour monter, 1 pour descendre)
     */
    private void monterDescendre(int sens) {
        // The enabled buttons keep pos+sens in range. Example: rows [a,b,c], pos 1, sens -1: tmp
        // is a, row 0 becomes b and row 1 becomes a, giving [b,a,c], and row 0 is then selected.
        int pos = jList1.getSelectedIndex();
        Object tmp = dlm.elementAt(pos + sens);
        dlm.set(pos + sens, jList1.getSelectedValue());
        dlm.set(pos, tmp);
        // The selection follows the moved row, and the selection change re-runs
        // jList1_valueChanged to refresh the buttons for the new position.
        jList1.setSelectedIndex(pos + sens);
        // Rebuilds the macro map in the rows' order, with each name's actions from the current map.
        Map<String, Vector<Commande>> nouvelleListe = new LinkedHashMap<String, Vector<Commande>>();
        for (int i = 0; i < dlm.getSize(); i++) {
            String key = (String) dlm.get(i);
            nouvelleListe.put(key, FreeRemoteControl.getInstance().configuration.listeMacros.get(key));
        }
        // A LinkedHashMap keeps the insertion order given here. A TreeMap, which is what addMacro
        // creates, would sort the names again and undo the move.
        FreeRemoteControl.getInstance().configuration.listeMacros = nouvelleListe;
    }
    /**
     * 
     * @param e
     *  event
     */
    void btnRenommer_actionPerformed(ActionEvent e) {
        String ancienNom = (String) jList1.getSelectedValue();

        Object message[] = new Object[2];
        message[0] = "Renommer la macro:";
        JTextField textField = new JTextField(ancienNom);
        textField.setColumns(30); 
        message[1] = textField;
        String[] option = { "Ok", "Annuler" };
        // The option array makes index 0 Ok and index 1 Annuler. Ok returns 0, the same value as
        // YES_OPTION. Annuler returns 1, and closing the window returns CLOSED_OPTION.
        int result = JOptionPane.showOptionDialog(this, message, "Renommer", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, option, message[1]);
        if (result == JOptionPane.YES_OPTION) {
            String nouveauNom = ((JTextField) message[1]).getText();
            // A name that another macro already has is refused, so that macro and its actions stay.
            if (!nouveauNom.equals(ancienNom) && FreeRemoteControl.getInstance().configuration.listeMacros.containsKey(nouveauNom)) {
                JOptionPane.showMessageDialog(this, "Une macro porte déjà le nom " + nouveauNom, "Erreur", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Only the visible row is renamed here. The map still holds ancienNom until it is
            // rebuilt below.
            dlm.set(jList1.getSelectedIndex(), nouveauNom);
            // In the rebuild, the renamed row takes the actions of ancienNom, and the old key is
            // dropped because no row holds it any more. Example: renaming b to d in [a,b,c] gives
            // {a, d with b's actions, c}. Keeping the same name maps it to its own actions.
            Map<String, Vector<Commande>> nouvelleListe = new LinkedHashMap<String, Vector<Commande>>();
            for (int i = 0; i < dlm.getSize(); i++) {
                String key = (String) dlm.get(i);
                if (key.equals(nouveauNom)) {
                    nouvelleListe.put(nouveauNom, FreeRemoteControl.getInstance().configuration.listeMacros.get(ancienNom));
                } else {
                    nouvelleListe.put(key, FreeRemoteControl.getInstance().configuration.listeMacros.get(key));
                }
            }
            FreeRemoteControl.getInstance().configuration.listeMacros = nouvelleListe;
        }
    }

    /**
     * 
     * @param e
     *  event
     */
    void btnSupprimer_actionPerformed(ActionEvent e) {
        if (JOptionPane.showConfirmDialog(this, "Confirmer la suppression de la macro", "Confirmation", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            String key = (String) jList1.getSelectedValue();
            // The key is removed in place, so the other macros keep their order and no rebuild is
            // needed.
            FreeRemoteControl.getInstance().configuration.listeMacros.remove(key);

            int index = jList1.getSelectedIndex();
            dlm.removeElementAt(index);

            // Selectionne un autre élement
            if (index >= dlm.size()) {
                // Deleting the last row steps back to the new last row. Example: in [a,b,c],
                // deleting index 2 leaves size 2, so index becomes 1 and b is selected.
                index--;
            }
            if (index >= 0) {
                jList1.setSelectedIndex(index);
            } else {
                // The index is -1 only when the list is now empty, so all four editing buttons are
                // turned off.
                btnDescendre.setEnabled(false);
                btnMonter.setEnabled(false);
                btnRenommer.setEnabled(false);
                btnSupprimer.setEnabled(false);
            }
        }
    }
}
