/*
 * Runs a Swing remote control that sends short text commands as UDP datagrams to a host and port
 * the user types in. The constructor loads saved settings from a properties file in the user's
 * home directory, builds the window and creates one unbound datagram socket that every send
 * reuses. A button click reaches actionPerformed, which turns the button's label into a command
 * string with a prefix for the selected target application. send then resolves the host, picks the
 * port and sends the datagram. Closing the window writes host, port and window position back to
 * the same file before the JVM exits.
 */
package net;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GUIRemote implements ActionListener {
	JFrame frame;

	private DatagramSocket socket = null;

	/**
	 * Index 0 is "Single" and indexes 1 to 6 pick an instance number; the chosen index is appended
	 * to stop and play commands for WinTVCap_GUI, and shifts the port for ReDeMPG sends.
	 */
	private JRadioButton[] selectBtn;
	/**
	 * Only app[0].isSelected() is checked elsewhere, so ReDeMPG being selected is read as app[0]
	 * not being selected.
	 */
	private JRadioButton[] app;
	JTextField targetPort, host;
	/**
	 * Holds the keys host, port, x and y; filled from the file at startup and written back on
	 * window close.
	 */
	Properties prop = new Properties();

	public GUIRemote() {
		// A missing file leaves prop empty, so the defaults below apply; load errors are printed
		// and otherwise ignored.
		File check = new File(System.getProperty("user.home"), "GUIRemote.set");
		if (check.isFile()) {
			try (FileInputStream in = new FileInputStream(check)) {
				prop.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		frame = new JFrame("WinTVCap_GUI Network Remote");

		host = new JTextField(prop.getProperty("host", "localhost"));
		targetPort = new JTextField(prop.getProperty("port", "4444"));

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JPanel set = new JPanel(new FlowLayout(FlowLayout.LEADING));
		set.add(new JLabel("Target host: "));
		set.add(host);

		set.add(new JLabel("Target port: "));
		set.add(targetPort);
		app = new JRadioButton[2];
		app[0] = new JRadioButton("WinTVCap_GUI", true);
		app[1] = new JRadioButton("ReDeMPG");

		app[0].setMnemonic('g');
		app[1].setMnemonic('r');

		ButtonGroup apps = new ButtonGroup();
		apps.add(app[0]);
		apps.add(app[1]);
		set.add(app[0]);
		set.add(app[1]);

		final JButton liveTV = new JButton("LiveTV");
		liveTV.addActionListener(this);
		liveTV.setMnemonic('l');
		JPanel livePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		livePanel.add(liveTV);

		final JButton up = new JButton("Channellist UP");
		final JButton down = new JButton("Channellist DOWN");
		final JButton chUP = new JButton("CH+");
		final JButton chDOWN = new JButton("CH-");
		final JButton qUP = new JButton("Quality UP");
		final JButton qDOWN = new JButton("Quality Down");
		JButton demux = new JButton("Demux ON/OFF");
		JButton shutdown = new JButton("Shutdown ON/OFF");
		JButton hibernate = new JButton("Hibernate ON/OFF");
		JButton start = new JButton("Start recording");
		JButton stop = new JButton("Stop recording");
		JButton play = new JButton("Play recording with VLC");
		JButton livechange = new JButton("Switch Live channel");
		JButton minimize = new JButton("Minimize");
		JButton show = new JButton("Show");
		JButton closevlc = new JButton("CloseVLC");

		// Enable only the buttons supported by the selected target application
		app[0].addChangeListener(new ChangeListener() {
			// With WinTVCap_GUI selected, the live, channel-list, channel, quality, start and
			// live-switch buttons are enabled and shutdown, hibernate, show and minimize are
			// disabled; ReDeMPG reverses this. Demux, stop, play and CloseVLC stay enabled for
			// both.
			public void stateChanged(ChangeEvent e) {
				liveTV.setEnabled(app[0].isSelected());
				up.setEnabled(app[0].isSelected());
				down.setEnabled(app[0].isSelected());
				chUP.setEnabled(app[0].isSelected());
				chDOWN.setEnabled(app[0].isSelected());
				qUP.setEnabled(app[0].isSelected());
				qDOWN.setEnabled(app[0].isSelected());

				shutdown.setEnabled(!app[0].isSelected());
				hibernate.setEnabled(!app[0].isSelected());
				start.setEnabled(app[0].isSelected());
				livechange.setEnabled(app[0].isSelected());

				show.setEnabled(!app[0].isSelected());
				minimize.setEnabled(!app[0].isSelected());
			}
		});
		// Calls the listener once by hand so the starting enabled states match the default
		// selection; the null event is harmless because the listener never reads it. This takes
		// the first registered change listener, which is expected to be the one just added.
		app[0].getChangeListeners()[0].stateChanged(null);

		chUP.setMnemonic('h');
		chDOWN.setMnemonic('-');
		up.setMnemonic('u');
		down.setMnemonic('d');
		demux.setMnemonic('e');
		closevlc.setMnemonic('c');
		start.setMnemonic('a');
		stop.setMnemonic('p');
		livechange.setMnemonic('s');
		play.setMnemonic('v');
		shutdown.setMnemonic('t');
		hibernate.setMnemonic('n');
		show.setMnemonic('o');
		minimize.setMnemonic('z');

		up.addActionListener(this);
		down.addActionListener(this);
		chUP.addActionListener(this);
		chDOWN.addActionListener(this);
		qUP.addActionListener(this);
		qDOWN.addActionListener(this);
		demux.addActionListener(this);
		start.addActionListener(this);
		stop.addActionListener(this);
		play.addActionListener(this);
		closevlc.addActionListener(this);
		livechange.addActionListener(this);
		shutdown.addActionListener(this);
		hibernate.addActionListener(this);
		show.addActionListener(this);
		minimize.addActionListener(this);

		livePanel.add(chDOWN);
		livePanel.add(chUP);
		livePanel.add(minimize);
		livePanel.add(show);

		JPanel upPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		upPanel.add(up);
		upPanel.add(qUP);

		JPanel downPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		downPanel.add(down);
		downPanel.add(qDOWN);

		JPanel btnPanel0 = new JPanel(new FlowLayout(FlowLayout.LEADING));
		btnPanel0.add(demux);
		btnPanel0.add(hibernate);
		btnPanel0.add(shutdown);

		// All seven buttons share one group, so exactly one is selected, starting with "Single".
		selectBtn = new JRadioButton[7];
		selectBtn[0] = new JRadioButton("Single", true);
		selectBtn[0].setMnemonic('i');

		ButtonGroup stopGrp = new ButtonGroup();
		stopGrp.add(selectBtn[0]);

		JPanel selectPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		selectPanel.add(selectBtn[0]);

		for (int i = 1; i < selectBtn.length; i++) {
			selectBtn[i] = new JRadioButton(String.valueOf(i));
			stopGrp.add(selectBtn[i]);
			selectPanel.add(selectBtn[i]);
			// The mnemonic is the digit of the index, 1 to 6.
			selectBtn[i].setMnemonic(String.valueOf(i).charAt(0));
		}

		panel.add(set);
		panel.add(selectPanel);

		panel.add(livePanel);
		panel.add(upPanel);
		panel.add(downPanel);
		panel.add(btnPanel0);

		JPanel btnPanel1 = new JPanel(new FlowLayout(FlowLayout.LEADING));
		btnPanel1.add(closevlc);
		btnPanel1.add(play);
		panel.add(btnPanel1);

		JPanel btnPanel2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
		btnPanel2.add(livechange);
		btnPanel2.add(stop);
		btnPanel2.add(start);
		panel.add(btnPanel2);

		// If this fails, socket stays null and each later send throws inside send's try, where the
		// error is only printed.
		try {
			socket = new DatagramSocket();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		frame.setContentPane(panel);
		frame.pack();

		// A missing x or y makes parseInt throw, and so does non-numeric text; the frame is then
		// centred on the screen, because the new frame it is placed relative to is never shown.
		try {
			int x = Integer.parseInt(prop.getProperty("x"));
			int y = Integer.parseInt(prop.getProperty("y"));
			frame.setLocation(x, y);
		} catch (Exception e) {
			frame.setLocationRelativeTo(new JFrame());
		}
		frame.addWindowListener(new WindowAdapter() {
			// Saves settings first, because System.exit ends the JVM right after.
			public void windowClosing(WindowEvent e) {
				prop.setProperty("host", host.getText());
				prop.setProperty("port", targetPort.getText());
				prop.setProperty("x", String.valueOf(frame.getX()));
				prop.setProperty("y", String.valueOf(frame.getY()));
				storeProperties();

				frame.dispose();
				System.exit(0);
			}
		});

		frame.setResizable(false);
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		new GUIRemote();
	}

	/**
	 * Dispatches on the action command, which for these buttons is their label text, so a renamed
	 * label must be renamed here too. Commands sent without the true flag go to the unmodified
	 * base port.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().compareTo("Switch Live channel") == 0) {
			send("wtvcg livechange");
		} else if (e.getActionCommand().compareTo("LiveTV") == 0) {
			send("wtvcg livetv");
		} else if (e.getActionCommand().compareTo("Channellist UP") == 0) {
			send("wtvcg up");
		} else if (e.getActionCommand().compareTo("Channellist DOWN") == 0) {
			send("wtvcg down");
		} else if (e.getActionCommand().compareTo("CH+") == 0) {
			send("wtvcg chup");
		} else if (e.getActionCommand().compareTo("CH-") == 0) {
			send("wtvcg chdown");
		} else if (e.getActionCommand().compareTo("Quality UP") == 0) {
			send("wtvcg qup");
		} else if (e.getActionCommand().compareTo("Quality Down") == 0) {
			send("wtvcg qdown");
		} else if (e.getActionCommand().compareTo("Demux ON/OFF") == 0) {
			// Demux is the only button that maps to a command for both applications.
			if (app[0].isSelected())
				send("wtvcg demux");
			else
				send("redempg demux", true);
		} else if (e.getActionCommand().compareTo("Hibernate ON/OFF") == 0) {
			send("redempg hibernate", true);
		} else if (e.getActionCommand().compareTo("Shutdown ON/OFF") == 0) {
			send("redempg shutdown", true);
		} else if (e.getActionCommand().compareTo("Minimize") == 0) {
			send("redempg minimize", true);
		} else if (e.getActionCommand().compareTo("Show") == 0) {
			send("redempg show", true);
		} else if (e.getActionCommand().compareTo("Start recording") == 0) {
			send("wtvcg startr");
		} else if (e.getActionCommand().compareTo("Stop recording") == 0) {
			// For WinTVCap_GUI a numbered selection is appended with no separator, e.g. instance 3
			// sends "wtvcg stopr3", and "Single" sends the bare command. For ReDeMPG the selection
			// picks the port instead of changing the text.
			if (app[0].isSelected()) {
				if (!selectBtn[0].isSelected()) {
					for (int i = 1; i < selectBtn.length; i++)
						if (selectBtn[i].isSelected()) {
							send(new StringBuffer("wtvcg stopr").append(i)
									.toString());
							break;
						}
				} else
					send("wtvcg stopr");
			} else
				send("redempg stopr", true);
		} else if (e.getActionCommand().compareTo("Play recording with VLC") == 0) {
			// Same selection handling as stop recording, producing e.g. "wtvcg play2".
			if (app[0].isSelected()) {
				if (!selectBtn[0].isSelected()) {
					for (int i = 1; i < selectBtn.length; i++)
						if (selectBtn[i].isSelected()) {
							send(new StringBuffer("wtvcg play").append(i)
									.toString());
							break;
						}
				} else
					send("wtvcg play");
			} else
				send("redempg play", true);
		} else if (e.getActionCommand().compareTo("CloseVLC") == 0) {
			if (app[0].isSelected())
				send("wtvcg closevlc");
			else
				send("redempg closevlc", true);
		}
	}

	/**
	 * Sends to the base port from the text field, with no instance offset.
	 */
	private void send(String text) {
		send(text, false);
	}

	/**
	 * The port text is parsed before the try, so non-numeric port text throws
	 * NumberFormatException out of actionPerformed instead of being printed. The host is resolved
	 * again on every call, and the bytes use the platform default charset.
	 */
	private void send(String text, boolean ReDeMPG) {
		byte buf[];
		int port = Integer.parseInt(targetPort.getText());
		try {
			InetAddress address = InetAddress.getByName(host.getText());
			buf = text.getBytes();
			// ReDeMPG instances listen on the base port plus their index
			if (ReDeMPG) {
				// "Single" (index 0) and instance 1 both add 1, and instance i adds i. With base
				// port 4444, "Single" or 1 gives 4445 and 4 gives 4448. No range check is made; a
				// port above 65535 makes the packet constructor throw, which the catch below
				// prints.
				for (int i = 0; i < selectBtn.length; i++)
					if (selectBtn[i].isSelected()) {
						if (i == 0)
							port++;
						else
							port += i;
						break;
					}
			}
			DatagramPacket packet = new DatagramPacket(buf, buf.length,
					address, port);
			socket.send(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the whole file with every entry in prop, including any extra keys loaded at
	 * startup; write errors are printed and ignored.
	 */
	public void storeProperties() {
		try (FileOutputStream out = new FileOutputStream(new File(
				System.getProperty("user.home"), "GUIRemote.set"))) {
			prop.store(out,
					"Contains information about network remote for WinTVCap_GUI");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
