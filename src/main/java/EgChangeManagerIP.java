import java.io.IOException;

public class EgChangeManagerIP extends com.eg.EgChangeManagerIP {

    public EgChangeManagerIP() {
    }

    /* @param args the command line arguments
     */
    public static void main(String[] args) throws IOException {
	// Delegates to a new com.eg.EgChangeManagerIP; an IOException ends the program.
	new com.eg.EgChangeManagerIP().changeIP();
    }
}
