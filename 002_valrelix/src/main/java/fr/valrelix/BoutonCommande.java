/*
 * Pairs a hit-test shape with a main command and an optional second one for long presses.
 */
package fr.valrelix;

import java.awt.Shape;

class BoutonCommande {
    private Shape bouton;
    private String commande;
    private String commande2;
    
    BoutonCommande(String commande,String commande2,Shape bouton) {
        this.commande = commande;    
        this.commande2 = commande2;
        this.bouton = bouton;
    }

    BoutonCommande(String commande,Shape bouton) {
        this(commande,null,bouton);
    }  

    public Shape getBouton() {
        return bouton;
    }

    /**
     * Returns the second command only when asked and set; the two-argument constructor leaves it
     * null, so both press kinds send the main one.
     */
    public String getCommmande(boolean commande2){
        if(commande2 && (this.commande2!=null)){
            return this.commande2;
        } else{
            return this.commande;
        }
       
    }
}
