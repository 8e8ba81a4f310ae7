// Stand-in for the Bluetooth library's SPP data listener: e bytes read, c bytes written.
package t2;

public interface d_2 {
   void e(String address, boolean isRemote, byte[] bytes);
   
   void c(String address, boolean isRemote, byte[] bytes);
}
