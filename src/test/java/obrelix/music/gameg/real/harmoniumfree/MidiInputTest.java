/*
 * Replaces the system MIDI service with an in-process fake so device arrival, port opening and
 * removal are driven from the test, and checks what the activity connects and which keys MIDI
 * notes hold. The fake records the listener the activity registers, hands out the read end of a
 * FIFO as each opened output port and keeps the write end, so its send injects framed packets that
 * the activity's own reader consumes. Those notes arrive on another thread, so awaitHeld polls
 * gridState.held before idling the main looper; the test's own send instead calls midiReceiver
 * directly to check the note mapping without a port.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.midi.IMidiDeviceListener;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.stream.IntStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class MidiInputTest
{
    private ActivityController<ObrelixActivity> controller;
    private ObrelixActivity activity;
    /**
     * One fake per test instance, registered in start() as the MIDI binder service.
     */
    private final Service service = new Service();

    /** The system MIDI service: no device at start, one listener, and output ports that are FIFOs. */
    static class Service extends IMidiManager.Default
    {
        /**
         * Tests call onDeviceAdded and onDeviceRemoved on this listener to plug and unplug
         * devices.
         */
        IMidiDeviceListener listener;
        RandomAccessFile port;
        /**
         * -1 until a port opens, then that port's number.
         */
        int openedPort = -1;
        boolean closed;
        /**
         * When set, openOutputPort returns null, the case the busy-output test covers.
         */
        boolean busy;

        @Override
        public MidiDeviceInfo[] getDevices()
        {
            // An empty list, so only devices announced later through the listener exist.
            return new MidiDeviceInfo[0];
        }

        @Override
        public void registerListener(IBinder token, IMidiDeviceListener l)
        {
            listener = l;
        }

        @Override
        public void openDevice(IBinder token, MidiDeviceInfo info, IMidiDeviceOpenCallback callback) throws RemoteException
        {
            // Answers at once, so openDevice completes on the caller's thread.
            callback.onDeviceOpened(new IMidiDeviceServer.Default()
            {
                @Override
                public FileDescriptor openOutputPort(IBinder token, int number)
                {
                    if (busy)
                    {
                        return null;
                    }
                    try
                    {
                        File fifo = File.createTempFile("port", ".fifo");
                        // createTempFile reserves a unique name; deleting it frees that name for
                        // mkfifo.
                        fifo.delete();
                        new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
                        // the test writes at one end; the port reads its own descriptor of the other
                        port = new RandomAccessFile(fifo, "rw");
                        FileInputStream reader = new FileInputStream(fifo);
                        // Deleting the path once both ends are open leaves the descriptors working
                        // and no file behind.
                        fifo.delete();
                        openedPort = number;
                        return reader.getFD();
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            }, new Binder());
        }

        @Override
        public void closeDevice(IBinder client, IBinder device)
        {
            closed = true;
        }

        /** One packet on the port, as the MIDI service frames it: type 1 (data), the bytes, an 8-byte timestamp. */
        void send(int... bytes) throws Exception
        {
            // Nine bytes beyond the message: one type byte and eight timestamp bytes left zero, so
            // send(0x90, 60, 100) writes 12 bytes.
            byte[] packet = new byte[bytes.length + 9];
            packet[0] = 1;
            for (int i = 0; i < bytes.length; i++)
            {
                packet[i + 1] = (byte) bytes[i];
            }
            port.write(packet);
        }
    }

    static MidiDeviceInfo device(int id, String... outputs)
    {
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_NAME, "Keys " + id);
        // A USB device named "Keys " plus its id, with no inputs and one output per name given.
        return new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, id, 0, outputs.length, new String[0], outputs, properties, false,
                MidiDeviceInfo.PROTOCOL_UNKNOWN);
    }

    @Before
    public void start()
    {
        // Registered, together with the MIDI feature, before the activity is built so it finds the
        // fake service.
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
        // Low latency mode off: the engine renders into the AudioTrack of the app's output thread
        SAI.prefs.edit().putBoolean("atm", true).commit();
        controller = Robolectric.buildActivity(ObrelixActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() throws Exception
    {
        controller.pause().stop().destroy();
        if (service.port != null)
        {
            // Closes the test's write end after the activity is gone.
            service.port.close();
        }
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to five seconds for the port's reader thread to deliver a note to the key. */
    private boolean awaitHeld(int key, boolean held) throws InterruptedException
    {
        // Up to 500 waits of 10 ms, five seconds; the idle after lets UI work posted by the reader
        // run before lit is checked.
        for (int i = 0; i < 500 && activity.gridState.held[key] != held; i++)
        {
            Thread.sleep(10);
        }
        idle();
        return activity.gridState.held[key] == held;
    }

    private boolean lit(int key)
    {
        View view = activity.keyViews[key];
        Bitmap image = ((BitmapDrawable) ((ImageView) ((ViewGroup) view).getChildAt(0)).getDrawable()).getBitmap();
        return image == activity.whiteKeyPressedSprite.getBitmap() || image == activity.blackKeyPressedSprite.getBitmap();
    }

    private int[] sounding()
    {
        return IntStream.range(0, 75).filter(i -> activity.gridState.display[i]).toArray();
    }

    private static boolean showsText(View view, String text)
    {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
        {
            return true;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                if (showsText(((ViewGroup) view).getChildAt(i), text))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void send(int... bytes) throws Exception
    {
        byte[] message = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
        {
            message[i] = (byte) bytes[i];
        }
        // Feeds the bytes straight into the receiver; it must still ignore them while no device is
        // connected.
        activity.midiReceiver.send(message, 0, message.length);
    }

    @Test
    public void deviceWithOneOutputIsConnectedAndItsNotesPlayKeysUntilReleasedOrRemoved() throws Exception
    {
        MidiDeviceInfo keys = device(7, "out");
        service.listener.onDeviceAdded(keys);
        idle();
        // A single output connects with no chooser: port 0 opens and the label reads "#7 - Keys 7
        // Connected".
        assertEquals(0, service.openedPort);
        assertTrue(showsText(activity.getWindow().getDecorView(), "#7 - Keys 7 Connected"));

        // Note on for 60 holds key 48, twelve below.
        service.send(0x90, 60, 100);
        assertTrue(awaitHeld(48, true));
        assertTrue(lit(48));
        assertArrayEquals(new int[]{48}, sounding());
        assertTrue(PcmTrack.awaitSound(true));
        service.send(0x80, 60, 64);
        assertTrue(awaitHeld(48, false));
        assertFalse(lit(48));
        assertTrue(PcmTrack.awaitSound(false));
        service.send(0x90, 62, 90);
        assertTrue(awaitHeld(50, true));
        // Note on with velocity 0 counts as note off.
        service.send(0x90, 62, 0);
        assertTrue(awaitHeld(50, false));
        assertArrayEquals(new int[0], sounding());

        // Removal closes the device, and notes sent afterwards sound nothing.
        service.listener.onDeviceRemoved(keys);
        idle();
        assertTrue(service.closed);
        send(0x90, 60, 100);
        assertArrayEquals(new int[0], sounding());
    }

    @Test
    public void deviceWithSeveralOutputsOffersThemAndConnectsTheChosenOne() throws Exception
    {
        service.listener.onDeviceAdded(device(8, "A", "B"));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With two outputs nothing opens until one is chosen.
        assertEquals(-1, service.openedPort);
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("#8 - Keys 8 - 0 A", list.getAdapter().getItem(0).toString());
        assertEquals("#8 - Keys 8 - 1 B", list.getAdapter().getItem(1).toString());
        // Item 1 then OK opens port 1, labelled with device id, name, port index and port name.
        list.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, service.openedPort);
        assertTrue(showsText(activity.getWindow().getDecorView(), "#8 - Keys 8 - 1 B Connected"));
        service.send(0x90, 72, 100);
        assertTrue(awaitHeld(60, true));
        assertTrue(lit(60));

        // Another device with several outputs: the chooser shows the connected port as the choice that OK opens
        service.listener.onDeviceAdded(device(9, "C", "D"));
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second device's outputs join the list, four items, with the connected port 1
        // pre-checked.
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // Reset so the next assertion shows OK opened port 1 again.
        service.openedPort = -1;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, service.openedPort);
    }

    @Test
    public void outputHeldByAnotherAppIsNotConnectedAndTheDeviceIsClosed() throws Exception
    {
        service.busy = true;
        service.listener.onDeviceAdded(device(10, "out"));
        idle();
        // A null port makes the activity close the device and show no Connected label; notes then
        // sound nothing.
        assertTrue(service.closed);
        assertFalse(showsText(activity.getWindow().getDecorView(), "#10 - Keys 10 Connected"));
        send(0x90, 60, 100);
        assertArrayEquals(new int[0], sounding());
    }

    @Test
    public void notesMapToKeysTwelveBelowWithTransposeOnAnyChannelAndOutOfRangeOnesAreIgnored() throws Exception
    {
        send(0x90, 60, 100);
        assertArrayEquals("no device connected yet", new int[0], sounding());
        service.listener.onDeviceAdded(device(9, "out"));
        idle();

        // Notes 12 and 86 reach the first and last keys (0, 74); 11 and 87 fall outside and are
        // dropped; note on via channel 5 (0x95) counts, and the 0xB0 control change is ignored.
        send(0x90, 12, 100);
        send(0x90, 86, 100);
        send(0x90, 11, 100);
        send(0x90, 87, 100);
        send(0x95, 60, 100);
        send(0xB0, 62, 100);
        assertArrayEquals(new int[]{0, 48, 74}, sounding());
        // Release works on any channel, by note off (0x80, 0x85) or note on with velocity 0
        // (0x95).
        send(0x80, 12, 0);
        send(0x95, 86, 0);
        send(0x85, 60, 0);
        assertArrayEquals(new int[0], sounding());

        // Transpose 3 shifts before mapping: 9 + 3 - 12 = 0, 83 gives 74, and 84 would give 75,
        // out of range and ignored.
        activity.gridState.transpose = 3;
        send(0x90, 9, 100);
        send(0x90, 83, 100);
        send(0x90, 84, 100);
        assertArrayEquals(new int[]{0, 74}, sounding());
    }
}
