import com.eg.EgDbInfo;

import java.io.IOException;

/**
 This class defines startup routine for the E Gurkha Manager
 */

public class EgStartManager {
    /**
       Constructs a EgStartManager object.
       */

    public EgStartManager() {	
    }

    public static void main (String args[]) throws IOException{
        // The database type is checked before the manager is constructed with the arguments.
        EgDbInfo.checkDBType();
        com.eg.EgStartManager em = new com.eg.EgStartManager(args);
     }
}
