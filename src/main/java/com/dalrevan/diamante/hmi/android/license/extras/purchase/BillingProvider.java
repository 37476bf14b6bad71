package com.dalrevan.diamante.hmi.android.license.extras.purchase;

/**
 * Feature checks the UI can ask for, plus access to the billing manager.
 */
public interface BillingProvider {
    BillingManager getBillingManager();

    boolean canPlayMultiplePrograms();

    boolean canBatchEdit();

    boolean canEditSpeedSpin();

    boolean canEditProgramsDetails();
}
