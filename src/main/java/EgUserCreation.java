/*
 * Creates a database user from twelve flagged arguments. It checks the flag layout, stores the
 * -sid value in the inherited static sid field and confirms the -filepath value names an existing
 * file. It then runs createUser and writes the result code under USER CREATION in the inherited
 * iniFile.
 */
import java.io.File;

public class EgUserCreation  extends com.eg.EgUserCreation{

	public EgUserCreation(String args[]){
		super(args);
	}
    public static void main(String args[]) {
	String res = "";
	if(args.length != 12) {
	    System.out.println("Please pass 12 arguments to execute ...");
	    return;
	}

	if(!(args[0].equals("-host") && args[2].equals("-port") && args[4].equals("-sid") && args[6].equals("-dbauser") && args[8].equals("-dbapassword") && args[10].equals("-filepath"))) {	    
	    System.out.println("Usage:- java EgUserCreation -host <hostname>  -port <portNo> -sid<Database Instance Name> -dbauser <DbUser>  -dbapassword <UserPasswd> -filepath <source path of SQL Files> ");	
	    return;
	}
	
	 
	sid = args[5];
	
	// isFile is false for directories as well as for missing paths.
	if (!new File(args[11]).isFile()) {
	    System.out.println("File  " + args[11] + " is Not Found ");
	    return;
	}


	com.eg.EgUserCreation newuser = new com.eg.EgUserCreation(args);
	int r=newuser.createUser();
	
	// Codes 1 to 4 are kept and any other becomes "0".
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
	
	System.out.println(res);
	try{
	    iniFile.setValue("USER CREATION", "CREATED", res);
	    iniFile.saveFile();
	}catch(Exception e){
	    System.out.println("Exception "+e);
	}
    }

}
