/*
 * Immutable pair of a remote key name and its repeat count, built by KeyHandler.
 */
package fr.valrelix;

class ClavierCommande {
    private String key;
    private int repeat;

    ClavierCommande(String key, int repeat) {
        this.key = key;
        this.repeat = repeat;
    }

    public String getKey() {
        return key;
    }

    public int getRepeat() {
        return repeat;
    }
}
