/**
 * Subclass whose main just constructs a com.eg.DiscoverDns and discards it.
 */
public class DiscoverDns extends com.eg.DiscoverDns {
    public DiscoverDns() {
    }
    
	public static void main (String args[]) {
        com.eg.DiscoverDns dnsInfo = new com.eg.DiscoverDns();
    } 
}
