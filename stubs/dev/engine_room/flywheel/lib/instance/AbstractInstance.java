// Stand-in for Flywheel's AbstractInstance: what every instance records here, its light, its change count and whether it was deleted.
package dev.engine_room.flywheel.lib.instance;

public abstract class AbstractInstance implements FlatLit {
    public int light;
    public int changes;
    private boolean deleted;

    @Override
    public void setChanged() {
        changes++;
    }

    @Override
    public void delete() {
        deleted = true;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }
}
