/*
 * A migration that opens nothing, copies nothing and reports false.
 */
package data.migrate;

public class EmptyMigratePolicy extends AbsDataMigratePolicy {

    @Override
    public boolean migrate() {
        return false;
    }

    @Override
    public void close() {

    }

}
