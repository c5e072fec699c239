/*
 * Prints the EgCrypt decryption of the first command-line argument.
 */
import com.eg.EgCrypt;

public class ShowPass {
	public static void main (String args[]) {
		System.out.println(EgCrypt.decrypt (args[0]));
	}
}
