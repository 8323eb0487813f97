package fr.valrelix;

import java.awt.Point;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Serializable settings. The remote code and box name are used to build every request URL in
 * FreeRemoteControl.
 */
class Configuration implements Serializable {
    private static final long serialVersionUID = -3507090218630681287L;
    // CHECKSTYLE:OFF PMD UnableToExport
    // Déja sérializable
    String code;
    String boitier;
    boolean estToujoursVisible;

    // Localisation de la fenêtre, egale à null si jamais sauvegardée
    Point location = null;
    // Code de la télécommande pour les boitiers autres que hd1
    String code2;

    /**
     * Starts fully opaque. startUI also turns a stored 0 back into 1.
     */
    float opacity = 1.0f; 
    Map<String, Vector<Commande>> listeMacros;

    /**
     * Initialisation dela configuration
     */
    public Configuration() {

    }
    
    /**
     * 
     * @param nom
     *  le nom de la macro à ajouter
     * @param listeActions
     *  la liste des actions  sauvegarder
     */
    public void addMacro(String nom, Vector<Commande> listeActions) {
        // The map stays null until the first macro is added. Adding an existing name replaces its
        // actions.
        if (listeMacros == null) {
            listeMacros = new TreeMap<String, Vector<Commande>>();
        }
        listeMacros.put(nom, listeActions);
    }

}
