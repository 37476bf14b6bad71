/*
 * Decodes a binary status frame from the device into typed fields, then maps those fields onto a
 * fresh MonitorData snapshot. The constructor does all the decoding: it walks the frame once and
 * cuts one slice per field, in declaration order. getData only reads the values that decoding
 * produced. The DataAPI indexes 0 to 17 follow the same order the constructor reads in, so adding
 * a field means touching the annotations, the declarations and the read sequence at the same
 * position.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.monitor;

import com.eldaria.elabora.api.data.DataAPI;
import com.eldaria.elabora.api.data.DecimalData;
import com.eldaria.elabora.api.data.Int8Data;
import com.eldaria.elabora.api.data.UInt8Data;

import java.nio.ByteBuffer;

public class MonitorDataReader {
    /**
     * Each of the three flag fields packs one bit per subsystem. getData reads bits 0 to 3 of each
     * as engine, feeder, position and queue.
     */
    @DataAPI(0)
    public UInt8Data  flags_status  = new UInt8Data();
    @DataAPI(1)
    public UInt8Data flags_error  = new UInt8Data();
    @DataAPI(2)
    public UInt8Data flags_ready  = new UInt8Data();
    @DataAPI(3)
    public DecimalData feeder_settings_interval  = new DecimalData(2);
    @DataAPI(4)
    public UInt8Data  engine_status_speed_hi  = new UInt8Data();
    @DataAPI(5)
    public UInt8Data engine_status_speed_lo   = new UInt8Data();
    @DataAPI(6)
    public DecimalData  engine_status_current_hi  = new DecimalData(2);
    @DataAPI(7)
    public DecimalData engine_status_current_lo   = new DecimalData(2);
    @DataAPI(8)
    public UInt8Data engine_settings_speed  = new UInt8Data();
    @DataAPI(9)
    public Int8Data engine_settings_spin  = new Int8Data();
    @DataAPI(10)
    public Int8Data position_status_h  = new Int8Data();
    @DataAPI(11)
    public UInt8Data  position_status_v  = new UInt8Data();
    @DataAPI(12)
    public Int8Data  position_settings_h  = new Int8Data();
    @DataAPI(13)
    public UInt8Data  position_settings_v  = new UInt8Data();
    @DataAPI(14)
    public UInt8Data  battery_status_level  = new UInt8Data();
    @DataAPI(15)
    public DecimalData  battery_status_voltage  = new DecimalData(2);
    @DataAPI(16)
    public UInt8Data queue_status_id  = new UInt8Data();
    @DataAPI(17)
    public UInt8Data queue_status_loaded   = new UInt8Data();

    /**
     * Reads fields strictly in order from the start of the array. Each step allocates a slice as
     * long as that field's getBytesNumber, copies the bytes out and advances the buffer position
     * by the same amount. If the array is shorter than the sum of all widths, ByteBuffer.get
     * throws BufferUnderflowException part way through and no reader is produced. Extra trailing
     * bytes are ignored.
     */
    public MonitorDataReader(byte[] bytes){
        // wrap shares the caller's array instead of copying it, and it starts at position 0, so
        // the first field comes from the first bytes.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        byte[] b = new byte[flags_status.getBytesNumber()];
        buffer.get(b);
        flags_status.fromBytes(b);
        b = new byte[flags_error.getBytesNumber()];
        buffer.get(b);
        flags_error.fromBytes(b);
        b = new byte[flags_ready.getBytesNumber()];
        buffer.get(b);
        flags_ready.fromBytes(b);
        b = new byte[feeder_settings_interval.getBytesNumber()];
        buffer.get(b);
        feeder_settings_interval.fromBytes(b);
        b = new byte[engine_status_speed_hi.getBytesNumber()];
        buffer.get(b);
        engine_status_speed_hi.fromBytes(b);
        b = new byte[engine_status_speed_lo.getBytesNumber()];
        buffer.get(b);
        engine_status_speed_lo.fromBytes(b);
        // The high and low currents arrive as two separate decimal fields, read right after the
        // two speed fields.
        b = new byte[engine_status_current_hi.getBytesNumber()];
        buffer.get(b);
        engine_status_current_hi.fromBytes(b);
        b = new byte[engine_status_current_lo.getBytesNumber()];
        buffer.get(b);
        engine_status_current_lo.fromBytes(b);
        b = new byte[engine_settings_speed.getBytesNumber()];
        buffer.get(b);
        engine_settings_speed.fromBytes(b);
        b = new byte[engine_settings_spin.getBytesNumber()];
        buffer.get(b);
        engine_settings_spin.fromBytes(b);
        b = new byte[position_status_h.getBytesNumber()];
        buffer.get(b);
        position_status_h.fromBytes(b);
        b = new byte[position_status_v.getBytesNumber()];
        buffer.get(b);
        position_status_v.fromBytes(b);
        b = new byte[position_settings_h.getBytesNumber()];
        buffer.get(b);
        position_settings_h.fromBytes(b);
        b = new byte[position_settings_v.getBytesNumber()];
        buffer.get(b);
        position_settings_v.fromBytes(b);
        b = new byte[battery_status_level.getBytesNumber()];
        buffer.get(b);
        battery_status_level.fromBytes(b);
        b = new byte[battery_status_voltage.getBytesNumber()];
        buffer.get(b);
        battery_status_voltage.fromBytes(b);
        b = new byte[queue_status_id.getBytesNumber()];
        buffer.get(b);
        queue_status_id.fromBytes(b);
        b = new byte[queue_status_loaded.getBytesNumber()];
        buffer.get(b);
        queue_status_loaded.fromBytes(b);
    }

    public MonitorData getData(){
        // Builds a new snapshot on every call, so snapshots returned by earlier calls are not
        // changed.
        MonitorData data = new MonitorData();
        // status flags
        data.getEngine().setOn(flags_status.getBitAt(0));
        data.getFeeder().setOn(flags_status.getBitAt(1));
        data.getPosition().setOn(flags_status.getBitAt(2));
        data.getQueue().setOn(flags_status.getBitAt(3));
        // error flags
        data.getEngine().setError(flags_error.getBitAt(0));
        data.getFeeder().setError(flags_error.getBitAt(1));
        data.getPosition().setError(flags_error.getBitAt(2));
        data.getQueue().setError(flags_error.getBitAt(3));
        // ready flags
        data.getEngine().setReady(flags_ready.getBitAt(0));
        data.getFeeder().setReady(flags_ready.getBitAt(1));
        data.getPosition().setReady(flags_ready.getBitAt(2));
        data.getQueue().setReady(flags_ready.getBitAt(3));
        // feeder settings
        data.getFeeder().setInterval(feeder_settings_interval.getValue());
        // engine status
        data.getEngine().getHi().setSpeed(engine_status_speed_hi.getValue());
        // The hi and lo readings go to two separate EngineRotorMonitor objects and are never
        // combined into one value.
        data.getEngine().getLo().setSpeed(engine_status_speed_lo.getValue());
        data.getEngine().getHi().setCurrent(engine_status_current_hi.getValue());
        data.getEngine().getLo().setCurrent(engine_status_current_lo.getValue());
        // engine settings
        data.getEngine().setSpeed(engine_settings_speed.getValue());
        data.getEngine().setSpin(engine_settings_spin.getValue());
        // position status
        data.getPosition().getH().setStatus(position_status_h.getValue());
        // Horizontal position is read through Int8Data and vertical position through UInt8Data,
        // both for the status values here and for the settings below.
        data.getPosition().getV().setStatus(position_status_v.getValue());
        // position settings
        data.getPosition().getH().setSetting(position_settings_h.getValue());
        data.getPosition().getV().setSetting(position_settings_v.getValue());
        // battery
        data.getBattery().setLevel(battery_status_level.getValue());
        data.getBattery().setVoltage(battery_status_voltage.getValue());
        // queue
        data.getQueue().setId(queue_status_id.getValue());
        data.getQueue().setLoaded(queue_status_loaded.getValue());

        return data;
    }
}
