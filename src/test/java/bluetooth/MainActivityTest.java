/*
 * Robolectric tests that drive MainActivity only through onMethodCall and the listener adapter,
 * against a Speaker object at one address that records the bytes it receives. The sink splits what
 * arrives into events, which are JSON strings taken off by await and settle, and reads, which are
 * raw byte arrays. Each test starts with the adapter enabled, a new activity and the sink
 * attached, and the activity is destroyed afterwards. await removes every event it passes over, so
 * a test that awaits two types must await them in the order they arrive.
 */
package bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import q3.d_2;
import speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   
   private static final String ADDRESS = "00:11:22:33:44:55";
   private static final String NAME = "Samsung Party T50";
   /**
    * The speaker prefix read as a hexadecimal number, so that serviceUuids can write it into
    * advertising data.
    */
   private static final long PREFIX = Long.parseLong(ServiceUuidPrefix.speaker.prefix, 16);
   
   private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
   private final List<String> events = new ArrayList<>();
   private final List<byte[]> reads = new ArrayList<>();
   private boolean ended = false;
   private Speaker speaker;
   private ActivityController<MainActivity> controller;
   
   private final d_2.b_2 sink = new d_2.b_2() {
      @Override
      public void b(Object event) {
         if (event instanceof byte[]) reads.add((byte[]) event);
         else events.add((String) event);
      }
      
      @Override
      public void c() {
         ended = true;
      }
   };
   
   @Before
   public void start() throws Exception {
      shadowOf(adapter).setEnabled(true);
      speaker = new Speaker(ADDRESS, NAME);
      controller = Robolectric.buildActivity(MainActivity.class).create();
      // The sink is attached before any call, so no event of the test is missed.
      controller.get().getListenerAdapter().b(null, sink);
   }
   
   @After
   public void stop() {
      controller.destroy();
   }
   
   private Object call(String method, String arguments) throws Exception {
      return controller.get().onMethodCall(method, new JSONObject(arguments));
   }
   
   private Object call(String method) throws Exception {
      // Without explicit arguments, a call carries only the test address.
      return call(method, "{address: '" + ADDRESS + "'}");
   }
   
   // runs the main looper until an event of this type comes; the events before it are passed over
   private JSONObject await(String type) throws Exception {
      // Waits up to 10 seconds, idling the main looper every 10 ms so that posted events reach the
      // sink; an event of another type is dropped, not kept for a later await.
      for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
         shadowOf(Looper.getMainLooper()).idle();
         
         while (!events.isEmpty()) {
            JSONObject event = new JSONObject(events.remove(0));
            
            if (event.getString("type").equals(type)) return event;
         }
      }
      
      throw new AssertionError("no " + type + " event");
   }
   
   private List<String> settle() throws Exception {
      // Idles the looper for about 300 ms. The live events list is returned, so clearing it also
      // clears the sink's store.
      for (int loop = 0; loop < 30; ++loop, Thread.sleep(10)) {
         shadowOf(Looper.getMainLooper()).idle();
      }
      
      return events;
   }
   
   // waits until the speaker has received and answered this many bytes
   private byte[] received(int length) throws Exception {
      // Polls for at most 500 rounds of 10 ms, so a speaker that never gets the bytes fails the
      // test after about 5 seconds.
      for (int loop = 0; speaker.received().length < length; ++loop, Thread.sleep(10)) {
         assertTrue(loop < 500);
      }
      
      return speaker.received();
   }
   
   // the handshake's two frames sent and answered, A2DP up
   private String connect() throws Exception {
      call("connect");
      String data = await("connect").get("data").toString();
      // The 16 bytes are the two 8-byte handshake frames checked in
      // connectRunsTheHandshakeThenA2dp.
      received(16);
      return data;
   }
   
   private static String found(String address) {
      return "{\"name\":\"" + NAME + "\",\"address\":\"" + address + "\",\"isConnected\":0}";
   }
   
   private int a2dp() {
      return speaker.getConnectionState(speaker.device);
   }
   
   // a list of service UUIDs of 2, 4 or 8 bytes each, in advertising data
   private static byte[] serviceUuids(int type, int size, long... values) {
      // The buffer holds a length byte counting the type byte and the data, then the type byte,
      // then size little-endian bytes per value; type 3 and size 2 with two values give 6 bytes,
      // starting with 5 and 3.
      ByteBuffer buffer = ByteBuffer.allocate(2 + size * values.length).order(ByteOrder.LITTLE_ENDIAN);
      buffer.put((byte) (1 + size * values.length)).put((byte) type);
      
      for (long value: values) {
         // Each long is written as 8 little-endian bytes and cut down to its low size bytes.
         buffer.put(Arrays.copyOf(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array(), size));
      }
      
      return buffer.array();
   }
   
   private BluetoothDevice device(String address, String name) {
      BluetoothDevice device = adapter.getRemoteDevice(address);
      shadowOf(device).setName(name);
      return device;
   }
   
   @Test
   public void powerIsReportedOnCallAndOnChange() throws Exception {
      call("mobileBTStatus", "{}");
      assertEquals("{\"type\":\"mobileBTStatus\",\"status\":1,\"data\":\"on\"}", await("mobileBTStatus").toString());
      
      // The state broadcast alone must produce an off event, with no call made.
      RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
      assertEquals("off", await("mobileBTStatus").getString("data"));
   }
   
   @Test
   public void streamStopsOnCancelAndEndsOnRelease() throws Exception {
      call("mobileBTStatus", "{}");
      controller.get().getListenerAdapter().a(null);
      call("mobileBTStatus", "{}");
      // settle idles the looper only after both calls, so the test expects even the first call's
      // event not to reach the sink once a(null) has run.
      assertTrue(settle().isEmpty());
      
      controller.get().getListenerAdapter().b(null, sink);
      controller.destroy();
      // Destroying must call the sink's c, which sets ended.
      assertTrue(ended);
      // A new activity is built so that the @After destroy has one to act on.
      controller = Robolectric.buildActivity(MainActivity.class).create();
   }
   
   @Test
   public void pairedDevicesLeaveOutUnsupportedNames() throws Exception {
      // The bonded set also holds a device with another name, which the answer must leave out.
      shadowOf(adapter).setBondedDevices(Set.of(speaker.device, device("00:11:22:33:44:66", "Headphones")));
      call("getPairedDevices", "{}");
      assertEquals("[" + found(ADDRESS) + "]", await("getPairedDevices").get("data").toString());
   }
   
   // service UUIDs come in 16-, 32- and 128-bit lists; others than the speakers' are passed over
   @Test
   public void scanFindsSpeakersAndStops() throws Exception {
      speaker.advertise();
      Speaker.advertise(device("00:11:22:33:44:01", NAME), serviceUuids(3, 2, 0x180d, PREFIX));
      Speaker.advertise(device("00:11:22:33:44:02", NAME), serviceUuids(5, 4, PREFIX));
      Speaker.advertise(device("00:11:22:33:44:04", NAME), serviceUuids(2, 2, 0x180d));
      call("scanDevices", "{status: true}");
      
      List<String> found = new ArrayList<>();
      
      for (String event: settle()) {
         found.add(new JSONObject(event).get("data").toString());
      }
      
      // Scan results come in no fixed order, and the found strings differ only in the address, so
      // sorting orders them by address.
      found.sort(null);
      assertEquals(List.of(found("00:11:22:33:44:01"), found("00:11:22:33:44:02"), found(ADDRESS)), found);
      // Emptied so that the await below sees the stop answer and not scan results.
      events.clear();
      
      call("scanDevices", "{status: false}");
      assertEquals("{\"type\":\"scanDevices\",\"status\":1,\"data\":1}", await("scanDevices").toString());
      
      shadowOf(adapter).setEnabled(false);
      // With the adapter off, starting a scan answers with status 0.
      call("scanDevices", "{status: true}");
      assertEquals("{\"type\":\"scanDevices\",\"status\":0,\"data\":1}", await("scanDevices").toString());
   }
   
   @Test
   public void connectRunsTheHandshakeThenA2dp() throws Exception {
      assertEquals("{\"address\":\"" + ADDRESS + "\",\"name\":\"" + NAME + "\",\"isConnected\":2}", connect());
      assertEquals(BluetoothProfile.STATE_CONNECTED, a2dp());
      
      // 0x01, then 0x04, each framed with its sequence and checksum
      byte[] sent = speaker.received();
      // The sequence number comes from what was sent, and the second frame's number is one higher.
      // The last byte of each frame is the sum of its third to seventh bytes: sequence 5 gives
      // 1+5+0+1+1 = 8 and 1+6+0+1+4 = 12.
      byte sequence = sent[3];
      assertArrayEquals(new byte[] { 0, (byte) 0xBB, 1, sequence, 0, 1, 1, (byte) (3 + sequence),
            0, (byte) 0xBB, 1, (byte) (sequence + 1), 0, 1, 4, (byte) (7 + sequence) }, sent);
   }
   
   @Test
   public void emptyAddressDoesNothing() throws Exception {
      call("connect", "{address: ''}");
      call("connectA2DP", "{address: ''}");
      // An empty address must emit no event and leave A2DP down.
      assertTrue(settle().isEmpty());
      assertEquals(BluetoothProfile.STATE_DISCONNECTED, a2dp());
   }
   
   @Test
   public void connectA2dpConnectsWhenDownAndReportsWhenUp() throws Exception {
      call("connectA2DP");
      await("connect");
      assertEquals(BluetoothProfile.STATE_CONNECTED, a2dp());
      
      // With A2DP already up, the second call only reports, with isConnected 2.
      call("connectA2DP");
      assertEquals(2, await("connect").getJSONObject("data").getInt("isConnected"));
   }
   
   @Test
   public void framesOfOneReadAreEachHandled() throws Exception {
      connect();
      speaker.send(speaker.frame(0x31, 0x00));
      settle();
      speaker.dropA2dp();
      settle();
      assertEquals(BluetoothProfile.STATE_DISCONNECTED, a2dp());
      
      // ready, then not ready again: the first frame of the read connects A2DP
      byte[] read = ByteBuffer.allocate(18).put(speaker.frame(0x31, 0x01)).put(speaker.frame(0x31, 0x00)).array();
      reads.clear();
      speaker.send(read);
      await("connect");
      assertEquals(BluetoothProfile.STATE_CONNECTED, a2dp());
      // The sink gets the whole read as one byte array, unchanged.
      assertArrayEquals(read, reads.get(0));
   }
   
   @Test
   public void writeDataReachesTheSpeaker() throws Exception {
      connect();
      call("writeData", "{address: '" + ADDRESS + "', data: [1, 2, 3]}");
      // The written bytes follow the 16 handshake bytes, at offsets 16 to 18.
      assertArrayEquals(new byte[] { 1, 2, 3 }, Arrays.copyOfRange(received(19), 16, 19));
   }
   
   @Test
   public void isConnectedNeedsSppAndA2dp() throws Exception {
      // isConnected is the one call whose result comes back from onMethodCall, here as a Boolean.
      assertEquals(false, call("isConnected"));
      connect();
      assertEquals(true, call("isConnected"));
   }
   
   @Test
   public void disconnectTakesBothLinksDown() throws Exception {
      connect();
      call("disconnect");
      assertEquals("{\"address\":\"" + ADDRESS + "\",\"isConnected\":0}", await("disconnect").get("data").toString());
      assertEquals(false, call("isConnected"));
   }
   
   @Test
   public void a2dpDropWhileReadyPairsAndConnectsAgain() throws Exception {
      connect();
      speaker.dropA2dp();
      // A drop while the speaker is ready makes the wrapper connect again and send a connect
      // event.
      await("connect");
      assertEquals(BluetoothProfile.STATE_CONNECTED, a2dp());
      
      // With the speaker refusing, the second drop is expected to leave A2DP down.
      speaker.refuses = true;
      speaker.dropA2dp();
      settle();
      assertEquals(BluetoothProfile.STATE_DISCONNECTED, a2dp());
   }
   
   @Test
   public void unpairRemovesTheBond() throws Exception {
      call("unpair");
      assertEquals("{\"address\":\"" + ADDRESS + "\",\"isConnected\":0}", await("unpair").get("data").toString());
      assertEquals(BluetoothDevice.BOND_NONE, speaker.device.getBondState());
   }
   
   @Test
   public void linkLostIsReported() throws Exception {
      connect();
      speaker.closeSpp();
      // Closing the speaker's SPP link must produce a disconnect event without any call.
      await("disconnect");
      assertEquals(false, call("isConnected"));
   }
}
