/*
 * Plays several spot queues as one, moving to another program whenever the current one returns
 * null. Programs run in list order, or in random order when random is set, where each program is
 * drawn once per round. With loop set, all programs are reset and play starts over instead of
 * ending with null. Only the first spot served after construction or reset() gets an interval of
 * 1.0, and getIndex() reports the total number of spots served.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.spot.queue;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;

import java.util.ArrayList;
import java.util.List;

public class MultipleProgramsQueue implements SpotQueue {

    List<SpotQueue> programs = new ArrayList<SpotQueue>();
    /**
     * Indices of the programs already drawn in the current random round.
     */
    List<Integer> randoms = new ArrayList<Integer>();
    boolean random = false;
    boolean loop = false;
    boolean first = true;
    int index = 0;
    /**
     * Not cleared by reset(), so it keeps counting across restarts.
     */
    int count = 0;
    
    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isRandom() {
        return random;
    }

    public void setRandom(boolean random) {
        this.random = random;
    }
    
    public void add(SpotQueue program) {
        programs.add(program);
    }
    
    public void resetPrograms() {
        for (SpotQueue program : programs) {
            program.reset();
        }
    }
    
    @Override
    public void reset() {
        index = 0;
        first = true;
        randoms.clear();
        resetPrograms();
    }

    @Override
    public Spot next() {
        int i;
        Spot spot;
        if (this.isRandom() && !programs.isEmpty()) {
            boolean change = false;
            while (true) {
                // A program is drawn when none has been drawn yet or when the current one has just
                // run out. With no programs at all, the sequential branch below returns null.
                if (randoms.size() == 0 || change) {
                    i = (int)(Math.random() * programs.size());
                    // Probes forward from the drawn index to the next unused one, wrapping to 0.
                    // An unused one always exists here, because a full round is ended or cleared
                    // before another draw. For example, with 3 programs and 1 and 2 already drawn,
                    // a draw of 2 moves on to 0.
                    while (randoms.contains(i)) {
                        i++;
                        if (i >= programs.size()) {
                            i = 0;
                        }
                    }
                    randoms.add(i);
                    index = i;
                }
                spot = programs.get(index).next();
                if (spot != null) {
                    if (first) {
                        first = false;
                        spot.setInterval(1.0);
                    }
                    count++;
                    return spot;
                } else {
                    // Every program has been drawn and the current one is spent, so the round is
                    // over: stop, or with loop clear the draws and reset the programs for a fresh
                    // round.
                    if (randoms.size() >= programs.size()) {
                        if (!loop) {
                            break;
                        }
                        randoms.clear();
                        resetPrograms();
                    }
                }
                change = true;
            }
        } else {
            // A program whose next() never returns null, such as AlternateQueue, keeps being
            // served in either mode, so programs after it are not reached.
            while (index < programs.size()) {
                spot = programs.get(index).next();
                if (spot != null) {
                    if (first) {
                        first = false;
                        spot.setInterval(1.0);
                    }
                    count++;
                    return spot;
                } else {
                    index++;
                    if (loop && (index == programs.size())) {
                        index = 0;
                        resetPrograms();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int size() {
        int sum = 0;
        for (SpotQueue queue : programs) {
            // Endless queues report -1 and are skipped, so sizes 5, -1 and 3 give 8.
            if (queue.size() > 0) {
                sum += queue.size();
            }
        }
        return sum;
    }

    @Override
    public int getIndex() {
        return count;
    }
    
}
