// Stand-in for a party speaker, the device at the far end, over Robolectric's Bluetooth shadows: it bonds under a
// supported name, stands in as the A2DP profile proxy, can advertise, and on the SPP socket answers the control
// protocol's handshake (0x01 with 0x02, 0x04 with the status 0x31 0x01) in the wrapper's frame format.
package speaker;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

final public class Speaker implements BluetoothProfile {
   
   final public BluetoothDevice device;
   private final ShadowBluetoothSocket socket;
   private final ByteArrayOutputStream received = new ByteArrayOutputStream();
   private final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
   private volatile int a2dpState = STATE_DISCONNECTED;
   private byte sequence = 0;
   public boolean refuses = false;
   
   public Speaker(String address, String name) throws IOException {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      device = adapter.getRemoteDevice(address);
      shadowOf(device).setName(name);
      shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
      shadowOf(device).setCreatedBond(true);
      shadowOf(adapter).setBondedDevices(Set.of(device));
      shadowOf(adapter).setProfileProxy(A2DP, this);
      
      // every caller gets this one socket; each write comes whole, whether or not its thread lives on
      socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
      socket.setOutputStream(new PipedOutputStream() {
         @Override
         public void write(byte[] bytes, int offset, int length) {
            written.add(Arrays.copyOfRange(bytes, offset, offset + length));
         }
      });
      Thread answering = new Thread(this::answer, "speaker");
      answering.setDaemon(true);
      answering.start();
   }
   
   // a frame: 0x00, 0xBB, category, sequence, length high, length low, payload..., checksum
   public synchronized byte[] frame(int... payload) {
      byte[] frame = new byte[7 + payload.length];
      frame[1] = (byte) 0xBB;
      frame[2] = 0x01;
      frame[3] = ++sequence;
      frame[5] = (byte) payload.length;
      
      for (int loop = 0; loop < payload.length; ++loop) {
         frame[6 + loop] = (byte) payload[loop];
      }
      
      for (int loop = 2; loop < frame.length - 1; ++loop) {
         frame[frame.length - 1] += frame[loop];
      }
      
      return frame;
   }
   
   // sends bytes on SPP, as one read
   public void send(byte[] bytes) throws IOException {
      socket.getInputStreamFeeder().write(bytes);
      socket.getInputStreamFeeder().flush();
   }
   
   public synchronized byte[] received() {
      return received.toByteArray();
   }
   
   // advertises the speakers' service UUID, in a 128-bit list, to the next BLE scan
   public void advertise() {
      long prefix = Long.parseLong(bluetooth.ServiceUuidPrefix.speaker.prefix, 16);
      advertise(device, ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 7)
            .putLong(0x800000805f9b34fbL).putLong(prefix << 32 | 0x1000).array());
   }
   
   static public void advertise(BluetoothDevice device, byte[] advertisement) {
      shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
            .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0));
   }
   
   public void dropA2dp() {
      change(STATE_DISCONNECTED);
   }
   
   public void closeSpp() throws IOException {
      socket.getInputStreamFeeder().close();
   }
   
   private void answer() {
      try {
         for (byte[] buffer = written.take(); ; buffer = written.take()) {
            int count = buffer.length;
            
            if (count >= 7 && buffer[1] == (byte) 0xBB && buffer[6] == 0x01) {
               send(frame(0x02));
            }
            else if (count >= 7 && buffer[1] == (byte) 0xBB && buffer[6] == 0x04) {
               send(frame(0x31, 0x01));
            }
            
            // recorded once answered
            synchronized (this) {
               received.write(buffer, 0, count);
            }
         }
      }
      catch (IOException | InterruptedException ended) {
      }
   }
   
   // A2DP: a connection, unless refused, connects after the main looper's next turn; each change sends the system's
   // broadcast
   public boolean connect(BluetoothDevice device) {
      if (refuses) return false;
      
      change(STATE_CONNECTING);
      new Handler(Looper.getMainLooper()).post(() -> change(STATE_CONNECTED));
      return true;
   }
   
   public boolean disconnect(BluetoothDevice device) {
      change(STATE_DISCONNECTED);
      return true;
   }
   
   private void change(int state) {
      a2dpState = state;
      RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            .putExtra(EXTRA_STATE, state).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
   }
   
   @Override
   public int getConnectionState(BluetoothDevice device) {
      return a2dpState;
   }
   
   @Override
   public List<BluetoothDevice> getConnectedDevices() {
      return getDevicesMatchingConnectionStates(new int[] { STATE_CONNECTED });
   }
   
   @Override
   public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
      return Arrays.stream(states).anyMatch(state -> state == a2dpState) ? List.of(device) : List.of();
   }
   
   @Override
   public void onServiceConnected(IBinder service) {
   }
   
   @Override
   public void onServiceDisconnected() {
   }
   
   @Override
   public BluetoothAdapter getAdapter() {
      return BluetoothAdapter.getDefaultAdapter();
   }
}
