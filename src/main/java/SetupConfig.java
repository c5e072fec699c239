/**
 * Entry point that needs at least four arguments, stops if the parent's file check fails, and
 * otherwise passes every argument to execute.
 */
public class SetupConfig extends com.eg.SetupConfig {

    public SetupConfig() {
    }
    
	public static void main(String args[]) {
        if (args.length < 4) {
			System.out.println("Usage : java SetupConfig -egurkhaPath <egurkhaPath>  -javaPath <javaPath> ");
			return;
		}
        
        com.eg.SetupConfig config = new com.eg.SetupConfig();
		if (!config.isFileExist()) {
			return;
		}
		config.execute(args);
	}
}
