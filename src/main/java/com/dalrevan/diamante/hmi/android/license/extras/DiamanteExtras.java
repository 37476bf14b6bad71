/*
 * Mutable, serializable holder of licence flags and a user identifier, read through the
 * DiamantePremium getters and filled through plain setters. Every flag starts false, the
 * identifier starts null and the program count starts at 1, so a new object grants nothing beyond
 * one program until a caller sets values. The fields are package-private, so classes in this
 * package can also write them without the setters.
 */
package com.dalrevan.diamante.hmi.android.license.extras;

import java.io.Serializable;

public class DiamanteExtras implements DiamantePremium, Serializable {
    String uuid = null;
    boolean canSave = false;
    boolean canPlayPrograms = false;
    boolean canBatchEdit = false;
    boolean canEditDrillSpeed = false;
    boolean canEditDrillSpin = false;
    boolean canEditProgramsDetails = false;
    boolean canViewMonitor = false;
    /**
     * This default of 1 is what getProgramsNumber reports if setPrograms is never called.
     */
    int programs = 1;

    @Override
    public boolean canSave() {
        return canSave;
    }

    @Override
    public int getProgramsNumber() {
        return programs;
    }

    @Override
    public boolean canPlayPrograms() {
        return canPlayPrograms;
    }

    @Override
    public boolean canBatchEdit() {
        return canBatchEdit;
    }

    @Override
    public boolean canEditDrillSpeed() {
        return canEditDrillSpeed;
    }

    @Override
    public boolean canEditDrillSpin() {
        return canEditDrillSpin;
    }

    @Override
    public boolean canEditProgramsDetails() {
        return canEditProgramsDetails;
    }

    @Override
    public boolean canViewMonitor() {
        return canViewMonitor;
    }

    @Override
    public String getUserUuid() {
        return uuid;
    }


    /**
     * The value is stored as given, with no check; null stays null and is returned as is by
     * getUserUuid.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCanSave(boolean canSave) {
        this.canSave = canSave;
    }

    public void setCanPlayPrograms(boolean canPlayPrograms) {
        this.canPlayPrograms = canPlayPrograms;
    }

    public void setCanBatchEdit(boolean canBatchEdit) {
        this.canBatchEdit = canBatchEdit;
    }

    public void setCanEditDrillSpeed(boolean canEditDrillSpeed) {
        this.canEditDrillSpeed = canEditDrillSpeed;
    }

    public void setCanEditDrillSpin(boolean canEditDrillSpin) {
        this.canEditDrillSpin = canEditDrillSpin;
    }

    public void setCanEditProgramsDetails(boolean canEditProgramsDetails) {
        this.canEditProgramsDetails = canEditProgramsDetails;
    }

    public void setCanViewMonitor(boolean canViewMonitor) {
        this.canViewMonitor = canViewMonitor;
    }

    /**
     * Any int is accepted, including zero or a negative count, and getProgramsNumber returns it
     * unchanged.
     */
    public void setPrograms(int programs) {
        this.programs = programs;
    }
}
