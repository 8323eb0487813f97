/*
 * Stand-in for the TV box on the home network, so that the remote's code runs end to end on this
 * machine. It answers for both boxes, hd1 and hd2, on one local port that the remote reaches as
 * its HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT): the Host header names the
 * box. Each accepted key press is printed on one line.
 *
 * Run from the project's root: java stubs/boitier/Boitier.java PORT CODE_HD1 CODE_HD2
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Boitier {

    public static void main(String[] args) throws IOException {
        final Map<String, String> codes = new HashMap<String, String>();
        codes.put("hd1", args[1]);
        codes.put("hd2", args[2]);
        HttpServer serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);

        serveur.createContext("/pub/remote_control", echange -> {
            String boitier = boitier(echange);
            Map<String, String> parametres = parametres(echange.getRequestURI().getRawQuery());
            if (boitier == null || !codes.get(boitier).equals(parametres.get("code"))) {
                repondre(echange, 403, "Code incorrect\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder ligne = new StringBuilder(boitier).append(" key=").append(parametres.get("key"));
            if (parametres.containsKey("long")) {
                ligne.append(" long=").append(parametres.get("long"));
            }
            if (parametres.containsKey("repeat")) {
                ligne.append(" repeat=").append(parametres.get("repeat"));
            }
            System.out.println(ligne);
            repondre(echange, 200, new byte[0]);
        });

        serveur.createContext("/pub/channels", echange -> {
            if (boitier(echange) == null) {
                repondre(echange, 404, new byte[0]);
                return;
            }
            echange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            repondre(echange, 200, Files.readAllBytes(Paths.get("stubs", "boitier", "chaines.json")));
        });

        serveur.start();
        System.out.println("Boitier prêt sur le port " + serveur.getAddress().getPort());
    }

    /** hd1 or hd2, from the Host header (or the absolute URL of a proxy request); null otherwise. */
    static String boitier(HttpExchange echange) {
        String hote = echange.getRequestURI().getHost();
        if (hote == null) {
            hote = echange.getRequestHeaders().getFirst("Host");
        }
        if (hote != null && (hote.startsWith("hd1.") || hote.startsWith("hd2."))) {
            return hote.substring(0, 3);
        }
        return null;
    }

    static Map<String, String> parametres(String requete) {
        Map<String, String> parametres = new HashMap<String, String>();
        if (requete != null) {
            for (String paire : requete.split("&")) {
                int egal = paire.indexOf('=');
                String nom = egal < 0 ? paire : paire.substring(0, egal);
                String valeur = egal < 0 ? "" : paire.substring(egal + 1);
                parametres.put(URLDecoder.decode(nom, StandardCharsets.UTF_8), URLDecoder.decode(valeur, StandardCharsets.UTF_8));
            }
        }
        return parametres;
    }

    static void repondre(HttpExchange echange, int statut, byte[] corps) throws IOException {
        echange.sendResponseHeaders(statut, corps.length == 0 ? -1 : corps.length);
        OutputStream sortie = echange.getResponseBody();
        sortie.write(corps);
        sortie.close();
    }
}
