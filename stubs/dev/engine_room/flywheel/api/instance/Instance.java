// Stand-in for Flywheel's Instance: one drawn copy of a model; here it only knows whether it was deleted.
package dev.engine_room.flywheel.api.instance;

public interface Instance {
    void setChanged();

    void delete();

    boolean isDeleted();
}
