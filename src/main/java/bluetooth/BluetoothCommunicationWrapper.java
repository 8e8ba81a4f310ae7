/*
 * Wraps the object returned by r2.a_2.f(context) for a message sink: public methods start
 * connections, pairing, scans and writes, and the inner NotificationHandler takes the manager's
 * callbacks and turns them into JSON strings of type, status and data, or forwards raw read bytes,
 * always posted on the main looper. Connecting runs in steps: an SPP link is requested, and when
 * a(...) is called with state true a handshake frame goes out two seconds later. A reply whose
 * payload starts with 0x02 is answered with a 0x04 frame, marks SPP connected and starts A2DP, and
 * n(...) then sends CONNECT. Outgoing frames come from buildPacket and incoming ones are split by
 * processFrames, while the steps share the handler's flags, connectingAddress and the static
 * sequence counter.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q3.d_2;

import s2.a_2;
import s2.c_2;

public class BluetoothCommunicationWrapper {
   
   /**
    * Set and cleared through listenerAdapter; this copy is read only by release(), while
    * NotificationHandler keeps its own copy for dispatch.
    */
   private d_2.b_2 callback;
   private r2.a_2 manager;
   private NotificationHandler notificationHandler;
   /**
    * Static, so every instance draws from one counter; buildPacket increments it before use and
    * wraps from 127 back to 1.
    */
   private static byte sequence = 0; // counting starts from 1
   /**
    * Category byte written into every frame that buildPacket builds.
    */
   private static byte commandByte = 0x01;
   /**
    * Address whose handshake reply was last seen; handleStatusPacket starts A2DP to it, and a(...)
    * empties it on disconnection, which makes connectA2dp return at once.
    */
   private String connectingAddress = "";
   /**
    * Frames whose category byte equals this value make extractPayload return null.
    */
   private static byte ackByte = 0;
   
   public BluetoothCommunicationWrapper(Context context) {
      notificationHandler = new NotificationHandler();
      manager = r2.a_2.f(context);
      
      // One handler instance is registered through six manager methods, so every callback
      // interface it implements reports to one place and shares its flags.
      manager.q(notificationHandler);
      manager.s(notificationHandler);
      manager.r(notificationHandler);
      manager.t(notificationHandler);
      manager.p(notificationHandler);
      manager.o(notificationHandler);
   }
   
   // connect to SPP
   public void connect(String address) {
      // An empty string is not a valid address for getRemoteDevice, so the method returns before
      // any lookup.
      if (address.isEmpty()) return;
      
      c_2.a_2 state = manager.i(address);
      
      w2.a_2.a("BTCommunicationWrapper", "connect -> spp state: " + state);
      
      // Only NOT_CONNECTED and CONNECTED act; any other state, such as CONNECTING, leaves without
      // doing anything.
      switch (state) {
         case NOT_CONNECTED: {
            // The string is the standard Serial Port Profile UUID; after the request, control
            // falls into the CONNECTED case so n(...) runs either way.
            manager.c(address, "00001101-0000-1000-8000-00805F9B34FB");
            // falls through
         }
         case CONNECTED: {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice btDevice = adapter.getRemoteDevice(address);
            // A new c_2 is built around the device only so its b() result can be passed to n(...)
            // as the name.
            c_2 connectable = new c_2(btDevice, 0, c_2.a_2.NOT_CONNECTED);
            String name = connectable.b();
            
            // n(...) sends a CONNECT response only once the handshake has set sppConnected.
            notificationHandler.n(address, name);
            break;
         }
      }
   }
   
   public void connectA2dp(String address) {
      if (address.isEmpty()) return;
      
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(address);
      c_2 connectable = new c_2(btDevice, 0, c_2.a_2.NOT_CONNECTED);
      String name = connectable.b();
      // Only two results act: STATE_CONNECTED reports straight to n(...), STATE_DISCONNECTED calls
      // manager.b; other values such as connecting do nothing.
      int state = manager.h(connectable);
      
      if (state == BluetoothProfile.STATE_CONNECTED) {
         notificationHandler.n(address, name);
         return;
      }
      
      if (state == BluetoothProfile.STATE_DISCONNECTED) {
         manager.b(connectable);
      }
   }
   
   public void pairDevice(String address) {
      if (address.isEmpty()) return;
      
      manager.d(address);
      
      w2.a_2.a("BTCommunicationWrapper", address);
      
      // toggleConnection can call the handler's j(...), which calls pairDevice again; the
      // handler's pairing flag stops that loop.
      toggleConnection(address);
   }
   
   public void toggleConnection(String address) {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      BluetoothDevice btDevice = adapter.getRemoteDevice(address);
      c_2 connectable = new c_2(btDevice, 0, c_2.a_2.CONNECTED);
      // Disconnected hands the address to the handler's j(...), which re-pairs or reports
      // DISCONNECT; connected calls manager.e; any other state does nothing.
      int state = manager.h(connectable);
      
      if (state == BluetoothProfile.STATE_DISCONNECTED) {
         notificationHandler.j(address);
         return;
      }
      
      if (state == BluetoothProfile.STATE_CONNECTED) {
         manager.e(connectable);
         return;
      }
   }
   
   // packet: 0x00, 0xBB, category, sequence, length high, length low, payload..., checksum
   private byte[] buildPacket(byte[] payload) {
      // Each frame has 7 bytes of overhead, six header bytes and one checksum. Example: payload
      // {0x01} as the first frame gives 00 BB 01 01 00 01 01 04.
      byte category = commandByte;
      
      // Incrementing a byte past 127 gives -128, which this catches, so sequence numbers cycle 1
      // to 127 and never use 0 or negative values.
      if (++sequence < 0) { // greater than 127
         sequence = 0x01; // reset to 1
      }
      
      int msgSequence = sequence;
      
      byte idScreen = 0x00;
      int payloadLength = payload.length;
      // The two-byte length field holds the low 16 bits of the length, high byte first.
      byte high = (byte) (payloadLength >>> 8);
      byte low = (byte) (payloadLength);
      
      byte[] packet = new byte[7 + payloadLength];
      
      packet[0] = idScreen;
      packet[1] = (byte) 0xBB;
      packet[2] = category;
      packet[3] = (byte) msgSequence;
      packet[4] = high;
      packet[5] = low;
      
      System.arraycopy(payload, 0, packet, 6, payload.length);
      
      byte checksum = computeChecksum(category, (byte) msgSequence, high, low, payload);
      
      packet[packet.length - 1] = checksum; // last byte, check sum
      
      return packet;
   }
   
   /**
    * Adds the four header values and every payload byte as unsigned 0..255, then keeps the low
    * eight bits; signed header bytes give the same result, since adding 256 leaves the low byte
    * unchanged. Example: category 1, sequence 5, length 2, payload {0x10, 0xF0}: 1+5+0+2+16+240 =
    * 264, which casts to 0x08.
    */
   private byte computeChecksum(int commandId, int sequence, int high, int low, byte[] payload) {
      int checksum = 0;
      String[] hexBytesTemp = toHexStrings(payload);
      
      for (int loop = 0; loop < hexBytesTemp.length; ++loop) {
         // Parsing the two-digit hex string back yields the byte's unsigned value.
         int value = Integer.parseInt(hexBytesTemp[loop], 0x10);
         checksum += value;
      }
      
      return (byte) (commandId + sequence + high + low + checksum);
   }
   
   private String[] toHexStrings(byte[] bytes) {
      String[] hexBytesTemp = new String[bytes.length];
      
      for (int loop = 0; loop < bytes.length; ++loop) {
         // Masking with 0xFF avoids the eight-digit form Integer.toHexString gives for negative
         // bytes: -1 becomes FF rather than FFFFFFFF.
         String hex = Integer.toHexString(bytes[loop] & 0xFF);
         
         if (hex.length() == 1) {
            hex = "0" + hex;
         }
         
         hexBytesTemp[loop] = hex.toUpperCase();
      }
      
      return hexBytesTemp;
   }
   
   public void sendBluetoothStatus() {
      PowerState state = manager.k() ? PowerState.ON : PowerState.OFF;
      notificationHandler.sendResponse(MessageType.MOBILE_BT_STATUS, ResultCode.SUCCESS, state.value);
   }
   
   public void unpairDevice(String address) {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      BluetoothDevice btDevice = adapter.getRemoteDevice(address);
      manager.a(btDevice);
   }
   
   /**
    * Bytes go out unchanged; the handler's callers build frames with buildPacket first.
    */
   public void writeData(String address, byte[] bytes) {
      manager.n(address, bytes);
   }
   
   public void scanDevices(boolean status) {
      if (manager.k()) {
         manager.m(status);
      }
      else {
         // When manager.k() is false no scan starts and a FAILURE response carries the stop code
         // 1.
         notificationHandler.sendResponse(MessageType.SCAN_DEVICES, ResultCode.FAILURE, ScanAction.stop.code);
      }
   }
   
   /**
    * Sends one PAIRED_DEVICES response holding an array with one entry per paired device whose
    * name matches a supported model, each with isConnected 0, 1 or 2.
    */
   public void sendPairedDevices() throws JSONException {
      List<c_2> connectables = manager.g();
      JSONArray finalDevices = new JSONArray();
      
      for (c_2 connectable: connectables) {
         String name = connectable.b();
         String address = connectable.a().getAddress();
         
         // Names are matched by substring against SupportedDevice, so unnamed or unlisted devices
         // are left out.
         if ((name == null || name.isEmpty()) || !SupportedDevice.isSupportedModel(name))
            continue;
         
         JSONObject jsonObject = new JSONObject();
         
         jsonObject.put("name", name);
         jsonObject.put("address", address);
         
         int state = manager.h(connectable);
         
         w2.a_2.a("BTCommunicationWrapper", "getPairedDevices -> " + "connect: " + connectable.b() + " a2dp state: " + state);
         
         // Profile connected: the value follows the SPP state, and a device not yet on SPP gets a
         // connect started here while being listed as 1.
         if (state == BluetoothProfile.STATE_CONNECTED) {
            c_2.a_2 sppState = manager.i(address);
            
            w2.a_2.a("BTCommunicationWrapper", "getPairedDevices -> " + "connect: " + connectable.b() + " spp state: " + sppState);
            
            switch (sppState) {
               case NOT_CONNECTED: {
                  connect(address);
                  jsonObject.put("isConnected", 1);
                  break;
               }
               case CONNECTED: {
                  jsonObject.put("isConnected", 2);
                  break;
               }
               case CONNECTING: {
                  jsonObject.put("isConnected", 1);
               }
            }
         }
         else if (!notificationHandler.ready && manager.j(address)) {
            // Reached when the profile is not connected; 2 is still reported while the handler's
            // ready flag is false and manager.j(address) is true.
            jsonObject.put("isConnected", 2);
         }
         else {
            // Every other case is reported as 0.
            jsonObject.put("isConnected", 0);
         }
         
         finalDevices.put(jsonObject);
      }
      
      w2.a_2.a("BTCommunicationWrapper", finalDevices.toString());
      
      notificationHandler.sendResponse(MessageType.PAIRED_DEVICES, ResultCode.SUCCESS, finalDevices);
   }
   
   public boolean isConnected(String address) {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
      c_2 connectable = new c_2(bluetoothDevice, 0, c_2.a_2.NOT_CONNECTED);
      int state = manager.h(connectable);
      boolean connected = manager.j(address);
      
      // True only when manager.j(address) is true and the manager.h result equals STATE_CONNECTED.
      return connected && state == BluetoothProfile.STATE_CONNECTED;
   }
   
   public void release() {
      manager.l();
      
      // Read once into a local, so the null check and the call use the same reference.
      d_2.b_2 events = callback;
      
      if (events != null) {
         events.c();
      }
   }
   
   public d_2.d_3 getListenerAdapter() {
      return listenerAdapter;
   }
   
   /**
    * b(...) installs the sink in both this class and the handler, and a(...) clears both; until
    * b(...) runs, postJson and postBytes drop everything.
    */
   private d_2.d_3 listenerAdapter = new d_2.d_3() {
      @Override
      public void b(Object arguments, d_2.b_2 events) {
         callback = events;
         notificationHandler.setCallback(events);
      }
      
      @Override
      public void a(Object arguments) {
         callback = null;
         notificationHandler.setCallback(null);
      }
   };
   
   /**
    * Receives the manager's callbacks, turns them into JSON responses, drives the handshake and
    * parses incoming frames; its flags are changed both by callbacks and by the outer class's
    * public methods.
    */
   public class NotificationHandler implements r2.g_2, r2.e_2, t2.c_2, t2.d_2, r2.d_2, r2.c_2 {
      private d_2.b_2 callback;
      /**
       * First payload bytes of the handshake: 0x01 is sent by sendHandshake, 0x02 is expected
       * back, and 0x04 is sent in reply.
       */
      private final byte frameTypeOne = 0x01;
      private final byte frameTypeTwo = 0x02;
      private final byte frameTypeFour = 0x04;
      private final String logTag = "BTNotificationHandler";
      /**
       * Set by n(...) and cleared by j(...); handleStatusPacket starts A2DP only while it is
       * false.
       */
      private boolean a2dpConnected = false;
      /**
       * Set when the handshake reply arrives and cleared when a(...) reports disconnection; status
       * frames are parsed only while it is true.
       */
      private boolean sppConnected = false;
      /**
       * Starts true and then follows the device's status frames; while false, j(...) does not
       * re-pair and sendPairedDevices can report 2 without a connected profile.
       */
      private boolean ready = true;
      /**
       * Guards j(...) against re-entry through pairDevice and toggleConnection.
       */
      private boolean pairing = false;
      /**
       * Bound to the main looper, so every response and forwarded read reaches the sink on the
       * main thread.
       */
      private Handler mainHandler = new Handler(Looper.getMainLooper());
      
      public void setCallback(d_2.b_2 events) {
         callback = events;
      }
      
      @Override
      public void a(String address, boolean isBinded, boolean state) {
         w2.a_2.a(logTag, "onConnect() == status -> " + (state ? "Connected" : "Disconnected"));
         
         if (state) {
            // A new single-thread scheduler sends the handshake 2000 ms later; shutdown() only
            // refuses new tasks, and by default the already scheduled delayed task still runs
            // before the thread ends.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(() -> {
               sendHandshake(address);
            }, 2000L, TimeUnit.MILLISECONDS);
            scheduler.shutdown();
         }
         else {
            // After this reset, later frames are not parsed as status frames and
            // handleStatusPacket has no address for A2DP.
            sppConnected = false;
            connectingAddress = "";
            
            final JSONObject jsonObject = new JSONObject();
            
            try {
               jsonObject.put("address", address);
               jsonObject.put("isConnected", 0);
            }
            catch (JSONException e) {
               w2.a_2.b("BTCommunicationWrapper", "onConnect");
               e.printStackTrace();
            }
            
            sendResponse(MessageType.DISCONNECT, ResultCode.SUCCESS, jsonObject);
         }
      }
      
      /**
       * Example: MOBILE_BT_STATUS, SUCCESS and "on" become
       * {"type":"mobileBTStatus","status":1,"data":"on"}; a JSONException is rethrown unchecked.
       */
      public void sendResponse(MessageType messageType, ResultCode resultCode, Object data) {
         final JSONObject response = new JSONObject();
         
         try {
            response.put("type", messageType.name);
            response.put("status", resultCode.code);
            response.put("data", data);
         }
         catch (JSONException e) {
            throw new RuntimeException(e);
         }
         
         postJson(response.toString());
      }
      
      @Override
      public void b() {
         w2.a_2.a(logTag, " open: ");
         sendResponse(MessageType.MOBILE_BT_STATUS, ResultCode.SUCCESS, PowerState.ON.value);
      }
      
      @Override
      public void close() {
         w2.a_2.a(logTag, " close: ");
         sendResponse(MessageType.MOBILE_BT_STATUS, ResultCode.SUCCESS, PowerState.OFF.value);
      }
      
      @Override
      public void g() {
         w2.a_2.a(logTag, " opening: ");
      }
      
      @Override
      public void o() {
         w2.a_2.a(logTag, " closing: ");
      }
      
      @Override
      public void d(String address) {
         w2.a_2.a(logTag, " onBinding: " + address);
      }
      
      @Override
      public void h(String address) {
         w2.a_2.a(logTag, " onBinded: " + address);
      }
      
      @Override
      public void f(String address) {
         w2.a_2.a(logTag, " onUnpair: " + address);
         final JSONObject jsonObject = new JSONObject();
         
         try {
            jsonObject.put("address", address);
            jsonObject.put("isConnected", 0);
         }
         catch (JSONException e) {
            throw new RuntimeException(e);
         }
         
         sendResponse(MessageType.UNPAIR, ResultCode.SUCCESS, jsonObject);
      }
      
      @Override
      public void c(String address, boolean isRemote, byte[] bytes) {
         w2.a_2.a(logTag, " onWrite: " + address + "=> " + Arrays.toString(hexDump(bytes)));
      }
      
      @Override
      public void i(c_2 connectable) {
         // The instanceof test comes first so the cast inside hasServiceUuid succeeds; each
         // matching device is sent as its own SCAN_DEVICES response with isConnected 0.
         if (connectable instanceof a_2 && hasServiceUuid(connectable)) {
            try {
               final JSONObject jsonObject = new JSONObject();
               
               jsonObject.put("name", connectable.b());
               jsonObject.put("address", connectable.a().getAddress());
               jsonObject.put("isConnected", 0);
               
               sendResponse(MessageType.SCAN_DEVICES, ResultCode.SUCCESS, jsonObject);
            }
            catch (JSONException e) {
               e.printStackTrace();
            }
         }
      }
      
      @Override
      public void e(String address, boolean isRemote, byte[] bytes) {
         w2.a_2.a(logTag, " onRead: " + address + "=> " + Arrays.toString(hexDump(bytes)));
         
         // Seven bytes is the smallest frame, a six-byte header plus checksum, so shorter reads
         // are dropped and not forwarded.
         if (bytes == null || bytes.length < 7)
            return;
         
         // Frames are parsed before the raw bytes are posted, so handshake and status flags change
         // first; the sink still gets the whole read unchanged.
         processFrames(address, bytes);
         postBytes(bytes);
      }
      
      @Override
      public void m() {
         w2.a_2.a(logTag, " stopDiscover: ");
         // Sends the stop code 1 as data.
         sendResponse(MessageType.SCAN_DEVICES, ResultCode.SUCCESS, ScanAction.stop.code);
      }
      
      @Override
      public void j(String address) {
         // Any call clears a2dpConnected, so a later status frame with ready 0x01 starts A2DP
         // again.
         a2dpConnected = false;
         
         if (manager.j(address)) {
            // Does nothing while the device has reported not ready, or while a pairDevice call
            // made from here is still running.
            if (!ready || pairing)
               return;
            
            // pairing stays true through the whole nested chain, so the path through
            // toggleConnection back into j(...) returns at once.
            pairing = true;
            pairDevice(address);
            pairing = false;
         }
         else {
            try {
               JSONObject jsonObject = new JSONObject();
               jsonObject.put("address", address);
               jsonObject.put("isConnected", 0);
               sendResponse(MessageType.DISCONNECT, ResultCode.SUCCESS, jsonObject);
            }
            catch (JSONException e) {
               w2.a_2.a(logTag, e.toString());
            }
         }
      }
      
      @Override
      public void k() {
         try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("onA2DPDisconnecting", "");
         }
         catch (JSONException e) {
            w2.a_2.a(logTag, e.toString());
         }
      }
      
      @Override
      public void l() {
         try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("onA2DPConnecting", "");
         }
         catch (JSONException e) {
            w2.a_2.a(logTag, e.toString());
         }
      }
      
      @Override
      public void n(String address, String name) {
         w2.a_2.a(logTag, " onA2DPConnected: ");
         a2dpConnected = true;
         
         // When manager.j(address) is false, an SPP connection is started instead and nothing is
         // reported yet.
         if (!manager.j(address)) {
            connect(address);
            return;
         }
         
         // Nothing is sent before the handshake reply sets sppConnected; onHandshakeResponse sets
         // the flag before calling connectA2dp, so this check passes on that path.
         if (!sppConnected) {
            return;
         }
         
         // SPP Connected flow
         try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("address", address);
            jsonObject.put("name", name);
            jsonObject.put("isConnected", 2);
            sendResponse(MessageType.CONNECT, ResultCode.SUCCESS, jsonObject);
         }
         catch (JSONException e) {
            w2.a_2.a(logTag, e.toString());
         }
      }
      
      private void dispatchString(String string) {
         // Checked again when the posted task runs, because the sink can be cleared between
         // posting and running.
         if (callback != null)
            callback.b(string);
      }
      
      private void dispatchBytes(byte[] bytes) {
         if (callback != null)
            callback.b(bytes);
      }
      
      public void postJson(String string) {
         // Nothing is queued while no sink is set, so responses produced before b(...) or after
         // a(...) are lost.
         if (callback != null) {
            mainHandler.post(() -> {
               dispatchString(string);
            });
         }
      }
      
      public void postBytes(byte[] bytes) {
         if (callback != null) {
            mainHandler.post(() -> {
               dispatchBytes(bytes);
            });
         }
      }
      
      /**
       * A device with no name is rejected before any parsing; otherwise it passes if any parsed
       * UUID matches.
       */
      public boolean hasServiceUuid(c_2 connectable) {
         if (connectable.b() != null && !connectable.b().isEmpty()) {
            byte[] bytes = ((a_2) connectable).c();
            List<UUID> uuids = parseServiceUuids(bytes);
            
            for (UUID uuid: uuids) {
               String unformattedUuid = uuid.toString();
               String cleanUuid = unformattedUuid.replace(" ", "");
               if (!cleanUuid.isEmpty() && matchesServiceUuid(cleanUuid))
                  return true;
            }
         }
         
         return false;
      }
      
      public final boolean matchesServiceUuid(String uuid) {
         // UUID.toString gives lowercase hex, so the first eight characters are the top 32 bits,
         // e.g. 0000180d for the 16-bit UUID 0x180D; shorter strings are rejected before
         // substring.
         return uuid.length() >= 8 && ServiceUuidPrefix.matches(uuid.substring(0, 8));
      }
      
      /**
       * Walks length, type and data structures, where each length byte counts the type byte plus
       * the data after it; multi-byte values are read little-endian.
       */
      public List<UUID> parseServiceUuids(byte[] bytes) {
         List<UUID> list = new ArrayList<>();
         ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
         
         // More than two bytes must remain for a length byte, a type byte and at least one data
         // byte.
         while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF; // 1 byte
            
            // Parsing stops at a zero length.
            if (length == 0) {
               break;
            }
            
            // A structure that claims more bytes than remain ends parsing, which also keeps every
            // read below inside the buffer.
            if (length - 1 > buffer.remaining()) {
               break;
            }
            
            byte type = buffer.get(); // 1 byte
            // end is where the next structure starts; position is set to it after every case, so
            // leftover bytes are skipped.
            int end = buffer.position() + length - 1;
            
            switch (type) {
               case 2: // Incomplete List of 16-bit Service Class UUIDs
               case 3: // Complete List of 16-bit Service Class UUIDs
               case 20: // List of 16-bit Service Solicitation UUIDs
                  // length still counts the type byte, so the loop stops with at most one byte
                  // left; a length of 5 yields two UUIDs.
                  while (length > 2) {
                     // %x treats a negative Short as unsigned, so the bytes 0xAA 0xFE give short
                     // 0xFEAA and 0000feaa-0000-1000-8000-00805f9b34fb.
                     list.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                     length -= 2;
                  }
                  break;
               case 4: // Incomplete List of 32 bit Service Class UUID
               case 5:
                  // A length of 9 yields two 32-bit UUIDs before the loop stops.
                  while (length > 4) {
                     list.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getInt())));
                     length -= 4;
                  }
                  break;
               case 6: // Incomplete List of 128 bit Service Class UUID
               case 7:
                  while (length > 16) {
                     // The less significant half comes first in little-endian order, so lsb is
                     // read before msb.
                     long lsb = buffer.getLong();
                     long msb = buffer.getLong();
                     list.add(new UUID(msb, lsb));
                     length -= 16;
                  }
                  break;
               // Other types only jump to end; the Buffer cast here and below binds position(int)
               // to Buffer's method rather than the ByteBuffer override added in Java 9.
               default: // skip other data types.
                  ((Buffer) buffer).position(end);
            }
            
            ((Buffer) buffer).position(end);
         }
         
         return list;
      }
      
      /**
       * Returns null for a frame in the ack category, a zero length or a length running past the
       * array; otherwise returns the bytes after the six-byte header, without the checksum.
       */
      public byte[] extractPayload(byte[] packet) {
         byte actionId = packet[2];
         
         if (actionId == ackByte)
            return null;
         
         // Header bytes 0x00 and 0x03 give 3, so the payload is packet[6] to packet[8].
         int length = bytesToLength(packet[4], packet[5]);
         
         if (length < 1) return null;
         
         byte payload[] = new byte[length];
         
         try {
            System.arraycopy(packet, 6, payload, 0, payload.length);
            
            return payload;
         }
         catch (Exception ignored) {
            return null;
         }
      }
      
      /**
       * Example: -1 becomes 0xFF and 10 becomes 0x0A.
       */
      public String[] hexDump(byte[] bytes) {
         String[] hexBytesTemp = new String[bytes.length];
         
         for (int loop = 0; loop < bytes.length; ++loop) {
            int value = bytes[loop] & 0xFF;
            String hex = Integer.toHexString(value);
            
            hex = (hex.length() == 1) ? "0" + hex : hex; // Pad with leading zero if needed
            hex = hex.toUpperCase(); // To Capital
            hex = "0x" + hex;
            hexBytesTemp[loop] = hex;
         }
         
         return hexBytesTemp;
      }
      
      // handles each frame of a read: the first, then those that follow it
      public void processFrames(String address, byte[] bytes) {
         int length = bytesToLength(bytes[4], bytes[5]);
         int desiredIndex = length + 7;
         
         processPayload(address, extractPayload(bytes));
         
         // The loop runs only while bytes remain past the current frame's end; an exact fit stops
         // after the first frame.
         while (bytes.length > desiredIndex) {
            byte[] slicedBytes = new byte[bytes.length - desiredIndex];
            
            try {
               System.arraycopy(bytes, desiredIndex, slicedBytes, 0, slicedBytes.length);
               processPayload(address, extractPayload(slicedBytes));
               
               // A remainder shorter than a header cannot give a next length, so parsing stops.
               if (slicedBytes.length < 7)
                  break;
               
               length = bytesToLength(slicedBytes[4], slicedBytes[5]);
               desiredIndex = length + 7;
               bytes = slicedBytes;
            }
            catch (Exception ignored) {
               return;
            }
         }
      }
      
      /**
       * Same as (high & 0xFF) << 8 | (low & 0xFF), so the range is 0 to 65535; 0x01 and 0x02 give
       * 258.
       */
      public int bytesToLength(byte high, byte low) {
         return (((high & 0xFF) << 24) >>> 16) | (low & 0xFF);
      }
      
      public void handleStatusPacket(byte[] payload) {
         // Only payloads whose first byte is 0x31 count; the second byte sets ready, which becomes
         // true only for 0x01.
         byte event = payload[0];
         
         if (event != 0x31)
            return;
         
         byte readyStatus = payload[1];
         
         if (readyStatus == 0x01) {
            ready = true;
            
            // A2DP is started to the handshake address only if it is not already marked connected.
            if (!a2dpConnected) {
               connectA2dp(connectingAddress);
            }
         }
         else {
            ready = false;
         }
      }
      
      public void processPayload(String address, byte[] payload) {
         if (payload == null)
            return;
         
         // The handshake check runs first, so a handshake reply sets sppConnected before the check
         // below; that reply's first byte 0x02 is then ignored by handleStatusPacket.
         onHandshakeResponse(address, payload);
         
         if (sppConnected) {
            handleStatusPacket(payload);
         }
      }
      
      public void onHandshakeResponse(String address, byte[] payload) {
         if (payload[0] != frameTypeTwo)
            return;
         
         connectingAddress = address;
         byte[] message = new byte[] {frameTypeFour};
         
         writeData(address, buildPacket(message));
         // sppConnected must be true before connectA2dp, because that call can reach n(...), which
         // sends CONNECT only while the flag is set.
         sppConnected = true;
         connectA2dp(address);
      }
      
      /**
       * Sends a frame whose only payload byte is 0x01; a reply starting with 0x02 is handled by
       * onHandshakeResponse.
       */
      private void sendHandshake(String address) {
         byte[] message = new byte[] {frameTypeOne};
         
         writeData(address, buildPacket(message));
      }
   }
}
