package com.sun.awt;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

/**
 * Stand-in for the translucency helper that older JREs held under this name and later ones
 * dropped. Only the members the remote calls, each done through java.awt's public API.
 */
public final class AWTUtilities {

    public enum Translucency {
        PERPIXEL_TRANSLUCENT
    }

    public static boolean isTranslucencySupported(Translucency translucency) {
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        return device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.valueOf(translucency.name()));
    }

    public static boolean isTranslucencyCapable(GraphicsConfiguration gc) {
        return gc.isTranslucencyCapable();
    }

    public static void setWindowOpaque(Window window, boolean isOpaque) {
        // A background with alpha 0 lets the content's own transparent pixels show through.
        Color fond = window.getBackground();
        window.setBackground(new Color(fond.getRed(), fond.getGreen(), fond.getBlue(), isOpaque ? 255 : 0));
    }

    public static void setWindowOpacity(Window window, float opacity) {
        window.setOpacity(opacity);
    }
}
