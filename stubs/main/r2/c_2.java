// Stand-in for the Bluetooth library's A2DP listener: l connecting, n connected, k disconnecting, j disconnected.
package r2;

public interface c_2 {
   void l();
   
   void n(String address, String name);
   
   void k();
   
   void j(String address);
}
