/**
 * Needs exactly ten arguments and prints the parent's errorMsg when canContinue is false.
 * Otherwise it records the connect result under CHECK DB RESULT in the inherited static iniFile: 1
 * or 2 as given, anything else as 0.
 */
public class EgCheckDBUser extends com.eg.EgCheckDBUser{
	public EgCheckDBUser(String args[]){
		super(args);
	}
    public static void main(String args[]) {
	String res = "2";
	if(args.length != 10) {
	    System.out.println("Please pass 10 arguments to execute ...");
	    return;
	}
	com.eg.EgCheckDBUser checkUser = new com.eg.EgCheckDBUser(args);
	if(!checkUser.canContinue) {
	    System.out.println(checkUser.errorMsg);
	    return;
	}
	
        int r=checkUser.connect();
	
	if(r==1)
	    res = "1";
	else if(r==2)
	    res = "2";
	else
	    res = "0";

		
	System.out.println("result"+res);

	try{
	    iniFile.setValue("CHECK DB RESULT", "DBUser", res);
	    iniFile.saveFile();
	}catch(Exception e){
	    System.out.println("Exception "+e);
	}


	   
    }
   
}
