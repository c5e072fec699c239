import com.eg.EgCrypt;

import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public class EncryptSSLPassword
{
	/*
	 * Main Method
	 */
	public static void main(String args[])
	{
		char password[] = null;
		char checkPassword[] = null;
		System.out.print("Please enter the keystore password to be encrypted :");
		// Null means empty input or a read failure; the program then exits with status 0.
		password = EncryptSSLPassword.getPassword(System.in, "*");
		if(password == null)
		{
			System.out.println("Please try again!");
			System.exit(0);
		}
		System.out.print("Please re-enter the keystore password to be encrypted :");
		checkPassword = EncryptSSLPassword.getPassword(System.in, "*");
		if(checkPassword == null)
		{
			System.out.println("Please try again!");
			System.exit(0);
		}
		//comparing two passwords and encrypting the password
		String pass = new String(password);
		String checkPass = new String(checkPassword);
		// Encrypted text is printed only when both entries match exactly.
		if(pass.equals(checkPass))
		{
			System.out.println("Encrypted password is " + EgCrypt.AESencrypt(pass));
		}
		else
		{
			System.out.println("Password did not match. Please try again");
		}
	}//main
	/**
	 * Reads user password from given input stream.
	 * @param in InputStream to read from
	 * @param echoChar Character to echo back to user for each character typed.
	 * @return char array of password that was typed in by user.
	 * Or null if the typing of password was aborted.
	 */
	public static char[] getPassword(InputStream in, String echoChar) 
	{
		try {
			// Masking starts before reading and is stopped once the line ends.
			MaskingThread maskingthread = new MaskingThread(echoChar);
			Thread thread = new Thread(maskingthread);
			thread.start();

			char[] lineBuffer;
			char[] buf;
			buf = lineBuffer = new char[128];

			int room = buf.length;
			int offset = 0;
			int c;

			loop:   while (true) 
			{
				// A line ends at \n, at end of stream, at \r\n, or at \r followed by end of
				// stream.
				switch (c = in.read()) 
				{
				case -1: // end of stream
				case '\n':
					break loop;

				// When another character follows \r, that character is pushed back for the next
				// read, and the \r falls through to be stored.
				case '\r':
					int c2 = in.read();
					if ((c2 != '\n') && (c2 != -1)) 
					{
						if (!(in instanceof PushbackInputStream)) 
						{
							in = new PushbackInputStream(in);
						}
						((PushbackInputStream)in).unread(c2);
					} 
					else 
					{
						break loop;
					}
				default:
					// room counts the free slots. When the buffer fills, it grows by 128: at 128
					// chars a 256-wide buffer is made with room 127.
					if (--room < 0) 
					{ // out of room
						buf = new char[offset + 128];
						room = buf.length - offset - 1;
						System.arraycopy(lineBuffer, 0, buf, 0, offset);
						// The old buffer is blanked so the typed characters do not linger in
						// memory.
						Arrays.fill(lineBuffer, ' ');
						lineBuffer = buf;
					}
					buf[offset++] = (char) c;
					break;
				}
			}
			maskingthread.stopMasking();
			// Empty input returns null, the same as a failure.
			if (offset == 0) 
			{
				return null;
			}
			char[] ret = new char[offset];
			System.arraycopy(buf, 0, ret, 0, offset);
			// The result is copied to an exact-size array and the working buffer is blanked.
			Arrays.fill(buf, ' ');
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	} //getPassword 

}//EncryptSSLPassword
