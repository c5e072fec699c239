public class ApacheConfig {

    /**
     * Expects ServerName, User, Group and ServerPort in that order; fewer than four prints usage
     * and exits.
     */
    public static void main(String args[]) {
        if (args.length < 4) {
            System.out.println("InAdequate Parameters ");
            System.out
                    .println("Usage: java ApacheConfig <ServerName> <User> <Group> <ServerPort>");
            return;
        }
        com.eg.ApacheConfig config = new com.eg.ApacheConfig(args[0], args[1],
                                                             args[2], args[3]);
        config.createCopy();
        config.updateConfig();
    }
}
