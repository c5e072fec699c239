/**
 * Same flow with com.eg.SetupSmConfig: at least four arguments, then the file check, then execute
 * with every argument.
 */
public class SetupSmConfig {

    public SetupSmConfig() {
    }
    
	public static void main(String args[]) {
        if (args.length < 4) {
			System.out.println("Usage : java SetupConfig -egurkhaPath <egurkhaPath>  -javaPath <javaPath> ");
			return;
		}
        
        com.eg.SetupSmConfig config = new com.eg.SetupSmConfig();
		if (!config.isFileExist()) {
			return;
		}
		config.execute(args);
	}
}
