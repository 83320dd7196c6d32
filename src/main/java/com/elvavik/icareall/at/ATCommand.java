package com.elvavik.icareall.at;

/**
 * The AT command mode of a gateway's Wi-Fi module. enterCMDMode() sends the module's discovery
 * text and, once the module answers with its address, "+ok", which puts it in command mode; send()
 * sends one command. Every other reply goes to the listener's onResponse.
 */
public class ATCommand {
	private final UdpUnicast udpUnicast;
	private ATCommandListener listener;
	private boolean entering;

	public ATCommand(final UdpUnicast udpUnicast) {
		this.udpUnicast = udpUnicast;
		udpUnicast.setListener(data -> {
			if (listener == null) {
				return;
			}
			if (entering && data.contains(",")) {
				entering = false;
				udpUnicast.sendMessage("+ok");
				listener.onEnterCMDMode(true);
			} else {
				listener.onResponse(data);
			}
		});
	}

	public void setListener(ATCommandListener listener) {
		this.listener = listener;
	}

	public void enterCMDMode() {
		entering = true;
		udpUnicast.sendMessage("HF-A11ASSISTHREAD");
	}

	public void send(String command) {
		udpUnicast.sendMessage(command);
	}
}
