/**
 * Validates fourteen arguments as seven flag and value pairs, creates the database through
 * com.eg.EgDatabaseCreation, and writes the outcome code under DATABASE CREATION in that class's
 * static iniFile.
 */
public class EgDatabaseCreation {
    public static void main(String args[]) {
	String res = "";
	if(args.length != 14) {
	    System.out.println("Usage:- java EgDatabaseCreation -host <hostname>  -port <portNo> -dbauser <DbUser>  -dbapassword <UserPasswd> -database <database name> -instance <instance name> -ntlmv2 <true/false>");
	    return;
	}

	if(!( args[0].equals("-host") && args[2].equals("-port") && args[4].equals("-dbauser") && args[6].equals("-dbapassword")&& args[8].equals("-database")&& args[10].equals("-instance")&& args[12].equals("-ntlmv2"))) {            
	    System.out.println("Usage:- java EgDatabaseCreation -host <hostname>  -port <portNo> -dbauser <DbUser>  -dbapassword <UserPasswd> -database <database name> -instance <instance name> -ntlmv2 <true/false>");
	    return;
	}
	com.eg.EgDatabaseCreation egdbcreation = new com.eg.EgDatabaseCreation(args);
	int r=egdbcreation.createDatabase();
	// Results 1 to 4 are kept as text and anything else becomes "0", so an unexpected code such as
	// 7 is stored as 0.
	if(r==1)
	    res = "1";
	else if(r==2)
	    res = "2";
	else if(r==3)
	    res = "3";
	else if(r==4)
	    res = "4";
        else
	    res = "0";
	
	System.out.println("result "+res);

	try{
	    com.eg.EgDatabaseCreation.iniFile.setValue("DATABASE CREATION", "CREATED", res);
	    com.eg.EgDatabaseCreation.iniFile.saveFile();
	}catch(Exception e){
	    System.out.println("Exception "+e);
	}
    }

}
