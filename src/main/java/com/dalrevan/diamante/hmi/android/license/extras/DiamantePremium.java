package com.dalrevan.diamante.hmi.android.license.extras;

/**
 * Licensing information interface
 */
public interface DiamantePremium {
    /**
     * Interface fields are implicitly public static final, so this is a compile-time constant
     * shared by every implementation.
     */
    int VERSION = 2;

    /**
     * Returns if user can save changes on programs/drills/...
     * @return true if saving is allowed
     */
    boolean canSave();

    /**
     * Returns the number of programs that user can store
     * @return Max stored programs number
     */
    int getProgramsNumber();

    /**
     * Returns if user can currently play more than one program
     * @return true if multiple programs play is allowed
     */
    boolean canPlayPrograms();

    /**
     * Returns if user can currently batch edit drills in a program
     * @return true if batch edit is allowed
     */
    boolean canBatchEdit();

    /**
     * Returns if user can currently edit drills speed
     * @return true if speed edit is allowed
     */
    boolean canEditDrillSpeed();

    /**
     * Returns if user can currently edit drills spin
     * @return true if spin edit is allowed
     */
    boolean canEditDrillSpin();

    /**
     * Returns if user can currently edit the programs name/date
     * @return true if editing is allowed
     */
    boolean canEditProgramsDetails();

    boolean canViewMonitor();

    /**
     * Returns user Uuid for the session
     * @return Uuid
     */
    String getUserUuid();

}
