/*
 * Stand-in for the beacon, a device that no build can hold: one beacon's state, the scan record
 * it advertises in the layout the app reads, and its answer to each command frame written to it
 * (3 header bytes, a length byte, the data). BeaconWorld puts it on Robolectric's Bluetooth
 * shadows.
 */
package beacon;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Beacon {
    public static final int TYPE_BEACON = 0, TYPE_IBEACON = 1, TYPE_EDDYSTONE = 2;
    public static final int FRAME_UID = 0x00, FRAME_URL = 0x10, FRAME_TLM = 0x20, FRAME_EID = 0x30;
    public static final int SENSOR_TEMPERATURE = 1, SENSOR_PRESSURE = 2, SENSOR_HUMIDITY = 3, SENSOR_SHAKE = 4, SENSOR_BUTTON = 6;

    public String mac;
    public String name;
    public byte[] password = {0x12, 0x34, 0x56, 0, 0, 0};
    public int type;
    public int rssi = -60;
    public byte[] uuid = {(byte) 0xFD, (byte) 0xA5, 0x06, (byte) 0x93, (byte) 0xA4, (byte) 0xE2, 0x4F, (byte) 0xB1,
            (byte) 0xAF, (byte) 0xCF, (byte) 0xC6, (byte) 0xEB, 0x07, 0x64, 0x78, 0x25};
    public int major = 10001, minor = 19641;
    public int oneMeterRssi = -59;
    public int battery = 90;
    public int interval = 3;
    public int txPower = 5;
    public int sensorType = SENSOR_TEMPERATURE;
    /** Temperature and humidity in hundredths, pressure above 80000 Pa, shake and button 0 or 1. */
    public int sensorValue = 2550;
    public boolean externalSwitch;

    public int frame = FRAME_UID;
    public final boolean[] advertising = {true, true, true, true};
    public final String[] frameNames = {"UID", "URL", "TLM", "EID"};
    public byte[] namespace = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public byte[] instance = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    public byte[] encryptedId = {1, 2, 3, 4, 5, 6, 7, 8};
    public int tlmVersion;
    public int urlPrefix = 2;
    public String urlBody = "example";
    public int urlSuffix = 0;
    /** Raw advertising data written by the older app's broadcast command; null: built from the state. */
    public byte[] broadcast;

    boolean authorised;

    public Beacon(String mac, String name, int type) {
        this.mac = mac;
        this.name = name;
        this.type = type;
    }

    public static Beacon eddystone(String mac, int frame) {
        Beacon beacon = new Beacon(mac, null, TYPE_EDDYSTONE);
        beacon.frame = frame;
        return beacon;
    }

    /** The name it advertises: an Eddystone beacon names its current frame. */
    public String advertisedName() {
        return type == TYPE_EDDYSTONE ? frameNames[frame >> 4] : name;
    }

    public boolean isAdvertising() {
        return type != TYPE_EDDYSTONE || advertising[frame >> 4];
    }

    /** The 62 bytes of advertising data and scan response. */
    public byte[] scanRecord() {
        byte[] record = new byte[62];
        if (broadcast != null) {
            System.arraycopy(broadcast, 0, record, 0, Math.min(broadcast.length, record.length));
            return record;
        }
        put(record, 0, 0x02, 0x01, 0x06);
        if (type == TYPE_EDDYSTONE) {
            eddystoneFrame(record);
        } else {
            int company = type == TYPE_IBEACON ? 0x4C00 : 0xFFFF;
            put(record, 3, 0x1A, 0xFF, company >> 8, company & 0xFF, 0x02, 0x15);
            System.arraycopy(uuid, 0, record, 9, 16);
            put(record, 25, major >> 8, major & 0xFF, minor >> 8, minor & 0xFF, oneMeterRssi);
        }
        if (type == TYPE_EDDYSTONE) {
            // The scan response names the frame, then manufacturer data runs from byte 41.
            byte[] nameBytes = advertisedName().getBytes(StandardCharsets.UTF_8);
            int nameLength = Math.min(nameBytes.length, 8);
            put(record, 31, nameLength + 1, 0x09);
            System.arraycopy(nameBytes, 0, record, 33, nameLength);
            put(record, 41, 20, 0xFF);
        } else {
            // Manufacturer data fills the scan response; the older app reads the battery at 35.
            put(record, 31, 30, 0xFF);
            record[35] = (byte) battery;
        }
        // Battery at 49, interval 56, Tx power 57, sensor 58-60.
        record[49] = (byte) battery;
        put(record, 56, interval, txPower, sensorType);
        if (sensorType == SENSOR_TEMPERATURE || sensorType == SENSOR_HUMIDITY) {
            put(record, 59, sensorValue / 100, Math.abs(sensorValue % 100));
        } else if (sensorType == SENSOR_PRESSURE) {
            put(record, 59, sensorValue >> 8, sensorValue & 0xFF);
        } else {
            put(record, 59, sensorValue, 0);
        }
        return record;
    }

    private void eddystoneFrame(byte[] record) {
        put(record, 3, 0x03, 0x03, 0xAA, 0xFE);
        byte[] data;
        if (frame == FRAME_UID) {
            data = new byte[19];
            System.arraycopy(namespace, 0, data, 1, 10);
            System.arraycopy(instance, 0, data, 11, 6);
        } else if (frame == FRAME_URL) {
            byte[] body = urlBody.getBytes(StandardCharsets.UTF_8);
            data = new byte[body.length + 3];
            data[1] = (byte) urlPrefix;
            System.arraycopy(body, 0, data, 2, body.length);
            data[data.length - 1] = (byte) urlSuffix;
        } else if (frame == FRAME_TLM) {
            data = new byte[13];
            int millivolts = 2000 + battery * 12;
            int temperature = sensorValue * 256 / 100;
            // The advertising count is always 42 and the seconds counter always zero in this stub,
            // whereas an Eddystone TLM beacon counts the frames it has sent and the time since it
            // powered up.
            put(data, 0, tlmVersion, millivolts >> 8, millivolts & 0xFF, temperature >> 8, temperature & 0xFF, 0, 0, 0, 42);
        } else {
            data = new byte[9];
            System.arraycopy(encryptedId, 0, data, 1, 8);
        }
        if (frame != FRAME_TLM) {
            data[0] = (byte) txPower;
        }
        put(record, 7, data.length + 4, 0x16, 0xAA, 0xFE, frame);
        System.arraycopy(data, 0, record, 12, Math.min(data.length, 19));
    }

    /**
     * The notification that answers a frame: the header and a status byte for a setting (0 when
     * done), or the header, a length and the value for a read.
     */
    public byte[] answer(byte[] frame) {
        String header = hex(Arrays.copyOf(frame, 3));
        byte[] data = frame.length > 4 ? Arrays.copyOfRange(frame, 4, Math.min(frame.length, 4 + (frame[3] & 0xFF))) : new byte[0];
        if (header.equals("F300F3")) {
            authorised = Arrays.equals(Arrays.copyOf(data, 6), password);
            return status(frame, authorised);
        }
        if (!authorised) {
            return status(frame, false);
        }
        switch (header) {
            case "F310F3":
                return value(frame, sensorValue / 100, Math.abs(sensorValue % 100));
            case "F311F3":
                return value(frame, sensorValue >> 8, sensorValue & 0xFF);
            case "F312F3":
                return value(frame, sensorValue / 100);
            case "F313F3":
                return sensorValue == 0 ? value(frame, 0x55, 0x55) : value(frame, 0x55, 0xAA);
            case "F314F3":
            case "F315F3":
                return value(frame, sensorValue);
            case "F316F3":
                return value(frame, battery);
            default:
                return status(frame, apply(header, data));
        }
    }

    /** Puts a setting into the state it advertises; false for a command it does not know. */
    private boolean apply(String header, byte[] data) {
        switch (header) {
            case "F301F3": password = Arrays.copyOf(data, 6); return true;
            case "F302F3": uuid = Arrays.copyOf(data, 16); return true;
            case "F303F3": major = number(data); return true;
            case "F304F3": minor = number(data); return true;
            case "F305F3": name = text(data); return true;
            case "F306F3": txPower = data[0]; return true;
            case "F307F3": interval = data[0]; return true;
            case "F308F3": oneMeterRssi = data[0]; return true;
            case "F309F3": mac = macOf(data); return true;
            case "F30AF3": return true;
            case "F30BF3": broadcast = data; return true;
            case "F317F3": externalSwitch = data[0] == 1; return true;
            case "F320F3": case "F321F3": case "F322F3": case "F323F3":
                advertising[Integer.parseInt(header.substring(2, 4), 16) - 0x20] = data[0] == 1; return true;
            case "F324F3": frameNames[0] = text(data); return true;
            case "F327F3": frameNames[1] = text(data); return true;
            case "F32BF3": frameNames[2] = text(data); return true;
            case "F32DF3": frameNames[3] = text(data); return true;
            case "F325F3": namespace = Arrays.copyOf(data, 10); return true;
            case "F326F3": instance = Arrays.copyOf(data, 6); return true;
            case "F32CF3": tlmVersion = data[0]; return true;
            case "F32EF3": encryptedId = Arrays.copyOf(data, 8); return true;
            case "F328F3": urlPrefix = data[0]; return true;
            case "F329F3": urlBody = text(data); return true;
            case "F32AF3": urlSuffix = data[0]; return true;
            case "F32FF3": type = data[0]; return data[0] >= TYPE_BEACON && data[0] <= TYPE_EDDYSTONE;
            default: return false;
        }
    }

    private static byte[] status(byte[] frame, boolean ok) {
        return new byte[]{frame[0], frame[1], frame[2], (byte) (ok ? 0 : 1)};
    }

    private static byte[] value(byte[] frame, int... values) {
        byte[] reply = new byte[4 + values.length];
        put(reply, 0, frame[0] & 0xFF, frame[1] & 0xFF, frame[2] & 0xFF, values.length);
        for (int i = 0; i < values.length; i++) {
            reply[4 + i] = (byte) values[i];
        }
        return reply;
    }

    private static int number(byte[] data) {
        return ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
    }

    /** Text as written, without the zeros that pad it. */
    private static String text(byte[] data) {
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    private static String macOf(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            builder.append(i == 0 ? "" : ":").append(String.format("%02X", i < data.length ? data[i] : 0));
        }
        return builder.toString();
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    private static void put(byte[] target, int offset, int... values) {
        for (int i = 0; i < values.length; i++) {
            target[offset + i] = (byte) values[i];
        }
    }
}
