/*
 * Chooses master or slave; MdbDevice maps master to slot 0 and any other mode to slot 2.
 */
package mdb;

public enum MdbMode {
    MDB_MODE_MASTER,
    MDB_MODE_SLAVE,
}
