// Stand-in for WinTVCap_GUI and ReDeMPG, the Windows TV-capture programs that the
// remote commands: it listens on UDP on the base port (WinTVCap_GUI) and on the six
// ports above it (ReDeMPG instances 1 to 6) and prints each datagram as "<port>: <text>".
// Run: java stubs/RemoteReceiver.java [port]   (default port 4444)
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class RemoteReceiver {
	public static void main(String[] args) throws Exception {
		int base = args.length > 0 ? Integer.parseInt(args[0]) : 4444;
		for (int i = 0; i <= 6; i++) {
			final DatagramSocket socket = new DatagramSocket(base + i);
			new Thread(new Runnable() {
				public void run() {
					byte[] buf = new byte[1024];
					while (true) {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						try {
							socket.receive(packet);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						synchronized (System.out) {
							System.out.println(socket.getLocalPort() + ": "
									+ new String(packet.getData(), 0, packet.getLength()));
							System.out.flush();
						}
					}
				}
			}).start();
		}
		System.out.println("Listening on UDP ports " + base + " to " + (base + 6));
		System.out.flush();
	}
}
