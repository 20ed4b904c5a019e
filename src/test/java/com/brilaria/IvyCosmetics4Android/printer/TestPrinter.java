package com.brilaria.IvyCosmetics4Android.printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

/**
 * Plays a Star printer paired over Bluetooth, for tests that print through the real Star SDK.
 * Such a test runs with {@code @Config(shadows = TestPrinter.Device.class)} and calls
 * {@link #pair} first. Every socket the SDK opens gets its own printer thread, which collects the
 * bytes written and answers status (ESC ACK SOH) and version (ESC # * LF NUL) requests as a ready
 * printer does, counting ETBs into the status.
 */
public class TestPrinter {
    private static final byte ESC = 0x1B, ETB = 0x17, CAN = 0x18;
    private static volatile TestPrinter sPaired;

    private final String mModelName;
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
    public volatile boolean coverOpen;
    public volatile boolean paperEmpty;
    /** When set, the printer answers a connection only once it is counted down (a printer waking up). */
    public volatile java.util.concurrent.CountDownLatch wakeUp;

    private TestPrinter(String modelName) {
        mModelName = modelName;
    }

    /** Turns Bluetooth on with one bonded printer; a Star MAC prefix lets the SDK find it. */
    public static TestPrinter pair(String deviceName, String modelName) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:62:00:00:01");
        shadowOf(device).setName(deviceName);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        sPaired = new TestPrinter(modelName);
        return sPaired;
    }

    /** Every byte the SDK has sent, control codes included. */
    public byte[] received() {
        synchronized (mReceived) {
            return mReceived.toByteArray();
        }
    }

    public String receivedText() {
        return new String(received(), Charset.forName("SJIS"));
    }

    private byte[] status(int etbCount) {
        int status1 = (coverOpen ? 0x28 : 0) | (paperEmpty ? 0x08 : 0);
        int status4 = paperEmpty ? 0x08 : 0;
        int etb = ((etbCount & 7) << 1) | ((etbCount & 0x18) << 2);
        return new byte[] {0x23, 0x06, (byte) status1, 0, 0, (byte) status4, 0, (byte) etb, 0};
    }

    private byte[] version() {
        byte[] text = (mModelName + " Ver1.0").getBytes(Charset.forName("US-ASCII"));
        byte[] reply = new byte[text.length + 6];
        System.arraycopy(new byte[] {ESC, 0x23, 0x2A, 0x2C}, 0, reply, 0, 4);
        System.arraycopy(text, 0, reply, 4, text.length);
        reply[reply.length - 2] = 0x0A;
        return reply;
    }

    /** Serves one socket until the SDK closes it. */
    private void serve(BluetoothSocket socket, InputStream fromHost, OutputStream toHost) {
        byte[] last = new byte[5];
        int etbCount = 0;
        try {
            long deadline = System.currentTimeMillis() + 60_000;
            while (!socket.isConnected() && System.currentTimeMillis() < deadline) {
                Thread.sleep(5);
            }
            while (socket.isConnected()) {
                if (fromHost.available() == 0) {
                    Thread.sleep(5);
                    continue;
                }
                int b = fromHost.read();
                synchronized (mReceived) {
                    mReceived.write(b);
                }
                System.arraycopy(last, 1, last, 0, 4);
                last[4] = (byte) b;
                byte[] reply = null;
                if (last[2] == ESC && last[3] == 0x06 && last[4] == 0x01) {
                    reply = status(etbCount);
                } else if (last[0] == ESC && last[1] == 0x23 && last[2] == 0x2A && last[3] == 0x0A && last[4] == 0) {
                    reply = version();
                } else if (b == ETB) {
                    etbCount++;
                } else if (b == CAN || (last[1] == ESC && last[2] == 0x1E && last[3] == 0x45)) {
                    etbCount = 0;
                }
                if (reply != null) {
                    toHost.write(reply);
                    toHost.flush();
                }
            }
        } catch (IOException | InterruptedException e) {
            // the SDK closed the socket
        }
    }

    /** Gives each RFCOMM socket of the paired device a printer of its own. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice mRealDevice;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                    ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, mRealDevice));
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            TestPrinter printer = sPaired;
            try {
                if (printer.wakeUp != null) printer.wakeUp.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Thread thread = new Thread(() -> printer.serve(socket, shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()), "test-printer");
            thread.setDaemon(true);
            thread.start();
            return socket;
        }
    }
}
