/*
 * Stores the single Configuration by Java serialization in telecommandeFree.ser under the user's
 * home directory.
 */
package fr.valrelix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ConfigurationFactory {

    private static final String nomFichierConfig = "telecommandeFree.ser";

    /**
     * Any failure, such as a missing file on first run or a class mismatch, prints a trace and
     * returns an empty Configuration; its null code makes startUI ask for one.
     */
    public static Configuration lire() {
        try {
            FileInputStream fichier = new FileInputStream(System.getProperty("user.home") + File.separatorChar + nomFichierConfig);
            try {
                ObjectInputStream ois = new ObjectInputStream(fichier);
                return (Configuration) ois.readObject();
            } finally {
                fichier.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new Configuration();
        }
    }

    /**
     * Overwrites the whole file each time; errors are only printed.
     */
    public static void sauver(Configuration configuration) {
        try {
            FileOutputStream fichier = new FileOutputStream(System.getProperty("user.home") + File.separatorChar + nomFichierConfig);
            ObjectOutputStream oos = new ObjectOutputStream(fichier);
            oos.writeObject(configuration);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
