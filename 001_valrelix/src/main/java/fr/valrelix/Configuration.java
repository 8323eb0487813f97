/*
 * Serializable settings: remote code, box prefix used in request URLs, always-on-top flag and
 * saved window position (null until the first Quitter).
 */
package fr.valrelix;

import java.awt.Point;
import java.io.Serializable;

class Configuration implements Serializable {

    private static final long serialVersionUID = -3507090218630681287L;
    String code;
    String boitier;
    boolean estToujoursVisible;
    Point location = null;

    public Configuration() {
    }
}
