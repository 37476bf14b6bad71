/*
 * Converts spots between the client-side Spot model and the api queue Spot, and copies api spots.
 * Interval, speed and spin pass through unchanged, but positions are rescaled. Going from model to
 * api multiplies horizontal by 5 and vertical by 2.5, then truncates. Going from api to model
 * divides back and rounds. The queues use copy() so they can hand out spots that may be edited
 * without changing the ones they store.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.spot.converter;

import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;

public class SpotConverter {

    /**
     * Multiplies by 5 and truncates toward zero, so 3 becomes 15 and -3 becomes -15.
     */
    public static int scaleHorizontal(double value) {
        return (int)(value * 200 / 40);
    }

    /**
     * Multiplies by 2.5 and truncates toward zero, so 3 gives 7.5 and becomes 7.
     */
    public static int scaleVertical(double value) {
        return (int)(value * 100 / 40);
    }

    public static int scaleHorizontalReverse(double value) {
        return (int)Math.round(value * 40 / 200);
    }

    /**
     * Rounds instead of truncating, so vertical values survive a round trip: 3 scales to 7, and 7
     * * 40 / 100 = 2.8 rounds back to 3.
     */
    public static int scaleVerticalReverse(double value) {
        return (int)Math.round(value * 40 / 100);
    }
    
    public static Spot valueOf(com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot spot) {
        Spot model = new Spot();
        model.setInterval(spot.getInterval());
        model.setSpeed(spot.getPhysics().getVelocity());
        model.setSpin(spot.getPhysics().getSpin());
        model.setHorizontal(scaleHorizontalReverse(spot.getPhysics().getPosition().getHorizontal()));
        model.setVertical(scaleVerticalReverse(spot.getPhysics().getPosition().getVertical()));
        return model;
    }

    public static com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot valueOf(Spot spot) {
        com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot model =
                    new com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot();
        model.setInterval(spot.getInterval());
        model.getPhysics().setVelocity(spot.getSpeed());
        model.getPhysics().setSpin(spot.getSpin());
        model.getPhysics().getPosition().setHorizontal(scaleHorizontal(spot.getHorizontal()));
        model.getPhysics().getPosition().setVertical(scaleVertical(spot.getVertical()));
        return model;
    }
    
    public static com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot copy(
                    com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot spot) {
        com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot model = new com.eldaria
                    .jeniusrobotics.diamante.api.data.queue.spot.Spot();
        model.setInterval(spot.getInterval());
        model.getPhysics().setVelocity(spot.getPhysics().getVelocity());
        model.getPhysics().setSpin(spot.getPhysics().getSpin());
        model.getPhysics().getPosition().setHorizontal(spot.getPhysics().getPosition().getHorizontal());
        model.getPhysics().getPosition().setVertical(spot.getPhysics().getPosition().getVertical());
        return model;
    }

}
