/**
 * Hides what is typed at the console: until stopMasking, it keeps writing the echo character
 * over the last typed one.
 */
public class MaskingThread implements Runnable {
	private volatile boolean stop;
	private String echoChar;

	public MaskingThread(String echoChar) {
		this.echoChar = echoChar;
	}

	public void run() {
		while (!stop) {
			System.out.print("\010" + echoChar);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void stopMasking() {
		stop = true;
	}
}
