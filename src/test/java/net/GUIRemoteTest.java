/*
 * Tests drive the remote's Swing window headlessly by finding buttons by label and clicking them,
 * then read what it sends from a loopback UDP socket that stands in for its target. Each test
 * redirects the home directory, opens a fresh receiver on a free port and points the remote at it
 * through the host and port fields. The receiver's timeout makes a missing datagram fail the test
 * instead of hanging it.
 */
package net;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GUIRemoteTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private DatagramSocket receiver;
	private GUIRemote remote;

	@Before
	public void setUp() throws Exception {
		// Points user.home at the per-test folder, so each test starts with no stored settings, as
		// the defaults test expects.
		System.setProperty("user.home", home.getRoot().getPath());
		// Port 0 lets the system choose a free port; tests read it back with getLocalPort.
		receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		receiver.setSoTimeout(3000);
	}

	@After
	public void tearDown() {
		// Null when a test failed before building a remote; disposing the frame keeps windows from
		// piling up across tests.
		if (remote != null)
			remote.frame.dispose();
		receiver.close();
	}

	// A remote that sends to the receiver's port less the given offset
	private void open(int offset) {
		remote = new GUIRemote();
		remote.host.setText("127.0.0.1");
		remote.targetPort.setText(String.valueOf(receiver.getLocalPort() - offset));
	}

	/**
	 * Depth-first search that returns the first button whose text matches exactly, or null, which
	 * makes press throw.
	 */
	private AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton
					&& text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private void press(String text) {
		button(remote.frame.getContentPane(), text).doClick();
	}

	private String received() throws Exception {
		// Commands are short, so 256 bytes is enough; anything longer would be cut off.
		DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		receiver.receive(packet);
		return new String(packet.getData(), 0, packet.getLength());
	}

	@Test
	public void startsWithDefaultsAndShowsStoredSettings() {
		remote = new GUIRemote();
		assertEquals("localhost", remote.host.getText());
		assertEquals("4444", remote.targetPort.getText());
		remote.prop.setProperty("host", "tvbox");
		remote.prop.setProperty("port", "5555");
		remote.storeProperties();
		remote.frame.dispose();

		remote = new GUIRemote();
		assertEquals("tvbox", remote.host.getText());
		assertEquals("5555", remote.targetPort.getText());
	}

	@Test
	public void targetChoiceEnablesItsButtons() {
		remote = new GUIRemote();
		String[] wtvcgOnly = { "LiveTV", "CH+", "Start recording", "Switch Live channel" };
		String[] redempgOnly = { "Hibernate ON/OFF", "Shutdown ON/OFF", "Minimize", "Show" };
		// Runs ReDeMPG first, then WinTVCap_GUI, so the check sees the enabled state switch both
		// ways.
		for (String target : new String[] { "ReDeMPG", "WinTVCap_GUI" }) {
			press(target);
			boolean wtvcg = target.equals("WinTVCap_GUI");
			for (String text : wtvcgOnly)
				assertEquals(text, wtvcg, button(remote.frame.getContentPane(), text).isEnabled());
			for (String text : redempgOnly)
				assertEquals(text, !wtvcg, button(remote.frame.getContentPane(), text).isEnabled());
		}
	}

	@Test
	public void winTVCapButtonsSendTheirCommands() throws Exception {
		open(0);
		String[][] cases = { { "LiveTV", "wtvcg livetv" }, { "CH+", "wtvcg chup" },
				{ "Quality Down", "wtvcg qdown" }, { "Demux ON/OFF", "wtvcg demux" },
				{ "CloseVLC", "wtvcg closevlc" } };
		for (String[] c : cases) {
			press(c[0]);
			assertEquals(c[1], received());
		}
	}

	@Test
	public void recordingCommandsActOnTheChosenRecording() throws Exception {
		open(0);
		press("Stop recording");
		assertEquals("wtvcg stopr", received());
		press("3");
		press("Stop recording");
		assertEquals("wtvcg stopr3", received());
		press("Play recording with VLC");
		assertEquals("wtvcg play3", received());
	}

	@Test
	public void reDeMPGButtonsSendToTheInstancePort() throws Exception {
		// Target port is one below the receiver, so the test passes only if the default ReDeMPG
		// instance adds one.
		open(1);
		press("ReDeMPG");
		press("Shutdown ON/OFF");
		assertEquals("redempg shutdown", received());
		// With instance 4 chosen, port minus 4 plus 4 lands back on the receiver.
		remote.targetPort.setText(String.valueOf(receiver.getLocalPort() - 4));
		press("4");
		press("Demux ON/OFF");
		assertEquals("redempg demux", received());
	}

	@Test
	public void unknownHostSendsNothingAndNextPressArrives() throws Exception {
		open(0);
		remote.host.setText("nosuchhost.invalid");
		press("LiveTV");
		remote.host.setText("127.0.0.1");
		press("CH+");
		// the first datagram to arrive is the second press: the first sent nothing
		assertEquals("wtvcg chup", received());
	}
}
