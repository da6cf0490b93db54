// Stand-in for the Bluetooth LE collar ("PetKollar"), for tests and the start run: it answers scans, connections
// and the app's protocol frames on Robolectric's Bluetooth shadows, and takes a firmware image in its DFU bootloader.
package com.lorbelia.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorbelia.tools.Protocol.Key;
import com.lorbelia.tools.Protocol.Key_header;
import com.lorbelia.tools.Protocol.L1_header;
import com.lorbelia.tools.Protocol.L2_header;
import com.lorbelia.tools.Protocol.Sleep_item;
import com.lorbelia.tools.Protocol.StrBinaryTurn;
import com.lorbelia.tools.Protocol.bl_crc16;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the "PetKollar" Bluetooth LE collar, for Robolectric tests: not the device rebuilt,
 * just enough of it for the app's own Bluetooth code to run unchanged.
 * <p>
 * It plugs into Robolectric's shadows: while in range it answers both kinds of scan (every second
 * of the main looper's clock), and a connectGatt to its address is connected from the collar's own
 * "radio" thread, with 12 characteristics to discover (Nordic UART RX/TX, battery 2A19, device
 * information 2A27/2A26 and fillers). The app's writes to RX are put back together into L1 frames
 * (tools/Protocol) and answered on TX, header alone first, one key per frame: an ACK, then login
 * (00 bound to that pet id, 01 not), bind (00, or 01 after refuseBind()), HISTORYDATASTART for a
 * sync start, its sport and sleep records for a day request, HISTORYDATAEND for a last-sport
 * request, and "ready" for a DFU request. After that "ready" the next connections find its legacy DFU
 * bootloader (the DFU service alone), which takes a plain image (start, sizes, image, validate), keeps
 * it for {@link #image()} and, on "activate and reset", drops every link and is the collar again.
 * <pre>
 * Collar c = new Collar("C0:11:22:33:44:55", "PetKollar01").battery(80).versions("H1", "F1")
 *         .boundTo("12").sport(day, 54, 1, 120, 3, 250, 90).sleep(day, 60, 2);
 * c.inRange(false);   // out of range: drops its link, stops answering scans; a connection fails after 30 s
 * </pre>
 * Tests still enable the phone's side: {@code shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)},
 * the bluetooth_le system feature and, for ScanActivity, ACCESS_COARSE_LOCATION; and they advance the
 * main looper (idleFor) while the app's real-time waits run.
 */
public class Collar {
    private static final UUID UART = nus(1), RX = nus(2), TX = nus(3), CCCD = sig(0x2902);
    private static final UUID DFU = dfu(0x1530), CONTROL = dfu(0x1531), PACKET = dfu(0x1532);
    private static final int RSSI = -60, READ = BluetoothGattCharacteristic.PROPERTY_READ;

    private final String address;
    private final BluetoothDevice device;
    private final byte[] record;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "collar");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final Map<LocalDate, List<byte[]>> sport = new TreeMap<>(), sleep = new TreeMap<>();
    private volatile boolean inRange = true;
    private volatile int battery = 100;
    private volatile String hardware = "", firmware = "";
    private volatile byte[] pet;
    private volatile boolean refuse, bootloader;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int size;
    private short seq;

    /** Switches the collar on, in range, with an uppercase MAC and a name such as "PetKollar01". */
    public Collar(String address, String name) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        record = ByteBuffer.allocate(n.length + 5).put(new byte[]{2, 1, 6, (byte) (n.length + 1), 9}).put(n).array();
        main.post(advertise);
    }

    public Collar battery(int level) {
        battery = level;
        return this;
    }

    /** Hardware (2A27) and firmware (2A26) revision strings. */
    public Collar versions(String hardware, String firmware) {
        this.hardware = hardware;
        this.firmware = firmware;
        return this;
    }

    /** The pet id (as the app holds it) the collar is bound to; null for none. */
    public Collar boundTo(String petId) {
        pet = petId == null ? null : Arrays.copyOf(StrBinaryTurn.hex2Bytes1(petId), 32);
        return this;
    }

    /** The collar answers every bind with a refusal (BIND_BACK 01) and stays as it was. */
    public Collar refuseBind() {
        refuse = true;
        return this;
    }

    /** One 15-minute slot (0..95) of the day; mode 0 still, 1 walk, 2 run, 3 swim. */
    public synchronized Collar sport(LocalDate day, int offset, int mode, int steps, int active, int calory, int distance) {
        long v = (long) offset << 53 | (long) mode << 51 | (long) steps << 39 | (long) active << 35
                | (long) calory << 16 | distance & 0xffff;
        sport.computeIfAbsent(day, d -> new ArrayList<>()).add(ByteBuffer.allocate(8).putLong(v).array());
        return this;
    }

    /** From minute (0..1439) of the day on; mode as the app reads it: 1 deep, 2 light, 3 awake. */
    public synchronized Collar sleep(LocalDate day, int minutes, int mode) {
        sleep.computeIfAbsent(day, d -> new ArrayList<>()).add(new Sleep_item((short) minutes, (short) 0, (byte) mode).getSleep_item());
        return this;
    }

    /** The bytes of the last firmware image it received. */
    public byte[] image() {
        return received.toByteArray();
    }

    /** Out of range the collar drops its links and answers no scan or connection until back. */
    public void inRange(boolean in) {
        inRange = in;
        if (!in) radio.execute(this::drop);
    }

    private void drop() {
        for (Link l : links) shadowOf(l.gatt).notifyDisconnection(address);
        links.clear();
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (inRange) {
                BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
                for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(a).getLeScanCallbacks())) {
                    cb.onLeScan(device, RSSI, record);
                }
                BluetoothLeScanner s = a.getBluetoothLeScanner();
                for (ScanCallback cb : s == null ? new ArrayList<ScanCallback>() : new ArrayList<>(shadowOf(s).getScanCallbacks())) {
                    cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device,
                            ScanRecord.parseFromBytes(record), RSSI, SystemClock.elapsedRealtimeNanos()));
                }
            }
            main.postDelayed(this, 1000);
        }
    };

    /** Runs inside the app's connectGatt; the connection itself is reported from the radio thread. */
    private void connect(BluetoothGatt gatt) {
        ShadowBluetoothGatt s = shadowOf(gatt);
        Link l = new Link(gatt, s.getGattCallback());
        s.setGattCallback(l);
        for (BluetoothGattService sv : l.services) {
            s.addDiscoverableService(sv);
            for (BluetoothGattCharacteristic c : sv.getCharacteristics()) s.allowCharacteristicNotification(c);
        }
        radio.execute(() -> {
            if (inRange) {
                links.add(l);
                s.notifyConnection(address);
            } else { // the phone gives up after 30 s: GATT_ERROR, on a connection the app has not closed
                main.postDelayed(() -> {
                    if (!s.isClosed()) l.app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                }, 30000);
            }
        });
    }

    /** One frame the app wrote, put together on the radio thread. */
    private void hear(Link l, byte[] v) {
        if (l.in == null && (v.length == 0 || v[0] != (byte) 0xAB)) return;
        if (l.in == null) l.in = new ByteArrayOutputStream();
        l.in.write(v, 0, v.length);
        byte[] f = l.in.toByteArray();
        L1_header h = f.length < 8 ? null : L1_header.setl1_header(f);
        if (h == null || f.length < h.getLength() + 8) return;
        l.in = null;
        byte[] l2 = Arrays.copyOfRange(f, 8, h.getLength() + 8);
        if (h.getAck() != 0 || l2.length < 5 || !new bl_crc16().L1_crc_check(h.getCrc16(), l2)) return;
        notify(l, new L1_header((byte) 0, (byte) 0, (byte) 1, (byte) 0, (short) 0, (short) 0, h.getSeq_id()).getl1_header());
        Key k = Key.setKey_Obj(Arrays.copyOfRange(l2, 2, l2.length));
        byte[] val = k.getKey_value();
        switch (l2[0] << 8 | k.getKey()) {
            case 0x0303: // login
                send(l, 3, 4, new byte[]{(byte) (Arrays.equals(val, pet) ? 0 : 1)});
                break;
            case 0x0301: // bind
                if (!refuse) pet = val;
                send(l, 3, 2, new byte[]{(byte) (refuse ? 1 : 0)});
                break;
            case 0x0506: // sync flag: 0 starts the history, 1 is real-time mode
                if (val != null && val[0] == 0) send(l, 5, 7, null);
                break;
            case 0x0509: // day request
                synchronized (this) {
                    records(l, 2, sport, 31);
                    records(l, 3, sleep, 62);
                }
                break;
            case 0x050A: // last-sport request
                send(l, 5, 8, null);
                break;
            case 0x0101: // DFU request: ready to update
                send(l, 1, 2, new byte[1]);
                bootloader = true;
                break;
        }
    }

    /** The bootloader's side of a legacy DFU of an application image, one write at a time. */
    private void update(Link l, UUID to, byte[] v) {
        if (to.equals(PACKET) && size < 0) { // the sizes after START: soft device, bootloader, application
            size = ByteBuffer.wrap(v, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            answer(l, 1);
        } else if (to.equals(PACKET)) {
            received.write(v, 0, v.length);
            if (received.size() == size) answer(l, 3);
        } else if (v[0] == 1) { // START
            size = -1;
            received.reset();
        } else if (v[0] == 4) { // VALIDATE
            answer(l, 4);
        } else if (v[0] == 5) { // ACTIVATE_AND_RESET
            bootloader = false;
            drop();
        }
    }

    /** A response on the control point: the request's op code, status 1 (success). */
    private void answer(Link l, int op) {
        notify(l, new byte[]{0x10, (byte) op, 1});
    }

    /** A value is [date 2][0][count] + items; 31 sport or 62 sleep items keep it under 256 bytes. */
    private void records(Link l, int key, Map<LocalDate, List<byte[]>> days, int most) {
        for (Map.Entry<LocalDate, List<byte[]>> e : days.entrySet()) {
            LocalDate d = e.getKey();
            for (int i = 0; i < e.getValue().size(); i += most) {
                List<byte[]> part = e.getValue().subList(i, Math.min(i + most, e.getValue().size()));
                ByteArrayOutputStream v = new ByteArrayOutputStream();
                v.write((d.getYear() - 2000) << 1 | d.getMonthValue() >> 3);
                v.write(d.getMonthValue() << 5 | d.getDayOfMonth());
                v.write(0);
                v.write(part.size());
                for (byte[] b : part) v.write(b, 0, b.length);
                send(l, 5, key, v.toByteArray());
            }
        }
    }

    /** The 8-byte header alone, then the L2 bytes in pieces of at most 20, none starting with 0xAB. */
    private void send(Link l, int cmd, int key, byte[] value) {
        Key k = new Key(new Key_header((byte) 0, StrBinaryTurn.intToBytes2(value == null ? 0 : value.length)), (byte) key, value);
        byte[] kb = k.getKey_Obj();
        byte[] l2 = ByteBuffer.allocate(kb.length + 2).put(new L2_header((byte) cmd, (byte) 0, (byte) 0).getL2header()).put(kb).array();
        short crc = (short) new bl_crc16().bd_crc16(0L, l2);
        notify(l, new L1_header((byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) l2.length, crc, seq++).getl1_header());
        for (int i = 0, j; i < l2.length; i = j) {
            j = Math.min(i + 20, l2.length);
            while (j > i + 1 && j < l2.length && l2[j] == (byte) 0xAB) j--;
            notify(l, Arrays.copyOfRange(l2, i, j));
        }
    }

    /** A TX (in the bootloader: control point) notification, sent only while in range, connected and with its CCCD on. */
    private void notify(Link l, byte[] v) {
        byte[] on = l.tx.getDescriptor(CCCD).getValue();
        if (!inRange || !shadowOf(l.gatt).isConnected() || on == null || (on[0] & 1) == 0) return;
        l.tx.setValue(v);
        l.app.onCharacteristicChanged(l.gatt, l.tx);
    }

    /** One connection: the collar's GATT table, and a callback between Robolectric and the app's. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final List<BluetoothGattService> services = new ArrayList<>();
        final BluetoothGattCharacteristic tx;
        ByteArrayOutputStream in;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            if (bootloader) {
                BluetoothGattService dfu = service(DFU);
                tx = add(dfu, CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
                add(dfu, PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, null);
                return;
            }
            BluetoothGattService gap = service(sig(0x1800)), ga = service(sig(0x1801)), dis = service(sig(0x180A)),
                    bas = service(sig(0x180F)), uart = service(UART);
            for (int u : new int[]{0x2A00, 0x2A01, 0x2A04}) add(gap, sig(u), READ, null);
            add(ga, sig(0x2A05), BluetoothGattCharacteristic.PROPERTY_INDICATE, null);
            add(dis, sig(0x2A29), READ, null);
            add(dis, sig(0x2A24), READ, null);
            add(dis, sig(0x2A27), READ, hardware.getBytes(StandardCharsets.UTF_8));
            add(dis, sig(0x2A26), READ, firmware.getBytes(StandardCharsets.UTF_8));
            add(dis, sig(0x2A28), READ, null);
            add(bas, sig(0x2A19), READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[]{(byte) battery});
            add(uart, RX, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, null);
            tx = add(uart, TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        }

        private BluetoothGattService service(UUID u) {
            BluetoothGattService s = new BluetoothGattService(u, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(s);
            return s;
        }

        private BluetoothGattCharacteristic add(BluetoothGattService s, UUID u, int props, byte[] value) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u, props,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.setValue(value);
            if ((props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            s.addCharacteristic(c);
            return c;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_DISCONNECTED) links.remove(this);
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            radio.execute(() -> app.onCharacteristicRead(g, c, status)); // answered later, as over the air
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // 50 ms later, as over the air: the DFU library starts waiting for it only after the write
            radio.schedule(() -> app.onDescriptorWrite(g, d, status), 50, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            UUID u = c.getUuid();
            if (u.equals(RX) || u.equals(CONTROL) || u.equals(PACKET)) {
                byte[] v = c.getValue().clone();
                radio.execute(() -> {
                    if (u.equals(RX)) hear(this, v);
                    else update(this, u, v);
                });
            }
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private static UUID sig(int u) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", u));
    }

    private static UUID nus(int u) {
        return UUID.fromString("6e40000" + u + "-b5a3-f393-e0a9-e50e24dcca9e");
    }

    private static UUID dfu(int u) {
        return UUID.fromString(String.format("0000%04x-1212-efde-1523-785feabcd123", u));
    }
}
