package yhq.jad.easysdk;

/**
 * Stand-in for EasySdk, a native sound-wave provisioning SDK (a device SDK, not rebuilt): it hears
 * nothing.
 */
public class EasySdk {

	/** The module's answer heard so far: null, none. */
	public byte[] chek_data() {
		return null;
	}

	public void Stop() {
	}
}
