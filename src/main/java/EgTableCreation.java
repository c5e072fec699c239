/**
 * Checks twelve arguments as six flag and value pairs ending in -dir, then creates tables through
 * com.eg.EgTableCreation. The returned string is saved under CHECK TABLE CREATE in that class's
 * static iniFile; a save failure is only printed.
 */
public class EgTableCreation {
    public static void main(String args[]) {
	if(args.length != 12) {
	    System.out.println("Please pass 12 arguments to execute ...! ");
	    return;
	}

	if(!(args[0].equals("-host") && args[2].equals("-port") && args[4].equals("-sid") && args[6].equals("-user") && args[8].equals("-password") && args[10].equals("-dir"))) {
	    System.out.println("Usage java EgTableCreation -host <hostname>  -port <portNo> -sid<Database Instance Name> -user <DbUser>  -password <UserPasswd> -dir <source dir of SQL Files> ");	
	    return;
	}
	com.eg.EgTableCreation creation = new com.eg.EgTableCreation(args);
	
	String res = creation.createTables();
	try{
	    com.eg.EgTableCreation.iniFile.setValue("CHECK TABLE CREATE", "Creation", res);
	    com.eg.EgTableCreation.iniFile.saveFile();
	}catch(Exception e){
	    System.out.println("Exception "+e);
	}

    }
}
