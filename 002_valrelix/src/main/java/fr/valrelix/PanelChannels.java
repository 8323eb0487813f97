/*
 * Downloads a JSON channel list from the box whose host label is passed to load, turns each entry
 * into an Item and shows them in a single-selection list inside a scroll pane. Selecting an
 * enabled entry sends its channel id through the FreeRemoteControl singleton. The list is placed
 * in the viewport and gets its selection listener only after a load succeeds, so each further call
 * appends items and adds the listener again. Network and parse errors show a dialog and are
 * rethrown. isLoaded reports whether any item was added.
 */
package fr.valrelix;

import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PanelChannels extends JScrollPane implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * One channel entry. toString returns HTML, so the JList's default renderer draws available
	 * channels in bold and unavailable ones in gray. services holds HTML lines that are built for
	 * the tooltip.
	 */
	class Item {
		String value;
		String channel;
		String services;
		boolean enabled;

		Item(String value, boolean enabled, String channel, String services) {
			this.value = value;
			this.enabled = enabled;
			this.channel = channel;
			this.services = services;
		}

		public String toString() {
			if (!enabled) {
				return new StringBuilder("<html><font color = gray>").append(
						this.value).append("</font></html>").toString();
			}
			return new StringBuilder("<html><b>").append(this.value).append(
					"</b></html>").toString();
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		public String getValue() {
			return this.value;
		}

		public String getChannel() {
			return this.channel;
		}

		public String getServices() {
			return this.services;
		}
	}
	/**
	 * Backs the list and is filled only by load.
	 */
	DefaultListModel listModel = new DefaultListModel();

	JList list = new JList(this.listModel) {
		private static final long serialVersionUID = 1L;

		@Override
		public String getToolTipText(MouseEvent evt) {
			int index = locationToIndex(evt.getPoint());
			// An empty list has no entry under the mouse, so no tooltip.
			if (index < 0)
				return null;
			// The tooltip is the id and name in bold, followed by the services lines, e.g.
			// "<html><b>2 Name</b><br>1 : HD<br></html>".
			PanelChannels.Item item = (PanelChannels.Item) getModel()
					.getElementAt(index);
			return new StringBuilder("<html><b>").append(item.channel).append(
					" ").append(item.value).append("</b><br>").append(
					item.getServices()).append("</html>").toString();
		}
	};

	public PanelChannels() {
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	/**
	 * The list is still null if this runs from the JScrollPane constructor, before field
	 * initializers. Each repaint also revalidates the scrollbar and the list.
	 */
	public void repaint() {
		if (this.list != null) {
			this.verticalScrollBar.invalidate();
			this.verticalScrollBar.validate();

			this.verticalScrollBar.repaint();
			this.list.invalidate();
			this.list.validate();
			this.list.repaint();
		}
	}

	/**
	 * An empty JSON array or a failed load leaves this false.
	 */
	public boolean isLoaded() {
		if (this.listModel.size() > 0)
			return true;
		return false;
	}

	public void load(String boitier) throws Exception {
		try {
			System.out.println("channels...");
			String url = "http://{0}.freebox.fr/pub/channels";
			MessageFormat messageFormat = new MessageFormat(
					"http://{0}.freebox.fr/pub/channels");
			// MessageFormat puts boitier in place of {0}, so the argument is only the host label
			// in front of the fixed domain.
			String requestUrl = messageFormat.format(new String[] { boitier });
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new URL(requestUrl).openStream()));

			StringBuffer sb = new StringBuffer();
			String inputLine;
			// Lines are joined with no separator, which JSON tolerates. The finally block closes
			// the stream even when a read fails.
			try {
				while ((inputLine = in.readLine()) != null)
					sb.append(inputLine);
			} finally {
				in.close();
			}
			String json = sb.toString();
			// Repair accented characters of UTF-8 text read with the platform charset
			json = json.replaceAll("\u00c3\u00a9", "\u00e9").replaceAll("\u00c3\u00b4", "\u00f4").replaceAll(
					"\u00c3\u00af", "\u00ef").replaceAll("\u00c3\u00ae", "\u00ee").replaceAll("\u00c3\u00a8", "\u00e8")
					.replaceAll("\u00c3\u00a0", "\u00e0").replaceAll("\u00c3\u00aa", "\u00ea").replaceAll(
							"\u00c3\u00bc", "\u00fc");

			JSONArray channelsArray = new JSONArray(json);
			for (int i = 0; i < channelsArray.length(); i++) {
				JSONObject channelObject = channelsArray.getJSONObject(i);
				// Appending to a StringBuilder turns a numeric or a string id into text, e.g. 2
				// becomes "2".
				String channel = new StringBuilder().append(
						channelObject.get("id")).toString();
				String name = channelObject.getString("name");

				// A missing or non-boolean "available" leaves the channel disabled instead of
				// failing the load.
				boolean available = false;
				try {
					available = channelObject.getBoolean("available");
				} catch (Exception localException) {
				}
				String services = "";
				// A missing "services" key throws JSONException, which aborts the whole load
				// through the catch below.
				JSONArray servicesArray = channelObject
						.getJSONArray("services");
				for (int serviceIndex = 0; serviceIndex < servicesArray
						.length(); serviceIndex++) {
					JSONObject service = servicesArray.getJSONObject(serviceIndex);
					// A service with a missing or non-string desc, or a missing id, is skipped. An
					// empty desc adds nothing. {id:1, desc:"HD"} appends "1 : HD<br>".
					try {
						String desc = (String) service.get("desc");
						if (desc.length() > 0) {
							services = new StringBuilder(String.valueOf(services)).append(service.getInt("id")).append(" : ").append(desc).append("<br>").toString();
						}
					} catch (Exception localException1) {
					}
				}
				Item item = new Item(name, available, channel, services);
				this.listModel.addElement(item);
			}
		} catch (UnknownHostException e) {
			JOptionPane.showMessageDialog(this,
					new StringBuilder("Impossible de joindre le boitier ")
							.append(boitier).toString(), "Erreur",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,
					new StringBuilder(
							"Erreur de communication avec le boitier ").append(
							boitier).toString(), "Erreur",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			throw e;
		} catch (JSONException e) {
			JOptionPane.showMessageDialog(this,
					"Erreur pendant la lecture des informations", "Erreur",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			throw e;
		}
		// These steps run only after a successful parse.
		this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.list.addListSelectionListener(this);
		getViewport().add(this.list);
		invalidate();
		repaint();
	}

	/**
	 * Acts once the selection stops adjusting. Disabled channels are ignored.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			Item item = (Item) this.list.getSelectedValue();
			if (item.isEnabled())
				FreeRemoteControl.getInstance().sendChannel(item.getChannel());
		}
	}
}
