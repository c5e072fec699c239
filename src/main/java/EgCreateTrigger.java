/**
 * Checks for exactly twelve arguments laid out as six flag and value pairs, then runs trigger
 * deployment through com.eg.EgCreateTrigger. Its result string is saved under TRIGGER CREATE in
 * that class's static iniFile.
 */
public class EgCreateTrigger {
    public static void main(String args[]) {
	if(args.length != 12) {
	    System.out.println("Please pass 12 arguments to execute ...! ");
	    return;
	}

	// Flags sit at even indexes and their values at the following odd ones, so the order of the
	// pairs is fixed.
	if(!(args[0].equals("-host") && args[2].equals("-port") && args[4].equals("-sid") && args[6].equals("-user") && args[8].equals("-password") && args[10].equals("-dir"))) {
	    System.out.println("Usage java EgCreateTrigger -host <hostname>  -port <portNo> -sid<Database Instance Name> -user <DbUser>  -password <UserPasswd> -dir <source dir of SQL Files> ");	
	    return;
	}
	   
	com.eg.EgCreateTrigger trigger = new com.eg.EgCreateTrigger(args);
	String res = trigger.deployTriggers(true, null);
	try {
	    com.eg.EgCreateTrigger.iniFile.setValue("TRIGGER CREATE", "Creation", res);
	    com.eg.EgCreateTrigger.iniFile.saveFile();
	} catch(Exception e) {
	    System.out.println("Exception "+e);
	}
    }
}
