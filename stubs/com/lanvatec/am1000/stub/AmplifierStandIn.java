/*
 * STAND-IN for the amplifier (AM1000 / AM3100), a Bluetooth device that is not rebuilt here.
 * It exists only for Robolectric runs (tests and the start); the app's own code never uses it.
 *
 * bond("AM1000-1234", ...) turns the Robolectric Bluetooth adapter on and bonds one device per name
 * (no name: nothing bonded). Each socket the app opens to a bonded device with the serial-port UUID
 * is answered by one long-lived thread; the device's state lives as long as this object, across
 * links. Robolectric hands every device the same socket, so the app's test or start must install
 * the per-device socket: @Config(shadows = AmplifierStandIn.DeviceShadow.class).
 *
 * Frames both ways: 0x02, four ASCII hex digits (payload length), ASCII payload, 0x03.
 * Reply payloads: ACK 0x06, NAK 0x15, or ASCII text. "hh" = two hex digits; "n" = decimal digit.
 *
 *   request           meaning                      reply
 *   04                reset to defaults            ACK
 *   0F                identify                     "01" AM1000, "02" AM3100
 *   010A(ii cc)*      auto channel list            ACK   (ii 00/02/04 = UHF1/2/3, cc channel)
 *   0B hh hh [hh]     start autolevel              ACK   (each cluster's output := target)
 *   11 hh hh [hh] hh  start auto (autocluster)     ACK   (one cluster per run of adjacent channels
 *                                                         on an input, in the first configuration
 *                                                         that holds them all; then autolevel)
 *   0302 aa vv        set attenuation aa           ACK      0202 aa  read it -> vv
 *   0304 aa vv        set switch aa (LNB, LTE, V)  ACK      0204 aa  read it -> vv
 *   0306 0n ss ee gg  set cluster n (FAFAFA=empty) ACK      0206 0n  read it -> ss ee gg, or FAFAFA
 *   0307 hh           set cluster configuration    ACK      0207     read it -> two decimal digits
 *   030C hh           set target level             ACK
 *   030F hh*          set Bluetooth name (hex)     ACK      020F     read it -> name in hex
 *   0205              serial number                10 characters in hex: the bonded name without
 *                                                  '-', cut or padded with 0
 *   0208              software versions            "1.00/1.00" in hex
 *   020B              autocluster errors           one hh per UHF input: 0 ok, 1 insoluble,
 *                                                  2 big level difference, 3 channel list empty
 *   020D              autolevel result             per cluster slot: output hh + gain hh
 *                                                  ("00FA" for an empty slot)
 *   anything else, or a frame whose length field is wrong: NAK.
 *
 * Defaults before any write: every register and switch 0, no clusters, target 0, no errors,
 * configuration 7 (3/3) on an AM1000 and 0 (2/5/3) on an AM3100.
 * Test switches: nakNext() (next reply is NAK), nak(prefix) (requests starting with it get NAK),
 * dropLink() (the amplifier ends its side of the link), holdReplies(true/false) (replies wait, as on a
 * slow link), unevenInputs() (the inputs' signals differ
 * widely: a start auto with the level-difference check on (last hh 01) stops with error 2); read(request) shows what a read would answer.
 */
package com.lanvatec.am1000.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class AmplifierStandIn {

    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final String ACK = "\u0006";
    private static final String NAK = "\u0015";

    // configuration number, then the clusters given to UHF1, UHF2 (, UHF3); the first one is the default
    private static final int[][] AM1000_SPLITS = {{7, 3, 3}, {8, 4, 2}, {9, 6, 0}};
    private static final int[][] AM3100_SPLITS = {{0, 2, 5, 3}, {1, 2, 7, 1}, {2, 2, 8, 0},
            {3, 7, 0, 3}, {4, 9, 0, 1}, {5, 10, 0, 0}};

    private final BluetoothDevice device;
    private final boolean am3100;
    private final String serial;
    private String name;

    private final Map<String, Integer> registers = new HashMap<>(); // "02aa" attenuation, "04aa" switch
    private int[][] clusters;            // per slot {start, end, gain, output}; null = empty slot
    private int config;
    private int target;
    private final List<int[]> channels = new ArrayList<>(); // {input 0..2, channel}
    private int[] errors;

    private boolean nakNext;
    private boolean unevenInputs;
    private final Set<String> nakPrefixes = new HashSet<>();
    private static volatile boolean held; // holdReplies(true): requests wait in the link
    private volatile int link;           // dropLink() moves it on, which ends the serving threads

    private AmplifierStandIn(String name, BluetoothDevice device) {
        this.name = name;
        this.device = device;
        this.am3100 = name.startsWith("AM3100");
        this.serial = (name.replace("-", "") + "0000000000").substring(0, 10);
        reset();
    }

    /**
     * Turns the Bluetooth adapter on and bonds one amplifier per name (none for no name).
     */
    public static List<AmplifierStandIn> bond(String... names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        List<AmplifierStandIn> amplifiers = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", i + 1));
            Object shadow = Shadow.extract(device);
            if (!(shadow instanceof DeviceShadow))
                throw new IllegalStateException("needs @Config(shadows = AmplifierStandIn.DeviceShadow.class)");
            DeviceShadow deviceShadow = (DeviceShadow) shadow;
            deviceShadow.setName(names[i]);
            deviceShadow.setBondState(BluetoothDevice.BOND_BONDED);
            deviceShadow.amplifier = new AmplifierStandIn(names[i], device);
            amplifiers.add(deviceShadow.amplifier);
            bonded.add(device);
        }
        shadowAdapter.setBondedDevices(bonded);
        return amplifiers;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The next reply is a NAK. */
    public synchronized void nakNext() {
        nakNext = true;
    }

    /** Every request whose payload starts with this text is answered with a NAK. */
    public synchronized void nak(String requestPrefix) {
        nakPrefixes.add(requestPrefix);
    }

    /** Every amplifier keeps its replies back until released, as a slow link does. */
    public static void holdReplies(boolean hold) {
        held = hold;
    }

    /** The signals on the UHF inputs differ widely, which a level-difference check reports. */
    public synchronized void unevenInputs() {
        unevenInputs = true;
    }

    /** The amplifier ends its side of every open link, as when it is switched off. */
    public void dropLink() {
        link++;
    }

    /** The reply payload a read request (e.g. "020211") gets now, for a test to see what was stored. */
    public synchronized String read(String request) {
        return request.startsWith("02") ? reply(request) : null;
    }

    /** Reads the requests on one socket and writes the replies, from one long-lived thread. */
    private void serve(final BluetoothSocket socket) {
        final int myLink = link;
        Thread thread = new Thread("amplifier stand-in " + name) {
            @Override
            public void run() {
                ShadowBluetoothSocket shadow = Shadow.extract(socket);
                PipedInputStream fromApp = shadow.getOutputStreamSink();
                PipedOutputStream toApp = shadow.getInputStreamFeeder();
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                boolean connected = false;
                try {
                    while (myLink == link) {
                        if (socket.isConnected()) connected = true;
                        else if (connected) break; // the app closed the socket
                        if (connected && !held && fromApp.available() > 0) {
                            int b = fromApp.read();
                            request.write(b);
                            if (b == 0x03) {
                                toApp.write(answer(request.toByteArray()));
                                toApp.flush();
                                request.reset();
                            }
                            continue;
                        }
                        Thread.sleep(5);
                    }
                } catch (IOException | InterruptedException e) {
                    // the app's end of the link is gone
                } finally {
                    try {
                        toApp.close(); // the app's reader sees the end of the stream
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** One request frame in, one reply frame out. */
    synchronized byte[] answer(byte[] frame) {
        String reply = null;
        String payload = payloadOf(frame);
        if (payload != null && !nakNext && !naked(payload)) {
            try {
                reply = reply(payload);
            } catch (RuntimeException e) {
                reply = null; // malformed arguments
            }
        }
        nakNext = false;
        if (reply == null) reply = NAK;
        String length = String.format("%04X", reply.length());
        return ("\u0002" + length + reply + "\u0003").getBytes(StandardCharsets.US_ASCII);
    }

    private boolean naked(String payload) {
        for (String prefix : nakPrefixes)
            if (payload.startsWith(prefix)) return true;
        return false;
    }

    private static String payloadOf(byte[] frame) {
        String s = new String(frame, StandardCharsets.US_ASCII);
        if (s.length() < 6 || s.charAt(0) != 0x02 || s.charAt(s.length() - 1) != 0x03) return null;
        String payload = s.substring(5, s.length() - 1);
        try {
            return Integer.parseInt(s.substring(1, 5), 16) == payload.length() ? payload : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String reply(String p) {
        String op = p.substring(0, 2);
        switch (op) {
            case "04":
                expect(p, 2);
                reset();
                return ACK;
            case "0F":
                expect(p, 2);
                return am3100 ? "02" : "01";
            case "01":
                if (!p.startsWith("010A")) return null;
                channels.clear();
                for (int i = 4; i < p.length(); i += 4)
                    channels.add(new int[]{hex(p, i) / 2, hex(p, i + 2)});
                expect(p, 4 + 4 * channels.size());
                return ACK;
            case "0B":
                expect(p, 2 + 2 * inputs());
                level();
                return ACK;
            case "11":
                expect(p, 4 + 2 * inputs());
                if (unevenInputs && p.endsWith("01")) {
                    errors = new int[inputs()];
                    errors[0] = 2; // big level difference
                    return ACK;
                }
                autoCluster();
                level();
                return ACK;
            case "02":
                return read(p.substring(2, 4), p.substring(4));
            case "03":
                return write(p.substring(2, 4), p.substring(4));
        }
        return null;
    }

    private String read(String item, String arg) {
        switch (item) {
            case "02":
            case "04":
                expect(arg, 2);
                Integer value = registers.get(item + arg);
                return hex(value == null ? 0 : value);
            case "05":
                expect(arg, 0);
                return toHex(serial);
            case "06":
                expect(arg, 2);
                int[] c = clusters[Integer.parseInt(arg)];
                return c == null ? "FAFAFA" : hex(c[0]) + hex(c[1]) + hex(c[2]);
            case "07":
                expect(arg, 0);
                return String.format("%02d", config);
            case "08":
                expect(arg, 0);
                return toHex("1.00/1.00");
            case "0B":
                expect(arg, 0);
                StringBuilder e = new StringBuilder();
                for (int error : errors) e.append(hex(error));
                return e.toString();
            case "0D":
                expect(arg, 0);
                StringBuilder r = new StringBuilder();
                for (int[] slot : clusters) r.append(slot == null ? "00FA" : hex(slot[3]) + hex(slot[2]));
                return r.toString();
            case "0F":
                expect(arg, 0);
                return toHex(name);
        }
        return null;
    }

    private String write(String item, String arg) {
        switch (item) {
            case "02":
            case "04":
                expect(arg, 4);
                registers.put(item + arg.substring(0, 2), hex(arg, 2));
                return ACK;
            case "06":
                expect(arg, 8);
                int slot = Integer.parseInt(arg.substring(0, 2));
                clusters[slot] = arg.startsWith("FA", 2) ? null
                        : new int[]{hex(arg, 2), hex(arg, 4), hex(arg, 6), 0};
                return ACK;
            case "07":
                expect(arg, 2);
                config = hex(arg, 0);
                return ACK;
            case "0C":
                expect(arg, 2);
                target = hex(arg, 0);
                return ACK;
            case "0F":
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < arg.length(); i += 2) s.append((char) hex(arg, i));
                name = s.toString();
                ((DeviceShadow) Shadow.extract(device)).setName(name);
                return ACK;
        }
        return null;
    }

    private void reset() {
        registers.clear();
        clusters = new int[am3100 ? 10 : 6][];
        config = splits()[0][0];
        target = 0;
        channels.clear();
        errors = new int[inputs()];
    }

    /** Every cluster is levelled to the target. */
    private void level() {
        for (int[] c : clusters)
            if (c != null) c[3] = target;
    }

    /**
     * One cluster per run of adjacent channels on the same input, in the first configuration whose
     * split holds them all; the clusters of UHF1 come first, then UHF2's, then UHF3's.
     */
    private void autoCluster() {
        errors = new int[inputs()];
        if (channels.isEmpty()) {
            for (int i = 0; i < errors.length; i++) errors[i] = 3; // channel list empty
            return;
        }
        List<List<int[]>> runs = new ArrayList<>();
        for (int input = 0; input < inputs(); input++) {
            TreeSet<Integer> taken = new TreeSet<>();
            for (int[] ch : channels)
                if (ch[0] == input) taken.add(ch[1]);
            List<int[]> inputRuns = new ArrayList<>();
            for (int ch : taken) {
                int[] last = inputRuns.isEmpty() ? null : inputRuns.get(inputRuns.size() - 1);
                if (last != null && last[1] == ch - 1) last[1] = ch;
                else inputRuns.add(new int[]{ch, ch});
            }
            runs.add(inputRuns);
        }
        for (int[] split : splits()) {
            boolean fits = true;
            for (int input = 0; input < inputs(); input++)
                fits &= runs.get(input).size() <= split[input + 1];
            if (!fits) continue;
            config = split[0];
            clusters = new int[clusters.length][];
            int first = 0;
            for (int input = 0; input < inputs(); input++) {
                int slot = first;
                for (int[] run : runs.get(input)) clusters[slot++] = new int[]{run[0], run[1], 0, 0};
                first += split[input + 1];
            }
            return;
        }
        for (int input = 0; input < inputs(); input++)
            if (!runs.get(input).isEmpty()) errors[input] = 1; // insoluble combination
    }

    private int[][] splits() {
        return am3100 ? AM3100_SPLITS : AM1000_SPLITS;
    }

    private int inputs() {
        return am3100 ? 3 : 2;
    }

    private static void expect(String arg, int length) {
        if (arg.length() != length) throw new IllegalArgumentException("length " + arg.length());
    }

    private static int hex(String s, int at) {
        return Integer.parseInt(s.substring(at, at + 2), 16);
    }

    private static String hex(int value) {
        return String.format("%02X", value);
    }

    private static String toHex(String text) {
        StringBuilder s = new StringBuilder();
        for (char c : text.toCharArray()) s.append(hex(c));
        return s.toString();
    }

    /**
     * Bluetooth device shadow that gives each serial-port connection its own socket, served by the
     * device's stand-in. A request for another service gets a closed socket, so its connect fails.
     */
    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice {
        private AmplifierStandIn amplifier;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            if (amplifier == null) return super.createRfcommSocketToServiceRecord(uuid);
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (SERIAL_PORT.equals(uuid)) amplifier.serve(socket);
            else socket.close();
            return socket;
        }
    }
}
