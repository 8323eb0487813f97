/*
 * Paints a remote-control image as the background and lays the shared channel panel over it, using
 * a GridBagLayout between spacer labels. The constructor needs FreeRemoteControl's instance to
 * already hold panelChannels.
 */
package fr.valrelix;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JPanel;

class PanelRemoteControl extends JPanel {

	private static final long serialVersionUID = 1L;
	BufferedImage imageRemonteControl;

	PanelRemoteControl() {
		try {
			// If the read fails, the image stays null and drawImage draws nothing.
			this.imageRemonteControl = ImageIO.read(FreeRemoteControl.class.getResource("/images/freebox.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setLayout(new GridBagLayout());
		// Top spacer. Its ipady of 180 pushes the channel list down over the image.
		add(new JLabel(""), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 11, 0, new Insets(0, 0, 0, 0), 0, 180));
		// Stretched horizontally, with a fixed extra height of 255. The insets keep it inside the
		// drawn remote.
		add(FreeRemoteControl.getInstance().panelChannels, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, 10, 2, new Insets(0, 6, 0, 23), 0, 255));

		// Takes all spare vertical weight, so the list stays near the top.
		add(new JLabel(""), new GridBagConstraints(0, 2, 1, 1, 0.0D, 1.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void paint(Graphics g) {
		if ((g instanceof Graphics2D)) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		}
		g.drawImage(this.imageRemonteControl, 0, 0, null);
		g.setColor(Color.green);
		g.drawString("V.1.3", 5, 13);
		g.drawString("Alex", 5, 23);

		// Each paint also refreshes the channel panel and overlays the macro image while
		// listeActions is set.
		if (FreeRemoteControl.getInstance().panelChannels.isVisible()) {
			FreeRemoteControl.getInstance().panelChannels.repaint();
		}
		if (FreeRemoteControl.getInstance().listeActions != null)
			g.drawImage(FreeRemoteControl.getInstance().imageMacro.getImage(),
					0, 25, null);
	}
}
