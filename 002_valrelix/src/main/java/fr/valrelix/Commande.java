package fr.valrelix;

import java.io.Serializable;

/**
 * One remote button press recorded in a macro: the key sent and whether it was a long press.
 * Serializable so macros persist with the configuration.
 */
class Commande implements Serializable {

    private static final long serialVersionUID = -6699737654497962387L;
    private String key;
    private boolean appuiLong;
    
    Commande(String key, boolean appuiLong) {
        this.key = key;
        this.appuiLong = appuiLong;
    }

    
    /**
     * 
     * @return
     *  la commande
     */
    String getKey() {
        return key;
    }


    /**
     * 
     * @return
     *  true, si on doit faire un appui long sur la touche de la télécommande
     */
    boolean isAppuiLong() {
        return appuiLong;
    }
}
