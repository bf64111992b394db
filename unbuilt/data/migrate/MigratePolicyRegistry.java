package data.migrate;

import java.util.ArrayList;
import java.util.List;

public class MigratePolicyRegistry {
    /**
     * Process-wide mutable list of migration policies; it starts empty.
     */
    public static List<AbsDataMigratePolicy> policies = new ArrayList<>();

}
